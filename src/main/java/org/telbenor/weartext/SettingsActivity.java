/*
 * Shows the preferences from R.xml.preferences and, on each creation, asks for the SMS, phone-call
 * and notification permissions; the tests grant exactly the names this request carries.
 */
package org.telbenor.weartext;

import android.Manifest;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.core.app.ActivityCompat;

/** The phone list and the call word, which DataLayerListenerService reads. */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS,
				Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS}, 1);
	}
}
