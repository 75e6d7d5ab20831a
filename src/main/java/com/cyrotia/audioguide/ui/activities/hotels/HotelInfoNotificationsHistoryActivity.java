/*
 * Shows the locally stored push-notification history, grouped either by owner id or by month,
 * after first syncing it with the server when it can. onCreate sizes the grouping buttons and the
 * splash for the screen. It then displays the database contents directly if a response was already
 * received before the activity was recreated or if the connectivity check fails; otherwise it
 * shows the splash and starts a request. Without a stored token or user id it first runs
 * RegisterAnonymTask (tag "R_A"), whose result in onPostExecute stores the credentials and chains
 * into requestNotifications (tag "G_H"). The "G_H" result is inserted into PushHistoryDB, and
 * displayNotifications rebuilds the list from the database. Taps arrive in onValueChosen, and
 * viewMode plus responseOkWasGot survive recreation through the saved instance state.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import history.PushHistory;
import app.guide.ui.NotificationHistoryAdapter;
import app.prefs.AppPreferences;
import app.settings.AppState;
import com.google.gson.Gson;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.NotificationHistoryData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import logging.Logger2;
import com.trncic.library.DottedProgressBar;

import java.util.ArrayList;
import java.util.List;

public class HotelInfoNotificationsHistoryActivity extends TaskHostActivity
    implements ViewTextCallback{
    public RecyclerView notificationsRecyclerView;
    /**
     * Copy of the database rows shown by the adapter; onValueChosen scans it by index, so its
     * positions must match the adapter's items.
     */
    public List<NotificationHistoryData> notifications;
    /**
     * Holds either "ownerId" or "month". It is passed to both the database query and the adapter,
     * and it selects which field onValueChosen matches on.
     */
    public String viewMode;
    public GridLayoutManager layoutManager;
    /**
     * One column, so the grid layout manager lays items out as a single vertical list.
     */
    public int spanCount = 1;
    public NotificationHistoryAdapter adapter;

    /**
     * Set once the "G_H" response has been stored. It is saved in onSaveInstanceState, so a
     * recreated activity, for example after rotation, shows the stored list instead of fetching
     * again.
     */
    public boolean responseOkWasGot = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasSearch = false;
        showPlayButton = false;
        showMenuButton = false;
        responseOkWasGot = false;
        viewMode = "ownerId";
        if( savedInstanceState != null ){
            // Restores the values written by onSaveInstanceState; the defaults match a fresh
            // start.
            viewMode = savedInstanceState.getString("viewMode", "ownerId");
            responseOkWasGot = savedInstanceState.getBoolean("responseOkWasGot", false);
        }

        setContentView(R.layout.activity_hotel_info_notification_list);
        final String title = getResources().getString(R.string.notifications_history);
        setupToolbar(title);
        int orientation = this.getResources().getConfiguration().orientation;

        TextView ownerTV = (TextView) this.findViewById(R.id.buttonGroupByOwnerTV);
        TextView monthTV = (TextView) this.findViewById(R.id.buttonGroupByMonthTV);
        ownerTV.setText(getResources().getString(R.string.group_by_hotel_1));
        monthTV.setText(getResources().getString(R.string.group_by_month_1));
        // Default padding of 12, 2, 12 and 4 dp, converted to pixels; screen size classes 1 and 2
        // override it below with larger values.
        ownerTV.setPadding((int)(12 * AGActionBarActivity.displayMetrics.density), (int)(2 * AGActionBarActivity.displayMetrics.density),
                (int)(12 * AGActionBarActivity.displayMetrics.density), (int)(4 * AGActionBarActivity.displayMetrics.density));
        monthTV.setPadding((int)(12 * AGActionBarActivity.displayMetrics.density), (int)(2 * AGActionBarActivity.displayMetrics.density),
                (int)(12 * AGActionBarActivity.displayMetrics.density), (int)(4 * AGActionBarActivity.displayMetrics.density));
        if(AGActionBarActivity.screenSizeClass == 0 && orientation ==  Configuration.ORIENTATION_PORTRAIT){
            ownerTV.setText(getResources().getString(R.string.group_by_hotel_2));
            monthTV.setText(getResources().getString(R.string.group_by_month_2));
            // Screen width in dp. For example, 720 px at density 2.25 is 320 dp, which is below
            // 340, so the buttons get 6 dp side margins and 14 sp text so that they fit.
            if( (AGActionBarActivity.displayMetrics.widthPixels/AGActionBarActivity.displayMetrics.density < 340) ) {
                CardView owner = (CardView) this.findViewById(R.id.buttonGroupByOwnerCV);
                CardView month = (CardView) this.findViewById(R.id.buttonGroupByMonthCV);
                LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                buttonsParams.setMargins((int)(6 * AGActionBarActivity.displayMetrics.density), (int)(0 * AGActionBarActivity.displayMetrics.density),
                        (int)(6 * AGActionBarActivity.displayMetrics.density), (int)(0 * AGActionBarActivity.displayMetrics.density));
                owner.setLayoutParams(buttonsParams);
                month.setLayoutParams(buttonsParams);
                ownerTV.setTextSize(14);
                monthTV.setTextSize(14);
            }
        }
        if(AGActionBarActivity.screenSizeClass == 1){
            ownerTV.setPadding((int)(16 * AGActionBarActivity.displayMetrics.density), (int)(6 * AGActionBarActivity.displayMetrics.density),
                    (int)(16 * AGActionBarActivity.displayMetrics.density), (int)(8 * AGActionBarActivity.displayMetrics.density));
            monthTV.setPadding((int)(16 * AGActionBarActivity.displayMetrics.density), (int)(6 * AGActionBarActivity.displayMetrics.density),
                    (int)(16 * AGActionBarActivity.displayMetrics.density), (int)(8 * AGActionBarActivity.displayMetrics.density));
        }
        if(AGActionBarActivity.screenSizeClass == 2){
            ownerTV.setPadding((int)(20 * AGActionBarActivity.displayMetrics.density), (int)(10 * AGActionBarActivity.displayMetrics.density),
                    (int)(20 * AGActionBarActivity.displayMetrics.density), (int)(14 * AGActionBarActivity.displayMetrics.density));
            monthTV.setPadding((int)(20 * AGActionBarActivity.displayMetrics.density), (int)(10 * AGActionBarActivity.displayMetrics.density),
                    (int)(20 * AGActionBarActivity.displayMetrics.density), (int)(14 * AGActionBarActivity.displayMetrics.density));
            ownerTV.setTextSize(24);
            monthTV.setTextSize(24);
        }
        // A recreated activity that already received the history skips both the splash and the
        // network request.
        if( responseOkWasGot ) {
            displayNotifications();
            return;
        }

        if( !  AppState.instance.isMobileDataConnected()  ){
            AGActionBarActivity.showToast(getString(R.string.network_unavailable));
            displayNotifications(); // even if no network
            return;
        }

        final FrameLayout fl = (FrameLayout) this.findViewById(R.id.splashFL);
        final LinearLayout ll = (LinearLayout) this.findViewById(R.id.listLL);

        // Any failure while sizing or loading the splash image is ignored, so the progress splash
        // still appears without the image.
        try {
            ImageView imView = (ImageView) this.findViewById(R.id.splashImage);
            if(Configuration.ORIENTATION_PORTRAIT == orientation) {
                // Portrait sizes the splash image from the screen width with a fixed 1.42 ratio; a
                // 1080 px wide screen gives 864 by 1226 px. Landscape uses the screen height
                // instead and adds bottom padding of 60, 80 or 100 dp depending on the size class.
                imView.getLayoutParams().width = (int) (AGActionBarActivity.displayMetrics.widthPixels * 0.8f);
                imView.getLayoutParams().height = (int) (AGActionBarActivity.displayMetrics.widthPixels * 0.8f * 1.42f);                
            }else{
                imView.getLayoutParams().width = (int) (AGActionBarActivity.displayMetrics.heightPixels * 0.8f);
                imView.getLayoutParams().height = (int) (AGActionBarActivity.displayMetrics.heightPixels * 0.8f * 1.42f);
                imView.setPadding(0,0,0,(int)(AGActionBarActivity.displayMetrics.density * 60));
                if (AGActionBarActivity.screenSizeClass == 1){
                    imView.setPadding(0,0,0,(int)(AGActionBarActivity.displayMetrics.density * 80));
                }
                if (AGActionBarActivity.screenSizeClass == 2){
                    imView.setPadding(0,0,0,(int)(AGActionBarActivity.displayMetrics.density * 100));
                }
            }
            Drawable im = ResourceProvider.getDrawableLocalizedResourceByName("bg_splash.png");
            if (im != null)
                imView.setImageDrawable(im);
        }catch(Exception ex){

        }

        TextView multiTV = (TextView) this.findViewById(R.id.multi_use_tv_1);
        LinearLayout multiLL = (LinearLayout) this.findViewById(R.id.multi_use_LL);
        multiLL.setPadding((int)(20*AGActionBarActivity.displayMetrics.density),0,(int)(20*AGActionBarActivity.displayMetrics.density),(int)(20*AGActionBarActivity.displayMetrics.density));
        if (AGActionBarActivity.screenSizeClass == 1)
            multiTV.setTextSize(24);
        if (AGActionBarActivity.screenSizeClass == 2)
            multiTV.setTextSize(36);
        TextView helloTV = (TextView) this.findViewById(R.id.multi_use_tv_2);
        if (AGActionBarActivity.screenSizeClass == 1)
            helloTV.setTextSize(16);
        if (AGActionBarActivity.screenSizeClass == 2)
            helloTV.setTextSize(22);

        com.trncic.library.DottedProgressBar dottedProgressBar = (com.trncic.library.DottedProgressBar) this.findViewById(R.id.progress);
        // The splash with its progress dots stays visible and the list stays hidden until
        // displayNotifications swaps them.
        dottedProgressBar.startProgress();

        fl.setVisibility(View.VISIBLE);
        ll.setVisibility(View.GONE);

        // A missing token or user id means the device must register first; the "R_A" result then
        // triggers the history request.
        if (HotelInfoPreferences.getToken().isEmpty() || HotelInfoPreferences.getUserId().isEmpty()) {
            String uuid = getAndroidId();
            if( uuid != null ) {
                DeviceForm deviceForm = new DeviceForm(uuid);
                startTask(new RegisterAnonymTask(), deviceForm, "R_A");
                return;
            }
        } else {
            requestNotifications();
            return;
        }

        // Reached only when registration was needed but getAndroidId returned null, so no request
        // is started.
        AGActionBarActivity.showToast(getString(R.string.something_went_wrong));
    }
    public final void requestNotifications(){
        // The largest timestamp already stored is sent as timestampFrom, so the request is
        // anchored to what the database already holds.
        long fullTimeStamp = PushHistoryDB.getInstance().getMaxTimestamp();

        String pref = "{";
        String languagePart = "\"language\":\"" + AppPreferences.instance.getCurrentLanguage() + "\"";
        String timestampPart = "\"timestampFrom\": " + fullTimeStamp + "}";
        // The JSON body is built by joining strings; language "de" and a stored maximum of 1500
        // give {"language":"de","timestampFrom": 1500}.
        String param = pref + languagePart + "," + timestampPart;
        startTask(new FetchNotificationsTask(), param, "G_H");
    }
    @Override
    public void onPostExecute(Object result, String getDataFrom) {
        ResponseHolder responseHolder = (ResponseHolder) result;
        // A null holder, any response code or a missing payload counts as failure for both tags,
        // and neither branch below runs.
        if (responseHolder == null || responseHolder.getResponseCode() != null
                || responseHolder.getResponse() == null) {
            AGActionBarActivity.showToast(getString(R.string.wrong_response));
            return;
        }

        // getDataFrom is the tag passed to startTask, and it tells the two kinds of request apart.
        if (getDataFrom.equals("R_A")) {
            TokenHolder tokenHolder = (TokenHolder) responseHolder.getResponse();
            HotelInfoPreferences.storeToken(tokenHolder.getToken());
            HotelInfoPreferences.storeUserId(tokenHolder.getUserId());
            try {
                // Failures while scheduling the worker are swallowed, so the history request below
                // still runs.
                FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);
            } catch (Exception x) {
                x.toString();
            }
            requestNotifications();
            return;
        }
        else if (getDataFrom.equals("G_H")) {
            // Set before the list is displayed, so a later recreation reuses the stored data.
            responseOkWasGot = true;
            PushHistory notificationsResponse = (PushHistory) responseHolder.getResponse();
            // The fetched history is merged into the database first, because displayNotifications
            // reads only from the database.
            PushHistoryDB.getInstance().insertNotificationAndImageUrls(notificationsResponse);
            displayNotifications();
        }
    }
    public final void displayNotifications(){
        final FrameLayout fl = (FrameLayout) this.findViewById(R.id.splashFL);
        final LinearLayout ll = (LinearLayout) this.findViewById(R.id.listLL);
        fl.setVisibility(View.GONE);
        ll.setVisibility(View.VISIBLE);

        notificationsRecyclerView = (RecyclerView) this.findViewById(R.id.notificationsRecyclerView);
        notificationsRecyclerView.setNestedScrollingEnabled(false);
        // Rebuilt on every call, including each grouping switch, along with a fresh adapter and
        // layout manager for the current viewMode.
        notifications = new ArrayList<>();
        List<NotificationHistoryData> notifList = PushHistoryDB.getInstance().getAllNotifications(viewMode);
        notifications.addAll(notifList);

        adapter = new NotificationHistoryAdapter(this,
                notifications, R.layout.item_history_notification, AGActionBarActivity.screenSizeClass, viewMode);
        layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSmoothScrollbarEnabled(false);
        notificationsRecyclerView.setLayoutManager(layoutManager);
        notificationsRecyclerView.setAdapter(adapter);

        TextView infoNoResultsTV = (TextView) this.findViewById(R.id.infoNoResultsTV);
        // The no-results text is shown only when the database query returns no rows.
        if(notifList.isEmpty())
            infoNoResultsTV.setVisibility(View.VISIBLE);
        else
            infoNoResultsTV.setVisibility(View.GONE);
    }

    @Override
    public void onValueChosen(View view, String outString){
        if (outString == null || outString.isEmpty())
            return;
        // item tag format: role:ownerId:month:key
        String[] ss = outString.split(":");
        // Tags that do not have exactly four colon-separated parts are ignored.
        if(ss.length != 4)
            return;
        try {
            // Role 2 marks a group header and role 0 a single notification; any other value does
            // nothing. A non-numeric role or month throws and ends in the catch below.
            int tappedItemRole = Integer.valueOf(ss[0]).intValue();
            if (tappedItemRole == 2) {
                if(viewMode.equals("ownerId") ){
                    // Toggles every row of view type 0 whose owner id equals the tag's second
                    // field. For example, tag "2:h1:0:k" in ownerId mode flips all type-0 rows of
                    // owner h1, and the adapter is notified for each changed position.
                    for(int i=0; i<notifications.size(); i++){
                        NotificationHistoryData nhd = notifications.get(i);
                        if( nhd.getGuiViewType() != 0 )
                            continue;
                        if( nhd.getOwnerId().equals(ss[1]) ){
                            if(nhd.isExpanded())
                                nhd.setExpanded(false);
                            else
                                nhd.setExpanded(true);
                            adapter.notifyItemChanged(i);
                        }
                    }
                } else if(viewMode.equals("month")){
                    for(int i=0; i<notifications.size(); i++){
                        NotificationHistoryData nhd = notifications.get(i);
                        if( nhd.getGuiViewType() != 0 )
                            continue;
                        // In month mode the tag's third field is parsed as a long and compared
                        // with the month of each type-0 row.
                        if( nhd.getMonth() == Long.valueOf(ss[2]).longValue() ){
                            if(nhd.isExpanded())
                                nhd.setExpanded(false);
                            else
                                nhd.setExpanded(true);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            } else if (tappedItemRole == 0) {
                // Looks the notification up by the tag's fourth field. Its title, description,
                // image URLs and id are repackaged as NodeDoc JSON for
                // HotelInfoInformationActivity under "json_node", with the owner id and title
                // passed as extra strings.
                NotificationHistoryData notifData = PushHistoryDB.getInstance().getNotificationHistoryData(ss[3]);
                NodeDoc nodeDoc = new NodeDoc();
                nodeDoc.name = notifData.getTitle();
                nodeDoc.description = notifData.getDescription();
                // The array is sized to the URL list, so the copy below fills every slot.
                String[] photos = new String[notifData.getImageUrls().size()];
                List<String> srcSl = notifData.getImageUrls();
                for (int i=0; i<srcSl.size(); i++) {
                    photos[i] = srcSl.get(i);
                }
                nodeDoc.photos = photos;
                NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nodeDoc);
                nodeDocWrapper.setId(notifData.getId());
                final Gson gson = new Gson();
                String node = gson.toJson(nodeDocWrapper);
                Intent i = new Intent(HotelInfoNotificationsHistoryActivity.this,
                        HotelInfoInformationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("json_node", node);
                bundle.putString("owner_id", notifData.getOwnerId());
                bundle.putString("activityTitle", notifData.getTitle());
                i.putExtras(bundle);
                startActivity(i);
            }
        } catch (Exception e) {
            // Any failure while parsing the tag or building the intent is reported by a toast and
            // logged, so the tap does not crash the screen.
            AGActionBarActivity.showToast(ResourceProvider.getStringForCurrentLocale(R.string.something_went_wrong));
            Logger2.error("HotelInfoNotificationsHistoryActivity", "Exception!!!", e);
        }
    }
    public class RegisterAnonymTask extends AGAsyncTask {
        @Override
        public Object doInBackground(Object... params) {
            String link = "https://server.example/rest/auth/registerAnonym";
            // Posts the DeviceForm passed as the first parameter and maps the reply to
            // TokenHolder, whose token and user id onPostExecute then stores.
            return HttpRequestHelper.sendHttpRequest(link, params[0], TokenHolder.class);
        }
    }
    private class FetchNotificationsTask extends AGAsyncTask{
        @Override
        public Object doInBackground(Object... params) {
            ResponseHolder<PushHistory> responseHolder = null;
            // The stored token is set on the helper before each fetch, so a token just saved by
            // the "R_A" branch is used here.
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            try {
                responseHolder = HttpRequestHelper.sendHttpRequestForPushHistory(
                        "https://server.example/rest/notifications/getall",
                        ((String)params[0]));
            } catch (Exception ex) {
            }
            // Stays null if the request throws, and onPostExecute reports a null holder as a wrong
            // response.
            return responseHolder;
        }
    }

    public void groupByHotel(View v){
        // Both grouping buttons only switch viewMode and rebuild the list from the database;
        // neither makes a network request.
        viewMode = "ownerId";
        displayNotifications();
    }
    public void groupByMonth(View v){
        viewMode = "month";
        displayNotifications();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the parent's back handling so the reverse transition plays.
        this.overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // Read back in onCreate, so the grouping choice and the fetched-already state survive
        // recreation.
        outState.putString("viewMode", viewMode);
        outState.putBoolean("responseOkWasGot", responseOkWasGot);
        super.onSaveInstanceState(outState);
    }
}
