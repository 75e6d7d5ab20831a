/*
 * Runs a periodic self-protection check each time this broadcast is accepted, and drives a
 * ten-second monitor loop alongside it. onReceive lets at most one pass through per three minutes
 * of uptime and makes sure the shared PushHistoryDB exists. It then starts monitorTask if it is
 * not running, and runs the pill reminders, the checkbox reminders, cleanup of old reminders and,
 * when "item1" is on, the proximity check. Each check reads its stored settings as indices into
 * arrays on HotelInfoSelfProtectionActivity and stays inside an allowed hour window. When a check
 * is due, it posts a high-priority notification and stores a "reminder" row, and that row's time
 * stamp decides when the next reminder may follow. All state is static, so receiver instances, the
 * checks and monitorTask on the handler's thread share it.
 */
package com.cyrotia.audioguide.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;


import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tracing.AlarmLoop;
import androidx.core.app.NotificationCompat;

import logging.Logger2;

import app.media.GeneralUtils;

/**
 * Has no instance state: each new receiver instance works on the static fields below, so the
 * throttle time, database handle, flags and alarm loop carry over from one broadcast to the next.
 */
public class HealthAlarmReceiver3 extends BroadcastReceiver {
	
    /**
     * Uptime in milliseconds of the last accepted broadcast; 0 means none yet, which lets the
     * first broadcast through. uptimeMillis does not advance in deep sleep, so the three-minute
     * gap counts awake time only.
     */
    public static long lastReceiveTime;
    /**
     * Created when the class is initialized, so it posts to the Looper of the thread that first
     * loads this class; monitorTask reposts itself here.
     */
    public static Handler handler = new Handler();
    /**
     * Stays null until onReceive or checkPillReminders assigns it; monitorTask, showReminder,
     * getLastReminderTime, checkProximity and checkReminders use it without a null check, so one
     * of those two must run first.
     */
    public static PushHistoryDB historyDb = null;
    /**
     * Set by onReceive when it starts the monitor loop, and cleared by monitorTask when the app
     * stops running or the hour window closes; the next run then sees it false and ends the loop.
     */
    public static boolean selfProtectionActive;
    /**
     * Fetched lazily by the first notification posted and reused by all three notification paths.
     */
    public static NotificationManager notificationManager = null;
    /**
     * Created on demand by monitorTask while "item1" is on and Bluetooth is enabled; it is stopped
     * and set to null whenever either condition fails or the loop ends.
     */
    public static AlarmLoop alarmLoop;	
    /**
     * Counts monitorTask ticks within an eight-tick cycle; it is reset to 0 whenever the alarm
     * loop is torn down.
     */
    public static int cycleCount;


