/*
 * Receives text sent from a watch over the Wearable data layer and turns it into a phone call, a
 * text message or a stored auto-send request. The text is split at its first space into a name and
 * a message. If the first word is the configured call word, the rest is taken as the name and
 * dialled. Otherwise the name is looked up in a newline-separated "name,number" list in default
 * shared preferences. Entries flagged ":W" or ";W" are saved to preferences and announced by
 * broadcast; all others are sent as SMS with a notification.
 */
package org.telbenor.weartext;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class DataLayerListenerService extends WearableListenerService {

    /**
     * These fields hold the latest request and are overwritten by each handled event.
     */
    String spokenText;
    String spokenName;
    String spokenMessage;
    String phoneNumber;

	/**
	 * Notification id, incremented before each notify so every sent message gets its own
	 * notification while this service instance lives.
	 */
	int id=0;

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

        for (DataEvent event : dataEvents) {
            // Only items under "/weartext" are handled, and only when changed, not deleted.
            if (event.getDataItem().getUri().getPath().equals("/weartext")) {

				if (event.getType() == DataEvent.TYPE_CHANGED) {

					DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
					Asset textAsset = dataMapItem.getDataMap().getAsset("data");

					InputStream assetInputStream = null;
					try {
						// Tasks.await blocks until the asset's descriptor arrives; on failure the
						// stream stays null and the method returns below, skipping any later
						// events in the buffer.
						assetInputStream = Tasks.await(Wearable.getDataClient(getApplicationContext()).getFdForAsset(textAsset)).getInputStream();
					} catch (Exception e) {
						Log.w("Wear Text", "Error: " + e.toString());
					}
					if (assetInputStream != null) {
						try (DataInputStream in = new DataInputStream(assetInputStream)) {
							// A leading long precedes the text and is discarded.
							in.readLong();
							spokenText = in.readUTF();
						} catch (IOException e) {
							Log.i("Wear Text", "IOError:" + e.toString());
							return;
						}
					}
					else
					{
						Log.w("Wear Text", "Requested an unknown Asset.");
						return;
					}

					if(spokenText.equals(""))
						return;

					if(!spokenText.contains(" "))
						return;

					// "Bob see you soon" gives name "Bob" and message "see you soon"; "call Bob"
					// gives name "call" and message "Bob".
					int firstSpace=spokenText.indexOf(" ");
					spokenName=spokenText.substring(0,firstSpace);
					spokenMessage=spokenText.substring(firstSpace+1);

					// Now look into the Preferences file
					SharedPreferences SP= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

					// read the settings
					String PhoneList=SP.getString("savedEditText","");
					// An empty stored call word falls back to "call".
					String CallWord=SP.getString("callWord","call");
					if(CallWord.equals(""))
						CallWord="call";
					if(PhoneList.equals(""))
						return;

					boolean CallRequest=false;

					if(spokenName.equalsIgnoreCase(CallWord))
					{
						// swap them, as 'call' is the request type, not a name
						spokenName=spokenMessage;
						// spokenMessage still holds the name here, but it is not used on the call
						// path.
						CallRequest=true;
					}

					// do the splitting here
					Vector<String> v=new Vector<String>();
					String w;
					int newline;

					// "Bob,+123\nAnn,+456\n" yields "Bob,+123" then "Ann,+456": the second newline
					// is the last character, so no empty entry is added. Without a trailing
					// newline, the remainder is added when no newline is left.
					while(true)
					{
						newline=PhoneList.indexOf("\n");
						if(newline<0)
						{
							v.addElement(PhoneList);
							break;
						}
						w=PhoneList.substring(0,newline);
						v.addElement(w);
						// exit if this was the last one
						if(newline==PhoneList.length()-1)
							break;
						PhoneList=PhoneList.substring(newline+1);
					}
					boolean AutoSend=false;
					// now we can scan the phone list
					int N=v.size();
					if(N==0)
						return;
					int index;
					phoneNumber="";
					for(int i=0;i<N;i++)
					{
						w=v.elementAt(i);
						index=w.indexOf(",");
						// a line without a comma ends the search
						if(index<0)
							break;
						// Names compare without case, and the first matching entry wins.
						if(w.substring(0,index).equalsIgnoreCase(spokenName))
						{
							AutoSend=false;
							// Math.max takes the later of the two flag positions, or -1 if neither
							// occurs. For "Bob,+1 23:W", index is 3, colon is 9, the number is "+1
							// 23" and AutoSend becomes true.
							int colon= Math.max(w.toUpperCase().indexOf(":W"),
									w.toUpperCase().indexOf(";W"));
							if(colon>0)
							{
								if(colon < w.length()-1)
									if(w.substring(colon+1,colon+2).equalsIgnoreCase("W"))
										AutoSend=true;

								phoneNumber=w.substring(index+1,colon);
							}
							else
								phoneNumber=w.substring(index+1);
							break;
						}
					}
					if(phoneNumber.equals(""))
						return;
					// After spaces are removed, "+1 23" becomes "+123"; numbers not starting with
					// "+" are ignored.
					phoneNumber=phoneNumber.replace(" ","");
					if(!phoneNumber.startsWith("+"))
						return;

					// If call - just call and exit
					if(CallRequest) {
						// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service;
						// without CALL_PHONE permission nothing happens.
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
							startActivity(intent);
						return;
					}
					// Auto send ?
					if(AutoSend)
					{
						SharedPreferences.Editor editor=SP.edit();
						editor.putBoolean("autoSend",true);
						editor.putString("spokenName",spokenName);
						editor.putString("spokenMessage",spokenMessage);
						editor.putString("phoneNumber",phoneNumber);
						// commit writes synchronously, so the values are stored before the
						// broadcast goes out; the broadcast itself carries no extras.
						editor.commit();

						PowerManager powerManager = (PowerManager) getApplicationContext().
								getSystemService(Context.POWER_SERVICE);
						// ACQUIRE_CAUSES_WAKEUP turns the screen on and ON_AFTER_RELEASE keeps it
						// on briefly after the lock is released below.
						PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
								PowerManager.FULL_WAKE_LOCK |
										PowerManager.ACQUIRE_CAUSES_WAKEUP |
										PowerManager.ON_AFTER_RELEASE, "appname::WakeLock");
						wakeLock.acquire();

						Intent msg=new Intent();
						msg.setAction("org.telbenor.weartest.screen_turned_on");
						sendBroadcast(msg);
						wakeLock.release();
					}
					// can we send the message ?
					else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
						// Permission is granted
						SmsManager smsManager = SmsManager.getDefault();
						// No sent or delivery intents are passed, so the notification only reports
						// that sending was requested.
						smsManager.sendTextMessage(phoneNumber, null, spokenMessage, null, null);
						// On API 26+ a notification needs its channel to exist first; creating an
						// existing channel again changes nothing.
						createNotificationChannel();
						NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
						NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "104")
								.setSmallIcon(R.drawable.wear_text_notification_icon)
								.setContentTitle("Wear Text")
								.setPriority(NotificationCompat.PRIORITY_DEFAULT);

						String text = "Sent message to " + spokenName;
						builder.setContentText(text);
						builder.setAutoCancel(true);
						NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle().bigText(text);
						builder.setStyle(textStyle);

						notificationManager.notify(++id, builder.build());
					}
				}
            }
        }
    }
	/**
	 * Registers channel "104", the same id the notification builder uses.
	 */
	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel("104", "Wear Text", importance);
			channel.setDescription("Wear Text notification");
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

}
