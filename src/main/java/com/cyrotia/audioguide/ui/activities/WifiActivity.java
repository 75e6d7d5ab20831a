/*
 * Runs a Wi-Fi access screen with tabs. At creation it either shows the login panel or asks the
 * server for the user record. Server replies come back on the main-thread handler, keyed by
 * RequestCode ids. Each reply updates shared fields (providers, userActsByKey, identification,
 * hotel data) and then calls switchTab or refreshScreen, which shows only the panel that matches
 * currentTab. A tools tab loads, formats and saves scenario JSON through the system document
 * picker, with results routed by request codes 421 to 424 to onActivityResult. It can also start a
 * connection test by handing a prepared ConnectionState to WifiConnectService's static fields.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoLoginActivity;
import com.cyrotia.model.Business;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.SPoi;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rlist;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserAct;
import com.cyrotia.model.user.UserIdentification;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import app.database.HttpJob;
import app.database.HttpWorker;
import app.database.ObjectDbHelper;
import app.database.RequestItem;
import app.database.RequestManager;
import app.database.ServiceState;
import app.database.SyncResponseReader;
import app.io.LogListener;
import app.io.StreamUtils;
import app.prefs.AppPreferences;
import app.state.ConnectionState;
import app.state.WifiConnectService;
import app.ui.handlers.WifiRecordAdapter;
import app.ui.handlers.WifiTicketAdapter;

import app.wifi.ApiSession;
import app.wifi.InetConnection;
import app.wifi.Scenario;
import app.wifi.WiTicket;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most state is kept in public fields because adapters and the static helpers refreshWifiNets and
 * refreshWifiAgreements read and write it through the activity reference.
 */
public class WifiActivity extends AGActionBarActivity {
    public static final int dummyId = 0;

    private static final String TAG = "WFACTW";
    /**
     * Base of the user REST endpoints; each request appends an action name such as identify_start,
     * identify_confirm, identify_get_options or wifi_reqticket.
     */
    private static final String HTTP_URL = "https://tours.example/rest/user/";

    /**
     * View references below are looked up once in onCreate; refreshScreen switches each panel
     * between VISIBLE and GONE according to currentTab.
     */
    public TextView topText;
    public LinearLayout hotelLayout;
    public TextView hotelName, hotelDescr;
    public LinearLayout wifiListLayout;
    public LinearLayout loginLayout, idOptionsLayout, formLayout, ticketsLayout, userLayout, netsLayout, toolsLayout, providersLayout;
    public TextView ticketsTitle;
    public TextView formTopText;
    public EditText inputEdit;
    public Button sendButton;

    public WifiTicketAdapter ticketAdapter;
    public RecyclerView ticketList;

    public WifiRecordAdapter netAdapter;
    public RecyclerView netList;
    public LinearLayout identListLayout;

    /**
     * Set from the GETHOTEL reply; the hotel panel is shown only when hotelBusiness and
     * hotelContact are both present and the contact lists at least one Wifi.
     */
    public Contact hotelContact;
    public SPoi hotelPoi;
    public Business hotelBusiness;

    public TextView regexViewText;

        /**
         * Options tab widgets; the two edits hold the ids that the tools connection test reads
         * back from the object cache.
         */
        public EditText chainIdEdit, providerIdEdit;
        public CheckBox testModeBox, ignoreWanBox, fakeTicketBox, fakeSmsBox, writeLogBox;
        public LinearLayout optionsLayout;

    /**
     * Changed through switchTab; it starts as null, and a null tab leaves every tab panel hidden.
     */
    public WifiTab currentTab;
    /**
     * Computed lazily in onActivityResult the first time a file is inserted, then reused.
     */
    public String utf8Bom = null;
    /**
     * Day, month, year, then hour, minute and second; used in the default scenario file name,
     * where hh is the 12-hour field.
     */
    public SimpleDateFormat fileDateFormat = new SimpleDateFormat("ddMMyyyy_hhmmss");

    /**
     * Each id is passed as the job's request code and returns as Message.what, so handleMessage
     * picks its branch by it; the ids must stay distinct.
     */
    public enum RequestCode {
        GETUSER(1),
        GETIDOPTIONS(2),
        VALIDATESMS(3),
        CONFIRMSMS(4),
        GETHOTEL(5),
        GETWITICKET(6),
        STOREWIFIAGREE(7);

        public final int id;

        RequestCode(int id) {
            this.id = id;
        }
    }


    /**
     * receiverRegistered keeps registerNetReceiver and onPause from registering or unregistering
     * netReceiver twice.
     */
    public BroadcastReceiver netReceiver = null;
    public boolean receiverRegistered = false;

    /**
     * Each value except NONE and GETTICKETS has its own panel in refreshScreen; switching to one
     * of those two hides every tab panel.
     */
    public enum WifiTab {
        NONE, LOGIN, IDOPTIONS, IDFORM, GETTICKETS, TICKETS, USER, WIFINETS, PROVIDERS, TOOLS, OPTIONS;
    }

    /**
     * The SMS flow moves OPTIONS to FILLUP (phone number) to CONFIRM (code); the send button
     * chooses its request from this step.
     */
    public enum IdentifyStep {OPTIONS, FILLUP, CONFIRM}

    /**
     * Selects what the tools tab does: REGEXP runs a pattern over the input text, and WITEST runs
     * a scenario connection test.
     */
    public enum WifiTestMode {REGEXP, WITEST}

    public IdentifyStep identifyStep = null;

    public WifiTestMode testMode = WifiTestMode.WITEST;

    /**
     * identityType becomes sms when the SMS option is tapped; identification holds the server's
     * record from VALIDATESMS, and the send button returns it with the code in CONFIRM.
     */
    public UserIdentification.ITYPE identityType = null;
    public UserIdentification identification = null;

    /**
     * Assigned in onCreate before the startup request that is passed this handler.
     */
    public Handler handler;
    /**
     * Shown once in the header when no user is loaded, then cleared by refreshScreen.
     */
    public String userInfoPrefix = "";

    /**
     * providers is rebuilt on every GETUSER reply. userActsByKey maps a provider id to the user's
     * stored WIFI agreement and is refilled by refreshWifiAgreements.
     */
    public List<ApiSession> providers = null;
    public Map<String, UserAct> userActsByKey = new HashMap<>();