    /**
     * Each run while active drives the alarm loop from cycleCount and then re-checks whether to
     * stay active. Trace from 0: ticks at counts 0 to 3 only increment; at 4 start() is called and
     * the count becomes 5; 5 and 6 increment; at 7 stop() is called and the count resets to 0.
     * With ten seconds between runs, the loop therefore runs for about 30 s out of each 80 s
     * cycle.
     */
    public static Runnable monitorTask = new Runnable() {
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void run() {
            // When inactive, the else branch tears the loop down and does not repost, so polling
            // ends until onReceive posts it again.
            if (selfProtectionActive) {
            	
            	//handle alarm loop
            	SelfProtectionData autoCheckData = historyDb.getSelfProtectionData("item1");
            	// The alarm loop is only driven while the stored "item1" setting is "on";
            	// otherwise the outer else resets the count and drops the loop.
            	if(autoCheckData != null && autoCheckData.getParam1().equals("on")) {
                    // getDefaultAdapter returns null on a device without Bluetooth, which is
                    // treated the same as Bluetooth being switched off.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

                        // Created once and kept across ticks, so start() and stop() act on the
                        // same instance throughout a cycle.
                        if(alarmLoop == null) {
                        	alarmLoop = new AlarmLoop();
                        }
                       
                        // A count of 4 both starts the loop and falls into the increment below, so
                        // start() is called once per cycle.
                        if(cycleCount == 4) {
                            alarmLoop.start();
                        }
                        
                        if(cycleCount >= 7) {
                            alarmLoop.stop();
                            cycleCount = 0;
                        } else {
                        	cycleCount++;
                        }

                    	
                    } else {
                    	// With Bluetooth off, the count is reset and the loop discarded, so after
                    	// Bluetooth is switched back on a fresh loop starts at count 0.
                    	cycleCount = 0;
                    	if(alarmLoop != null) {
                    		alarmLoop.stop();
                    		alarmLoop = null;
                    	}
                    }
            	} else {
                	cycleCount = 0;
            		if(alarmLoop != null) {
            			alarmLoop.stop();
            			alarmLoop = null;
            		}
            	}
            	
            	// Clearing the flag here does not stop this run, which still reposts below; the
            	// next run takes the else branch, stops the loop and ends polling.
            	if(!AGApplication.isRunning()) {
            		selfProtectionActive = false;
            	}
            	
            	
                //check if we are within allowed times:
        		int[] hoursA = HotelInfoSelfProtectionActivity.morningHours;
        		int[] hoursB = HotelInfoSelfProtectionActivity.eveningHours;
                // The defaults are morningHours[0] and eveningHours[2]; the stored item3_det1 and
                // item3_det2 values are indices into those arrays, e.g. a stored "1" selects
                // morningHours[1] as the start hour.
                int fromHour = hoursA[0];
                int toHour = hoursB[2];

        		SelfProtectionData item3_det1 = historyDb.getSelfProtectionData("item3_det1");
        		SelfProtectionData item3_det2 = historyDb.getSelfProtectionData("item3_det2");
        		if(item3_det1 != null) fromHour = hoursA[Integer.parseInt(item3_det1.getParam1())];
        		if(item3_det2 != null) toHour = hoursB[Integer.parseInt(item3_det2.getParam1())];	
                
                Date nowDate = new Date(); 
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(nowDate); 
                int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
                
                // The active window is [fromHour, toHour) on the 24-hour clock: with 7 and 22, a
                // run at 21:59 stays active and one at 22:00 clears the flag. checkReminders and
                // checkProximity instead still allow the first minutes of toHour.
                if(nowHour >= toHour || nowHour < fromHour)
                    selfProtectionActive = false;

                //every ten secs:
                handler.postDelayed(this, 1000*10);
                
            } else {
            	// Inactive: reset the cycle and stop the loop. Because nothing is reposted,
            	// monitorTask stays idle until onReceive starts it again.
            	cycleCount = 0;
        		if(alarmLoop != null) {
        			alarmLoop.stop();
        			alarmLoop = null;
        		}
            }
        }
    };
		
	//show reminder from items #2 of self protection
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showReminder(String id_prefix, int num) {
    	
    	// num is 1-based and selects the text: 1 to 4 use string resources and 5 the stored custom
    	// text. A num outside 1 to 5 throws at the array lookup, which the catch below logs, so
    	// nothing is posted. id_prefix becomes param6 of the stored record.
    	try {

    		//prepare reminder texts:
    		String txt1 = AGApplication.appContext.getResources().getString(R.string.reminder_text_1);
    		String txt2 = AGApplication.appContext.getResources().getString(R.string.reminder_text_2);
    		String txt3 = AGApplication.appContext.getResources().getString(R.string.reminder_text_3);    		
    		String txt4 = AGApplication.appContext.getResources().getString(R.string.reminder_text_4);    		
    		String txt5 = "";

    		SelfProtectionData item2_det5_text = historyDb.getSelfProtectionData("item2_det5_text");
    		// txt5 stays empty if no custom text is stored; checkReminders only calls with num 5
    		// once the stored text is non-blank.
    		if (item2_det5_text != null && item2_det5_text.getParam1()!=null) txt5 = item2_det5_text.getParam1();

    		String[] defaultTexts = new String[]{txt1,txt2,txt3,txt4,txt5};
    		// Example: num 5 picks index 4, the custom text.
    		String txt = defaultTexts[num-1];
    		
    		int notificationId = 5468; //5467 is used for proximity warnings
	        String notification_id = "notify_002"; //notify_001 is used for proximity warnings
	        String channelName = "Self protection alarm";
	          
	        if(notificationManager == null) notificationManager = (NotificationManager) AGApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	         
			// Channels exist only from API 26; below that the builder keeps "notify_002", which
			// older platforms ignore. Creating a channel whose id already exists does not add a
			// second channel, so doing this for every reminder is allowed.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			    String id = "my_channel_id_2";			     
				NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_2", channelName,
						NotificationManager.IMPORTANCE_HIGH);
		        notificationManager.createNotificationChannel(notificationChannel);	
		        notification_id = id;
			}  
			
	    	
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(AGApplication.appContext, notification_id);
			
	         
	         Intent intent = null;
			

	         // While the app is started, the tap opens the self-protection screen on top of the
	         // existing stack; otherwise it opens the start page with a flag telling it that a
	         // warning arrived.
	         if(AGApplication.appStarted) {
		         intent = new Intent(AGApplication.appContext, HotelInfoSelfProtectionActivity.class);
		         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         } else {
	        	 intent = new Intent(AGApplication.appContext, HotelInfoStartPageActivity.class);
	 			Bundle bd = new Bundle();
	 			bd.putBoolean("wasSelfProtectionWarningArrived", true);
	 			intent.putExtras(bd);	        	 
	         }

	         // All three alarm kinds use request code 0. A matching pending intent is reused with
	         // its extras replaced.
	         PendingIntent contentIntent = PendingIntent.getActivity(AGApplication.appContext, 0 /* Request code */, intent,
	 	    		  PendingIntent.FLAG_UPDATE_CURRENT);
	                
	         // The title is a fixed literal, while the expanded text is the reminder chosen above.
	         String title = "Reminder";
	         String text = txt;
	         Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

	         NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
	         bigTextStyle.bigText(text);
	         bigTextStyle.setBigContentTitle(title);
	         bigTextStyle.setSummaryText(AGApplication.appContext.getResources().getString(R.string.self_protection));
	 		
			 // The notification is marked ongoing, and auto-cancel removes it once the user taps
			 // it.
			 builder.setOngoing(true);
	         builder.setContentIntent(contentIntent);
	         builder.setSmallIcon(R.drawable.check_mark_48);
			 builder.setContentTitle(title);
			 
			 builder.setContentText(AGApplication.appContext.getResources().getString(R.string.proximity_alarm_title_2));			 
			 // The priority applies to platforms before API 26; from API 26 the channel's
			 // IMPORTANCE_HIGH governs instead.
			 builder.setPriority(Notification.PRIORITY_MAX);
		     builder.setCategory(Notification.CATEGORY_SERVICE);
			 builder.setStyle(bigTextStyle);
			 builder.setSound(notificationSound);
			 builder.setAutoCancel(true);
			 
			 // Because the id is fixed, a newer reminder replaces an earlier one that is still
			 // shown, whichever checkbox raised it.
			 notificationManager.notify(notificationId, builder.build()); //set the notification
			 
			//pack into push history db:
	 		SelfProtectionData spd = new SelfProtectionData();
			// The record's param3 uses the same minute-precision format that getLastReminderTime
			// parses back, and param6 carries the checkbox id, e.g. "checkbox2_3", that it looks
			// up with getLastReminder.
			Date nowDate = new Date(); 
	 		spd.setId(GeneralUtils.randomString());
	 		spd.setParam3((new SimpleDateFormat("yyyy-MM-dd HH:mm").format(nowDate)));
	 		spd.setParam5("reminder");
	 		spd.setParam6(id_prefix);
			historyDb.insertOrUpdateSelfProtectionItem(spd);
    		
		
		   	//update last unread event notification
		   	historyDb.insertOrUpdateEventNotification();
			
		} catch(Exception e) {
    		// Any failure while building, posting or storing is only logged, so the caller
    		// continues with its next check.
    		Logger2.error("HealthAlarmReceiver3", "Exception!!!", e);
    	}
        	
    }

    
    //get last reminder date for specified monitoring/checkbox item
    public static Date getLastReminderTime(SelfProtectionData data) {
		// Returns the later of the item's own set time (param3) and the time of the last stored
		// reminder for it, or null if neither parses. The id must look like "checkbox2_3":
		// split("_")[1] gives "3", and the lookup key becomes "checkbox2_3". Times have minute
		// precision.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //format used in database
		
		//get reminder set time:
		Date timeA = null, timeB = null;
		String paramA = data.getParam3();
		if(paramA!=null) {
			try {
				// An unparsable set time is ignored and leaves timeA null, so only the reminder
				// time counts.
				timeA = dateFormatter.parse(paramA);
			} catch (Exception e) { }
		}
		
		//get reminder triggered time:
		try {
			// An id with no "_" or a non-numeric suffix throws here; the exception is logged and
			// timeB stays null.
			int num = Integer.parseInt( data.getId().split("_")[1] );
			SelfProtectionData triggerA = historyDb.getLastReminder("checkbox2_"+num);
			String paramB = null;
			if(triggerA != null) paramB =  triggerA.getParam3();
			if(paramB != null) timeB = dateFormatter.parse(paramB);
		} catch(Exception e) {
    		Logger2.error("HealthAlarmReceiver3", "Exception!!!", e);
    	}	 		
		
		//return last of either dates:
		if(timeA == null) return timeB;
		if(timeB == null) return timeA;
		if(timeA.after(timeB)) return timeA;
		return timeB;		
    }
    
    
    
  //check proximity warnings
    public static void checkProximity(SelfProtectionData autoCheckData) {
            	
		// Precondition: historyDb is set and autoCheckData is non-null. Returns early outside the
		// hour window; otherwise it evaluates recent contacts against the stored limits, posts one
		// proximity warning if they qualify, and always ends with contact cleanup unless it
		// returned early.
		int[] hoursA = HotelInfoSelfProtectionActivity.morningHours;
		int[] hoursB = HotelInfoSelfProtectionActivity.eveningHours;
        int fromHour = hoursA[0];
        int toHour = hoursB[2];

		SelfProtectionData item3_det1 = historyDb.getSelfProtectionData("item3_det1");
		SelfProtectionData item3_det2 = historyDb.getSelfProtectionData("item3_det2");
		if(item3_det1 != null) fromHour = hoursA[Integer.parseInt(item3_det1.getParam1())];
		if(item3_det2 != null) toHour = hoursB[Integer.parseInt(item3_det2.getParam1())];

        Date nowDate = new Date(); 
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(nowDate); 
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        // Example with toHour 22: a check at 22:04 still runs, while one at 22:05 returns.
        if(nowHour == toHour && nowMinute > 4) return; //in the end hour, only alert during its first minutes
        if(nowHour > toHour || nowHour < fromHour) return; //stop warnings outside of allowed time. 
                

        int[] betweenLengthsWarnings = HotelInfoSelfProtectionActivity.autoCheckMinutes;
        int[] signalRangesWarnings = HotelInfoSelfProtectionActivity.proximityMinutes;
        int[] howManyTimesWarnings = HotelInfoSelfProtectionActivity.repeatCounts;
        int[] rememberIntervalsWarnings = HotelInfoSelfProtectionActivity.durationMinutes;
        // The defaults are autoCheckMinutes[0], proximityMinutes[0], repeatCounts[0] and
        // durationMinutes[1]; each stored item1_detN value is an index into the matching array.
        int betweenLength = betweenLengthsWarnings[0];
        int signalRange = signalRangesWarnings[0];
        int howManyTimes = howManyTimesWarnings[0];
        int rememberInterval = rememberIntervalsWarnings[1];
  		SelfProtectionData item3_det1_det1 = historyDb.getSelfProtectionData("item1_det1"); //long contact length
  		SelfProtectionData item3_det1_det2 = historyDb.getSelfProtectionData("item1_det2"); //short contact length
  		SelfProtectionData item3_det1_det3 = historyDb.getSelfProtectionData("item1_det3"); //distance limit
  		SelfProtectionData item3_det1_det4 = historyDb.getSelfProtectionData("item1_det4"); //length of remembering
  		if(item3_det1_det1 != null) betweenLength = betweenLengthsWarnings[Integer.parseInt(item3_det1_det1.getParam1())];
  		if(item3_det1_det2 != null) signalRange = signalRangesWarnings[Integer.parseInt(item3_det1_det2.getParam1())];
  		if(item3_det1_det3 != null) howManyTimes = howManyTimesWarnings[Integer.parseInt(item3_det1_det3.getParam1())];
  		if(item3_det1_det4 != null) rememberInterval = rememberIntervalsWarnings[Integer.parseInt(item3_det1_det4.getParam1())];
                

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //format used in database
		
		//get reminder set time:
		Date timeA = null, timeB = null;
		String paramA = autoCheckData.getParam3(); 
		if(paramA!=null) {
			try {
				timeA = dateFormatter.parse(paramA);
			} catch (Exception e) { }
		}
		
		//get reminder triggered time:
		SelfProtectionData triggerA = historyDb.getLastReminder("proximity");
		if(triggerA!=null) {
			String paramB =  triggerA.getParam3();
			if(paramB!=null) {
				try {
					timeB = dateFormatter.parse(paramB);
				} catch (Exception e) { }
			}
		}
		
		//calculate reference time point for checking:
		if(timeA == null) {
			timeA = timeB;
		} else if(timeB != null) {
			if(!timeA.after(timeB)) {
				timeA = timeB;
			}
		}
	
        // Contacts are skipped while the last warning is too recent. With rememberInterval 60,
        // checking resumes once 56 minutes have passed, because the gate fires four minutes early.
        boolean withinRange = false;
		//skip contact checking if warning happened too recently:
		if(timeB == null || elapsedTime(timeB, new Date(), TimeUnit.MINUTES) >= rememberInterval - 4) {
		
			//check number of contacts within range:
	        int contactCountFar = 0;
	        List<SelfProtectionData> contacts = historyDb.getContactsStartedAfterDate(timeA);
	        for(SelfProtectionData contact : contacts) {
	        	try {
	
	            	// The distance is 10^((-69 - param6) / 20): a stored value of -79 gives 10 /
	            	// 20 = 0.5 and about 3.16; contacts farther than howManyTimes are ignored.
	            	double db_measured = -69 - Integer.parseInt(contact.getParam6());
	            	double dist_m = Math.pow(10.0, db_measured/(10.0*2.0));
	            	if(dist_m>howManyTimes) continue; //contact is out of range for any warning 
	        		
					// Length in seconds is (param4 - 1) * 80. A stored 4 gives 240 s.
					int length_sec = (Integer.parseInt(contact.getParam4()) - 1)*80;
					// Example with betweenLength 15 and signalRange 3: a 240 s contact is shorter
					// than 900 s but at least 180 s, so it counts as far, and a second such
					// contact triggers. A 960 s contact (param4 13) triggers on its own.
					if(length_sec < betweenLength*60) {
						if(length_sec >= signalRange*60) {
							contactCountFar++;
						}
						if(contactCountFar>=2) {
							withinRange = true;
							break;						
						}
						continue;
					}
					
					withinRange = true;
					break;
					
				} catch (Exception e) {
		    		Logger2.error("HealthAlarmReceiver3", "Exception!!!", e);
				}
	        }
		}
		
        if(withinRange) {	
        	try {
    	
        		// Same notification flow as showReminder, but with the proximity id, channel and
        		// icon, and with resource texts for the title and body.
        		int notificationId = 5467; //5468 is used for normal reminders
    	        String notification_id = "notify_001"; //notify_002 is used for normal reminders
    	        String channelName = "Self protection alarm";
    	          
    	        if(notificationManager == null) notificationManager = (NotificationManager) AGApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	         
    			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    			    String id = "my_channel_id";			     
    				NotificationChannel notificationChannel = new NotificationChannel("my_channel_id", channelName,
    						NotificationManager.IMPORTANCE_HIGH);
    		        notificationManager.createNotificationChannel(notificationChannel);	
    		        notification_id = id;
    			}  
    			
    	    	
    	        NotificationCompat.Builder builder = new NotificationCompat.Builder(AGApplication.appContext, notification_id);
    			
    	         
    	         Intent intent = null;
    			

    	         if(AGApplication.appStarted) {
    		         intent = new Intent(AGApplication.appContext, HotelInfoSelfProtectionActivity.class);
    		         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	         } else {
    	        	 intent = new Intent(AGApplication.appContext, HotelInfoStartPageActivity.class);
    	 			Bundle bd = new Bundle();
    	 			bd.putBoolean("wasSelfProtectionWarningArrived", true);
    	 			intent.putExtras(bd);	        	 
    	         }

    	         PendingIntent contentIntent = PendingIntent.getActivity(AGApplication.appContext, 0 /* Request code */, intent,
    	 	    		  PendingIntent.FLAG_UPDATE_CURRENT);
    	                
    	         String title = AGApplication.appContext.getResources().getString(R.string.proximity_alarm_title);
    	         String text = AGApplication.appContext.getResources().getString(R.string.proximity_alarm_text);
    	         Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    	         NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    	         bigTextStyle.bigText(text);
    	         bigTextStyle.setBigContentTitle(title);
    	         bigTextStyle.setSummaryText(AGApplication.appContext.getResources().getString(R.string.self_protection));
    	 		
    			 builder.setOngoing(true);
    	         builder.setContentIntent(contentIntent);
    	         builder.setSmallIcon(R.drawable.group_48);
    			 builder.setContentTitle(title);
    			 
    			 builder.setContentText(AGApplication.appContext.getResources().getString(R.string.proximity_alarm_title_2));			 
    			 builder.setPriority(Notification.PRIORITY_MAX);
    		     builder.setCategory(Notification.CATEGORY_SERVICE);
    			 builder.setStyle(bigTextStyle);
    			 builder.setSound(notificationSound);
    			 builder.setAutoCancel(true);
    			 
    			 // The fixed id 5467 means a new proximity warning replaces one that is still
    			 // showing.
    			 notificationManager.notify(notificationId, builder.build()); //set the notification
    			 
    			//pack into push history db:
    	 		SelfProtectionData spd = new SelfProtectionData();
    			Date reminderDate = new Date(); 
    	 		spd.setId(GeneralUtils.randomString());
    	 		spd.setParam3((new SimpleDateFormat("yyyy-MM-dd HH:mm").format(reminderDate)));
    	 		spd.setParam5("reminder");
    	 		// The "proximity" tag here is what getLastReminder("proximity") above reads back
    	 		// to gate and anchor the next check.
    	 		spd.setParam6("proximity");
    			historyDb.insertOrUpdateSelfProtectionItem(spd);
        		
    		
    		   	//update last unread event notification
    		   	historyDb.insertOrUpdateEventNotification();
    			
    		} catch(Exception e) {
        		Logger2.error("HealthAlarmReceiver3", "Exception!!!", e);
        	}
        	
        }
        // Runs whenever the hour window passed, warning or not. The argument is 1.2 *
        // rememberInterval truncated to an int: 60 gives 72, and 7 gives 8.4, which becomes 8.
        historyDb.deleteOldContacts((int) (1.2f * rememberInterval)); //clean up contact database        
    }

    
  //check pill reminders
    public static void checkPillReminders() {
    	
        //prepare storages:
        if(historyDb == null) historyDb = PushHistoryDB.getInstance();
        
        
        //get current year, month, and day:
        Calendar calendar = new GregorianCalendar();
        // The only check that opens historyDb itself. It takes one snapshot of now, collects the
        // pills due within four minutes, then posts one notification per collected pill.
        int yearNow = calendar.get(Calendar.YEAR);
        int monNow = calendar.get(Calendar.MONTH);
        int dayNow = calendar.get(Calendar.DAY_OF_MONTH);    
        long timeNow = calendar.getTimeInMillis();
        
        // The set holds each pill id at most once per call, even if several of its times match.
        HashSet<String> activePills = new HashSet<String>();
                    
        //get pills reminder settings:
        List<SelfProtectionData> pillItems = historyDb.getAllSelfProtectionItems("pillsetting");
        // A pill is skipped when param1 is missing or "off", or when param3, its reminder times,
        // is missing or empty.
        for(SelfProtectionData pillData : pillItems) {
            if(pillData.getParam1()==null) continue; //pill is off (not in use)
            if(pillData.getParam1().equals("off")) continue; //pill is off (not in use)
            if(pillData.getParam3()==null) continue; //pill has no reminder times set up
            if(pillData.getParam3().isEmpty()) continue; //pill has no reminder times set up
            
            //check each set-up reminder time:
            String[] times = pillData.getParam3().split("\\|");
            // param3 holds times separated by "|", each as hour:minute, e.g. "8:00|20:30".
            for(String time : times) {
            	try {
            		String[] parts = time.split(":");
	                // Each time is placed on today's date with seconds zeroed, so a time near
	                // midnight is not matched against tomorrow's date.
	                Calendar pillCalendar = new GregorianCalendar(yearNow,monNow,dayNow);
	                pillCalendar.set(Calendar.HOUR, Integer.parseInt(parts[0]));
	                pillCalendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
	                pillCalendar.set(Calendar.SECOND, 0);
	                long timeDiff = Math.abs(pillCalendar.getTimeInMillis() - timeNow);
	                // Matches within four minutes on either side. For 8:00, a call at 7:57 (3 min
	                // away) matches, and one at 8:05 (5 min away) does not.
	                if(timeDiff < 4*60*1000) {
	                	// The pill is only added when wasStoredPillReminderJustNow returns false,
	                	// so later calls inside the same window do not repost it.
	                	if(!historyDb.wasStoredPillReminderJustNow(pillData.getId())) {
	                		activePills.add(pillData.getId());
	                	}
	                	// Once one time matches, the pill's remaining times are not checked,
	                	// whether or not it was added.
	                	break;
	                }            
            	} catch (Exception e) {
            		// A malformed entry such as "8" fails at parts[1]; it is logged and the next
            		// time is tried.
            		Logger2.error("HealthAlarmReceiver3", "Exception!!!", e);
            	}
            }
        }
        
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //format used in database

        for(String pillId : activePills) {
        	try {

                SelfProtectionData pillData = historyDb.getSelfProtectionData(pillId);
            
                // All pills share this id; each is tagged with its pill id, so all stay on screen.
                int notificationId = 5469;
    	        // Appending 0 gives "notify_0010" and "my_channel_id0", which are distinct from
    	        // the proximity ids "notify_001" and "my_channel_id".
    	        String notification_id = "notify_001" + 0;
    	        String channelName = "Self protection alarm";
    	          
    	        if(notificationManager == null) notificationManager = (NotificationManager) AGApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	         
    			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    			    String id = "my_channel_id" + 0;			     
    				NotificationChannel notificationChannel = new NotificationChannel(id, channelName,
    						NotificationManager.IMPORTANCE_HIGH);
    		        notificationManager.createNotificationChannel(notificationChannel);	
    		        notification_id = id;
    			}  
    			
    	    	
    	        NotificationCompat.Builder builder = new NotificationCompat.Builder(AGApplication.appContext, notification_id);
    			
    	          
    	         Intent intent = null;
   	         
    	         if(AGApplication.appStarted) {
    		         intent = new Intent(AGApplication.appContext, HotelInfoSelfProtectionActivity.class);
    		         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	         } else {
    	        	 intent = new Intent(AGApplication.appContext, HotelInfoStartPageActivity.class);
    	 			Bundle bd = new Bundle();
    	 			bd.putBoolean("wasSelfProtectionWarningArrived", true);
    	 			intent.putExtras(bd);	        	 
    	         }

    	         PendingIntent contentIntent = PendingIntent.getActivity(AGApplication.appContext, 0 /* Request code */, intent,
    	 	    		  PendingIntent.FLAG_UPDATE_CURRENT);

    	         //prepare title and text:
    	         String title = AGApplication.appContext.getResources().getString(R.string.take_medication);
    	         String text = AGApplication.appContext.getResources().getString(R.string.pills_not_named);
    	         // param2 is the pill name; when it is absent, the generic "pills not named" text
    	         // is kept.
    	         if(pillData.getParam2()==null) {
    	        	 //no pill name entered, leave default text, do not substitute.
    	         } else {
    	        	 text = pillData.getParam2();
    	         }
    	         Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    	         NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    	         bigTextStyle.bigText(text);
    	         bigTextStyle.setBigContentTitle(title);
    	         bigTextStyle.setSummaryText(AGApplication.appContext.getResources().getString(R.string.self_protection));
    	 		
    			 builder.setOngoing(true);
    	         builder.setContentIntent(contentIntent);
    	         builder.setSmallIcon(R.drawable.pill_2_48);
    			 builder.setContentTitle(title);
    			 
    			 builder.setContentText(AGApplication.appContext.getResources().getString(R.string.proximity_alarm_title_2));			 
    			 builder.setPriority(Notification.PRIORITY_MAX);
    		     builder.setCategory(Notification.CATEGORY_SERVICE);
    			 builder.setStyle(bigTextStyle);
    			 builder.setSound(notificationSound);
    			 builder.setAutoCancel(true);
    			 
    			 notificationManager.notify(pillId, notificationId, builder.build()); //set the notification
    			 
    			//pack into push history db:
    	 		SelfProtectionData spd = new SelfProtectionData();
    			Date nowDate = new Date(); 
    	 		spd.setId(GeneralUtils.randomString());
    	 		spd.setParam3(dateFormatter.format(nowDate));
    	 		spd.setParam5("reminder");
    	 		spd.setParam6("pills");
    	 		// Unlike the other reminders, the record is tagged "pills" in param6 and carries
    	 		// the pill id in param7.
    	 		spd.setParam7(pillId);
    			historyDb.insertOrUpdateSelfProtectionItem(spd);
        		
    		
    		   	//update last unread event notification
    		   	historyDb.insertOrUpdateEventNotification();
    			
    		} catch(Exception e) {
        		Logger2.error("HealthAlarmReceiver3", "Exception!!!", e);
        	}

		}

    }     


    
  //check self protection reminders
    public static void checkReminders() {
            	
		// Precondition: historyDb is set. Uses the same hour window as checkProximity, then
		// evaluates the five checkbox2 reminders in order; each due one calls showReminder, which
		// posts under one shared id, so the last one posted in a call is the one left showing.
		int[] hoursA = HotelInfoSelfProtectionActivity.morningHours;
		int[] hoursB = HotelInfoSelfProtectionActivity.eveningHours;
        int fromHour = hoursA[0];
        int toHour = hoursB[2];

		SelfProtectionData item3_det1 = historyDb.getSelfProtectionData("item3_det1");
		SelfProtectionData item3_det2 = historyDb.getSelfProtectionData("item3_det2");
		if(item3_det1 != null) fromHour = hoursA[Integer.parseInt(item3_det1.getParam1())];
		if(item3_det2 != null) toHour = hoursB[Integer.parseInt(item3_det2.getParam1())];

        Date nowDate = new Date(); 
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(nowDate); 
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        if(nowHour == toHour && nowMinute > 4) return; //in the end hour, only alert during its first minutes
        if(nowHour > toHour || nowHour < fromHour) return; //stop reminders outside of allowed time. 
                
        SelfProtectionData checkbox = null;

        //checkbox2_1
        checkbox = historyDb.getSelfProtectionData("checkbox2_1");
        // Each interval value is treated as minutes: the default is index 1 of its array, and the
        // stored item2_detN value picks another index. A reminder is due four minutes early; with
        // 120 it fires once 116 minutes have passed since the later of the set time and the last
        // reminder.
        if(checkbox!=null && checkbox.getParam1().equals("on")) {
            
            int[] minsDetail1A = HotelInfoSelfProtectionActivity.durationHoursA;
            int minsDetail = minsDetail1A[1];
      		SelfProtectionData checkboxDet = historyDb.getSelfProtectionData("item2_det1");
      		if(checkboxDet != null) minsDetail = minsDetail1A[Integer.parseInt(checkboxDet.getParam1())];
            
      		Date timeB = getLastReminderTime(checkbox);
      		if(timeB == null || elapsedTime(timeB, new Date(), TimeUnit.MINUTES) >= minsDetail - 4) {
      			//show reminder (checkbox is on, and the delay interval has passed)				
      			showReminder("checkbox2_1", 1);				
      		}
        }      

        //checkbox2_2
        checkbox = historyDb.getSelfProtectionData("checkbox2_2");
        // Same rule as checkbox2_1, using durationHoursB and item2_det2.
        if(checkbox!=null && checkbox.getParam1().equals("on")) {
            
            int[] minsDetail1A = HotelInfoSelfProtectionActivity.durationHoursB;
            int minsDetail = minsDetail1A[1];
      		SelfProtectionData checkboxDet = historyDb.getSelfProtectionData("item2_det2");
      		if(checkboxDet != null) minsDetail = minsDetail1A[Integer.parseInt(checkboxDet.getParam1())];
            
      		Date timeB = getLastReminderTime(checkbox);
      		if(timeB == null || elapsedTime(timeB, new Date(), TimeUnit.MINUTES) >= minsDetail - 4) {
      			//show reminder (checkbox is on, and the delay interval has passed)				
      			showReminder("checkbox2_2", 2);				
      		}
        }    
        
        //checkbox2_3
        checkbox = historyDb.getSelfProtectionData("checkbox2_3");
        // Same rule, using durationHoursC and item2_det3.
        if(checkbox!=null && checkbox.getParam1().equals("on")) {
            
            int[] minsDetail1A = HotelInfoSelfProtectionActivity.durationHoursC;
            int minsDetail = minsDetail1A[1];
      		SelfProtectionData checkboxDet = historyDb.getSelfProtectionData("item2_det3");
      		if(checkboxDet != null) minsDetail = minsDetail1A[Integer.parseInt(checkboxDet.getParam1())];
            
      		Date timeB = getLastReminderTime(checkbox);
      		if(timeB == null || elapsedTime(timeB, new Date(), TimeUnit.MINUTES) >= minsDetail - 4) {
      			//show reminder (checkbox is on, and the delay interval has passed)
      			showReminder("checkbox2_3", 3);				
      		}
        }    
        
        //checkbox2_4  //movement warnings
        int[] minsDetail1D = HotelInfoSelfProtectionActivity.durationHoursD;
        // This interval is computed even when checkbox2_4 is off, because the old-location cleanup
        // below always runs.
        int minsDetail4 = minsDetail1D[1];
  		SelfProtectionData checkboxDet4 = historyDb.getSelfProtectionData("item2_det4");
  		if(checkboxDet4 != null) minsDetail4 = minsDetail1D[Integer.parseInt(checkboxDet4.getParam1())];
  		// Location rows are pruned with this interval before reading, whether or not the movement
  		// reminder is enabled.
  		historyDb.deleteOldLocations(minsDetail4); //delete old locations from database. 
  		
  		checkbox = historyDb.getSelfProtectionData("checkbox2_4");
        if(checkbox != null && checkbox.getParam1().equals("on")) {
            
      		Date timeB = getLastReminderTime(checkbox);
      		// Movement is only analysed once the reminder is due; otherwise no locations are read.
      		if(timeB == null || elapsedTime(timeB, new Date(), TimeUnit.MINUTES) >= minsDetail4 - 4) {

      			// Location ids carry seconds, unlike the minute-precision reminder times; an id
      			// that does not parse leaves the sample's gap at its default of 2 minutes.
      			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //format used in database
      		    List<SelfProtectionData> allLocations = historyDb.getLocations();
      		    
      		    ArrayList<Location> meanLocations = new ArrayList<Location>();
      		    ArrayList<Long> meanTimeDeltas = new ArrayList<Long>();
      		    
	      		// Samples are grouped into averaged points. timeDelta is the gap in minutes to the
	      		// previous parsed sample, and a group closes when it reaches 10 samples, or 4 if
	      		// the latest gap exceeds 4 minutes, or 2 if it exceeds 8. With one-minute spacing,
	      		// groups hold 10 samples; after a 9-minute gap, a group closes as soon as it holds
	      		// 2.
	      		int counter = 0;
	      		Date timeCounter0 = null;
	      		long timeDeltaTotal = 0;
	      		double latTotal = 0, lonTotal = 0;
	      		//average location samples in groups, smaller groups when samples lie further apart in time
	      		for(SelfProtectionData location : allLocations) {
	      			counter++;
	      			// The total is reset before the first sample's gap is added, so each group's
	      			// total includes the gap leading into it from the previous group.
	      			if(counter==1) timeDeltaTotal = 0;
		      		try {
		      			long timeDelta = 2;
		      			Date timeCounter = null;
		      			String txt = location.getId();
		      			if(txt!=null) {
		      				try {
		      					timeCounter = dateFormatter.parse(txt);
		      				} catch (Exception e) { }
		      			}
		      			if(timeCounter != null) {
		      				if(timeCounter0 != null) {
		      					timeDelta = elapsedTime(timeCounter0, timeCounter, TimeUnit.MINUTES);
		      					timeDeltaTotal += timeDelta;
		      				}
		      				timeCounter0 = timeCounter;		      				
		      			}
		      			double lat = Double.parseDouble(location.getParam1());
		      			double lon = Double.parseDouble(location.getParam2());
		      			latTotal += lat;
		      			lonTotal += lon;
		      			
		      			int controlAmount = 10;
		      			if(timeDelta > 4) controlAmount = 4;
		      			if(timeDelta > 8) controlAmount = 2;
		      			
		      			// A trailing group with fewer samples than needed is never averaged, so it
		      			// takes no part in the speed check.
		      			if(counter < controlAmount) continue;
		      			
		      			latTotal /= (double)counter;
		      			lonTotal /= (double)counter;
		      			
		      			Location a = new Location(LocationManager.GPS_PROVIDER);
		      			a.setLatitude(latTotal);
		      			a.setLongitude(lonTotal);
		      			meanLocations.add(a);
		      			meanTimeDeltas.add(timeDeltaTotal);
		      			
	      				counter = 0;	      				
	      				latTotal = 0;
	      				lonTotal = 0;

		      		} catch(Exception e) {
		      			Logger2.error("HealthAlarmReceiver3", "Exception!!!", e);
		      		}
		      	}
		      			      		      			
	      		boolean fastMovement = false;
	      		if(meanLocations.size()>=2) {
	      			for(int i=0; i<meanLocations.size()-1; i++) {
			      		try {
			      			Location aLoc = meanLocations.get(i);
			      			Location bLoc = meanLocations.get(i+1);
			      			double distanceM = aLoc.distanceTo(bLoc); //distance in meters
			      			// The time between two averaged points is the mean of their group
			      			// totals. Totals of 10 and 14 give 12 minutes, and 300 m over that is
			      			// 25 m/min, above the threshold of 1000/60, about 16.67. If both
			      			// totals are 0, a non-zero distance gives infinity and counts as fast,
			      			// while zero over zero gives NaN and does not.
			      			double timeMin = (meanTimeDeltas.get(i) + meanTimeDeltas.get(i+1)) / 2.0; //time in minutes
			      			double speedMMin = distanceM / timeMin; //speed in meters per minute
			      			if(speedMMin > 1000/60.0) { //greater than 1 km per hour
			      				fastMovement = true;
			      				break;
			      			}

			      		} catch(Exception e) {
			      			Logger2.error("HealthAlarmReceiver3", "Exception!!!", e);
			      		}
	      			}
	      		}
	      		// A single pair of consecutive points moving faster than the threshold is enough
	      		// to post the movement reminder.
	      		if(fastMovement) {
	      			//show reminder
	      			showReminder("checkbox2_4", 4);	      			
	      		}
      		}	      			
        }
        
            
        //checkbox2_5 //custom text reminders
        SelfProtectionData checkboxCustomText = historyDb.getSelfProtectionData("checkbox2_5");
        SelfProtectionData customText = historyDb.getSelfProtectionData("item2_det5_text");
        if(checkboxCustomText!=null && checkboxCustomText.getParam1().equals("on")) {
        	// The custom reminder needs its checkbox on and a stored text that is non-blank after
        	// trimming; showReminder then displays the text untrimmed.
        	if(customText!=null && customText.getParam1()!=null && !customText.getParam1().trim().isEmpty()) {
	            
	            int[] minsDetail1A = HotelInfoSelfProtectionActivity.durationHoursE;
	            int minsDetail = minsDetail1A[1];
	      		SelfProtectionData checkboxDet = historyDb.getSelfProtectionData("item2_det5");
	      		if(checkboxDet != null) minsDetail = minsDetail1A[Integer.parseInt(checkboxDet.getParam1())];
	            
	      		Date timeB = getLastReminderTime(checkboxCustomText);
	      		if(timeB == null || elapsedTime(timeB, new Date(), TimeUnit.MINUTES) >= minsDetail - 4) {
	      			//show reminder (checkbox is on, and the delay interval has passed)				
	      			showReminder("checkbox2_5", 5);				
	      		}
	      		
        	}
        }  
       
    }
    
    
    
    
    
    /**
     * Runs on each alarm broadcast. Throttled calls return at once; accepted calls run the checks
     * in a fixed order and always finish with AGApplication.refresh(true).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent) {

        long now = SystemClock.uptimeMillis();

        // Example: accepted at uptime 1,000,000 ms, a broadcast at 1,150,000 (2.5 min later) is
        // dropped, while one at 1,180,000 is accepted.
        if(lastReceiveTime>0) {
            if (now < lastReceiveTime + 3 * 60 * 1000) {
                return;
            }
        }

        // Only accepted broadcasts update the time, so dropped ones do not push the next allowed
        // time further out.
        lastReceiveTime = now;

        //prepare storages:
        if(historyDb == null) historyDb = PushHistoryDB.getInstance();

        // Removing pending callbacks before posting keeps only one copy of monitorTask queued when
        // the loop is restarted.
        if(!selfProtectionActive) {
            selfProtectionActive = true;
            handler.removeCallbacks(monitorTask);
            handler.postDelayed(monitorTask, 1000*10);
        }

        // A failure that escapes one step's own handling skips every later step of this call, e.g.
        // an exception in checkReminders also skips the reminder cleanup and the proximity check.
        try {
            
			//pill checking:
        	checkPillReminders();
			
			
			//checkbox2 items:
        	checkReminders();
			

        //data cleanup:
            
            //delete old reminders:
            historyDb.deleteOldReminders(3);
   
			
			//check for proximity warnings:
			SelfProtectionData autoCheckData  = historyDb.getSelfProtectionData("item1");
        	// The proximity check runs only when "item1" is "on", the same setting that gates the
        	// alarm loop in monitorTask.
        	if(autoCheckData != null && autoCheckData.getParam1().equals("on")) {
            	checkProximity(autoCheckData);
        	}
			
            
        } catch (Exception e) {
    		Logger2.error("HealthAlarmReceiver3", "Exception!!!", e);
    	}
        
		// Outside the try, so the refresh runs even when a check failed.
		AGApplication.refresh(true);

        return;

    }

    
	public HealthAlarmReceiver3() {
		super();
	}
	
	
    /**
     * Returns timeB minus timeA in the requested unit. The conversion truncates toward zero, so
     * 119,999 ms gives 1 minute, and the result is negative when timeB is earlier.
     */
    public static long elapsedTime(Date timeA, Date timeB, TimeUnit timeUnit) {
        long diffInMs = timeB.getTime() - timeA.getTime();
        return timeUnit.convert(diffInMs, TimeUnit.MILLISECONDS);
    }


}
