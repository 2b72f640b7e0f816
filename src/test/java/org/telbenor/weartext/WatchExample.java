/*
 * Plays the phone's side of a watch exchange under Robolectric: openSettings saves preferences
 * through the real settings screen, startService builds the service the manifest registers for
 * data changes, send packs spoken text into a data event and delivers it on a worker thread, and
 * whatThePhoneDid reads back the first recorded effect. play runs these in that order, and run
 * takes its inputs from system properties.
 */
package org.telbenor.weartext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.google.android.gms.wearable.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The start (see README). */
@RunWith(RobolectricTestRunner.class)
public class WatchExample {

	/**
	 * One worker thread shared by every test, so events reach the service in submission order and
	 * never on the main thread.
	 */
	static final ExecutorService DATA_LAYER = Executors.newSingleThreadExecutor();

	@Test
	public void run() throws Exception {
		System.out.println(play(System.getProperty("phones", ""), System.getProperty("spoken", "")));
	}

	static String play(String phones, String spoken) throws Exception {
		openSettings(phones);
		send(startService(), spoken);
		return whatThePhoneDid();
	}

	/** Opens the launcher screen, enters the phone list and grants what its dialog asks for. */
	static SettingsActivity openSettings(String phones) {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		enter(activity, "savedEditText", phones);
		// requestPermissions in onCreate shows up as a started dialog intent; granting the names
		// it lists gives the app what it asked for.
		Intent dialog = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity.getApplication()).grantPermissions(
				dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
		return activity;
	}

	static void enter(SettingsActivity activity, String key, String text) {
		EditTextPreference preference = (EditTextPreference) activity.findPreference(key);
		preference.getEditText().setText(text);
		// Pressing OK and then dismissing is what makes EditTextPreference save the text; without
		// onDismiss nothing would be stored.
		preference.onClick(null, DialogInterface.BUTTON_POSITIVE);
		preference.onDismiss(null);
	}

	static DataLayerListenerService startService() throws Exception {
		Intent intent = new Intent("com.google.android.gms.wearable.DATA_CHANGED", Uri.parse("wear://watch/weartext"));
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
		return Robolectric.buildService(Class.forName(name).asSubclass(DataLayerListenerService.class)).create().get();
	}

	static void send(DataLayerListenerService service, String spoken) throws Exception {
		send(service, "/weartext", DataEvent.TYPE_CHANGED, spoken);
	}

	/** The data layer's part, on a worker thread. */
	static void send(DataLayerListenerService service, String path, int type, String spoken) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The payload is an 8-byte timestamp followed by writeUTF's 2-byte length and text, so
		// 'bob hi' takes 16 bytes and a null spoken text leaves only the 8.
		out.writeLong(System.currentTimeMillis());
		if (spoken != null)
			out.writeUTF(spoken);
		DataMap dataMap = new DataMap();
		dataMap.put("data", Asset.createFromBytes(bytes.toByteArray()));
		DataEventBuffer events = new DataEventBuffer();
		events.add(new DataEvent(type, new DataItem(Uri.parse("wear://watch" + path), dataMap)));
		// get() blocks until the service returns and rethrows its exceptions wrapped, so a failure
		// in onDataChanged fails the test.
		DATA_LAYER.submit(() -> service.onDataChanged(events)).get();
	}

	static String whatThePhoneDid() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		Intent call = shadowOf(app).getNextStartedActivity();
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
		// Effects are checked SMS first, then call, then broadcast, so only the first one found is
		// reported; an SMS report also expects at least one notification.
		if (sms != null)
			return "SMS to " + sms.getDestinationAddress() + ": " + sms.getText() + "\nNotification on channel "
					+ shown.get(0).getChannelId() + ": " + shown.get(0).extras.getString(Notification.EXTRA_TEXT);
		if (call != null)
			return "Started " + call.getAction() + " " + call.getData();
		if (!broadcasts.isEmpty())
			return "Broadcast " + broadcasts.get(0).getAction() + " to auto-send " + stored.getString("spokenMessage", "")
					+ " to " + stored.getString("spokenName", "") + " at " + stored.getString("phoneNumber", "");
		return "Nothing was sent.";
	}
}