    /**
     * Binds views and listeners, builds the reply handler, registers the receiver and starts
     * WifiConnectService. It then either shows the login panel or submits the user request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wifi_activity);

        Button b;

        // Maps the five tab buttons to tabs. switchTab already redraws, so a matched button
        // redraws twice; an unmatched id only redraws.
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "SWT : " + v.getId());
                if (v.getId() == R.id.wi_tab_tickets) {
                    switchTab(WifiTab.TICKETS);
                } else if (v.getId() == R.id.wi_tab_nets) {
                    switchTab(WifiTab.WIFINETS);
                } else if (v.getId() == R.id.wi_tab_my) {
                    switchTab(WifiTab.USER);
                } else if (v.getId() == R.id.wi_tab_tools) {
                    switchTab(WifiTab.TOOLS);
                } else if (v.getId() == R.id.wi_tab_options) {
                    switchTab(WifiTab.OPTIONS);
                }
                refreshScreen();
            }
        };

        b = findViewById(R.id.wi_tab_tickets);
        b.setOnClickListener(tabListener);
        b = findViewById(R.id.wi_tab_nets);
        b.setOnClickListener(tabListener);
        b = findViewById(R.id.wi_tab_my);
        b.setOnClickListener(tabListener);
        b = findViewById(R.id.wi_tab_tools);
        b.setOnClickListener(tabListener);
        b = findViewById(R.id.wi_tab_options);
        b.setOnClickListener(tabListener);

        topText = findViewById(R.id.pnl_wi_toptxt);
        hotelLayout = findViewById(R.id.pnl_wi_hotel);
        hotelName = findViewById(R.id.wi_htl_name);
        hotelDescr = findViewById(R.id.wi_htl_descr);
        wifiListLayout = findViewById(R.id.wi_htl_wilist);

        loginLayout = findViewById(R.id.pnl_wi_login);
        // Both buttons hand off to the login activity, which finishes this one.
        b = findViewById(R.id.btn_login);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(null);
            }
        });
        b = findViewById(R.id.btn_register);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(null);
            }
        });


        idOptionsLayout = findViewById(R.id.pnl_wi_idoptions);
        // Choosing SMS starts the form step: FILLUP with type sms, the SMS prompt, and the form
        // panel.
        TextView t = findViewById(R.id.wi_idoptions_sms);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identifyStep = IdentifyStep.FILLUP;
                identityType = UserIdentification.ITYPE.sms;
                formTopText.setText(AGApplication.context.getResources().getString(R.string.wi_sms_form));
                switchTab(WifiTab.IDFORM);
            }
        });

        formLayout = findViewById(R.id.pnl_wi_form);
        formTopText = findViewById(R.id.wi_formtop);
        inputEdit = findViewById(R.id.wi_txt1);

        sendButton = findViewById(R.id.btn_send);
        // One button serves both SMS steps; identifyStep and identityType choose between sending
        // the phone number and sending the code.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpJob job = null;
                if (identifyStep == IdentifyStep.FILLUP && identityType == UserIdentification.ITYPE.sms) {
                    String s = inputEdit.getText().toString();
                    // An input that Patterns.PHONE rejects is only logged and the form stays as it
                    // is; the "" + prefix keeps the matcher input non-null.
                    if (!Patterns.PHONE.matcher("" + s).matches()) {
                        Log.d(TAG, "wrong number " + s);
                        return;
                    }
                    Log.d(TAG, "Phone number : " + s);
                    formTopText.setText("");
                    // The button stays hidden while the request runs; refreshScreen shows it again
                    // because the IDFORM tab is still current.
                    sendButton.setVisibility(View.INVISIBLE);

                    UserIdentification u = new UserIdentification();
                    u.setItype(UserIdentification.ITYPE.sms);
                    u.setMobile(s);
                    // The token-protected POST reply is handled in the VALIDATESMS branch, which
                    // stores the identification and moves to CONFIRM.
                    job = RequestManager.createJob(handler, HTTP_URL + "identify_start", HttpWorker.HttpMethod.POST, true, u, RequestCode.VALIDATESMS.id);
                } else if (identifyStep == IdentifyStep.CONFIRM && identityType == UserIdentification.ITYPE.sms) {
                    String s = inputEdit.getText().toString();
                    // An empty code is ignored, so nothing is sent.
                    if (s == null || s.length() == 0) return;
                    formTopText.setText("");
                    // Uses the identification stored by the VALIDATESMS reply and adds the code
                    // the user typed.
                    identification.setCode(s);
                    job = RequestManager.createJob(handler, HTTP_URL + "identify_confirm", HttpWorker.HttpMethod.POST, true, identification, RequestCode.CONFIRMSMS.id);
                }
                // job is null when neither step matches, for example while identifyStep is
                // OPTIONS, and then nothing is sent.
                if (job != null) RequestManager.submit(job);

            }
        });


        // The adapter's data is filled later by the TICKETS branch of refreshScreen.
        ticketAdapter = new WifiTicketAdapter(this);
        ticketsLayout = findViewById(R.id.pnl_wi_tickets);
        ticketsTitle = findViewById(R.id.wi_tickets_ttl);
        ticketList = findViewById(R.id.wi_ticketlist);
        ticketList.setLayoutManager(new LinearLayoutManager(this));
        ticketList.setAdapter(ticketAdapter);


        userLayout = findViewById(R.id.pnl_wi_user);
        identListLayout = findViewById(R.id.wi_identlist);
        netsLayout = findViewById(R.id.pnl_wi_nets);

        b = findViewById(R.id.btn_wi_clean);
        // Replaces the service's static network list and BSSID table with empty ones, then rebinds
        // the list adapter to the new list.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btn_wi_clean");
                WifiConnectService.networks = new ArrayList<>();
                WifiConnectService.networksByBssid = new Hashtable<>();
                refreshWifiNets(WifiActivity.this);
            }
        });

        netAdapter = new WifiRecordAdapter(this);
        netList = findViewById(R.id.wi_netlist);
        netList.setLayoutManager(new LinearLayoutManager(this));
        netList.setAdapter(netAdapter);


        providersLayout = findViewById(R.id.pnl_wi_providers);


        toolsLayout = findViewById(R.id.pnl_wi_tools);

        ScrollView scrollView = findViewById(R.id.tools_scroll);

        // Changes the tools mode, stores its name under TMP_WIFI_TOOL in the object cache, and
        // redraws the tools panel for that mode.
        View.OnClickListener toolListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "SWT : " + v.getId());
                if (v.getId() == R.id.tools_sw_regex) {
                    testMode = WifiTestMode.REGEXP;
                } else if (v.getId() == R.id.tools_sw_witest) {
                    testMode = WifiTestMode.WITEST;
                }

                if (testMode != null) ObjectDbHelper.instance.putCacheObject2("TMP_WIFI_TOOL", testMode.name());

                refreshScreen();
            }
        };
        regexRadio = findViewById(R.id.tools_sw_regex);
        regexRadio.setOnClickListener(toolListener);
        witestRadio = findViewById(R.id.tools_sw_witest);
        witestRadio.setOnClickListener(toolListener);

        toolsMsgText = findViewById(R.id.wi_tools_msg);
        wifiPasswordEdit = findViewById(R.id.wi_tools_wipasswd);
        inputTextEdit = findViewById(R.id.wi_tools_intxt);
        regexEdit = findViewById(R.id.wi_tools_rexp);
        regexShowButton = findViewById(R.id.wi_tools_rexshow);
        formatButton = findViewById(R.id.wi_tools_format);
        loadButton = findViewById(R.id.wi_tools_load);
        insertButton = findViewById(R.id.wi_tools_insert);
        saveButton = findViewById(R.id.wi_tools_save);
        saveCheckedButton = findViewById(R.id.wi_tools_chsave);
        clearLogButton = findViewById(R.id.wi_tools_cllog);
        connectButton = findViewById(R.id.wi_tools_cnct);
        errorText = findViewById(R.id.wi_tools_err);
        // Lets the error text scroll inside itself as log lines build up.
        errorText.setMovementMethod(new ScrollingMovementMethod());

        // Appends service log lines to the tools error text; it is handed to WifiConnectService
        // only while the write-log option is checked.
        logListener = new LogListener() {
            @Override
            public void onLog(String text) {
                errorText.append("\n" + text);
            }
        };

        regexViewText = findViewById(R.id.wi_tools_rexview);
        regexShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "wi_tools: " + testMode);
                // Lists capture group 1 of every match, one per line. For example, input "a=1 b=2"
                // with regex "=(\d)" gives "1\n2\n". An invalid pattern, or a pattern with no
                // group, throws; the exception is caught and only logged.
                if (testMode == WifiTestMode.REGEXP) try {

                    String input = inputTextEdit.getText().toString();
                    String regex = regexEdit.getText().toString();

                    Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                    Matcher matcher = pattern.matcher(input);

                    String result = "";
                    while (matcher.find()) {
                        result += matcher.group(1) + "\n";
                    }

                    regexViewText.setText(result);
                } catch (Exception e) {
                    Log.d(TAG, "REX : " + e.getMessage());
                }

            }
        });

        // Parses the input as a Scenario and writes it back pretty-printed. Gson returns null for
        // empty input, which sets "Wrong format". networkError shows up only on the next tools
        // refresh.
        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "wi_format: ");
                networkError = null;
                try {
                    String s = inputTextEdit.getText().toString();
                    Gson g = new GsonBuilder().setPrettyPrinting().create();

                    Scenario test = g.fromJson(s, Scenario.class);
                    if (test == null) {
                        networkError = "Wrong format";

                    } else {
                        s = g.toJson(test);
                        inputTextEdit.setText(s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    networkError = "Wrong format " + e.getMessage();
                }
            }
        });

        // The picker result arrives in onActivityResult with code 421, which replaces the whole
        // input text; the insert button uses 422, which inserts at the cursor.
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "wi_load: ");

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                intent.setType("text/*");

                startActivityForResult(intent, 421);

            }
        });

        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "wi_insert: ");

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                intent.setType("text/*");

                startActivityForResult(intent, 422);

            }
        });

        clearLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "wi_clean_log: ");
                errorText.setText("");
            }
        });

        // The regex field doubles as the file name field. The checked save (code 424) first parses
        // the input as a Scenario and returns without opening the picker if that fails; the plain
        // save uses 423.
        View.OnClickListener saveListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "wi_save: " + v);
                String fileName = regexEdit.getText().toString();
                networkError = null;
                int reqCode = 423;
                if (v == saveCheckedButton) {
                    Log.d(TAG, "check first");
                    reqCode = 424;
                    try {
                        String s = inputTextEdit.getText().toString();
                        Gson g = new GsonBuilder().create();

                        Scenario test = g.fromJson(s, Scenario.class);
                        if (test == null) {
                            networkError = "Wrong format";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        networkError = "Wrong format " + e.getMessage();
                    }
                    if (networkError != null) return;
                }


                // With no name typed, a default is built: for example, with no network under test
                // it is "Scenario-NONET_" followed by the formatted time and ".txt".
                if (fileName == null || fileName.length() == 0) {
                    fileName = "Scenario-" + ((connState != null && connState.scanResult != null) ? connState.scanResult.SSID : "NONET") + "_" + fileDateFormat.format(new Date()) + ".txt";
                }
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("*/*")
                        .putExtra(Intent.EXTRA_TITLE, fileName);

