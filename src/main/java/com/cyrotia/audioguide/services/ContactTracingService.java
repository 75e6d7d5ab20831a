/*
 * Runs a foreground service whose one Runnable re-posts itself on a shared Handler every 10
 * seconds while the static running flag is true. Each pass reads self-protection settings and
 * history from the PushHistoryDB singleton. Each pass also cycles a Bluetooth AlarmLoop on and
 * off. Every tenth pass checks stored contacts, timed reminders and recorded locations, and every
 * eighth pass checks medication times, posting a notification and writing a reminder record for
 * each alert sent. lastReminderDate and showReminder serve the timed reminders, and elapsedTime
 * does the minute arithmetic; onCreate, onStartCommand and onDestroy start the loop, promote the
 * service and tear it down, with historyDb set in onCreate before the first tick.
 */
package com.cyrotia.audioguide.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;


import app.media.GeneralUtils;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

import tracing.AlarmLoop;

/**
 * All counters and flags are static, so they outlive one instance; onDestroy resets scanCycle,
 * scanner, historyDb and running but leaves tickCount and pillTickCount, so a restarted loop
 * continues their counts.
 */
public class ContactTracingService extends Service {

	/**
	 * Every tick, including the self re-post, is queued on this one Handler, and onDestroy removes
	 * pending ticks from it; the no-argument constructor binds it to the Looper of the thread that
	 * initialises the class.
	 */
	public static Handler handler = new Handler();
	/**
	 * Created lazily when scanning is on and Bluetooth is enabled; set back to null whenever
	 * scanning is off, Bluetooth is off or the loop ends, so a fresh AlarmLoop is built next time.
	 */
	public static AlarmLoop scanner = null;
	/**
	 * Counts ticks toward the analysis pass; reset to 0 inside that pass and incremented right
	 * after, so from the second pass on analysis runs every 10 ticks (100 s), the first after 11
	 * ticks.
	 */
	public static int tickCount = 0;
	/**
	 * Position in the eight-tick Bluetooth cycle, always between 0 and 7.
	 */
	public static int scanCycle = 0;
	/**
	 * Counts ticks toward the medication check, which runs when it reaches 8.
	 */
	public static int pillTickCount = 0;
	/**
	 * Must be true when the service is created for onCreate to post the first tick; onCreate
	 * clears it.
	 */
	public static boolean startPending = false;
	/**
	 * Cleared by the tick itself when AGApplication.isServiceEnabled() returns false, and by
	 * onDestroy.
	 */
	public static boolean running = false;
	/**
	 * Assigned in onCreate and nulled in onDestroy; the tick and lastReminderDate read it with no
	 * null check.
	 */
	public static PushHistoryDB historyDb = null;
	/**
	 * Fetched lazily from AGApplication.instance on first use, then shared by the proximity,
	 * medication and timed reminder notifications.
	 */
	public static NotificationManager notificationManager = null;

	static {
		new HashMap<>();
	}

