/*
 * Scans Wi‑Fi on a timer, keeps a signal-ordered list of nearby networks, matches them against
 * stored contacts to pick one known network, and then runs a connection chain for it. The chain
 * joins the access point, checks web reachability and, when needed, runs a provider scenario step
 * by step, possibly waiting for an SMS. All state is static and is shared by the timer task, the
 * broadcast receivers and the main-thread handler. currentNetwork is the one network being worked
 * on, and its status decides what connectStep and scenarioStep do next. Scan results flow through
 * scanBatches into ScanTask, and HTTP results come back as messages to mainHandler, which moves
 * the chain forward.
 */
package app.state;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.cyrotia.model.user.User;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.FrmParam;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.net.CookieManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.database.ObjectDbHelper;
import app.database.RequestItem;
import app.database.RequestManager;
import app.io.LogListener;
import app.wifi.ApiSession;
import app.wifi.Scenario;
import app.wifi.ScenarioStep;

import tg.mob.util.PermissionTool;

public class WifiConnectService  extends Service {
    private static final String DBG_TAG = "WFSRV";

    /**
     * autoConnectEnabled is always combined with one of the other three flags: wanCheckEnabled in
     * the reachability handler, passwordEnabled in getParamValue and smsEnabled in SmsReceiver.
     */
    public static boolean autoConnectEnabled = true;
    public static boolean wanCheckEnabled = true;
    public static boolean passwordEnabled = true;
    public static boolean smsEnabled = true;

    /**
     * Set at the end of onCreate and cleared in onDestroy, so a second onCreate while the service
     * is running does not rebuild the handler, receivers or timer.
     */
    public static boolean started;
    public static WifiManager wifiManager;
    public static Context appContext;
    public static Handler mainHandler;
    public static ScanResultsReceiver scanReceiver;
    public static WifiStateReceiver wifiStateReceiver;
    public static SmsReceiver smsReceiver;
    public static int permissionRequestCode;
    // Callback for the SMS permission request
    public static ActivityCompat.OnRequestPermissionsResultCallback permissionCallback;
    /**
     * Time at which ScanTask last called startScan, with 0 meaning no scan is pending.
     * ScanResultsReceiver clears it when results arrive, and ScanTask clears it after 180 seconds.
     */
    public static long lastScanTime;
    /**
     * When it has a non-zero latitude and longitude, chooseNetwork orders candidate contacts by
     * the distance of their point of interest from here.
     */
    public static LatLng location;
    public static Timer scanTimer = null;