                startActivityForResult(intent, reqCode);
            }
        };
        saveButton.setOnClickListener(saveListener);
        saveCheckedButton.setOnClickListener(saveListener);


        // In WITEST mode this starts a connection test on connState's network. It needs the
        // contact and provider ids saved on the options tab, and connState must be non-null.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "wi_tools: " + testMode);
                networkError = null;
                if (testMode == WifiTestMode.WITEST) {

                    String input = inputTextEdit.getText().toString();
                    String pwd = wifiPasswordEdit.getText().toString();
                    String cntId = ObjectDbHelper.instance.getCacheObject("OPTIONS_WIFI_CHTID", String.class);
                    String prvId = ObjectDbHelper.instance.getCacheObject("OPTIONS_WIFI_PRVID", String.class);

                    if (prvId != null && cntId != null && input != null && connState != null) {
                        ConnectionState state = connState;
                        String ssid = state.scanResult.SSID;
                        WifiConnectService.logInfo("startConnectionTest: " + ssid);
                        // Both ids are looked up as stored objects; a missing contact or provider
                        // goes to the log message at the else branch.
                        Contact contact = ObjectDbHelper.instance.getObject2(cntId, Contact.class);
                        ApiSession provider = ObjectDbHelper.instance.getObject2(prvId, ApiSession.class);
                        String logMsg;
                        if (contact != null && provider != null) {
                            // test network built from the tools form
                            Wifi wifi = new Wifi();
                            wifi.setName(ssid);
                            Wifi.CONNWIFI connWifi;
                            if (pwd != null && pwd.length() != 0) {
                                wifi.setWkey(pwd);
                                connWifi = Wifi.CONNWIFI.PASSWD;
                            } else {
                                wifi.setWkey(null);
                                connWifi = Wifi.CONNWIFI.FREE;
                            }
                            wifi.setConfwifi(connWifi);
                            wifi.setConftype(Wifi.CONFTYPE.SELECT);
                            wifi.setProviderId(null);
                            InetConnection inetConn = new InetConnection();
                            inetConn.ref = null;
                            ArrayList<InetConnection> inetConns = new ArrayList<>();
                            inetConns.add(inetConn);
                            wifi.setInetConns(inetConns);

                            // The pooled Gson is released in finally, so it goes back to the pool
                            // even when parsing throws.
                            Gson gson = ObjectDbHelper.acquireGson();
                            Scenario scenario;
                            try {
                                scenario = gson.fromJson(input, Scenario.class);
                            } catch (Exception e) {
                                WifiConnectService.logInfo("Parse JSON exception : " + e);
                                scenario = null;
                            } finally {
                                ObjectDbHelper.releaseGson(gson);
                            }

                            // The parsed scenario becomes the provider's only scenario. The state
                            // is reset (no ticket or mobile, indices -1, status NEW, KNOWN),
                            // published as currentNetwork, and connectStep starts the service's
                            // step sequence.
                            if (scenario != null) {
                                ArrayList<Scenario> scenarios = new ArrayList<>();
                                scenarios.add(scenario);
                                provider.scenarios = scenarios;
                                state.ticketValue = null;
                                state.mobile = null;
                                state.status = null;
                                state.scenarioIndex = -1;
                                state.stepIndex = -1;
                                state.contact = contact;
                                state.wifi = wifi;
                                state.session = provider;
                                state.status = ConnectionState.Status.NEW;
                                state.known = ConnectionState.KnownState.KNOWN;
                                WifiConnectService.currentNetwork = state;
                                WifiConnectService.connectStep();
                                return;
                            }
                            // Reached when the JSON did not parse into a Scenario; the message is
                            // written to the service log.
                            logMsg = " wifiConn == null ";
                        } else {
                            logMsg = "startConnectionTest: wrong params contact (" + cntId + ") =" + contact
                                    + " provider (" + prvId + ")=" + provider;
                        }
                        WifiConnectService.logInfo(logMsg);
                    } else {
                        Log.d(TAG, "ERR : NO params");
                        networkError = "ERR : NO params";
                    }
                }
            }
        });


        optionsLayout = findViewById(R.id.pnl_wi_options);
        chainIdEdit = findViewById(R.id.wi_options_cntid);
        providerIdEdit = findViewById(R.id.wi_options_prvid);
        testModeBox = findViewById(R.id.wi_options_testmode);
        ignoreWanBox = findViewById(R.id.wi_options_ignwan);
        fakeTicketBox = findViewById(R.id.wi_options_faketicket);
        fakeSmsBox = findViewById(R.id.wi_options_fakesms);
        writeLogBox = findViewById(R.id.wi_options_writelog);


        // Each checkbox writes a static flag in WifiConnectService, so the choice outlasts this
        // activity. The write-log box attaches or detaches this activity's logListener. The redraw
        // shows or hides the sub-options.
        View.OnClickListener optionListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean s = ((CheckBox) v).isChecked();

                if (v == testModeBox) {
                    WifiConnectService.autoConnectEnabled = s;
                } else if (v == ignoreWanBox) {
                    WifiConnectService.wanCheckEnabled = s;
                } else if (v == fakeTicketBox) {
                    WifiConnectService.passwordEnabled = s;
                } else if (v == fakeSmsBox) {
                    WifiConnectService.smsEnabled = s;
                } else if (v == writeLogBox) {
                    WifiConnectService.logListener = (s) ? logListener : null;

                }

                refreshScreen();

            }
        };

        testModeBox.setOnClickListener(optionListener);
        ignoreWanBox.setOnClickListener(optionListener);
        fakeTicketBox.setOnClickListener(optionListener);
        fakeSmsBox.setOnClickListener(optionListener);
        writeLogBox.setOnClickListener(optionListener);

        b = findViewById(R.id.wi_options_save);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Editable text converts to a non-null string, so both ids are always stored; an
                // empty field stores an empty string.
                String prvId = providerIdEdit.getText().toString();
                if (prvId != null) {
                    ObjectDbHelper.instance.putCacheObject2("OPTIONS_WIFI_PRVID", prvId);
                }
                String cntId = chainIdEdit.getText().toString();
                if (cntId != null) {
                    ObjectDbHelper.instance.putCacheObject2("OPTIONS_WIFI_CHTID", cntId);
                }

            }
        });


        // Runs on the main thread. what selects the reply type, and obj carries the RequestItem
        // holding the server's dataBox or webResp.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                Log.d(TAG, "handleMessage( " + inputMessage.what + " , " + inputMessage.arg1);
                RequestItem r = (RequestItem) inputMessage.obj;
                if (inputMessage.what == RequestCode.GETUSER.id) {
                    // GETUSER: a reply without objects is ignored and the screen is left as it is.
                    if (r == null) return;
                    if (r.dataBox == null || r.dataBox.getObjects() == null) return;
                    ApiSession p = null;

                    // The list is rebuilt from this reply: User payloads go to
                    // WifiConnectService.setUser, and ApiSession payloads (matched by simple class
                    // name) are collected as providers.
                    providers = new ArrayList<>();
                    for (ObjBox o : r.dataBox.getObjects()) {
                        if ("User".equals(o.getType())) {
                            User u = (User) ObjBox.getPayload(o);
                            if (u != null) WifiConnectService.setUser(u);
                        } else if (ApiSession.class.getSimpleName().equals(o.getType())) {
                            p = (ApiSession) ObjBox.getPayload(o);
                            providers.add(p);
                        }
                    }
                    // Must run after providers is filled, because the agreement query looks up
                    // acts by these provider ids.
                    refreshWifiAgreements(WifiActivity.this);


                    // A user with no identifications first fetches the identification options with
                    // the stored token; the reply goes to the GETIDOPTIONS branch and the provider
                    // check is skipped.
                    if (WifiConnectService.currentUser != null && (WifiConnectService.currentUser.getIdentifications() == null || WifiConnectService.currentUser.getIdentifications().size() == 0)) {
                        identifyStep = IdentifyStep.OPTIONS;
                        HttpJob job = new SyncResponseReader(handler, RequestCode.GETIDOPTIONS.id);
                        RequestItem item = new RequestItem();
                        item.url = HTTP_URL + "identify_get_options";
                        job.getRequests().add(item);
                        job.method = HttpWorker.HttpMethod.GET;
                        job.token = HotelInfoPreferences.getToken();
                        RequestManager.submit(job);
                        return;
                    }

                    // False when there is no provider list, no user, or no stored agreement.
                    // Otherwise every provider must have an act: providers A and B with only A
                    // agreed give agrCount 1 < 2, which leads to the PROVIDERS tab. An empty
                    // provider list also ends there, because its agreement map is always empty.
                    boolean providersAreOk = providers == null || WifiConnectService.currentUser == null || userActsByKey.size() == 0 ? false : true;
                    if (providersAreOk && providers.size() > 0) {
                        int agrCount = 0;
                        for (ApiSession prX : providers) {

                            if (userActsByKey.get(prX.id) != null) agrCount++;
                        }
                        providersAreOk = agrCount >= providers.size();
                    }

                    // When everything is agreed the current tab stays as it is.
                    if (providersAreOk) {
                        return;
                    }


                    switchTab(WifiTab.PROVIDERS);


                } else if (inputMessage.what == RequestCode.GETIDOPTIONS.id) {
                    if (r == null) return;

                    // The options are only logged; any non-null availableOptions value shows the
                    // option panel.
                    if (r.webResp == null || r.webResp.get("availableOptions") == null) return;

                    Log.d(TAG, "Rwsp1 : " + r.webResp.get("availableOptions").getClass());

                    Log.d(TAG, "Rwsp2 : " + r.webResp.get("availableOptions"));

                    switchTab(WifiTab.IDOPTIONS);

                } else if (inputMessage.what == RequestCode.VALIDATESMS.id) {
                    if (r == null) return;
                    if (r.webResp == null) return;
                    // On a server error the redraw brings the send button back, so the user can
                    // submit the number again.
                    if (r.webResp.getErrCount() != 0) {
                        Log.d(TAG, "error happened1");
                        refreshScreen();
                        return;
                    }

                    // Stores the server's identification, which the CONFIRM step sends back
                    // together with the code.
                    identification = (UserIdentification) r.webResp.get("userIdentification");

                    identifyStep = IdentifyStep.CONFIRM;
                    formTopText.setText(AGApplication.context.getResources().getString(R.string.wi_sms_code));
                    inputEdit.setText("");
                    refreshScreen();

                } else if (inputMessage.what == RequestCode.CONFIRMSMS.id) {
                    if (r == null) return;
                    if (r.webResp == null) return;
                    if (r.webResp.getErrCount() != 0) {
                        Log.d(TAG, "error happened2");
                        return;
                    }
                    identification = (UserIdentification) r.webResp.get("userIdentification");
                    // Status 1 is treated as a confirmed identification. The panels are hidden,
                    // the SMS state is cleared, and the user record is requested again.
                    if (identification != null && identification.getStatus() == 1) {
                        Log.d(TAG, "sms identification is ok");
                        switchTab(WifiTab.NONE);
                        identityType = null;
                        identifyStep = null;



                        Handler h = handler;
                        int cod = RequestCode.GETUSER.id;
                        // With dbs fixed to REMOTE, the LOCAL/LOC_REM test further down is false,
                        // so objBox keeps no type or payload and the job is always submitted.
                        RequestManager.DataSource dbs = RequestManager.DataSource.REMOTE;


                        final ServiceState service = RequestManager.service;

                        User user = ObjectDbHelper.instance.getUser();


                        RequestManager.logDebug("requestUser: " + user);

                        String url = "https://tours.example/rest/ds/upd";
                        boolean tokenProtected = true;

                        // The reply arrives with the GETUSER code, so the same branch reloads the
                        // user, the providers and the agreements after confirmation.
                        HttpJob httpJob = RequestManager.createJob(h, url, HttpWorker.HttpMethod.POST, tokenProtected, null, cod);

                        ObjBox objBox = new ObjBox();
                        // A clone request in the device language for the USR group, filtered to
                        // objects whose type equals "User".
                        ObjRq objRequest = new ObjRq();
                        objRequest.setCmd(ObjRq.CMD.clone);
                        objRequest.setLang(Language.valueOf(Locale.getDefault().getLanguage()));

                        ObjGr objGr = new ObjGr();
                        objGr.setGroup(ObjGr.GROUP.USR);
                        Rcond rc = new Rcond();
                        rc.setName("type");
                        rc.setType(Rcond.OPERATIONS.eq);
                        rc.setValues(new ArrayList<>(Arrays.asList("User")));

                        Rlist rl = new Rlist();
                        rl.setFilter(rc);
                        objGr.setRlist(rl);
                        objRequest.setGroups(new ArrayList<>(Arrays.asList(objGr)));

                        DataBox dataBox = new DataBox();

                        dataBox.setObjRequest(objRequest);
                        dataBox.setObjects(new ArrayList<>(Arrays.asList(objBox)));

                        // The data box goes on the single request that createJob built; its
                        // objRequest is also set directly at the next step.
                        httpJob.getRequests().get(0).dataBox = dataBox;

                        if (user != null && (dbs == RequestManager.DataSource.LOC_REM || dbs == RequestManager.DataSource.LOCAL)) {
                            objBox.setType("User");

                            objBox.setPayload(user);
                            if (dbs == RequestManager.DataSource.LOCAL) {
                                objBox.setStatus(0);

                                httpJob.setState(HttpJob.JobState.OKLOCAL, httpJob.getRequests().get(0));
                                return;
                            }

                        }

                        httpJob.getRequests().get(0).objRequest = dataBox.getObjRequest();

                        RequestManager.submit(httpJob);


                    }

                }

                else if (inputMessage.what == RequestCode.STOREWIFIAGREE.id) {

                    // STOREWIFIAGREE: the returned user is serialized and written over the
                    // matching type User row in objwatch. If no row matches, the update changes
                    // nothing.
                    if (r == null) return;
                    if (r.webResp == null) return;
                    if (r.webResp.getErrCount() != 0) {
                        Log.d(TAG, "error happened3");
                        return;
                    }

                    User u = (User) r.webResp.get("user");
                    if (u == null) return;

                    Log.d(TAG, "user is received, store it");

                    ObjectDbHelper db = ObjectDbHelper.instance;
                    String userId = u.getId();
                    Gson gson = ObjectDbHelper.acquireGson();
                    String json;
                    try {
                        json = gson.toJson(u);
                    } finally {
                        ObjectDbHelper.releaseGson(gson);
                    }
                    ContentValues values = new ContentValues();
                    values.put("data", json);
                    db.getWritableDatabase().update("objwatch", values, "type=? and id=?", new String[]{"User", userId});
                    // The tickets tab reloads its lists from the database when it is shown.
                    switchTab(WifiTab.TICKETS);
                } else if (inputMessage.what == RequestCode.GETHOTEL.id) {

                    if (r == null) return;
                    if (r.webResp == null) return;
                    if (r.webResp.getErrCount() != 0) {
                        Log.d(TAG, "error happened3");
                        return;
                    }

                    // Contact and POI are read from the same box only when a Business is present;
                    // refreshScreen then decides whether the hotel panel can be shown.
                    hotelBusiness = RequestManager.getObjectFromBox(r.dataBox, Business.class);
                    if (hotelBusiness != null) {

                        Log.d(TAG, "hotel :: " + hotelBusiness.getId());

                        hotelContact = RequestManager.getObjectFromBox(r.dataBox, Contact.class);
                        hotelPoi = RequestManager.getObjectFromBox(r.dataBox, SPoi.class);
                        ApiSession api = RequestManager.getObjectFromBox(r.dataBox, ApiSession.class);

                        Log.d(TAG, " mHotelContact = " + (hotelContact == null ? "NULL" : hotelContact.getId()));
                        Log.d(TAG, " mHotelPoi = " + (hotelPoi != null ? hotelPoi.getId() : "NULL"));
                    } else {
                        Log.d(TAG, "hotel ::  is null");
                    }

                    refreshScreen();

                }
                else if (inputMessage.what == RequestCode.GETWITICKET.id) {

                    Log.d(TAG, "GETWITICKET :: ");

                    if (r == null) return;
                    if (r.webResp == null) return;
                    Log.d(TAG, "GETWITICKET ERRO " + r.webResp.getErrCount());
                    if (r.webResp.getErrCount() != 0) {
                        Log.d(TAG, "error happened2");
                        return;
                    }

                    // Only a ticket with status ACTIVE is stored, under the user with 1L, before
                    // the tickets tab reloads; any other status is dropped without a message.
                    WiTicket ticket = (WiTicket) r.webResp.get("wiTicket");
                    Log.d(TAG, "ticket ok?");
                    if (ticket == null) return;
                    if (ticket.status == null || ticket.status != WiTicket.TicketStatus.ACTIVE.id) return;
                    Log.d(TAG, "ticket is received, store it");
                    ObjectDbHelper.instance.putUserObject(ticket, 1L);
                    switchTab(WifiTab.TICKETS);


                }
            }

        };



        // Service broadcasts redraw the network list only while its panel is visible; other tabs
        // pick up changes when they are opened.
        netReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String m = intent.getStringExtra("message");
                Log.d(TAG, "Got message: " + m);
                if (netsLayout != null && netsLayout.getVisibility() == View.VISIBLE) {
                    refreshWifiNets(WifiActivity.this);
                }
            }
        };

        // The receiver is registered before the service starts, so broadcasts sent at service
        // startup are caught.
        registerNetReceiver();
        startService(new Intent(this, WifiConnectService.class));


        // No stored user id means no session, so the login panel is shown instead of requesting
        // data.
        if (HotelInfoPreferences.getUserId() == null) {


            switchTab(WifiTab.LOGIN);

        } else {

            String dId = AppPreferences.instance.getDestinationIdOrEmpty();

            // A clone request for the current destination; the USR group with a type equals "User"
            // filter is added to the groups of the request that createObjJob built.
            HttpJob job = RequestManager.createObjJob(handler, ObjRq.CMD.clone, RequestCode.GETUSER.id, null, null, null, dId, false);
            ObjRq objRequest = (ObjRq) (job.getRequests().get(0)).objRequest;

            ObjGr objGr = new ObjGr();
            objGr.setGroup(ObjGr.GROUP.USR);
            Rcond rc = new Rcond();
            rc.setName("type");
            rc.setType(Rcond.OPERATIONS.eq);
            rc.setValues(new ArrayList<>(Arrays.asList("User")));

            Rlist rl = new Rlist();
            rl.setFilter(rc);
            objGr.setRlist(rl);
            objRequest.getGroups().add(objGr);

            RequestManager.submit(job);
        }



    }

    /**
     * Static so adapters can trigger it with the activity. Only the ticket map is loaded from
     * destination relations (the other outputs are null). The adapter gets the service's own
     * network list plus that map, and its cached tag and view maps are cleared so old bindings are
     * dropped before the redraw.
     */
    public static void refreshWifiNets(WifiActivity t) {
        HashMap<String, WiTicket> dummy = new HashMap<>();

        ObjectDbHelper.instance.loadDestinationRelations(AppPreferences.instance.getDestinationIdOrEmpty(), null, null, dummy, null);

        WifiRecordAdapter adapter = t.netAdapter;
        adapter.items = WifiConnectService.networks;
        adapter.wifiByContact = dummy;
        adapter.tagViews.clear();
        adapter.viewToAction.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Requires WifiConnectService.currentUser to be set. It builds a ticket with a new local id
     * for the given contact, network, POI and provider; the reply is handled in the GETWITICKET
     * branch.
     */
    public void requestTicket(String contactId, String wifiName, String wifiKey, String inetKey, String poiId,
            String providerId, Wifi.CONNWIFI connWifi, Wifi.CONNINET connInet) {
        WiTicket ticket = new WiTicket();
        ticket.id = UserDb.getNewId();
        WifiConnectService.currentUser.getId();
        ticket.contactId = contactId;
        ticket.userId = WifiConnectService.currentUser.getId();
        ticket.wifiName = wifiName;
        ticket.wifiKey = wifiKey;
        ticket.poiId = poiId;
        ticket.providerId = providerId;
        RequestManager.submit(RequestManager.createJob(handler, HTTP_URL + "wifi_reqticket", HttpWorker.HttpMethod.POST, true, ticket, RequestCode.GETWITICKET.id));
    }


    /**
     * Tools tab widgets, bound in onCreate.
     */
    public RadioButton regexRadio, witestRadio;
    public TextView toolsMsgText, errorText;
    public EditText wifiPasswordEdit, inputTextEdit, regexEdit;
    public Button regexShowButton, formatButton, loadButton, insertButton, saveButton, saveCheckedButton, clearLogButton, connectButton;

    /**
     * connState is the network under test, read by the connection test, the default file name and
     * the tools header. networkError is the text shown in the tools error view on the next refresh
     * in WITEST mode.
     */
    public ConnectionState connState = null;
    public String networkError = null;

    public LogListener logListener;

    /**
     * Redraws the header and the hotel panel, then goes through every tab panel, making the
     * current one VISIBLE and the rest GONE. Tab content is rebuilt each time, and some of it is
     * loaded after a short post.
     */
    public final void refreshScreen() {
        Log.d(TAG, "refresh()");
        boolean showHotel = false;

        // Without a user the one-time prefix is shown and cleared. With a user the header shows
        // the full name and the identification count, or "null" when there is no list.
        if (WifiConnectService.currentUser == null) {
            topText.setText(userInfoPrefix);
            userInfoPrefix = "";
        } else topText.setText("User : " + WifiConnectService.currentUser.getFirstName() + " " + WifiConnectService.currentUser.getLastName() + ", (" + (WifiConnectService.currentUser.getIdentifications() == null ? "null" : WifiConnectService.currentUser.getIdentifications().size()) + ")");



        // Cleared first because one row per InetConnection is appended below on each redraw.
        wifiListLayout.removeAllViews();
        if (hotelBusiness == null || hotelContact == null || hotelContact.getWifis() == null || hotelContact.getWifis().size() <= 0) showHotel = false;
        else {
            showHotel = true;
            String wifis = "";
            for (Wifi wf : hotelContact.getWifis()) {
                Log.d(TAG, "wifi " + wf.getName());
                wifis += "Network : " + wf.getName() + "\n";



                // For each network the description gets its name, its confwifi value (or " ? "),
                // and an INET part. SELECT networks add one row per InetConnection ref to the list
                // layout, and NONE adds " direct".
                wifis +="WIFI : " + (wf.getConfwifi() == null ? " ? " : (wf.getConfwifi().name()) + "\n");
                wifis +="INET : ";
                if (wf.getConftype() == Wifi.CONFTYPE.SELECT && wf.getInetConns() != null && wf.getInetConns().size() > 0) {

                    for (InetConnection inetConn : wf.getInetConns()) {



                        LinearLayout ll = new LinearLayout(this);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        ));
                        TextView t = new TextView(this);
                        t.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        ));
                        t.setTextColor(Color.BLACK);

                        t.setText("" + inetConn.ref);
                        ll.addView(t);
                        wifiListLayout.addView(ll);
                    }
                    wifis +="";



                } else if (wf.getConftype() == Wifi.CONFTYPE.NONE) {
                    wifis +=" direct";
                }
                wifis +="??";


            }

            // The hotel title is always taken in English; with no POI it is empty.
            String stTxt = (hotelPoi == null)? "" : SPoi.getTitle(hotelPoi, Language.en);
            hotelName.setText(stTxt);

            hotelDescr.setText(wifis);
        }

        if (showHotel) {
            hotelLayout.setVisibility(View.VISIBLE);
        } else {
            hotelLayout.setVisibility(View.GONE);
        }


        if (currentTab == WifiTab.LOGIN) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }




        if (currentTab == WifiTab.IDOPTIONS) {

            idOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            idOptionsLayout.setVisibility(View.GONE);
        }

        if (currentTab == WifiTab.IDFORM) {
            sendButton.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.VISIBLE);
        } else {
            formLayout.setVisibility(View.GONE);
        }

        if (currentTab == WifiTab.TICKETS) {
            // The title shows the current time so each reload is visible. The load itself is
            // posted to run just after this redraw returns.
            ticketsTitle.setText("TTT : " + new Date().toString());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Contact> tContacts = new ArrayList<>();
                    HashMap<String, SPoi> tPoisById = new HashMap<>();

                    HashMap<String, WiTicket> tTicketAccessById = new HashMap<>();
                    HashMap<String, ApiSession> tProvidersById = new HashMap<>();

                    // Loads the destination's contacts, POIs, ticket access records and providers
                    // in a single call, then gives the maps to the adapter.
                    ObjectDbHelper.instance.loadDestinationRelations(AppPreferences.instance.getDestinationIdOrEmpty(), tContacts, tPoisById, tTicketAccessById, tProvidersById);

                    // only contacts that offer wifi networks are listed
                    ticketAdapter.contacts = new ArrayList<>();
                    ticketAdapter.poisById = tPoisById;
                    ticketAdapter.ticketAccessById = tTicketAccessById;
                    ticketAdapter.providersById = tProvidersById;
                    for (Contact contact : tContacts) {
                        if (contact.getWifis() != null && contact.getWifis().size() != 0) {
                            ticketAdapter.contacts.add(contact);
                        }
                    }
                    // Cached per-row parameters are cleared so rows are rebuilt against the new
                    // data.
                    ticketAdapter.ticketParams.clear();
                    ticketAdapter.notifyDataSetChanged();

                }
            }, 1);

            ticketsLayout.setVisibility(View.VISIBLE);
        } else {
            ticketsLayout.setVisibility(View.GONE);
        }


        if (currentTab == WifiTab.USER) {
            // Lists the user's identifications numbered from 1, for example "1: sms , " followed
            // by the mobile number.
            identListLayout.removeAllViews();
            if (WifiConnectService.currentUser != null && WifiConnectService.currentUser.getIdentifications() != null && WifiConnectService.currentUser.getIdentifications().size() > 0) {
                int cnt = 1;
                for (UserIdentification ui : WifiConnectService.currentUser.getIdentifications()) {
                    TextView t = new TextView(this);
                    t.setText(cnt + ": " + ui.getItype() + " , " + ui.getMobile());
                    t.setTextColor(Color.BLACK);
                    identListLayout.addView(t);
                    cnt++;
                }
            }

            userLayout.setVisibility(View.VISIBLE);
        } else {
            userLayout.setVisibility(View.GONE);
        }


        if (currentTab == WifiTab.WIFINETS) {

            // Old child views are removed and the list is refilled on a post, after the panel has
            // become visible.
            netList.removeAllViews();
            netsLayout.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshWifiNets(WifiActivity.this);
                }
            }, 1);

        } else {
            netsLayout.setVisibility(View.GONE);
        }




        if (currentTab == WifiTab.PROVIDERS) {

            Log.d(TAG, "refreshProviders");


            // Rebuilt from scratch: one row per provider, then either an accept button or a button
            // to the network list.
            providersLayout.removeAllViews();

            if (providers != null && WifiConnectService.currentUser != null && providers.size() > 0) {

                ArrayList<UserAct> listNotAgree = new ArrayList<>();

                for (ApiSession apiSession : providers) {
                    boolean pr_notAgreed = false;
                    // A provider with no stored act gets a draft WIFI act named by the provider
                    // id, with a null value, for the accept button to handle.
                    if (userActsByKey.get(apiSession.id) == null) {
                        pr_notAgreed = true;
                        // draft act with a random MD5-based id
                        UserAct uaG = new UserAct();
                        MessageDigest digest = null;
                        try {
                            digest = MessageDigest.getInstance("MD5");
                        } catch (Exception e) {
                            // falls back to a plain random id below
                        }
                        String actId;
                        if (digest == null) {
                            actId = ObjectDbHelper.randomKey(32);
                        } else {
                            // The id is the MD5 hash of a 255-character random key, written in hex
                            // and left-padded to 32 characters. A digest whose first byte is zero
                            // prints as 30 characters and gets two zeros added. If MD5 is not
                            // available, a 32-character random key is used instead.
                            String seed = ObjectDbHelper.randomKey(255);
                            digest.update(seed.getBytes(), 0, seed.length());
                            actId = new BigInteger(1, digest.digest()).toString(16);
                            while (actId.length() < 32) {
                                actId = "0" + actId;
                            }
                        }
                        uaG.setId(actId);
                        uaG.setUatype(UserAct.UATYPE.WIFI);
                        uaG.setName(apiSession.id);
                        uaG.setValue(null);
                        listNotAgree.add(uaG);

                    }





                    TextView t = new TextView(this);
                    t.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                    t.setTextColor(Color.BLACK);
                    String s = null;
                    s += " , ";
                    s += null;
                    s += ", isAgree=" + !pr_notAgreed;
                    t.setText(s);
                    providersLayout.addView(t);

                }

                Log.d(TAG, "listNotAgree.size() = " + listNotAgree.size());



                // If any provider lacks agreement, a notice and an accept button are added, and
                // the button's listener receives the draft acts. If none is missing, the button
                // leads to the Wi-Fi list.
                if (listNotAgree.size() > 0) {
                    TextView t = new TextView(this);
                    t.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                    t.setTextColor(Color.BLACK);
                    t.setText("To use our service in this city you should agree to all terms and conditions of the providers in the list");

                    providersLayout.addView(t);

                    Button b = new Button(this);
                    b.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                    b.setTextColor(Color.BLACK);
                    b.setText("I read and accept all terms and coniditions");

                    b.setOnClickListener(new WifiProvidersClickListener(this, listNotAgree));
                    providersLayout.addView(b);

                } else {

                        Button b = new Button(this);
                        b.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        ));
                        b.setTextColor(Color.BLACK);
                        b.setText("go to WIFI list");

                        b.setOnClickListener(new WifiNetsClickListener(this));
                        providersLayout.addView(b);

                }

            }
            providersLayout.setVisibility(View.VISIBLE);
        } else {
            providersLayout.setVisibility(View.GONE);
        }




        if (currentTab == WifiTab.TOOLS) {
            // Both texts are reset on every redraw, so log lines appended by logListener are
            // removed when the tools tab is redrawn.
            toolsMsgText.setText("");
            errorText.setText("");
            // WITEST shows the network name, any networkError and the password field, and hides
            // the regex button; REGEXP does the opposite.
            if (testMode == WifiTestMode.WITEST) {
                if (connState != null) toolsMsgText.setText("Network : " + ((connState.scanResult != null) ? connState.scanResult.SSID : "null"));
                if (networkError != null) errorText.setText(networkError);

                witestRadio.setChecked(true);
                regexRadio.setChecked(false);
                wifiPasswordEdit.setVisibility(View.VISIBLE);
                regexShowButton.setVisibility(View.GONE);
            } else if (testMode == WifiTestMode.REGEXP) {
                witestRadio.setChecked(false);
                regexRadio.setChecked(true);
                wifiPasswordEdit.setVisibility(View.GONE);
                regexShowButton.setVisibility(View.VISIBLE);
            }

            toolsLayout.setVisibility(View.VISIBLE);
        } else {
            toolsLayout.setVisibility(View.GONE);
        }

        if (currentTab == WifiTab.OPTIONS) {

            // Stored ids are copied back into the edits only when present, so typed text is kept
            // otherwise.
            String cntId = ObjectDbHelper.instance.getCacheObject("OPTIONS_WIFI_CHTID", String.class);
            if (cntId != null) chainIdEdit.setText(cntId);
            String prvId = ObjectDbHelper.instance.getCacheObject("OPTIONS_WIFI_PRVID", String.class);
            if (prvId != null) providerIdEdit.setText(prvId);


            testModeBox.setChecked(WifiConnectService.autoConnectEnabled);

            // The three sub-options are shown, and synced from the service flags, only while
            // auto-connect is enabled.
            if (WifiConnectService.autoConnectEnabled) {
                ignoreWanBox.setChecked(WifiConnectService.wanCheckEnabled);
                fakeTicketBox.setChecked(WifiConnectService.passwordEnabled);
                fakeSmsBox.setChecked(WifiConnectService.smsEnabled);


                ignoreWanBox.setVisibility(View.VISIBLE);
                fakeTicketBox.setVisibility(View.VISIBLE);
                fakeSmsBox.setVisibility(View.VISIBLE);

            } else {
                ignoreWanBox.setVisibility(View.GONE);
                fakeTicketBox.setVisibility(View.GONE);
                fakeSmsBox.setVisibility(View.GONE);
            }

            optionsLayout.setVisibility(View.VISIBLE);
        } else {
            optionsLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Clears userActsByKey first, so with no providers it stays empty. Otherwise it selects the
     * ukeys of WIFI acts whose name is a provider id, loads those objects, and keys them by name.
     */
    public static void refreshWifiAgreements(WifiActivity t) {
        Log.d(TAG, "refreshWifiAgreements");


        t.userActsByKey.clear();



        if (t.providers == null || t.providers.size() == 0) return;

        // one agreement name per provider: its id
        List<String> agvalis = new ArrayList<>();
        for (ApiSession p : t.providers) {
            agvalis.add(p.id);
        }

        ObjectDbHelper db = ObjectDbHelper.instance;
        UserAct.UATYPE uatype = UserAct.UATYPE.WIFI;
        Log.d("SQLI", "getUserActs(");
        List<UserAct> userActs = null;
        if (uatype != null && agvalis.size() != 0) {
            StringBuffer names = new StringBuffer();
            StringBuffer placeholders = new StringBuffer();
            List<String> args = new ArrayList<>();
            // Provider ids A and B give "name in (?,?)" with args [A, B], so the ids are bound as
            // parameters rather than written into the SQL.
            for (String name : agvalis) {
                if (names.length() > 0) {
                    names.append(",");
                    placeholders.append(",");
                }
                names.append("'" + name + "'");
                placeholders.append("?");
                args.add(String.valueOf(name));
            }
            Log.d("SQLI", "getUserActs = " + names);
            Cursor cursor = db.getReadableDatabase().rawQuery("SELECT ukey FROM prm_UserAct where uatype='"
                    + uatype.name() + "' and name in (" + placeholders + ")", args.toArray(new String[0]));
            if (cursor != null) {
                ArrayList<String> ukeys = new ArrayList<>();
                ObjectDbHelper.releaseGson(ObjectDbHelper.acquireGson());
                while (cursor.moveToNext()) {
                    ukeys.add(cursor.getString(cursor.getColumnIndexOrThrow("ukey")));
                }
                cursor.close();
                Log.d("SQLI", ">>> listUkeys: " + ukeys);
                userActs = db.getObjectsByUkeys2(ukeys);
            }
        }
        if (userActs != null && userActs.size() != 0) {
            Log.d(TAG, "refreshWifiAgreements userActs=" + userActs.size());
            // If two acts share a name, the later one in the list replaces the earlier one in the
            // map.
            for (UserAct ua : userActs) {
                t.userActsByKey.put(ua.getName(), ua);
            }
        }

    }

    /**
     * The only place currentTab changes. A null tab is allowed and hides every tab panel on the
     * redraw.
     */
    public final void switchTab(WifiTab tab) {
        Log.d(TAG, "switchAction : " + ((tab == null) ? "null" : tab.name()));
        currentTab = tab;
        refreshScreen();
    }





    /**
     * Listens for the service's TG_UPDATE_NETS and TG_CONNECT_EVENT actions, matched by enum name.
     * It is called from onCreate and onResume and does nothing if already registered.
     */
    public final void registerNetReceiver() {
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter(WifiConnectService.BroadcastAction.TG_UPDATE_NETS.name());
        filter.addAction(WifiConnectService.BroadcastAction.TG_CONNECT_EVENT.name());
        registerReceiver(netReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Tells the shared app data which mode to open in, then finishes so this screen is not left in
     * the back stack.
     */
    public void login(View v) {
        AppData.getInstance().setRegisterMode(false);
        Intent intent = new Intent(this, HotelInfoLoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void register(View v) {
        AppData.getInstance().setRegisterMode(true);
        Intent intent = new Intent(this, HotelInfoLoginActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onResume() {
        super.onResume();

        registerNetReceiver();
    }

    @Override
    public void onDestroy() {
        // Detaches only this instance's listener, so a listener set by another instance stays in
        // place.
        if (WifiConnectService.logListener == logListener) WifiConnectService.logListener = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerNetReceiver in onResume; the flag lets the next resume register
        // again.
        if (receiverRegistered) {
            unregisterReceiver(netReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home item closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles only RESULT_OK with data. Code 421 replaces the input with the file and shows its
     * name, 422 inserts the file at the cursor, and 423 and 424 write the input into the newly
     * created document.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + requestCode + " , " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document the user picked or created.
            Uri uri = null;
            if (data != null) {
                uri = data.getData();

                Log.d(TAG, "Uri (" + requestCode + "): " + uri.toString() + " > " + uri.getPath());

                try {
                    if (requestCode == 422) {
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        String text;
                        try {
                            text = StreamUtils.readAll(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        Editable et = inputTextEdit.getText();
                        int cursorLoc = inputTextEdit.getSelectionStart();

                        // The BOM string is formed by decoding its UTF-8 bytes with the default
                        // charset, once. A text that starts with it has every occurrence removed,
                        // not only the leading one.
                        if (utf8Bom == null) {
                            try {
                                utf8Bom = new String("\uFEFF".getBytes("UTF-8"));
                            } catch (Exception e) {
                                utf8Bom = null;
                            }
                        }
                        if (text.startsWith(utf8Bom)) {
                            text = text.replace(utf8Bom, "");
                        }
                        et.insert(cursorLoc, text);
                    } else if (requestCode == 421) {
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        String text;
                        try {
                            text = StreamUtils.readAll(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        inputTextEdit.setText(text);

                        // Keeps the last path segment; a path ending in "/a.txt" puts "a.txt" into
                        // the name field.
                        String[] arr = uri.getPath().split("/");
                        String path = arr[arr.length - 1];
                        regexEdit.setText(path);
                    } else if (requestCode == 423 || requestCode == 424) {
                        String[] arr = uri.getPath().split("/");
                        String path = arr[arr.length - 1];
                        Log.d(TAG, "file : " + path);
                        String text = inputTextEdit.getText().toString();

                        networkError = null;
                        // For 424 the text is parsed again, named "<SSID or NONET-> / <password
                        // field text>" and pretty-printed. If parsing fails, networkError is set
                        // and the raw text is still written.
                        if (requestCode == 424) {
                            try {
                                Gson g = new GsonBuilder().setPrettyPrinting().create();

                                Scenario s = g.fromJson(text, Scenario.class);

                                String fileName = wifiPasswordEdit.getText().toString();
                                s.name = ((connState != null && connState.scanResult != null) ? connState.scanResult.SSID : "NONET-") + " / " + fileName;


                                text = g.toJson(s);

                            } catch (Exception e) {
                                e.printStackTrace();
                                networkError = "Wrong format " + e.getMessage();
                            }
                        }

                        if (text != null) {
                            // Writes the text as UTF-8, then flushes and closes the writer and the
                            // stream.
                            OutputStream stream = getContentResolver().openOutputStream(uri);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(stream, "UTF-8");
                            outputStreamWriter.write(text);
                            outputStreamWriter.flush();
                            outputStreamWriter.close();
                            stream.close();
                        }
                        regexEdit.setText(path);

                    }
                } catch (Exception e) {
                    // Any read or write failure is only printed; nothing is shown on screen.
                    e.printStackTrace();
                }

            }
        }
    }

}