	/**
	 * One tick: Bluetooth cycle every time, proximity, timed reminders and movement every 10th
	 * tick, medication every 8th tick, then a re-post 10 s later.
	 */
	public Runnable tickRunnable = new Runnable() {
		public void run() {
			
			// This check must come before anything touches historyDb, since the loop may be
			// ending. This early return is the only exit from the loop,
			// since it skips the repost at the end.
			if (!running) {
				scanCycle = 0;
				if (scanner!=null) {
					scanner.stop();
                    scanner = null;
				}
                stopSelf();
				return;
			}			

			//BLUETOOTH SCANNING

		    SelfProtectionData state = historyDb.getSelfProtectionData("item1");
		    // The item1 row holds the main switch in param1, where "on" enables both scanning and
		    // proximity analysis, and the last check time in param3, used below as a lower bound
		    // for contacts.
		    if ((state!=null)&&(state.getParam1().equals("on"))) {			 
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// With no adapter or Bluetooth off, the cycle is reset and the scanner dropped, so
				// scanning restarts from step 0 once Bluetooth is back.
				if ((mBluetoothAdapter==null)||(!mBluetoothAdapter.isEnabled())) {
					scanCycle = 0;
					if (scanner!=null) {
						scanner.stop();
						scanner = null;
					}
				}
				else {
					if (scanner == null) scanner = new AlarmLoop();
	
					 // scanCycle runs 0, 1 (start), 2 up to 6, then 7 (stop and reset to 0), so
					 // the scanner runs about 60 s and rests about 20 s out of every 80 s.
					 if (scanCycle == 1) {
						scanner.start();
					 }
					 if (scanCycle >= 7) {
						scanner.stop();									 
						scanCycle = 0;									 
					 }
					 else
						 scanCycle++;
				}
		    }
		    else {
				// Scanning switched off gets the same reset as missing Bluetooth.
				scanCycle = 0;
				if (scanner!=null) {
					scanner.stop();
					scanner = null;
				}
		    }
		     
		    //PROXIMITY ANALYSIS

		    if (tickCount >= 10) {

			    //check if current time is within the start/end monitoring time window
				if ((state!=null)&&(state.getParam1().equals("on"))) {			 
		              
		              // Defaults come from fixed array entries; rows item3_det1 and item3_det2
		              // store in param1 an index into the same arrays, not an hour, and parseInt
		              // here sits outside any try.
		              int startTime = HotelInfoSelfProtectionActivity.morningHours[0];
		              int endTime = HotelInfoSelfProtectionActivity.eveningHours[2];
		      
		              SelfProtectionData startTimeItem = historyDb.getSelfProtectionData("item3_det1");
		              SelfProtectionData endTimeItem = historyDb.getSelfProtectionData("item3_det2");
		      
		              if (startTimeItem!=null)
		                  startTime = HotelInfoSelfProtectionActivity.morningHours[Integer.parseInt(startTimeItem.getParam1())]; 
		              if (endTimeItem!=null)
		                  endTime = HotelInfoSelfProtectionActivity.eveningHours[Integer.parseInt(endTimeItem.getParam1())];
		      
		              Date curTime = new java.util.Date();
		              Calendar cal = GregorianCalendar.getInstance(); 
		              cal.setTime(curTime);
		              int curHour = cal.get(Calendar.HOUR_OF_DAY);
		              // The hour window is half-open: with startTime 8 and endTime 20, 08:00
		              // through 19:59 pass and 20:00 does not.
		              if ((curHour < endTime)&&(curHour >= startTime)) {
	
		      	         // Each threshold is a default array entry, overridden by an index held in
		      	         // param1 of its settings row; autoCheckAfterNHours and proximityMinN are
		      	         // later multiplied by 60 and compared to detectionTs, proximityCountN is
		      	         // a distance limit and proximityDurationM is minutes.
		      	         int autoCheckAfterNHours = HotelInfoSelfProtectionActivity.autoCheckMinutes[0];
		      	         int proximityMinN = HotelInfoSelfProtectionActivity.proximityMinutes[0];
		      	         int proximityCountN = HotelInfoSelfProtectionActivity.repeatCounts[0];
		      	         int proximityDurationM = HotelInfoSelfProtectionActivity.durationMinutes[1];
		      	         
		      	         SelfProtectionData autoCheckItem = historyDb.getSelfProtectionData("item1_det1");
		      	         SelfProtectionData proximityMinItem = historyDb.getSelfProtectionData("item1_det2");
		      	         SelfProtectionData proximityCountItem = historyDb.getSelfProtectionData("item1_det3");
		      	         SelfProtectionData proximityDurationItem = historyDb.getSelfProtectionData("item1_det4");
		      	         if (autoCheckItem!=null) 
		      	        	 autoCheckAfterNHours = HotelInfoSelfProtectionActivity.autoCheckMinutes[Integer.parseInt(autoCheckItem.getParam1())];
		      	         if (proximityMinItem!=null) 
		      	        	 proximityMinN = HotelInfoSelfProtectionActivity.proximityMinutes[Integer.parseInt(proximityMinItem.getParam1())];
		      	         if (proximityCountItem!=null) 
		      	        	 proximityCountN = HotelInfoSelfProtectionActivity.repeatCounts[Integer.parseInt(proximityCountItem.getParam1())];
		      	         if (proximityDurationItem!=null) 
		      	        	 proximityDurationM = HotelInfoSelfProtectionActivity.durationMinutes[Integer.parseInt(proximityDurationItem.getParam1())];
		      	         
		                  // Minute-precision format shared by item1's param3 and the reminder
		                  // records written below; a missing or unparsable stamp silently leaves
		                  // the date null.
		                  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		                  Date lastCheckItemDate = null;
		                  try {
		                      String lastCheckItemTs = state.getParam3();
		                      if (lastCheckItemTs!=null) lastCheckItemDate = df.parse(lastCheckItemTs);
		                  }
		                  catch (Exception e) {
		                  }
		                  
		                  SelfProtectionData lastReminderSentItem = historyDb.getLastReminder("proximity");
		                  Date lastReminderSentDate = null;
		                  try {
		                      String lastReminderSentTs = lastReminderSentItem!=null?lastReminderSentItem.getParam3():null;
		                      if (lastReminderSentTs!=null) lastReminderSentDate = df.parse(lastReminderSentTs);
		                  }
		                  catch (Exception e) {
		                  }
		      
		                  //use the later of last check time and last reminder time as lower bound
		                  Date lowerBoundTime = null;
		                  if (lastCheckItemDate!=null) {
		                      lowerBoundTime = lastCheckItemDate;
		                  }
		                  // Takes the later of the two dates, the reminder winning a tie; e.g.
		                  // last check 10:00 and last reminder 10:30 gives 10:30. If both are
		                  // null, null goes on to getContactsStartedAfterDate.
		                  if ((lowerBoundTime==null)||((lastReminderSentDate!=null)&&(!lowerBoundTime.after(lastReminderSentDate)))) lowerBoundTime = lastReminderSentDate;
		                  
		                  boolean checkitemPassed = false;
		                  // Gated only on the last proximity reminder: with proximityDurationM 30
		                  // and a reminder at 10:00, contacts are examined again from 10:30.
		                  if ((lastReminderSentDate==null)||(elapsedTime(lastReminderSentDate, new Date(), TimeUnit.MINUTES) >= proximityDurationM)) {
		          	         checkitemPassed = true;
		                  }
		      
		                  //check if reminder should be generated
		                  boolean reminderRequired = false;
		      			  if (checkitemPassed) {
		      	              // A reminder is required if one close contact alone reaches the
		      	              // auto-check threshold, or if two close contacts reach the proximity
		      	              // threshold; rows that fail to parse are logged and skipped.
		      	              List<SelfProtectionData> contacts = historyDb.getContactsStartedAfterDate(lowerBoundTime);
		      	              int count = 0;
		      	              for (SelfProtectionData contact: contacts) {
		      	                  try {
		      	                      int rssi = Integer.parseInt(contact.getParam6());
		      	                      // Computes 10^((-69 - rssi) / 20): rssi -69 gives 1.0, -79
		      	                      // about 3.16, -89 gives 10.0, so stronger signals give
		      	                      // smaller values, and a contact counts when the value is at
		      	                      // most proximityCountN.
		      	                      double distance = Math.pow(10, (-69-rssi)/(10 * 2.0));
		      	                      if (distance <= proximityCountN) {
		      	                          // param4 minus one, times 80: param4 of 4 gives 240,
		      	                          // which meets autoCheckAfterNHours 4 (4*60 = 240);
		      	                          // param4 of 1 gives 0.
		      	                          int detectionTs = (Integer.parseInt(contact.getParam4())-1)*80;
		      	                          if (detectionTs >= autoCheckAfterNHours*60) {
		      	                              reminderRequired = true;
		      	                              break;
		      	                          }
		      	                          if (detectionTs >= proximityMinN*60) {
		      	                              count++;
		      	                              // count covers only qualifying contacts of this
		      	                              // pass; the second one triggers the reminder.
		      	                              if (count >= 2) {
		      	                                  reminderRequired = true;
		      	                                  break;
		      	                              }
		      	                          }
		      	                      }
		      	                  }
		      	                  catch (Exception e) {
		      	                     Logger2.error("ContactTracingService", "Exception!!!", e);
		      	                  }
		      	              }
		      			  }
		      	        
		      	          //delete times out contacts from DB
		      	          historyDb.deleteOldContacts((int)(proximityDurationM*1.2F));
		                  
	                      if (reminderRequired) {
	                          
	                          try {
	                              // Channel creation repeats on every alarm; NotificationManager
	                              // accepts creating a channel whose id already exists.
	                              if (notificationManager == null)  notificationManager = (NotificationManager) AGApplication.instance.getSystemService(NOTIFICATION_SERVICE);
	                              String chid = "notify_001";
	                              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
	                                    String CHANNEL_ID = "my_channel_id";
	                                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Self protection alarm",
	                                    NotificationManager.IMPORTANCE_HIGH);
	                                    notificationManager.createNotificationChannel(channel);
	                                    chid = CHANNEL_ID;
	                              }
	            	    
	                              NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AGApplication.instance,chid);
                                  Intent intent = new Intent(AGApplication.instance, HotelInfoSelfProtectionActivity.class);
                                  PendingIntent contentIntent;
                                  // Same target activity and request code 0 as the medication and
                                  // reminder notifications, so with FLAG_UPDATE_CURRENT all three
                                  // share one PendingIntent.
                                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
                                     contentIntent = PendingIntent.getActivity(AGApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                  else
                                     contentIntent = PendingIntent.getActivity(AGApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
	            	            
		                      String ReminderTitle = AGApplication.instance.getResources().getString(R.string.proximity_alarm_title);
		                      String ReminderText = AGApplication.instance.getResources().getString(R.string.proximity_alarm_text);
		                      
	                          NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
	                          bigStyle.bigText(ReminderText);
	                          bigStyle.setBigContentTitle(ReminderTitle);
	                          bigStyle.setSummaryText(AGApplication.instance.getResources().getString(R.string.self_protection));

	                          mBuilder.setOngoing(true);
	                          mBuilder.setContentIntent(contentIntent);
	                          mBuilder.setSmallIcon(R.drawable.group_48);
	                          mBuilder.setContentTitle(ReminderTitle);
	                          mBuilder.setContentText(AGApplication.instance.getResources().getString(R.string.proximity_alarm_title_2));             
	                          mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
	                          mBuilder.setCategory("service");
	                          mBuilder.setStyle(bigStyle);     
	                          mBuilder.setAutoCancel(true);
	            	          // Fixed id 5467 with no tag, so a new proximity alarm replaces the
	            	          // previous one instead of stacking.
	            	          notificationManager.notify(5467, mBuilder.build());
	            	          
	            	          // The record carries a random id, the time in param3, "reminder" in
	            	          // param5 and "proximity" in param6, the same key getLastReminder is
	            	          // asked for above, so it sets the next pass's gate and lower bound.
	            	          SelfProtectionData reminderNotSentItem = new SelfProtectionData();
	            	          Date curDate = new Date();
	            	          reminderNotSentItem.setId(GeneralUtils.randomString());
	            	          reminderNotSentItem.setParam3(df.format(curDate));
	            	          reminderNotSentItem.setParam5("reminder");
	            	          reminderNotSentItem.setParam6("proximity");
	            	          historyDb.insertOrUpdateSelfProtectionItem(reminderNotSentItem);
	            	          historyDb.insertOrUpdateEventNotification();
	                          }
	            	          catch(Exception e ) {
	                             Logger2.error("ContactTracingService", "Exception!!!", e);   
	            	          }
	                      }
		      
		      }
		    } 
		    int startTime = HotelInfoSelfProtectionActivity.morningHours[0];
		    int endTime = HotelInfoSelfProtectionActivity.eveningHours[2];
		   
		    SelfProtectionData startTimeItem = historyDb.getSelfProtectionData("item3_det1");
		    SelfProtectionData endTimeItem = historyDb.getSelfProtectionData("item3_det2");
		   
		    if (startTimeItem!=null)
		         startTime = HotelInfoSelfProtectionActivity.morningHours[Integer.parseInt(startTimeItem.getParam1())];
		    if (endTimeItem!=null)
		         endTime = HotelInfoSelfProtectionActivity.eveningHours[Integer.parseInt(endTimeItem.getParam1())];
		   
		    Date curTime = new java.util.Date();
		    Calendar cal = GregorianCalendar.getInstance();
		    cal.setTime(curTime);
		    int curHour = cal.get(Calendar.HOUR_OF_DAY);

		    //REMINDERS
		    
		    state = historyDb.getSelfProtectionData("checkbox2_1");
		    // Reminders A, B, C and E share one pattern: the interval comes from a durationHours
		    // array via the index in item2_detN, the last time from lastReminderDate, and
		    // showReminder fires once that many minutes have passed, or at once when no last time
		    // parses.
		    if ((state!=null)&&(state.getParam1().equals("on"))) {			 

		    	int minutesA = HotelInfoSelfProtectionActivity.durationHoursA[1];
		        SelfProtectionData minutesItem = historyDb.getSelfProtectionData("item2_det1");
		        if (minutesItem!=null) {
		            minutesA = HotelInfoSelfProtectionActivity.durationHoursA[Integer.parseInt(minutesItem.getParam1())];
		        }	

		        boolean reminderDue = false;
		        // The later of this row's param3 and the newest "checkbox2_1" reminder record.
		        Date lastReminderSent = lastReminderDate(state);
                if ((lastReminderSent==null)||(elapsedTime(lastReminderSent, new Date(), TimeUnit.MINUTES) >= minutesA)) {
                	reminderDue = true;
                }
                if (reminderDue) showReminder("checkbox2_1",1);
		    }
		    		    
		    state = historyDb.getSelfProtectionData("checkbox2_2");
		    if ((state!=null)&&(state.getParam1().equals("on"))) {			 

		    	int minutesB = HotelInfoSelfProtectionActivity.durationHoursB[1];
		        SelfProtectionData minutesItem = historyDb.getSelfProtectionData("item2_det2");
		        if (minutesItem!=null) {
		            minutesB = HotelInfoSelfProtectionActivity.durationHoursB[Integer.parseInt(minutesItem.getParam1())];
		        }	

		        boolean reminderDue = false;
		        Date lastReminderSent = lastReminderDate(state);
                if ((lastReminderSent==null)||(elapsedTime(lastReminderSent, new Date(), TimeUnit.MINUTES) >= minutesB)) {
                	reminderDue = true;
                }
                if (reminderDue) showReminder("checkbox2_2",2);
		    }
		    
		    state = historyDb.getSelfProtectionData("checkbox2_3");
		    if ((state!=null)&&(state.getParam1().equals("on"))) {			 

		    	int minutesC = HotelInfoSelfProtectionActivity.durationHoursC[1];
		        SelfProtectionData minutesItem = historyDb.getSelfProtectionData("item2_det3");
		        if (minutesItem!=null) {
		            minutesC = HotelInfoSelfProtectionActivity.durationHoursC[Integer.parseInt(minutesItem.getParam1())];
		        }	

		        boolean reminderDue = false;
		        Date lastReminderSent = lastReminderDate(state);
                if ((lastReminderSent==null)||(elapsedTime(lastReminderSent, new Date(), TimeUnit.MINUTES) >= minutesC)) {
                	reminderDue = true;
                }
                if (reminderDue) showReminder("checkbox2_3",3);
		    }

		    state = historyDb.getSelfProtectionData("checkbox2_4");

		    //delete moving detection locations from db
		    int minutesD = HotelInfoSelfProtectionActivity.durationHoursD[1];
		    // Location cleanup uses reminder D's interval and runs on every analysis pass, even
		    // with reminder D off; e.g. minutesD 30 calls deleteOldLocations(30).
		    SelfProtectionData minutesItem = historyDb.getSelfProtectionData("item2_det4");
		    if (minutesItem!=null) 
		    	minutesD = HotelInfoSelfProtectionActivity.durationHoursD[Integer.parseInt(minutesItem.getParam1())];
		    historyDb.deleteOldLocations(minutesD);
		    
		    if ((state!=null)&&(state.getParam1().equals("on"))) {			 

		        boolean reminderDue = false;
		        Date lastReminderSent = null;
                lastReminderSent = lastReminderDate(state);
                if ((lastReminderSent==null)||(elapsedTime(lastReminderSent, new Date(), TimeUnit.MINUTES) >= minutesD)) {
                	reminderDue = true;
                }
		            
		        if (reminderDue) {

		        	//read recorded locations
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Each location row holds its time as "yyyy-MM-dd HH:mm:ss" in the id,
                    // latitude in param1 and longitude in param2; samples are averaged in groups,
                    // and each average is stored with the minutes its group spans.
                    List<SelfProtectionData> accelItems = historyDb.getLocations();
                    List<Location> locationItems = new ArrayList<Location>();
                    List<Long> timeIntervals = new ArrayList<Long>();
                    Date lastDate = null;
                    double curX = 0;
                    double curY = 0;
                    long accumulatedTime = 0;
                    int itemIdx = 0;
                    for (SelfProtectionData item: accelItems) {
                    	itemIdx++;
                    	// accumulatedTime restarts at each group's first sample, but that sample
                    	// still adds its gap from the previous group's last one; samples one
                    	// minute apart give 9 for a first group of ten and 10 for each later one.
                    	if (itemIdx == 1) accumulatedTime = 0;
                    	try {
							
                            Date curDate = null;
                            try {
                                String dateStr = item.getId();
                                if (dateStr!=null) curDate = df.parse(dateStr);
                            }
                            catch (Exception e) {
                            }
                            // With no parsable date the interval stays at the 2 minute default and
                            // lastDate is not moved.
                            long sampleIntervalInMinutes = 2;
                            if (curDate!=null) {
                                if (lastDate!=null) {
                                    sampleIntervalInMinutes = elapsedTime(lastDate, curDate, TimeUnit.MINUTES);    		
                                    accumulatedTime += sampleIntervalInMinutes;
                                }
                                lastDate = curDate;
                            }
                    		
                    		double x = Double.parseDouble(item.getParam1());
                    		double y = Double.parseDouble(item.getParam2());
                    		curX += x;
                    		curY += y;
                    		
                            // Group size depends on the gap before the current sample: ten
                            // normally, four past 4 minutes, two past 8. A group closes once
                            // itemIdx reaches or passes the size in force, and samples after the
                            // last closed group are not used.
                            int maxIdx = 10;
                            if (sampleIntervalInMinutes > 4) maxIdx = 4;
                            if (sampleIntervalInMinutes > 8) maxIdx = 2;
                    		
							if (itemIdx < maxIdx) continue;
							// Divides by itemIdx, this group's sample count; e.g. latitudes
							// summing to 494.5 over 10 samples give 49.45.
							curX /= itemIdx;
							curY /= itemIdx;
							
							// Location serves only for distanceTo; the provider name does not
							// change that result.
							Location curLoc = new Location("gps");
				            curLoc.setLatitude(curX);
				            curLoc.setLongitude(curY);
				            
				            locationItems.add(curLoc);
				            timeIntervals.add(accumulatedTime);
							itemIdx=0;
							curX=0;
							curY=0;
						}
						catch (Exception e) {
			               Logger2.error("ContactTracingService", "Exception!!!", e);                    		
						}
                    }
                    
                    //check speed
                    boolean movingDetected = false;
                    if (locationItems.size() >= 2) {
	                    for (int i=0;i<locationItems.size()-1;i++) {
	                    	try {
								Location loc1 = locationItems.get(i);
								Location loc2 = locationItems.get(i+1);
								double meters = loc1.distanceTo(loc2);
								// These are minutes from accumulatedTime, so metersSec is meters
								// per minute.
								double sec1 = timeIntervals.get(i);
								double sec2 = timeIntervals.get(i+1);
								double meanSec = (sec1+sec2)/2;
								double metersSec = meters/meanSec;
								// The threshold is 1000*60/3600.0 = 16.67. 200 m between averages
								// with group times 9 and 10 gives 200/9.5 = 21.05, counted as
								// moving; 100 m gives 10.53, not. With both times 0 the double
								// division yields Infinity for any nonzero distance.
								if (metersSec > (1000*60/3600.0)) {
									movingDetected = true;
									break;
								}
							}
							catch (Exception e) {
				               Logger2.error("ContactTracingService", "Exception!!!", e);                    		
							}
						}                    	
                    }
                    
                    // When due but not moving, nothing is recorded, so the due check passes again
                    // on the next analysis pass.
                    if (movingDetected) showReminder("checkbox2_4",4);
		        }
		    }
		    
		    state = historyDb.getSelfProtectionData("checkbox2_5");
		    // Reminder E also needs a non-blank text row, since showReminder uses that text as the
		    // body for index 5.
		    SelfProtectionData reminderText = historyDb.getSelfProtectionData("item2_det5_text");
		    if ((state!=null)&&(state.getParam1().equals("on"))
		    		   &&(reminderText!=null)&&(reminderText.getParam1()!=null)&&(!reminderText.getParam1().trim().isEmpty())) {			 

		    	int minutesE = HotelInfoSelfProtectionActivity.durationHoursE[1];
		        SelfProtectionData minutesItemE = historyDb.getSelfProtectionData("item2_det5");
		        if (minutesItemE!=null) {
		            minutesE = HotelInfoSelfProtectionActivity.durationHoursE[Integer.parseInt(minutesItemE.getParam1())];
		        }	
		        
		        boolean reminderDue = false;
		        Date lastReminderSent = lastReminderDate(state);
                if ((lastReminderSent==null)||(elapsedTime(lastReminderSent, new Date(), TimeUnit.MINUTES) >= minutesE)) {
                	reminderDue = true;
                }
                if (reminderDue) showReminder("checkbox2_5",5);
		    }
		    
		    //delete old reminders
		    int deleteMinutes = 3;
		    // The age passed is fixed at 3 and not taken from any setting.
		    historyDb.deleteOldReminders(deleteMinutes);
		    
		 	// Reset here and incremented just below, so the next analysis pass comes ten ticks
		 	// later.
		 	tickCount = 0;
		}
		tickCount++;
		
		//MEDICATION REMINDER
		if (pillTickCount >= 8) {
			
			//fire every 8*10s: 80 seconds
			//set seconds to 0 for calculations
		    Calendar cal2 = new GregorianCalendar();
		    // Each stored time is built on today's date from these fields and compared with now in
		    // milliseconds.
		    int year = cal2.get(Calendar.YEAR);
		    int month = cal2.get(Calendar.MONTH);
		    int day = cal2.get(Calendar.DAY_OF_MONTH);
		    
		    long cts = cal2.getTimeInMillis();
		    
			// In a pill settings row, param1 "off" or null skips the row, param3 holds times such
			// as "08:00|20:30", and param2 holds the name shown.
			List<SelfProtectionData> pillSettings = historyDb.getAllSelfProtectionItems("pillsetting");
			// A set, so each pill id is queued at most once per pass.
			HashSet<String> pillCheckItems = new HashSet<String>();
		    for (SelfProtectionData item: pillSettings) {
	    	   if ((item.getParam1()==null)||(item.getParam1().equals("off"))) continue;
	    	   if ((item.getParam3()==null)||(item.getParam3().isEmpty())) continue;
	    	   
	    	   String[] times = item.getParam3().split("\\|");
	    	   for (String timeItem: times) {
	    		   try {
	    			   String[] parts = timeItem.split(":");
	    			   GregorianCalendar pillTime = new GregorianCalendar(year, month, day);
	    			   pillTime.set(Calendar.HOUR, Integer.parseInt(parts[0]));
	    			   pillTime.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
	    			   pillTime.set(Calendar.SECOND, 0);
	    			   long tts = pillTime.getTimeInMillis();
	    			   
	    			   // A time matches within 60 s either side of now; 08:00 matches from
	    			   // 07:59:00.001 to 08:00:59.999. Only a row's first matching time counts,
	    			   // and the id is queued only if wasStoredPillReminderJustNow returns false.
	    			   long diff = Math.abs(tts-cts);
	    			   if (diff < 60*1000l) {
	    				   boolean pillSent = historyDb.wasStoredPillReminderJustNow(item.getId());
	    				   if (!pillSent) pillCheckItems.add(item.getId());
	    				   break;
	    			   }
	    		   }
	    		   catch (Exception e) {
		    		  Logger2.error("ContactTracingService", "Exception!!!", e);	    			   
	    		   }
	    	   }
			}
						
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		    for (String pillId: pillCheckItems) {
					
		    	try {
			        SelfProtectionData pillSettingItem = historyDb.getSelfProtectionData(pillId);
		    		
	                String channelId = "notify_001";
                    int id = 0;
	                // id 0 is appended as text, giving "notify_0010" below API 26 and
	                // "my_channel_id0" from 26 on.
	                channelId+=id;
	                if(notificationManager == null)  notificationManager = (NotificationManager) AGApplication.instance.getSystemService(NOTIFICATION_SERVICE);
	                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
	                    String CHANNEL_ID = "my_channel_id";
	                    channelId = CHANNEL_ID;
	                    channelId+=id;
	                    NotificationChannel alert_channel = new NotificationChannel(channelId, "Self protection alarm",
	                    NotificationManager.IMPORTANCE_HIGH);
	                    notificationManager.createNotificationChannel(alert_channel);
	                }

		            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AGApplication.instance,channelId);
                    Intent intent = new Intent(AGApplication.instance, HotelInfoSelfProtectionActivity.class);
                    PendingIntent contentIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
                    	contentIntent = PendingIntent.getActivity(AGApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    else
                    	contentIntent = PendingIntent.getActivity(AGApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		            
		            String ReminderTitle = AGApplication.instance.getResources().getString(R.string.take_medication);
		            // Falls back to the pills_not_named string when param2 is null; if
		            // getSelfProtectionData returns null, the catch logs the exception and this
		            // pill is skipped.
		            String ReminderText = pillSettingItem.getParam2();
		            if (ReminderText == null) 
		            	ReminderText = AGApplication.instance.getResources().getString(R.string.pills_not_named);
		            
		            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
		            bigStyle.bigText(ReminderText);
		            bigStyle.setBigContentTitle(ReminderTitle);

		            bigStyle.setSummaryText(AGApplication.instance.getResources().getString(R.string.self_protection));
		                  
		            mBuilder.setOngoing(true);
		            mBuilder.setContentIntent(contentIntent);
		            mBuilder.setSmallIcon(R.drawable.pill_2_48); 
		            mBuilder.setContentTitle(ReminderTitle);
		            mBuilder.setContentText(AGApplication.instance.getResources().getString(R.string.proximity_alarm_title_2));             
		            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    mBuilder.setCategory("service");
		            mBuilder.setStyle(bigStyle);     
		            mBuilder.setAutoCancel(true);
		            // Each pill is tagged with its id, so several pills due in one pass stay visible.
		            notificationManager.notify(pillId, 5469, mBuilder.build());
		            
		            // Tagged "pills" in param6 with the pill id in param7.
		            SelfProtectionData reminderSent = new SelfProtectionData();
		            Date curDate = new Date();
		            reminderSent.setId(GeneralUtils.randomString());
		            reminderSent.setParam3(df.format(curDate));
		            reminderSent.setParam5("reminder");
		            reminderSent.setParam6("pills");
		            reminderSent.setParam7(pillId);
		        
		            historyDb.insertOrUpdateSelfProtectionItem(reminderSent);		            
		            historyDb.insertOrUpdateEventNotification();
		    	}
		    	catch (Exception e) {
		    		  Logger2.error("ContactTracingService", "Exception!!!", e);	    			   
		    	}
			}

		    // Reset and then incremented below, so the check repeats every 8 ticks.
		    pillTickCount = 0;
		}
		pillTickCount++;
	       
		// The re-post below always happens; clearing running here makes the next tick, 10 s later,
		// stop.
		if (!AGApplication.isServiceEnabled()) running = false;
		handler.postDelayed(this, 10000);			
	}};
	
	/**
	 * Returns the later of the row's param3 and the newest reminder record for the same checkbox,
	 * or null when neither parses. The number is the second underscore-separated part of the id,
	 * so "checkbox2_3" gives 3 and the key "checkbox2_3"; an id without an underscore is logged
	 * and only param3 counts. Needs historyDb set.
	 */
	public static Date lastReminderDate(SelfProtectionData minutesItem) {
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 Date lastReminderDate = null;
		 try {
		     String lastMinutesTs = minutesItem.getParam3();
		     if (lastMinutesTs!=null) lastReminderDate = df.parse(lastMinutesTs);
		 }
		 catch (Exception e) {
		 }
		 
		 Date lastReminderNotSent = null;
		 try {
			 int itemId = Integer.parseInt(minutesItem.getId().split("_")[1]);
	         SelfProtectionData lastReminderNotSentItem = historyDb.getLastReminder("checkbox2_"+itemId);
             String lastMinutesTs = lastReminderNotSentItem!=null?lastReminderNotSentItem.getParam3():null;
             if (lastMinutesTs!=null) {
            	 lastReminderNotSent = df.parse(lastMinutesTs);
             }
		 }
		 catch (Exception e) {
			 Logger2.error("ContactTracingService", "Exception!!!", e);
		 }

		 // A tie goes to the reminder record; e.g. param3 09:00 and a record at 09:30 give 09:30.
		 if ((lastReminderDate==null)||((lastReminderNotSent!=null)&&(!lastReminderDate.after(lastReminderNotSent)))) {
			 lastReminderDate = lastReminderNotSent;
		 }
		 
		 return lastReminderDate;
	}
	
	/**
	 * Shows the reminder for index 1 to 5 and records it under remId, which must match the key
	 * lastReminderDate rebuilds for that checkbox. Indexes 1 to 4 pick fixed strings, and 5 picks
	 * the custom text, or an empty string when that row or its param1 is missing. An index outside
	 * 1 to 5 throws before anything is shown or recorded, and the exception is logged.
	 */
	public final void showReminder(String remId, int reminderIdx) {

		SelfProtectionData state;
		try {
            String[] reminderTexts = new String[] { 
          		  AGApplication.instance.getResources().getString(R.string.reminder_text_1), 
          		  AGApplication.instance.getResources().getString(R.string.reminder_text_2), 
          		  AGApplication.instance.getResources().getString(R.string.reminder_text_3), 
          		  AGApplication.instance.getResources().getString(R.string.reminder_text_4),""
            };
            
	        state = historyDb.getSelfProtectionData("item2_det5_text");

	        if ((state!=null)&&(state.getParam1()!=null)) {
            	reminderTexts[4] = state.getParam1();
            }
            
            String channelId = "notify_002";
            if(notificationManager == null)  notificationManager = (NotificationManager) AGApplication.instance.getSystemService(NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String CHANNEL_ID = "my_channel_id_2";
                NotificationChannel alert_channel = new NotificationChannel(CHANNEL_ID, "Self protection alarm", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(alert_channel);
                 
                channelId = CHANNEL_ID;
            }
            
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AGApplication.instance,channelId);
            Intent intent = new Intent(AGApplication.instance, HotelInfoSelfProtectionActivity.class);
            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
            	contentIntent = PendingIntent.getActivity(AGApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            else
            	contentIntent = PendingIntent.getActivity(AGApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            String ReminderTitle = "Reminder";
            String ReminderText = reminderTexts[reminderIdx-1];
            
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(ReminderText);
            bigStyle.setBigContentTitle(ReminderTitle);
            bigStyle.setSummaryText(AGApplication.instance.getResources().getString(R.string.self_protection));

                  
            mBuilder.setOngoing(true);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setSmallIcon(R.drawable.check_mark_48); 
            mBuilder.setContentTitle(ReminderTitle);             
            mBuilder.setContentText(AGApplication.instance.getResources().getString(R.string.proximity_alarm_title_2));             
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setCategory("service");
            mBuilder.setStyle(bigStyle);     
            mBuilder.setAutoCancel(true);
            // Goes through startForeground with id 5468 rather than notify, so it becomes the
            // service's foreground notification, and each reminder replaces the last one with that
            // id.
            startForeground(5468, mBuilder.build());
            
            SelfProtectionData reminderSent = new SelfProtectionData();
            Date curDate = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            reminderSent.setId(GeneralUtils.randomString());
            reminderSent.setParam3(df.format(curDate));
            reminderSent.setParam5("reminder");
            reminderSent.setParam6(remId);
                        
            historyDb.insertOrUpdateSelfProtectionItem(reminderSent);		            
            historyDb.insertOrUpdateEventNotification();
		}
		catch (Exception e) {
			 Logger2.error("ContactTracingService", "Exception!!!", e);
		}
		
		
	}
	
	/**
	 * historyDb is set before the first tick is queued, and that tick waits 10 s; clearing
	 * startPending and setting running keeps a later onCreate from posting a second loop.
	 */
	@Override
    public void onCreate() {
		historyDb = PushHistoryDB.getInstance();

	    if ((startPending)&&(!running)) {
	    	startPending = false;
		    running = true;	     	
		    handler.postDelayed(tickRunnable, 10000);
	    }
		super.onCreate();
    }
	
    /**
     * Promotes the service to foreground with id 1 on every start, showing the "inputExtra" string
     * as text; any exception is logged. START_NOT_STICKY means the system does not recreate the
     * service on its own after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

    	try {  
              String input = intent.getStringExtra("inputExtra");

              String CHANNEL_ID = "ForegroundServiceChannel";
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  NotificationChannel serviceChannel = new NotificationChannel(
                          CHANNEL_ID,
                          "Foreground Service Channel",
                          NotificationManager.IMPORTANCE_DEFAULT
                  );
                  NotificationManager ontifiocationManager = getSystemService(NotificationManager.class);
                  ontifiocationManager.createNotificationChannel(serviceChannel);
              }
             Intent notificationIntent = new Intent(this, HotelInfoStartPageActivity.class);
             PendingIntent pendingIntent;
             // Below API 23 FLAG_IMMUTABLE does not exist, so flags 0 are passed.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
            	    pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
             else
            	    pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
              
            NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
             nbuilder.setContentTitle(getResources().getString(R.string.self_protection_service_runs));
              nbuilder.setContentText(input);
              nbuilder.setSmallIcon(R.drawable.heart_58_48);
              
              nbuilder.setContentIntent(pendingIntent);            
              Notification not = nbuilder.build();
             startForeground(1, not);
         }
    	 catch (Exception e) {
 	    	Logger2.error("ContactTracingService", "Exception!!!", e);
    	 }

         return START_NOT_STICKY;
     }

     @Override
     public IBinder onBind(Intent intent) {
     	return null;
     }

    /**
     * date2 minus date1, truncated to whole units: 119,999 ms gives 1 minute, and a date2 before
     * date1 gives a negative value, which fails every >= check against a positive threshold.
     */
    public static long elapsedTime(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

	@Override
    public void onDestroy() {
    	// Any queued tick of this instance is removed and the scanner is stopped here, so a
    	// later start cannot pick up an old loop.
    	handler.removeCallbacks(tickRunnable);
    	scanCycle = 0;
    	if (scanner!=null) {
    		scanner.stop();
    		scanner = null;
    	}
    	// Cleared only after the pending tick is removed, since every tick dereferences historyDb.
    	historyDb = null;
        running = false;
    	super.onDestroy();
     }

}