    /**
     * Returns null, so clients can only start the service and cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The static fields outlive the service instance, so the started check keeps a recreated
        // service from registering a second scan receiver or timer.
        logInfo("onCreate "+started);
        if (started) return;

        appContext = getApplicationContext();

        // Receives the results of RequestManager requests on the main looper. msg.what carries the
        // step id given to createRequest, and msg.obj carries the RequestItem whose body is the
        // response text.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                logInfo("handleMessage "+(msg == null ? "null" : (msg.what+" , "+msg.arg1)));
                // A result that arrives after currentNetwork was cleared is dropped.
                if (currentNetwork==null) return;
                RequestItem ri = (RequestItem)msg.obj;


                // Both reachability tests expect a number in the body, and any positive value
                // counts as success. For example, "1700" parses to 1700 and succeeds, while "abc"
                // is logged, leaves tm at 0 and takes the failure path.
                if (msg.what== ConnectionState.StepId.TESTWAN_STEPLAN.id || msg.what== ConnectionState.StepId.TESTWAN_STEPWAN.id) {
                    if (ri==null) return;
                    Object rio = ri.body;
                    if (rio!=null) {
                        String r = (String)rio;
                        long tm = 0;
                        try {
                            tm = Long.parseLong(r);
                        } catch (Exception e) {
                            Log.e(DBG_TAG, "Ex! on parseLong(" + r + ")", e);
                        }

                        boolean ok = tm > 0;
                        if (ok) {
                            logInfo("WAN connection is OK! "+tm);
                            // After a test from the LAN stage with auto-connect and the WAN check
                            // both on, the provider scenario runs from scenario 0 even though the
                            // web was reachable. In every other successful case the network is
                            // marked WAN.
                            if (autoConnectEnabled && wanCheckEnabled) {
                                // проверяем что можем подключиться
                                if ( msg.what == ConnectionState.StepId.TESTWAN_STEPLAN.id) {
                                    //WIFI connected, not WAN. let's start connect to provider
                                    currentNetwork.scenarioIndex = 0;
                                    setConnectionState(ConnectionState.Status.CONNECTINGWAN, null);
                                    // Resetting stepIndex is harmless because connectStep in
                                    // CONNECTINGWAN status sets it to 0 itself once it picks a
                                    // usable scenario.
                                    currentNetwork.stepIndex = -1;
                                    connectStep();
                                } else {
                                    setConnectionState(ConnectionState.Status.WAN, null);
                                }
                            } else {
                                //выходим
                                setConnectionState(ConnectionState.Status.WAN, null);
                            }
                        } else {
                            // A failed test from the LAN stage starts the scenarios. A failed test
                            // after a scenario has finished ends the chain with ERROR.
                            if ( msg.what == ConnectionState.StepId.TESTWAN_STEPLAN.id) {
                                //WIFI connected, not WAN. let's start connect to provider
                                currentNetwork.scenarioIndex=0;
                                setConnectionState(ConnectionState.Status.CONNECTINGWAN, null);
                                currentNetwork.stepIndex= -1;
                                connectStep();
                            } else {
                                setConnectionState(ConnectionState.Status.ERROR, "WAN test is failed");
                            }

                        }
                    } else {
                        // A null body, unlike an unparsable one, goes straight to ERROR without
                        // trying any scenario.
                        setConnectionState(ConnectionState.Status.ERROR, "HTTP reqest result is empty 1");
                    }
                } else if (msg.what== ConnectionState.StepId.SCENARIORUN.id ) {
                    if (ri==null) return;
                    String rio = ri.body;

                    final String responceText = "SCENARIOSTEP responce : " +rio;
                    // Splits the logged text into chunks of 200 characters so that long responses
                    // fit in log lines. For example, a 450-character text logs as chunks of 200,
                    // 200 and 50.
                    ArrayList<String> lines = new ArrayList<String>();
                    int glen = responceText.length();
                    for (int ci=0; ci<glen; ci+=200)
                        lines.add(responceText.substring(ci, Math.min(glen, ci+200)));
                    String[] ls = lines.toArray(new String[]{});
                    for (String line:ls) logInfo("####  ["+line+"]");
                    ScenarioStep ss = currentNetwork.step;
                    // The step that issued the request is still in currentNetwork.step, so the
                    // response is handed to checkRespParams and the index moves on. Past the last
                    // step, scenarioStep switches to the final reachability test.
                    if(ss != null){
                        // обрабатываем результат обращения к серверу
                        checkRespParams(null, rio, ri);
                        // переходим к следующему этапу
                        currentNetwork.stepIndex++;
                        scenarioStep();
                    } else {
                        setConnectionState(ConnectionState.Status.ERROR, "no STEP is defined 1");
                    }


                }
            }
        };

        // Cached statically so that the static connection methods and ScanTask can reach the Wi‑Fi
        // service without a Context.
        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // register BR for the listeners
        if (scanReceiver == null) {
            // Only the scan receiver is registered here. The state receiver is registered by
            // connectStep and the SMS receiver by listenForSms, and the null checks keep one
            // instance of each across service restarts.
            scanReceiver = new ScanResultsReceiver();
            registerReceiver(scanReceiver, new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        if (wifiStateReceiver == null) {
            wifiStateReceiver = new WifiStateReceiver();
        }
        if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
        }

        // Built once and handed to PermissionTool by listenForSms. Request code 1 is the code
        // listenForSms passes, and a grant calls listenForSms again so the receiver gets
        // registered after all.
        if (permissionCallback == null) {
            permissionCallback = new ActivityCompat.OnRequestPermissionsResultCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    WifiConnectService.logInfo("onRequestPermissionsResult");
                    int c = WifiConnectService.permissionRequestCode;
                    if (requestCode == 1) { // если запрос на разрешение
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // разрешение получено
                            WifiConnectService.logInfo("SMS Permission Contact permission has now been granted.");
                            WifiConnectService.listenForSms();
                        }
                        else {
                            // разрешение отклонено
                            WifiConnectService.logInfo("SMS Permission Contact permission was NOT granted.");
                        }
                    }
                }
            };
        }


        // Replaces any earlier timer so that only one ScanTask schedule runs. The first run is
        // immediate and later runs come every 60000 ms.
        if (scanTimer != null)
            scanTimer.cancel();
        scanTimer = new Timer();
        scanTimer.scheduleAtFixedRate(new ScanTask(), 0,60000);

        started = true;
    }

    /**
     * Stops the timer and the scan receiver, and clears started so that the next onCreate
     * initialises again. The SMS and state receivers are registered on appContext and stay as they
     * are here.
     */
    @Override
    public void onDestroy() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
        started = false;
        super.onDestroy();
    }


    /**
     * Acts only while currentNetwork waits for an SMS on a defined step. Only the first message of
     * the intent is used, and the scenario then resumes with the next step.
     */
    public class SmsReceiver extends BroadcastReceiver {
        public SmsReceiver() {
            logInfo("SMSReceiver()");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            logInfo("onReceive SMS " + intent);
            SmsMessage[] smsMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            List<SmsMessage> messages;
            if (smsMessages != null) {
                messages = new ArrayList<SmsMessage>(Arrays.asList(smsMessages));
            } else {
                messages = null;
            }
            logInfo("messages : " + (messages == null ? "null" : "" + messages.size()));
            if (currentNetwork != null && currentNetwork.status == ConnectionState.Status.WAITSMS && currentNetwork.step != null) {
                if (messages != null && messages.size() > 0) {
                    Iterator<SmsMessage> it = messages.iterator();
                    if (it.hasNext()) {
                        String messageBody = it.next().getMessageBody();
                        logInfo("messageBody : " + messageBody);
                        // With auto-connect and SMS handling both on, a fixed answer is passed
                        // instead of the received text. Otherwise the message body is passed as
                        // the answer.
                        String answer = autoConnectEnabled && smsEnabled ? "020" : messageBody;
                        checkRespParams(null, answer, null);
                        setConnectionState(ConnectionState.Status.SCENARIO, null);
                        currentNetwork.stepIndex++;
                        scenarioStep();
                    }
                }
                // Aborting only in the handled case keeps the SMS from lower-priority receivers of
                // the ordered broadcast. listenForSms registers this receiver at priority 999 so
                // that it comes first.
                abortBroadcast();
                return;
            }
            logInfo("onReceive SMS network error: unregister listener?");
        }
    }


    /**
     * Registered by connectStep for Wi‑Fi state, network state and supplicant changes, but it acts
     * only when Wi‑Fi becomes enabled; all other events are just logged.
     */
    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            logInfo("WiConnectDetector ()");
            int wifiState = intent.getIntExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, -1);

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            logInfo("WiConnectDetector  :" + wifiState + " , " + intent.getAction() + " , ");
            logInfo("netInfo "+(netInfo == null ? "null" : (netInfo.getState()+" / "+netInfo.isConnected()+" / "+netInfo.getDetailedState())));

            if (android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                    && android.net.wifi.WifiManager.WIFI_STATE_ENABLED == wifiState){
                logInfo("Wifi is now enabled "+currentNetwork);
                if (currentNetwork != null) {
                    String sc = wifiManager.getConnectionInfo().getSSID();
                    logInfo("NET " + currentNetwork.scanResult.SSID + " = " + sc + " / " + wifiManager.isWifiEnabled() + " , " + wifiManager.getWifiState());
                    // Waits 30000 ms after Wi‑Fi is enabled before marking the network LAN.
                    // connectStep in LAN status then sends the reachability test whose result
                    // lands in mainHandler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo netInfo = cm.getActiveNetworkInfo();
                            logInfo("netIINFOO ::: "+(netInfo == null ? "null" : (netInfo.getState()+" / "+netInfo.isConnected()+" / "+netInfo.getDetailedState())));
                            setConnectionState(ConnectionState.Status.LAN, null);
                            currentNetwork.stepIndex=-1;
                            connectStep();
                        }
                    }, 1000*30);
                }
            }
        }

    }
    public static LogListener logListener = null;

    /**
     * Every log line also goes to logListener when one is set, prefixed "WS.l:" here and "WS.d:"
     * in logDebug, so a UI console can show it.
     */
    public static void logInfo(String s) {
        Log.i(DBG_TAG, s);
        // pass the line to the UI console
        String ss = "WS.l:"+s;

        if (logListener != null)
            logListener.onLog(ss);
    }

    public static void logDebug(String s) {
        Log.d(DBG_TAG, s);
        String ss = "WS.d:"+s;
        if (logListener != null)
            logListener.onLog(ss);
    }

    /**
     * Does nothing without a current network. The intent carries no data, so listeners must read
     * currentNetwork to learn the new status and detail.
     */
    public static void setConnectionState(ConnectionState.Status status, String rtext) {
        logInfo("setConState : "+(currentNetwork==null?"null":"ok")+" , "+status+" : "+rtext);
        if (currentNetwork ==null) return;
        Intent ta = new Intent();
        ta.setAction(BroadcastAction.TG_CONNECT_EVENT.name());
        // LocalBroadcastManager delivers the broadcast later on the main looper, so listeners see
        // the status and detail assigned just below even though the broadcast is sent first.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(ta);
        currentNetwork.status = status;
        currentNetwork.detail = rtext;
    }

    /**
     * TG_UPDATE_NETS is sent system-wide by ScanTask before each new scan, and TG_CONNECT_EVENT is
     * sent locally on each connection state change.
     */
    public enum BroadcastAction {
        TG_UPDATE_NETS,
        TG_CONNECT_EVENT
    }

    /**
     * Turns each scan result into a ConnectionState, keeps those with a level of at least 3, and
     * stores the batch under the current time for ScanTask to merge.
     */
    public class ScanResultsReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            List<ScanResult> resultList = wifiManager.getScanResults();

            // An empty scan list stores no batch but still clears lastScanTime, so the next
            // ScanTask run may start a new scan.
            int len = resultList.size();
            List<ConnectionState> snapShotNets = new ArrayList<ConnectionState>();
            for (int idx=0; idx<len; idx++) {
                ScanResult scanResult = resultList.get(idx);
                final ConnectionState cr = new ConnectionState();
                cr.update(scanResult);
                // keep only networks with a signal level of at least 3
                if (cr.level >= 3) {
                    snapShotNets.add(cr);
                }
            }
            if (snapShotNets.size() > 0) {
                scanBatches.put(System.currentTimeMillis(), snapShotNets);
            }

            // reset the flag - scanning is finished now.
            lastScanTime = 0;
        }
    }


    /**
     * networks and networksByBssid hold the same ConnectionState objects, and ScanTask adds and
     * removes entries in both together. networks is re-sorted by level, strongest first, on each
     * run.
     */
    public static List<ConnectionState> networks = new ArrayList<ConnectionState>();
    public static ConnectionState currentNetwork = null;
    public static Hashtable<String, ConnectionState> networksByBssid = new Hashtable<String, ConnectionState>();
    /**
     * Filled by ScanResultsReceiver and swapped for a fresh table by ScanTask, which then merges
     * the old one.
     */
    public static Hashtable<Long, List<ConnectionState>> scanBatches = new Hashtable<Long, List<ConnectionState>>();
    /**
     * Created when the class loads, so it uses the looper of the thread that first touches this
     * class.
     */
    public static Handler uiHandler = new Handler();

    /**
     * Finds a stored Contact whose Wi‑Fi list names this SSID and that has a point of interest
     * with a latitude, then looks up the provider session of each matching Wi‑Fi entry. A network
     * with a session found becomes KNOWN with a fresh NEW state, and one without becomes UNKNOWN.
     * When several entries match, the last one wins.
     */
    public static void chooseNetwork(final ConnectionState cns, boolean doConnect) {
        final String wn = cns.scanResult.SSID;
        logInfo("checkAndChooseNet: "+wn);
        ObjectDbHelper dbh = ObjectDbHelper.instance;
        // Both coordinates must be non-zero, so a location lying exactly on the equator or on the
        // prime meridian turns off distance ordering.
        boolean poiMode = location != null && location.getLat() != 0 && location.getLng() != 0;

        // The SSID is bound as a query parameter, while the location is written into the ORDER BY
        // as squared degree differences. For example, at (10, 20) a point at (10.1, 20.2) scores
        // 0.01 + 0.04 = 0.05, and the lowest score is picked by limit 1.
        String sts = "select o.data from objwatch o"
                +" left join lst_Contact_wifis cwf on o.ukey=cwf.ukey"
                +" left join objwatch poi on poi.prnid=cwf.parentId"
                +" where cwf.name=?"
                +" and poi.prnid is not null and poi.type='SPoi' and o.type='Contact'"
                +" and o.id is not null and poi.lat is not null "
                +(poiMode?"order by ((poi.lat-"+location.getLat()+")*(poi.lat-"+location.getLat()+")+(poi.lng-"+location.getLng()+")*(poi.lng-"+location.getLng()+")) ":"")
                +" limit 1";
        // Only the first row is read, which is the nearest point of interest in location mode or
        // an arbitrary match otherwise.
        Cursor cur = dbh.getReadableDatabase().rawQuery(sts, new String[]{wn});
        Contact ct;
        try {
            if (cur.moveToNext()) {
                String data = cur.getString(cur.getColumnIndexOrThrow("data"));
                // The pooled Gson is released in finally, so a parse exception still returns it to
                // the pool; the cursor is closed the same way.
                Gson gson = ObjectDbHelper.acquireGson();
                try {
                    ct = gson.fromJson(data, Contact.class);
                } finally {
                    ObjectDbHelper.releaseGson(gson);
                }
            } else {
                ct = null;
            }
        } finally {
            cur.close();
        }
        // A contact with no Wi‑Fi list is treated exactly like no contact.
        if (ct != null) {
            if (ct.getWifis() == null) {
                ct = null;
            }
        }

        if (ct != null) {
            logInfo("contact: OK");
            for (Wifi wf : ct.getWifis()) {
                if (wn.equals(wf.getName())) {
                    // The provider id of the matching Wi‑Fi entry selects the ApiSession, which
                    // holds the scenarios that connectStep runs later.
                    ApiSession ses = ObjectDbHelper.instance.getObject2(wf.getProviderId(), ApiSession.class);
                    if (ses != null) {
                        // Clears what an earlier attempt left behind. Status NEW is what makes
                        // ScanTask call connectStep for the current network.
                        cns.ticketValue = null;
                        cns.mobile = null;
                        cns.status = null;
                        cns.scenarioIndex = -1;
                        cns.stepIndex = -1;
                        cns.contact = ct;
                        cns.wifi = wf;
                        cns.session = ses;
                        cns.status = ConnectionState.Status.NEW;
                        cns.known = ConnectionState.KnownState.KNOWN;
                        // With doConnect false the network is only classified, so it can be shown
                        // as known without starting a connection.
                        if (doConnect) {
                            currentNetwork = cns;
                        }
                    } else {
                        cns.known = ConnectionState.KnownState.UNKNOWN;
                    }
                }
            }
        } else {
            logInfo("contact: NO");
            cns.known = ConnectionState.KnownState.UNKNOWN;
        }
    }

    public static User currentUser;

    // connection chain
    public static void connectStep() {
        // State machine on currentNetwork.status: NEW joins the access point, LAN sends the
        // reachability test and CONNECTINGWAN picks the next usable scenario. Other statuses do
        // nothing, and every path first needs a current network and a user with identifications.
        logInfo("doConnectStep");

        if (currentNetwork ==null) {
            setConnectionState(ConnectionState.Status.ERROR, "no current network");
            return;
        }

        if (!hasValidUser()) {
            setConnectionState(ConnectionState.Status.ERROR, "no user, or user problem 1");
            return;
        }

        logInfo("doConnectStep : "+ currentNetwork.status);

        // CONNECTINGLAN is set before the join attempt, so ScanTask stops treating the network as
        // NEW and does not call connectStep again.
        if ( currentNetwork.status == ConnectionState.Status.NEW) {
            setConnectionState(ConnectionState.Status.CONNECTINGLAN, null);
            logInfo("Connect to network);");
            try {
                IntentFilter wifiIntentFilter = new IntentFilter(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
                wifiIntentFilter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
                wifiIntentFilter.addAction(android.net.wifi.WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
                try {
                    // Unregistering first prevents a second registration of the same receiver, and
                    // the IllegalArgumentException thrown when it was not registered is ignored.
                    appContext.unregisterReceiver(wifiStateReceiver);
                } catch (IllegalArgumentException e) {
                    // not registered yet
                }
                appContext.registerReceiver(wifiStateReceiver, wifiIntentFilter);
            } catch(Exception e) {
                logInfo("ERR : "+e.getMessage());
            }

            final ConnectionState ns = currentNetwork;
            final Wifi wf = ns.wifi;

            try {
                String SSID = null;
                WifiManager wifiManager = WifiConnectService.wifiManager;

                final ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // WifiInfo reports the SSID wrapped in double quotes, so it is compared with the
                // quoted scan SSID. For example, a scan SSID Cafe matches a reported "Cafe".
                if (mWifi.isConnected()) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                        SSID = wifiInfo.getSSID();
                    }
                }
                String res = "startWIFIConnection connect";
                // When the device is already on this network, no configuration is added and the
                // attempt is only logged.
                if ((SSID != null) && SSID.equals("\""+ns.scanResult.SSID+"\""))
                {
                    res = "Already Connected With " + SSID;
                } else {
                    // Adds a configuration built from the stored key, then disconnects, enables
                    // the new network id while disabling the others, and reconnects. Each call's
                    // result is only logged; a failed addNetwork gives id -1.
                    logInfo("startWIFIConnection activeSSID = " + SSID + " , " + ns.security + " isOn:" + wifiManager.isWifiEnabled());


                    // Сформируем конфигурацию сети с использованием имени точки и её пароля
                    WifiConfiguration conf = getWifiConfiguration(ns, wf);

                    // Podemos adicionar a conexão relacionada à rede atual e ativá-la
                    int idx = wifiManager.addNetwork(conf);

                    // esta função faz uma desconexão com a rede wifi em uso
                    logInfo("disconnect ("+idx+") = "+wifiManager.disconnect());
                    // Agora conectar na rede wifi especificada
                    logInfo("enable ("+idx+") = "+wifiManager.enableNetwork(idx, true));
                    // avisar ao android que deve reconectar usando a rede wifi especificada
                    logInfo("reconnect ("+idx+") = "+wifiManager.reconnect());

                    res = "startWIFIConnection connect";

                }
                logInfo(res);
            } catch( Exception e) {
                logInfo("Error "+e.getMessage());
                e.printStackTrace();
            }
        } else if ( currentNetwork.status == ConnectionState.Status.LAN) {
            // test connection - must do GET attempt to alive-url to check if we really connected to web
            currentNetwork.cookies = null;
            // Cookies are cleared before the test. The test result comes back to mainHandler under
            // TESTWAN_STEPLAN, which decides between WAN and running the scenarios.
            RequestItem ri = RequestManager.createRequest(mainHandler, ConnectionState.StepId.TESTWAN_STEPLAN.id);
            RequestManager.send(ri);

        } else if ( currentNetwork.status == ConnectionState.Status.CONNECTINGWAN) {
            // на этом моменте пытаемся наконец зайти в сеть по-настоящему или дальше получить логин/пароль/смс
            if (currentNetwork.session == null) {
                logInfo("no provider");
                setConnectionState(ConnectionState.Status.ERROR, "no provider");
                return;
            }
            // Tries the session's scenarios in order, starting from scenarioIndex. A scenario with
            // no steps, or one tried while a pending answer is set, is skipped by raising the
            // index and recursing, and running past the last one ends in ERROR. For example, with
            // three scenarios where the first has no steps, scenario 1 is run.
            int scenarioIdx = currentNetwork.scenarioIndex;
            if (scenarioIdx < 0) {
                currentNetwork.scenarioIndex = 0;
                scenarioIdx = 0;
            }
            List<Scenario> scens = currentNetwork.session.scenarios;
            if (scens != null && (scenarioIdx < scens.size())) {

                Scenario scen = currentNetwork.session.scenarios.get(currentNetwork.scenarioIndex);
                boolean goodScen = currentUser != null && currentUser.getIdentifications() != null && scen != null
                        && scen.getSteps() != null && scen.getSteps().size() > 0;
                if (goodScen) {
                    // The scenario starts only when no pending answer is stored; otherwise the
                    // loop moves on to the next scenario.
                    String pendingAnswer = currentNetwork.pendingAnswer;
                    if (pendingAnswer == null || pendingAnswer.equals(null)) {
                        // set connection state for this network
                        setConnectionState(ConnectionState.Status.SCENARIO, null);
                        currentNetwork.stepIndex = 0;
                        currentNetwork.scenario = scen;
                        scenarioStep();
                        return;
                    }
                }
                currentNetwork.scenarioIndex++;
                connectStep();
            } else {
                // fatal error
                setConnectionState(ConnectionState.Status.ERROR, "no CONNECTION attempt was successful");
            }
        }
    }

    /**
     * Runs the step at currentNetwork.stepIndex of the current scenario, and only while the status
     * is SCENARIO. When the index is past the last step, the final reachability test is sent
     * instead, and mainHandler turns its result into WAN or ERROR.
     */
    public static void scenarioStep() {
        logInfo("doScenarioStep");
        if (currentNetwork ==null || (currentNetwork.scenario == null || currentNetwork.scenario.getSteps() == null)) {
            setConnectionState(ConnectionState.Status.ERROR, "no network or step");
            return;
        }
        if (!hasValidUser()) {
            setConnectionState(ConnectionState.Status.ERROR, "no user, or user problem 1");
            return;
        }
        if (currentNetwork.status ==ConnectionState.Status.SCENARIO) {
            logDebug("doScenarioStep scenario step=" + currentNetwork.stepIndex+ " of "+currentNetwork.scenario.getSteps().size()+" ========================================");

            // A negative index is raised to 0. Step 0 always gets a new CookieManager, so each
            // scenario run starts without cookies from an earlier one.
            if ( currentNetwork.stepIndex < 0) {
                currentNetwork.stepIndex=0;
            }
            if ( currentNetwork.stepIndex == 0) {
                logInfo("starting cookie manager");
                currentNetwork.cookies = new CookieManager();
            }

            if ( currentNetwork.stepIndex >= currentNetwork.scenario.getSteps().size()) {
                // scenario is finished - go for repeat connection test
                logInfo("scenario is finished, going to test WAN connection");
                RequestItem ri = RequestManager.createRequest(mainHandler, ConnectionState.StepId.TESTWAN_STEPWAN.id);
                RequestManager.send(ri);

            } else {
                // The step is remembered in currentNetwork.step, which mainHandler and SmsReceiver
                // require before they advance the index.
                ScenarioStep wfs = currentNetwork.scenario.getSteps().get(currentNetwork.stepIndex);
                currentNetwork.step = wfs;

                logInfo("wifiAccStep types: null , null");

                // Each step parameter is resolved from the first of its values. Parameters with no
                // values, a null result or an exception are logged and left out, and the remaining
                // ones are still resolved.
                HashMap<String, String> payloadParams = new HashMap<String, String>();
                logInfo("setPayloadParams()");
                if (wfs.getParams() != null && wfs.getParams().size() > 0) {
                    for (String pn : wfs.getParams().keySet()) {
                        logInfo("param : " + pn);
                        FrmParam param = wfs.getParams().get(pn);
                        if (param.getValues() != null && param.getValues().size() != 0) {
                            try {
                                String value = getFrmParamValue(param);
                                logInfo("setPayloadParams(): value :" + value);
                                if (value != null) {
                                    payloadParams.put(pn, value);
                                }
                            } catch (Exception e) {
                                Log.e(DBG_TAG, "setPayloadParams error : " + e.getMessage(), e);
                            }
                        } else {
                            Log.e(DBG_TAG, "setPayloadParams(): error : no VALUE");
                        }
                    }
                }

                logInfo("setCookieParams(): cookieManager=" + currentNetwork.cookies);

                if (ScenarioStep.Stage.REQSMS == null) {
                    listenForSms();
                }
                if (ScenarioStep.Stage.WAITSMS == null) {
                    setConnectionState(ConnectionState.Status.WAITSMS, null);
                }
                logDebug("doScenarioStep(): \"else ????\" section...");
            }

        } else {
            setConnectionState(ConnectionState.Status.ERROR, "not in scenario");
        }
    }

    /**
     * Logs and returns true without reading its arguments, so callers go on to the next step
     * whatever the response contains.
     */
    public static boolean checkRespParams(Map map, String response, RequestItem item) {
        logInfo("getRespParams");
        return true;
    }

    /**
     * Resolves a parameter spec. "vars:user_mobile" gives the network's mobile and any other vars
     * name gives null; "resp:key" looks the key up in the response parameters; the ticket forms
     * give a fixed password only with auto-connect and password handling on, and null otherwise.
     * Any other string is used as a literal value.
     */
    public static String getParamValue(String value, List<String> format) {
        logInfo("getParamValue():" + value);
        // split takes the text between the first and second colon, so "resp:a:b" looks up "a". A
        // bare "vars:" or "resp:" throws ArrayIndexOutOfBoundsException, which scenarioStep
        // catches and logs per parameter.
        if (value.startsWith("vars:")) {
            String var = value.split("\\:")[1];
            logInfo("getParamValue(): var :" + var);
            if (var.equals(FrmParam.FNAME.user_mobile.name())) {
                value = currentNetwork.mobile;
            } else {
                value = null;
            }
        } else if (value.startsWith("resp:")) {
            String key = value.split("\\:")[1];
            value = (String) currentNetwork.getResponseParams().get(key);
        } else if (value.startsWith("ticket:")) {
            if (!"ticket:login".equals(value)) {
                if (!"ticket:password".equals(value)) {
                    logInfo("getParamValue():TODO section...");
                    value = null;
                } else if (autoConnectEnabled && passwordEnabled) {
                    value = "00100";
                } else {
                    value = null;
                }
            } else {
                value = null;
            }
        }
        // A format of two or more entries rewrites the first match of the regex format[0] with
        // format[1]. For example, "abc-123" with format ["-", ""] becomes "abc123".
        if (value != null && format != null && format.size() > 1) {
            logInfo("getParamValue(): format : " + format.get(0) + "," + format.get(1));
            value = value.replaceFirst(format.get(0), format.get(1));
        }
        return value;
    }

    /**
     * Only the first value is used. scenarioStep calls this only after checking that the value
     * list is not empty.
     */
    public static String getFrmParamValue(FrmParam param) {
        return getParamValue((String) param.getValues().get(0), param.getFormat());
    }

    /**
     * Builds a configuration for three cases: OPEN with no key management, WEP with key slot 0,
     * and every other security value as WPA-PSK with a quoted pre-shared key.
     */
    public static WifiConfiguration getWifiConfiguration(ConnectionState ns, Wifi wf) {
        logInfo("getWifiConfiguration");
        WifiConfiguration conf = new WifiConfiguration();

        conf.status = WifiConfiguration.Status.ENABLED;
        conf.SSID = quoteSsid(ns.scanResult.SSID);
        if (ns.security == ConnectionState.Security.OPEN) {
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            conf.allowedAuthAlgorithms.clear();
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        } else {

            // WEP allows both open and shared-key authentication, and the key goes into slot 0,
            // which is also the transmit key.
            if (ns.security == ConnectionState.Security.WEP) {
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                // a hex key is passed as is, any other key is quoted
                String pswd = wf.getWkey();
                // Scans the key from its end for any character outside 0-9, A-F and a-f. For
                // example, "1A2B3C" is passed as is, while "secret" is quoted. An empty key counts
                // as hex and is stored empty.
                boolean isHex = true;
                for (int i = pswd.length() - 1; i >= 0; i--) {
                    char c = pswd.charAt(i);
                    if (!(((c >= '0') && (c <= '9'))
                            || ((c >= 'A') && (c <= 'F')
                            ) || ((c >= 'a') && (c <= 'f')
                    ))) {
                        isHex = false;
                        break;
                    }
                }
                if (isHex) {
                    conf.wepKeys[0] = wf.getWkey();
                } else {
                    conf.wepKeys[0] = quoteSsid(wf.getWkey());
                }
                conf.wepTxKeyIndex = 0;
            } else {

                // Every security value other than OPEN and WEP falls through to this WPA-PSK
                // branch.
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

                // quoteSsid also serves for the key here: an ASCII passphrase must be quoted, and
                // an empty key stays unquoted.
                conf.preSharedKey = quoteSsid(wf.getWkey());
            }
        }
        return conf;
    }

    /**
     * A user counts as valid only with a non-empty identifications list. connectStep, scenarioStep
     * and ScanTask all check this before acting.
     */
    public static boolean hasValidUser() {
        User user = currentUser;
        return user != null && user.getIdentifications() != null && currentUser.getIdentifications().size() != 0;
    }

    /**
     * Registers the SMS receiver for 60000 ms. Without the RECEIVE_SMS permission it only asks for
     * it and returns; permissionCallback calls back here once the permission is granted.
     */
    public static void listenForSms() {
        logInfo("LISTEN SMS now");
        int permission = ContextCompat.checkSelfPermission(appContext, "android.permission.RECEIVE_SMS");
        logInfo("hasSMSPermission = " + permission);
        // No timeout is scheduled on this path, so a network already in WAITSMS waits until the
        // permission is granted and listening starts.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            logInfo("hasSMSPermission request permission ");
            PermissionTool.requestPermissions(appContext, permissionCallback, new String[]{"android.permission.RECEIVE_SMS"}, 1,
                    "SMS receive ok?", "We need your SMS!!!", permissionRequestCode);
            return;
        }
        // Priority 999 puts this receiver ahead of lower-priority receivers of the ordered SMS
        // broadcast, which SmsReceiver relies on when it aborts.
        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsFilter.setPriority(999);
        appContext.registerReceiver(smsReceiver, smsFilter);
        // stop listening after a minute
        final int listenStep = currentNetwork != null ? currentNetwork.stepIndex : -1;
        // The step index is captured at registration, so when the timeout fires it advances the
        // scenario only if nothing else has moved the step in the meantime. The Handler uses the
        // calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                logInfo("STOP LISTENing SMS now");
                try {
                    // Errors from unregistering, such as the receiver already being removed, are
                    // only logged, so the status check below always runs.
                    appContext.unregisterReceiver(smsReceiver);
                } catch (Exception e) {
                    Log.e(DBG_TAG, "listenForSMS.ERR " + e.getMessage(), e);
                }
                if (currentNetwork == null) {
                    logInfo("STOP LISTENing SMS : NO NETWORK");
                    return;
                }
                // After 60000 ms the receiver is removed. A network still in WAITSMS fails, and
                // any other status moves on to the next step unless the step already advanced.
                if (currentNetwork.status == ConnectionState.Status.WAITSMS) {
                    setConnectionState(ConnectionState.Status.ERROR, "waiting for SMS is over, no SMS received");
                } else if (currentNetwork.stepIndex == listenStep) {
                    currentNetwork.stepIndex++;
                    scenarioStep();
                }
            }
        }, 60000);
    }

    public static void setLocation(LatLng loc) {
        location = loc;
    }

    /**
     * The user must be non-null because its id is logged. ScanTask checks this before calling.
     */
    public static void setUser(User user) {
        logInfo("setUser " + user.getId());
        currentUser = user;
    }

    /**
     * Wraps a non-empty string in double quotes, as WifiConfiguration expects for SSIDs and
     * passphrases. For example, Home becomes "Home", and an empty string is returned unchanged.
     */
    public static String quoteSsid(String s) {
        return !s.isEmpty() ? "\"" + s + "\"" : s;
    }

    /**
     * Runs on the Timer thread but posts all its work to uiHandler, so the shared lists and
     * currentNetwork are changed on the same thread as in the other callbacks.
     */
    public class ScanTask extends TimerTask {

        /**
         * Sorts networks by level, highest first. For example, levels 2, 5 and 4 become 5, 4 and
         * 2, and equal levels keep their order because Collections.sort is stable.
         */
        public Comparator<ConnectionState> comparator = new Comparator<ConnectionState>(){
            @Override
            public int compare(ConnectionState lhs, ConnectionState rhs) {
                int l = lhs.level;
                int r = rhs.level;
                return l > r ? -1 : l < r ? 1 : 0;
            }
        };

        @Override
        public void run() {
            // Each run refreshes the user, merges the scan batches, removes stale networks,
            // re-sorts, classifies and possibly connects, and finally starts a new scan unless one
            // is still pending.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectDbHelper dbh = ObjectDbHelper.instance;
                    if (dbh != null) {
                        User u = dbh.getUser();
                        if (u != null) {
                            setUser(u);
                        }
                    }
                    final Hashtable<String, ConnectionState> networksByBssid = WifiConnectService.networksByBssid;


                    // The table is swapped before it is read, so batches that ScanResultsReceiver
                    // stores during this run go into the new table for the next run.
                    Hashtable<Long, List<ConnectionState>> batches = WifiConnectService.scanBatches;
                    WifiConnectService.scanBatches = new Hashtable<Long, List<ConnectionState>>();

                    long ct = System.currentTimeMillis();

                    if (!(batches.size() <= 0)) {
                        for (List<ConnectionState> snapshot : batches.values()) {
                            if (snapshot.size() <= 0) continue;
                            for (ConnectionState cr : snapshot) {
                                // Networks are merged by BSSID: a new one is added to both
                                // collections, and a known one is updated in place, which keeps
                                // its classification and connection state.
                                final ConnectionState cnsOld = networksByBssid.get(cr.scanResult.BSSID);
                                if (cnsOld == null) {
                                    networks.add(cr);
                                    networksByBssid.put(cr.scanResult.BSSID, cr);
                                } else {
                                    cnsOld.update(cr.scanResult);
                                }
                            }
                        }
                    }

                    // remove old networks
                    final long maxIntervalMS = 2 * 60 * 1000;
                    // Stale entries are collected first and removed afterwards, because removing
                    // from the table while iterating its values view would break the iterator. A
                    // network last seen more than 120000 ms ago, for example 130 seconds ago, is
                    // dropped.
                    Iterator<ConnectionState> knet = networksByBssid.values().iterator();
                    ArrayList<ConnectionState> killList = new ArrayList<>();
                    while (knet.hasNext()) {
                        ConnectionState cf = knet.next();
                        if (ct - cf.lastSeen > maxIntervalMS) {
                            killList.add(cf);

                        }
                    }
                    if (killList.size() > 0) {
                        for (ConnectionState cn : killList) {
                            final ConnectionState cnState = networksByBssid.get(cn.scanResult.BSSID);
                            if (cnState != null) {
                                networksByBssid.remove(cnState.scanResult.BSSID);
                                networks.remove(cnState);
                            }
                        }
                    }

                    // Sorting here makes the loop below offer the strongest eligible network to
                    // chooseNetwork first.
                    Collections.sort(networks, comparator);


                    WifiManager wifiManager = WifiConnectService.wifiManager;

                    // A scan is wanted only when Wi‑Fi is on and not associated, shown by network
                    // id -1, and when no connection is in progress (a current network whose status
                    // is neither WAN nor ERROR). It also needs a valid user.
                    boolean letscan;

                    // scanning makes sense only when WIFI is on but not connected to a network
                    if (wifiManager.isWifiEnabled()) {
                        WifiInfo wi = wifiManager.getConnectionInfo();
                        if (wi != null) {
                            wi.getSupplicantState();
                            letscan = wi.getNetworkId() == -1;
                        } else {
                            letscan = true;
                        }
                    } else {
                        letscan = false;
                    }
                    if (letscan && currentNetwork != null && currentNetwork.status != ConnectionState.Status.WAN && currentNetwork.status != ConnectionState.Status.ERROR) {
                        letscan = false;
                    }

                    // check user
                    if (!hasValidUser()) {
                        logInfo("no VALID user! no need for connection");
                        letscan = false;
                    }

                    if (letscan) {
                        int c = WifiConnectService.permissionRequestCode;
                    }

                    // UNKNOWN networks are skipped. With no current network, a network seen no
                    // earlier than this run's start time is offered with doConnect true, and the
                    // first that gets a session becomes current, so later entries are only
                    // classified. Networks still in NODTA are looked up without connecting.
                    for (final ConnectionState cns : networks) {
                        if (cns.known == ConnectionState.KnownState.UNKNOWN) {
                            continue;
                        }
                        if (currentNetwork == null && cns.lastSeen >= ct) {
                            // Check if we want to connect to this network
                            chooseNetwork(cns, true);
                        } else if (cns.known == ConnectionState.KnownState.NODTA) {
                            chooseNetwork(cns, false);
                        }
                    }
                    // Only a NEW network starts the chain here; later stages move on through the
                    // receivers and mainHandler.
                    if (currentNetwork != null) {
                        int c1 = WifiConnectService.permissionRequestCode;
                        if (currentNetwork.status == ConnectionState.Status.NEW) connectStep();
                    }

                    // A scan started more than 180000 ms ago without results is treated as lost.
                    // For example, a scan started 200 seconds ago is cleared so that a new one can
                    // begin.
                    if (System.currentTimeMillis() - WifiConnectService.lastScanTime > 180000) {
                        // reset this value if the last scan was started 180 seconds ago
                        WifiConnectService.lastScanTime = 0;

                    }

                    // A scan started within the last 180 seconds that has not yet delivered
                    // results blocks a new one.
                    if (WifiConnectService.lastScanTime > 0) {
                        return;
                    }
                    //====NEW SCAN
                    Intent nse = new Intent();
                    // Sent through the service's own sendBroadcast, which is system-wide unlike
                    // the local connection events, with the current time as "rtime".
                    nse.setAction(BroadcastAction.TG_UPDATE_NETS.name());
                    SimpleDateFormat timeFormat = new SimpleDateFormat("[dd.MM.yy - HH:mm:ss]");
                    nse.putExtra("rtime", timeFormat.format(new Date()));
                    WifiConnectService.this.sendBroadcast(nse);

                    // put a mark for knowing 'when' this scan was started
                    WifiConnectService.lastScanTime = System.currentTimeMillis();
                    // lastScanTime is marked before the scan starts, and its results arrive later
                    // at ScanResultsReceiver, which resets the mark.
                    WifiConnectService.wifiManager.startScan();
                }
            });
        }

    }
}
