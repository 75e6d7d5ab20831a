/*
 * Lets a user report a suspected illness by uploading the Bluetooth contact keys stored on the
 * device, and checks whether any of their contacts has reported one. onCreate first sends users
 * who have not seen the onboarding page to the intro screen, then shows any earlier report's code
 * and date and the Bluetooth state. Confirm builds a JSON body and a random eight-letter code, and
 * sendKeysTask uploads it on a new thread. On success SendKeysHandler saves the report on the main
 * thread and records the contacts as sent; on failure onSendFailed resets the screen. onStart
 * starts a handler thread whose handler runs findContactTask and turns its answer into messages 3
 * or 4, which update the notice text and show the subscribe prompt. The reported and sending flags
 * stop a second upload from starting while one is in flight or after one is done.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.ContactTracingService;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.SubscribeWorkerIllnessNotifications;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import tracing.AlarmLoop;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class HotelInfoContactTracingActivity extends AGActionBarActivity {

    /**
     * Static so that the static setBluetoothEnabled and updateBluetoothState can reach it. It is
     * set in onCreate from the default adapter and stays null on devices without Bluetooth, so
     * those static methods must only run after onCreate on a device that has an adapter.
     */
    public static BluetoothAdapter bluetoothAdapter = null;
    public HandlerThread handlerThread;
    public Handler contactHandler;
    public ScrollView scrollView;
    /**
     * Set true when the server accepts the keys, or in onConfirmClick when a saved report exists;
     * together with sending it blocks onConfirmClick and onCancelClick.
     */
    public boolean reported = false;
    /**
     * Set true just before the upload thread starts, and set false again only by onSendFailed.
     */
    public boolean sending = false;
    public Activity activity;
    /**
     * Written in onConfirmClick and read inside sendKeysTask when the task runs.
     */
    public volatile String requestBody;
    /**
     * Created with the no-argument Handler constructor while the activity is built, so it binds to
     * the main thread's looper and its handleMessage may touch views.
     */
    public SendKeysHandler sendKeysHandler = new SendKeysHandler();
    /**
     * Holds "millis|code" from onConfirmClick until the upload finishes; it is saved to
     * preferences on success and cleared on failure.
     */
    public String referenceCode;
    /**
     * The unsent contacts read in onConfirmClick; SendKeysHandler walks this same list after a
     * success to record each one as sent.
     */
    public List<BTContactData> contacts;
    /**
     * True only when onCreate registered bluetoothStateReceiver, which happens when an adapter
     * exists but is off; it gates latchClick and the unregister in onDestroy.
     */
    public boolean receiverRegistered = false;
    public ImageView bleOnOffIcon;
    public TextView bleOnText;
    public TextView bleOffText;
    public TextView confirmButtonText;
    public TextView cancelButtonText;
    public TextView incomingNotificationsText;
    public View subscribeLayout;
    public TextView infoText;
    public CardView yesButtonCard;
    public CardView noButtonCard;
    public TextView yesButtonText;
    public TextView noButtonText;

    private final static String TAG = "HotelInfoContactTracingActivity";

    /**
     * Handles message 2 from sendKeysTask; every other code is ignored.
     */
    public class SendKeysHandler extends Handler {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 2) { //keys successfully sent to server
                reported = true;
                LinearLayout llHide = findViewById(R.id.zone_to_hide_if_reported_LL);
                llHide.setVisibility(View.GONE);
                llHide = findViewById(R.id.reference_code_zone_LL);
                llHide.setVisibility(View.VISIBLE);
                // The stored value is what onCreate and onConfirmClick later read to treat the
                // report as done; commit writes it synchronously before the screen goes on.
                AppPreferences.instance.preferences.edit().putString("contact_tracing", referenceCode).commit();
                // Example: "1000|ABCDEFGH" splits into the millis 1000 and the code ABCDEFGH;
                // showReferenceCode needs the code part to have at least eight characters.
                String[] arr = referenceCode.split("\\|");  //format: millis|code
                showReferenceCode(arr[1]);
                long millis = Long.parseLong(arr[0]);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String strDate = sdf.format(new Date(millis));
                showReportDate(strDate);
                // For each contact a new record is inserted with the current time, the same first
                // data value and a second value of "sent"; the original record is not changed.
                if (contacts != null) {
                    PushHistoryDB db = PushHistoryDB.getInstance();
                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // now is taken once before the loop, so every record from one success carries
                    // the same timestamp.
                    Date now = new Date();
                    Iterator<BTContactData> it = contacts.iterator();
                    while (it.hasNext()) {
                        BTContactData contactToSend = it.next();
                        BTContactData duplicate = new BTContactData();
                        duplicate.setTime(new StringBuilder().append(timeFormat.format(now)).toString());
                        duplicate.setData1(contactToSend.getData1());
                        duplicate.setData2("sent");
                        db.insertBTContactAsSentToServer(duplicate);
                    }
                }
            }
        }

        ;
    }

    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = this.getResources().getDisplayMetrics();

        setContentView(R.layout.activity_hotel_contact_tracing);
        activity = this;

        // The set holds the class names whose onboarding page was already seen; without this
        // activity's name, the intro screen opens in its place.
        Set<String> introHealthFiles = AppPreferences.instance.preferences.getStringSet("intro_health_files_set", new HashSet<String>());
        if (!introHealthFiles.contains(".hotels.HotelInfoContactTracingActivity")) {  //user didn't see the intro onboarding page
            Intent closeIntro = new Intent(this, HotelInfoIntroHealthActivity.class);
            Bundle b = new Bundle();
            b.putString("activityClassName", ".hotels.HotelInfoContactTracingActivity");
            b.putString("url", "https://tourapp.example/rest/site/onboarding/5ebe78f50c0a36c1df2c609c/");
            closeIntro.putExtras(b);
            startActivity(closeIntro);
            // finish and return stop the setup here, so the view fields stay null; Android then
            // skips onStart and goes straight to onDestroy, whose null checks cover this case.
            this.finish();
            overridePendingTransition(0, 0);
            return;
        }
        setupToolbar(getResources().getString(R.string.my_trace));
        // A non-empty value means a report was already sent. The screen then shows its code and
        // date instead of the report controls, using the same "millis|code" format that
        // SendKeysHandler stores.
        String due = AppPreferences.instance.preferences.getString("contact_tracing", "");
        if (!due.isEmpty()) {
            LinearLayout llHide = findViewById(R.id.zone_to_hide_if_reported_LL);
            llHide.setVisibility(View.GONE);
            llHide = findViewById(R.id.reference_code_zone_LL);
            llHide.setVisibility(View.VISIBLE);
            String[] arrDue = due.split("\\|");  //format: millis|code
            showReferenceCode(arrDue[1]);
            long millis = Long.parseLong(arrDue[0]);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String strDate = sdf.format(new Date(millis));
            showReportDate(strDate);
        }
        bleOnOffIcon = findViewById(R.id.ble_off_or_on_IV);
        bleOnText = findViewById(R.id.ble_on_TV);
        bleOffText = findViewById(R.id.ble_off_TV);
        confirmButtonText = findViewById(R.id.confirm_button_TV);
        cancelButtonText = findViewById(R.id.cancel_button_TV);
        incomingNotificationsText = findViewById(R.id.incoming_notifications_TV);
        subscribeLayout = findViewById(R.id.subscribe_layout);
        infoText = findViewById(R.id.info_text);
        scrollView = findViewById(R.id.scroll);
        yesButtonCard = findViewById(R.id.yes_buttonCV);
        noButtonCard = findViewById(R.id.no_buttonCV);
        yesButtonText = findViewById(R.id.yes_buttonTV);
        noButtonText = findViewById(R.id.no_buttonTV);

        // Null on a device without Bluetooth; in that case neither branch below runs and the
        // on/off toggle does nothing.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With Bluetooth already on, the toggle row is hidden and a green notice is shown. When
        // screenSizeClass is 0, the notice's margins become 8 and 2 density-scaled pixels, for
        // example 16 and 4 at density 2.
        if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled()) {
            RelativeLayout rl = findViewById(R.id.latchRL);
            rl.setVisibility(View.GONE);
            TextView tv = findViewById(R.id.bluetooth_TV);
            tv.setText(getResources().getString(R.string.contact_trace_ble_on_2));
            tv.setTextColor(Color.parseColor("#00e000"));
            if (screenSizeClass == 0) {
                ViewGroup.MarginLayoutParams par = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
                par.topMargin = (int) (8f * displayMetrics.density);
                par.bottomMargin = (int) (2f * displayMetrics.density);
                par.leftMargin = 0;
                par.rightMargin = 0;
                tv.requestLayout();
            }
        } else if (bluetoothAdapter != null) {
            try {
                IntentFilter intentFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
                registerReceiver(bluetoothStateReceiver, intentFilter);
                receiverRegistered = true;
            } catch (Exception ex) {
            }
        }
    }  // onCreate

    /**
     * Runs on a fresh thread started by onConfirmClick and posts requestBody with the stored
     * token.
     */
    public final Runnable sendKeysTask = new Runnable() {
        @Override
        public void run() {
            // Synchronize on Runnable instance so only one thread at a time will enter.
            synchronized (this) {
                try {
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    ResponseHolder rh = null;
                    String url = "https://tourapp.example/rest/health/saveNearUserKeys";
                    rh = HttpRequestHelper.sendHttpRequestForContact(url, requestBody, ResponseData.class, true);
                    // Success here means a holder came back with neither a response object nor an
                    // error code; any other outcome, including a null holder, goes to
                    // onSendFailed.
                    if ((rh != null) && (rh.getResponse() == null) && (rh.getResponseCode() == null)) {
                        sendKeysHandler.sendEmptyMessage(2);
                    } else {
                        // Clearing referenceCode and sending and restoring full alpha lets the
                        // user press Confirm again. An exception caught below takes the same reset.
                        onSendFailed();
                    }
                } catch (Exception ex) {
                    Logger2.error(TAG, "Exception!!!", ex);
                    onSendFailed();
                }
            }
        }
    };

    /**
     * Called from the upload thread, so it moves to the main thread before resetting the fields
     * read by the click handlers and the views.
     */
    private void onSendFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                referenceCode = null;
                sending = false;
                if (cancelButtonText != null) {
                    cancelButtonText.setAlpha(1f);
                }
                if (confirmButtonText != null) {
                    confirmButtonText.setAlpha(1f);
                }
                showToast(getString(R.string.sent_illness_failed));
            }
        });
    }

    /**
     * The exposure check's answer: code is the reported illness's code when one of this device's
     * contacts reported it, and absent otherwise.
     */
    public static class InfectedContactResponse {
        public String code;
    }

    /**
     * Posted by onStart onto contactHandler, so it runs on handlerThread and replies to that same
     * handler.
     */
    public final Runnable findContactTask = new Runnable() {
        @Override
        public void run() {
            // Synchronize on Runnable instance so only one thread at a time will enter.
            synchronized (this) {
                try {
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    ResponseHolder rh = null;
                    String url = "https://tourapp.example/rest/health/findInfectedContact";
                    // Sends an empty body and parses the reply as InfectedContactResponse.
                    rh = HttpRequestHelper.sendHttpRequest(url, "", InfectedContactResponse.class, true);
                    // msg.obj carries the code: contactHandler shows contact_trace_7 for a code and
                    // contact_trace_5 without one.
                    if ((rh != null) && (rh.getResponse() != null) && (rh.getResponseCode() == null)) {
                        InfectedContactResponse contactResponse = (InfectedContactResponse) rh.getResponse();
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = contactResponse.code;
                        // contactHandler is nulled in onDestroy, so this check stops a lookup that
                        // finishes after teardown from sending.
                        if (contactHandler != null) {
                            contactHandler.sendMessage(msg);
                        }
                    } else {
                        if (contactHandler != null) {
                            contactHandler.sendEmptyMessage(4);
                        }
                    }
                } catch (Exception ex) {
                    Logger2.error(TAG, "Exception!!!", ex);
                }
            }
        }
    };

    /**
     * First step of reporting: reveals the confirmation zone and turns the send button white with
     * red text and a trailing question mark; onCancelClick restores it.
     */
    public void onReportIllness(View view) {
        if (view == null) {
            return;
        }
        LinearLayout ll = (LinearLayout) findViewById(R.id.confirmation_zone_LL);
        if (ll != null) {
            ll.setVisibility(View.VISIBLE);
        }
        CardView cv = findViewById(R.id.button_send_to_server_CV);
        cv.setCardBackgroundColor(getResources().getColor(R.color.color_white_true));
        TextView sendButtonText = findViewById(R.id.button_send_to_server_TV);
        sendButtonText.setTextColor(getResources().getColor(R.color.color_red));
        sendButtonText.setText(getString(R.string.suspected_illness) + "?");

        // Posting defers the scroll until the newly visible zone has been laid out, so the scroll
        // reaches the real bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Does nothing once a report is sent or in flight, so the confirmation zone cannot be closed
     * during an upload.
     */
    public void onCancelClick(View view) {
        if ((!reported) && (!sending)) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.confirmation_zone_LL);
            if (ll != null) {
                ll.setVisibility(View.GONE);
            }
            ll = (LinearLayout) findViewById(R.id.reference_code_zone_LL);
            if (ll != null) {
                ll.setVisibility(View.GONE);
            }
            CardView cv = findViewById(R.id.button_send_to_server_CV);
            cv.setCardBackgroundColor(getResources().getColor(R.color.color_red));
            TextView sendButtonText = findViewById(R.id.button_send_to_server_TV);
            sendButtonText.setTextColor(getResources().getColor(R.color.color_white_true));
            sendButtonText.setText(getString(R.string.suspected_illness));
        }
    }

    /**
     * Returns true when the adapter is already in the requested state; otherwise it returns what
     * enable or disable returned. Needs bluetoothAdapter to be non-null.
     */
    public static boolean setBluetoothEnabled(boolean enabled) {
        boolean isEnabled = bluetoothAdapter.isEnabled();
        boolean success = true;
        if (enabled && !isEnabled) {
            success = bluetoothAdapter.enable();
        } else if (!enabled && isEnabled) {
            success = bluetoothAdapter.disable();
        }
        return success;
    }

    /**
     * Puts one character in each box from code_1 to code_8; for "QWERTYUI", code_1 shows Q and
     * code_8 shows I. A code shorter than eight characters throws StringIndexOutOfBoundsException.
     */
    public final void showReferenceCode(String refCode) {
        TextView tv = null;
        tv = findViewById(R.id.code_1);
        tv.setText(refCode.substring(0, 1));
        tv = findViewById(R.id.code_2);
        tv.setText(refCode.substring(1, 2));
        tv = findViewById(R.id.code_3);
        tv.setText(refCode.substring(2, 3));
        tv = findViewById(R.id.code_4);
        tv.setText(refCode.substring(3, 4));
        tv = findViewById(R.id.code_5);
        tv.setText(refCode.substring(4, 5));
        tv = findViewById(R.id.code_6);
        tv.setText(refCode.substring(5, 6));
        tv = findViewById(R.id.code_7);
        tv.setText(refCode.substring(6, 7));
        tv = findViewById(R.id.code_8);
        tv.setText(refCode.substring(7, 8));
    }

    public final void showReportDate(String strDate) {
        TextView tv = null;
        tv = findViewById(R.id.time_TV);
        // Shows the contact_trace_4 label, a space, and the date in "yyyy-MM-dd" form.
        tv.setText(getResources().getString(R.string.contact_trace_4) + " " + strDate);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lookup starts only when mobile data is connected; otherwise the notice shows
        // network_unavailable and no thread is created.
        if (AppState.isMobileDataConnected()) {
            // The null check makes the thread and the lookup start once per activity instance,
            // even though onStart runs again after each stop; onDestroy nulls the field.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("HotelInfoContactTracingActivity");
                handlerThread.start();
                // contactHandler runs on handlerThread, not the main thread, so every view change below
                // goes through runOnUiThread.
                contactHandler = new Handler(handlerThread.getLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            if (msg.what == 3) {
                                final String responseCodeSubscription = (String) msg.obj;
                                if (responseCodeSubscription != null) {
                                    // An empty code leaves the notice and the subscribe prompt
                                    // untouched, while a null code is treated the same as no
                                    // contact.
                                    if (responseCodeSubscription.isEmpty()) {
                                        return;
                                    }
                                    // Example: a code "X1" gives red contact_trace_7 text, and
                                    // null gives contact_trace_5 in the default color; both then
                                    // show the subscribe prompt.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String message = getResources().getString(R.string.contact_trace_7);
                                            incomingNotificationsText.setText(message);
                                            incomingNotificationsText.setTextColor(getResources().getColor(R.color.color_red));
                                            showSubscribePrompt(HotelInfoContactTracingActivity.this);
                                        }
                                    });
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String message = getResources().getString(R.string.contact_trace_5);
                                            incomingNotificationsText.setText(message);
                                            showSubscribePrompt(HotelInfoContactTracingActivity.this);
                                        }
                                    });
                                }
                            } else if (msg.what == 4) { //bad response
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String message = getResources().getString(R.string.contact_trace_5);
                                        incomingNotificationsText.setText(message);
                                        showSubscribePrompt(HotelInfoContactTracingActivity.this);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            Logger2.error(TAG, "Exception!!!", ex);
                        }
                    }
                };
                // The lookup runs on handlerThread after 100 ms. Its result comes back to contactHandler
                // as message 3 or 4.
                contactHandler.postDelayed(findContactTask, 100);
            }
        } else {
            String message = getResources().getString(R.string.network_unavailable);
            incomingNotificationsText.setText(message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending lookups before quitting the thread so no queued task runs afterwards;
        // each finally nulls its field, which the lookup task's null check relies on.
        try {
            if (contactHandler != null) {
                contactHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ex) {
            Logger2.error(TAG, "Exception!!!", ex);
        } finally {
            contactHandler = null;
        }
        try {
            if (handlerThread != null) {
                handlerThread.quit();
            }
        } catch (Exception ex) {
            Logger2.error(TAG, "Exception!!!", ex);
        } finally {
            handlerThread = null;
        }
        // Removes the receiver only if onCreate actually registered it; failures are ignored.
        if (receiverRegistered) {
            try {
                unregisterReceiver(bluetoothStateReceiver);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens the same onboarding page as onCreate, with isFromButtonClick set, but does not finish
     * this activity, so pressing back returns here.
     */
    public void showHelp(View v) {
        Intent closeIntro = new Intent(this, HotelInfoIntroHealthActivity.class);
        Bundle b = new Bundle();
        b.putString("activityClassName", ".hotels.HotelInfoContactTracingActivity");
        b.putBoolean("isFromButtonClick", true);
        b.putString("url", "https://tourapp.example/rest/site/onboarding/5ebe78f50c0a36c1df2c609c/");
        closeIntro.putExtras(b);
        startActivity(closeIntro);
        overridePendingTransition(0, 0);
    }

    public void latchClick(View v) {
        // Flips Bluetooth only when the state receiver exists, that is when the adapter was off at
        // onCreate; the receiver then updates the icon.
        if (receiverRegistered) {
            boolean enabled = !bluetoothAdapter.isEnabled();
            setBluetoothEnabled(enabled);
        }
    }

    public void onConfirmClick(View view) {
        String due = AppPreferences.instance.preferences.getString("contact_tracing", "");
        // A saved report sets both flags and returns, so this click and all later ones send
        // nothing.
        if (!due.isEmpty()) {  //already sent!!!
            reported = true;
            sending = true;
            return;
        }
        if (reported || sending) {
            return;
        }
        if (!AppState.isMobileDataConnected()) {
            showToast(getString(R.string.network_unavailable));
            return;
        }
        // The clicked view and the cancel text are dimmed to 0.3 while sending; onSendFailed
        // restores the two button texts.
        view.setAlpha(0.3f);
        if (cancelButtonText != null) {
            cancelButtonText.setAlpha(0.3f);
        }
        sending = true;
        // send confirmation to server
        PushHistoryDB db = PushHistoryDB.getInstance();
        // Old contacts are pruned with the argument 14 before the unsent ones are read, so the
        // upload carries only what survives the pruning.
        db.deleteOldBTContacts(14);
        contacts = db.fetchAllNotSentToServerContacts();
        // Each contact becomes an object keyed by its first data value, with its time as the
        // value, separated by commas. For example, k1/t1 and k2/t2 give {"userKeys":
        // [{"k1":"t1"},{"k2":"t2"}], "confirmCode":"ABCDEFGH"}, and no contacts give an empty
        // array.
        StringBuilder jsonBody = new StringBuilder();
        jsonBody.append("{\"userKeys\": [");
        Iterator<BTContactData> it = contacts.iterator();
        int index = 0;
        while (it.hasNext()) {
            BTContactData contactItem = it.next();
            if (index > 0) {
                jsonBody.append(",");
            }
            jsonBody.append("{");
            jsonBody.append("\"");
            jsonBody.append(contactItem.getData1());
            jsonBody.append("\"");
            jsonBody.append(":");
            jsonBody.append("\"");
            jsonBody.append(contactItem.getTime());
            jsonBody.append("\"");
            jsonBody.append("}");
            index++;
        }
        long millis = System.currentTimeMillis();
        Random r = new SecureRandom();
        StringBuilder reference = new StringBuilder(8);
        for (int i = 0; i < 8; ++i) {
            // nextFloat is in [0,1), so multiplying by 26 and truncating gives 0 to 25, and the
            // char is 'a' to 'z'; for example, 0.5 gives 13, which is 'n', later upper-cased to
            // 'N'.
            reference.append((char) ('a' + (char) (r.nextFloat() * ((char) 26))));
        }
        String code = reference.toString().toUpperCase();
        // referenceCode is set before sending so that SendKeysHandler can store and show it on
        // success.
        referenceCode = millis + "|" + code;
        jsonBody.append("], \"confirmCode\":\"" + code + "\"}");
        // Written before the thread starts, so the upload thread reads this body.
        requestBody = jsonBody.toString();
        new Thread(sendKeysTask).start();
    }

    /**
     * Registered only in onCreate when Bluetooth was off; a receiver registered this way runs on
     * the main thread, which updateBluetoothState needs.
     */
    public final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        updateBluetoothState(HotelInfoContactTracingActivity.this);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        updateBluetoothState(HotelInfoContactTracingActivity.this);
                        // Scanner
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled() && ContactTracingService.scanner == null) {
                                Object lock = AlarmLoop.lock;
                                HotelInfoContactTracingActivity.this.getApplicationContext();
                                ContactTracingService.scanner = new AlarmLoop();
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
    };

    /**
     * Dims whichever of the on/off texts does not match the adapter state, and rotates the icon to
     * 0 or 180 degrees, dimming it when Bluetooth is off.
     */
    public static void updateBluetoothState(HotelInfoContactTracingActivity activity) { //must be run from main UI thread
        if (bluetoothAdapter.isEnabled()) {
            activity.bleOffText.setAlpha(0.3f);
            activity.bleOnText.setAlpha(1f);
            activity.bleOnOffIcon.setRotation(0);
            activity.bleOnOffIcon.setAlpha(1f);
        } else {
            activity.bleOffText.setAlpha(1f);
            activity.bleOnText.setAlpha(0.3f);
            activity.bleOnOffIcon.setRotation(180);
            activity.bleOnOffIcon.setAlpha(0.3f);
        }
    }

    /**
     * Shows the subscribe question with grey buttons. When screenSizeClass is 2, it enlarges the
     * text and sets each button to 180 by 50 density-scaled pixels (360 by 100 at density 2), with
     * gridSpacingPx between them.
     */
    public static void showSubscribePrompt(HotelInfoContactTracingActivity activity) {  //must be run from main UI thread
        activity.subscribeLayout.setVisibility(View.VISIBLE);
        String message = activity.getString(R.string.receive_notifications_question);
        message += " tourportal.example";
        activity.infoText.setText(message);
        activity.infoText.setTextColor(activity.getResources().getColor(R.color.color_dark_gray));
        activity.yesButtonCard.setCardBackgroundColor(activity.getResources().getColor(com.stfalcon.chatkit.R.color.color_gray_border));
        activity.noButtonCard.setCardBackgroundColor(activity.getResources().getColor(com.stfalcon.chatkit.R.color.color_gray_border));
        activity.yesButtonText.setTextColor(activity.getResources().getColor(R.color.color_gray));
        activity.noButtonText.setTextColor(activity.getResources().getColor(R.color.color_gray));
        if (screenSizeClass == 2) {
            activity.infoText.setTextSize(20f);
            activity.yesButtonText.setTextSize(22f);
            activity.noButtonText.setTextSize(22f);
            activity.yesButtonCard.setRadius(8f * displayMetrics.density);
            activity.noButtonCard.setRadius(8f * displayMetrics.density);
            LinearLayout.LayoutParams yesParams = new LinearLayout.LayoutParams((int) (180f * displayMetrics.density), (int) (50f * displayMetrics.density));
            LinearLayout.LayoutParams noParams = new LinearLayout.LayoutParams((int) (180f * displayMetrics.density), (int) (50f * displayMetrics.density));
            yesParams.setMargins(0, 0, gridSpacingPx, (int) (2f * displayMetrics.density));
            noParams.setMargins(gridSpacingPx, 0, 0, (int) (2f * displayMetrics.density));
            activity.yesButtonCard.setLayoutParams(yesParams);
            activity.noButtonCard.setLayoutParams(noParams);
        }
    }

    /**
     * Hides the prompt and enqueues SubscribeWorkerIllnessNotifications through FirebaseService;
     * onClickNotifyNo only hides the prompt.
     */
    public void onClickNotifyYes(View view) {
        View subscribeLayout = findViewById(R.id.subscribe_layout);
        if (subscribeLayout != null) {
            subscribeLayout.setVisibility(View.GONE);
        }
        FirebaseService.enqueueWorker(SubscribeWorkerIllnessNotifications.class);
    }

    public void onClickNotifyNo(View view) {
        View subscribeLayout = findViewById(R.id.subscribe_layout);
        if (subscribeLayout != null) {
            subscribeLayout.setVisibility(View.GONE);
        }
    }
}
