/*
 * Runs DataLayerListenerService end to end through WatchExample's helpers: each test saves a phone
 * list through the settings screen, starts the service the manifest resolves, feeds it spoken text
 * as data events, and checks the SMS, call, broadcast or notifications that the Robolectric
 * shadows recorded.
 */
package org.telbenor.weartext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.telbenor.weartext.WatchExample.*;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.google.android.gms.wearable.DataEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class DataLayerListenerServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before // SmsManager.getDefault() is one instance for all the tests of a run
	public void forgetEarlierSms() {
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@Test
	public void sendsSmsWithANewNotificationEachTime() throws Exception {
		// Each line is name,number; the expected SMS matches 'bob' to Bob regardless of case,
		// drops the spaces from the number and sends the rest of the spoken text.
		openSettings("Bob,+44 1234\nAnn,+33 99:W");
		DataLayerListenerService service = startService();
		send(service, "bob see you at six");
		assertEquals("SMS to +441234: see you at six\nNotification on channel 104: Sent message to bob", whatThePhoneDid());
		send(service, "bob again");
		send(service, "/weartext", DataEvent.TYPE_CHANGED, null); // payload cut short
		// One notification per SMS sent: the second message adds one rather than replacing the
		// first, and the cut-short event adds none.
		assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void callWordDialsTheName() throws Exception {
		// No callWord is entered, so 'Call' works here as the service's default word.
		assertEquals("Started android.intent.action.CALL tel:+441234", play("Bob,+44 1234", "Call bob"));
	}

	@Test
	public void autoSendEntryIsHandedOff() throws Exception {
		// The ';W' after Ann's number is expected to turn the SMS into a broadcast, with name,
		// message and number stored in preferences.
		assertEquals("Broadcast org.telbenor.weartest.screen_turned_on to auto-send hello to ann at +3399",
				play("Bob,+44 1234\nAnn,+33 99;W", "ann hello"));
		assertEquals(true, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autoSend", false));
		assertEquals("appname::WakeLock", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
	}

	@Test
	public void settingsScreenSavesWhatTheServiceReads() throws Exception {
		SettingsActivity activity = openSettings("Bob,+44 1234");
		assertEquals(SettingsActivity.class.getName(), app.getPackageManager()
				.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
		// Saving 'ring' and then dialing with it checks that the service reads the stored word.
		enter(activity, "callWord", "ring");
		send(startService(), "ring bob");
		assertEquals("Started android.intent.action.CALL tel:+441234", whatThePhoneDid());
	}

	@Test
	public void inputThatTheCodeTurnsAwaySendsNothing() throws Exception {
		// Every spoken line in the loop below, against these entries, is expected to send nothing.
		SettingsActivity activity = openSettings("Bob,+44 1234\nCat,0123\nDan\nEve,+1 5");
		DataLayerListenerService service = startService();
		for (String spoken : new String[] {"hello", "zed hi", "cat hi", "eve hi"})
			send(service, spoken);
		send(service, "/other", DataEvent.TYPE_CHANGED, "bob hi");
		send(service, "/weartext", DataEvent.TYPE_DELETED, "bob hi");
		// With both permissions denied, neither the SMS nor the call may go out.
		shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
		send(service, "bob hi");
		send(service, "call bob");
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
		// SMS is granted again, but an empty phone list leaves bob unknown.
		enter(activity, "savedEditText", "");
		send(service, "bob hi");
		assertEquals("Nothing was sent.", whatThePhoneDid());
	}
}
