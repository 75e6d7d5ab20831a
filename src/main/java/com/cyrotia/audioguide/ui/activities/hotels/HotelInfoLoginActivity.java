/*
 * Runs the sign-in screen, where a user logs in or registers with email and password, or signs in
 * through Facebook, Twitter or Google. Each path fills an AuthForm and passes it to startTask with
 * a request tag. Finished tasks return to onPostExecute, which sorts the response, stores token
 * and profile data in HotelInfoPreferences, copies names to the chat database, starts a user-data
 * pull and closes the screen. The static registerMode and socialToken are read by DelayedAuthTask
 * on its background thread to pick the endpoint, so both must be set before the task starts.
 * canSubmit holds back repeat email submissions and the back key while a request is pending.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

import chat.ChatEntry;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolderDelayed;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.BrowserActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.mtg.model.hotel.AuthForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.io.File;
import java.util.Objects;

/**
 * startTask, screenSizeClass, displayMetrics, serviceListFragment, showServicesButton,
 * setupToolbar, setToolbarTitle and hideServiceList are not declared here, so they are inherited
 * from TaskHostActivity or its ancestors.
 */
public class HotelInfoLoginActivity extends TaskHostActivity {
    private static final String TAG = "HotelInfoLoginActivity";
    public LinearLayout firstNameLayout, lastNameLayout, profileNameLayout, companyNameLayout;
    public LinearLayout enterTypeLayout, loginFormLayout,secondTitleLayout;
    public TextView forgotPasswordText, titleText;
    public CardView loginCard, registerConfirmCard;
    public EditText firstNameInput, lastNameInput, emailInput, profileNameInput, passwordInput, companyNameInput;
    public CheckBox termsCheckBox;
    /**
     * These values belong to the attempt in progress. Every entry point clears them first, so
     * onPostExecute never stores names or an email left over from an earlier attempt. email is
     * null after a Facebook or Twitter start, which is how onPostExecute skips storing the typed
     * login for those.
     */
    public String email, firstName, lastName, googleIdPrefix, companyName, profileName;
    /**
     * True while the email form is shown in place of the list of login types. onSaveInstanceState
     * saves it so a recreated screen reopens the form directly.
     */
    public boolean guideFormShown;
    public boolean stateFlag;
    /**
     * Static and shared with DelayedAuthTask, where true selects the register endpoint when no
     * social token is set. onPostExecute also uses it to choose between storing the form fields
     * and reading the server's TokenHolderDelayed. AppData keeps a copy so a recreated activity
     * can restore it.
     */
    public static boolean registerMode;
    /**
     * Read from the launching intent. When true, a successful login only finishes this activity,
     * with no navigation to the start page or main activity.
     */
    public boolean callBackAfterLogin;
    public TwitterLoginButton twitterLoginButton;
    public LoginButton facebookLoginButton;
    public CallbackManager facebookCallbackManager;
    public GoogleSignInClient googleSignInClient;
    public LinearLayout twitterButtonLayout, facebookButtonLayout, googleButtonLayout;

    /**
     * Static because DelayedAuthTask, FacebookLoginCallback and TwitterTokenReceiver all read or
     * write it. Any non-null value routes DelayedAuthTask to the social endpoint. onPostExecute
     * stores the server's email as the login only when it is set.
     */
    public static String socialToken;
    /**
     * Set to false when an email login or registration task starts and back to true in
     * onPostExecute for every tag except PULL_USER_DATA. While false, further presses and the back
     * key do nothing.
     */
    public boolean canSubmit = true;

    /**
     * Registered in onCreate for the "custom-event-name" action and unregistered in onDestroy. The
     * receiver is created with the field, so a single instance is used for both calls.
     */
    public final BroadcastReceiver tokenReceiver = new TwitterTokenReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras can be null when the activity is started without any, and callBackAfterLogin
        // then keeps its default of false.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            callBackAfterLogin = extras.getBoolean("callBackAfterLogin", false);
        }

        // Both SDKs are initialized before setContentView, which inflates their login buttons from
        // the layout.
        FacebookSdk.sdkInitialize(getApplicationContext());

        Context context = getApplicationContext();
        TwitterConfig twitterConfig = new TwitterConfig.Builder(context).build();
        Twitter.initialize(twitterConfig);

        setContentView(R.layout.activity_hotel_info_login);
        TextView secondTitleTextTV = (TextView) findViewById(R.id.secondTitleTextTV);
        LinearLayout commonZoneLayout = (LinearLayout) findViewById(R.id.common_zone_sn);
        enterTypeLayout = (LinearLayout) findViewById(R.id.enterTypeLL);
        loginFormLayout = (LinearLayout) findViewById(R.id.hotelInfoLoginLL);
        titleText = (TextView) findViewById(R.id.titleText);
        firstNameLayout = (LinearLayout) findViewById(R.id.firstNameLL);
        lastNameLayout = (LinearLayout) findViewById(R.id.lastNameLL);
        profileNameLayout = (LinearLayout) findViewById(R.id.profileNameLL);
        companyNameLayout = (LinearLayout) findViewById(R.id.companyNameLL);
        secondTitleLayout = (LinearLayout) findViewById(R.id.secondTitleTextLL);
        firstNameInput = (EditText) findViewById(R.id.HotelInfoFirstNameEditText);
        lastNameInput = (EditText) findViewById(R.id.HotelInfoLastNameEditText);
        emailInput = (EditText) findViewById(R.id.HotelInfoEmailEditText);
        passwordInput = (EditText) findViewById(R.id.HotelInfoPassEditText);
        profileNameInput = (EditText) findViewById(R.id.HotelInfoProfileNameEditText);
        companyNameInput = (EditText) findViewById(R.id.HotelInfoCompanyNameEditText);
        loginCard = (CardView) findViewById(R.id.hotelInfoLoginButton);
        registerConfirmCard = (CardView) findViewById(R.id.hotelInfoRegisterConfirmButton);
        forgotPasswordText = (TextView) findViewById(R.id.HotelInfoForgotText);
        LinearLayout termsLayout = (LinearLayout) findViewById(R.id.hotelInfoTermsLayout);
        termsCheckBox = (CheckBox) findViewById(R.id.HotelInfoTermsCheckBox);
        twitterButtonLayout = (LinearLayout) findViewById(R.id.twButtonLL);
        facebookButtonLayout = (LinearLayout) findViewById(R.id.fbButtonLL);
        googleButtonLayout = (LinearLayout) findViewById(R.id.glButtonLL);
        // The Google entry is hidden on every creation. It is still wired up below, so
        // tryToLoginViaGoogle and onActivityResult stay ready if the layout is shown again.
        googleButtonLayout.setVisibility(View.GONE);
        LinearLayout guideLoginButtonLayout= (LinearLayout) findViewById(R.id.tgButtonLLLogin);
        LinearLayout guideRegisterButtonLayout= (LinearLayout) findViewById(R.id.tgButtonLLRegister);
        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.login_button_tw);
        facebookLoginButton = (LoginButton) findViewById(R.id.login_button_fb);

        Configuration config = this.getResources().getConfiguration();
        int orientation = config.orientation;
        // In landscape, widths follow the screen height rather than the width. For example,
        // heightPixels 720 gives the form 792 px (1.1 × 720) and each button layout 720 px. Size
        // class 0 resizes the form and all buttons, size class 1 only the form, and other classes
        // keep the layout sizes.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (screenSizeClass == 0) {
                LinearLayout loginFormLayout = (LinearLayout) findViewById(R.id.hotelInfoLoginLL2);
                ViewGroup.LayoutParams params = loginFormLayout.getLayoutParams();
                params.width = (int) (1.1F * displayMetrics.heightPixels);
                params = facebookButtonLayout.getLayoutParams();
                params.width = (int) (1.0F * displayMetrics.heightPixels);
                params = guideLoginButtonLayout.getLayoutParams();
                params.width = (int) (1.0F * displayMetrics.heightPixels);
                params = guideRegisterButtonLayout.getLayoutParams();
                params.width = (int) (1.0F * displayMetrics.heightPixels);
                params = googleButtonLayout.getLayoutParams();
                params.width = (int) (1.0F * displayMetrics.heightPixels);
                params = twitterButtonLayout.getLayoutParams();
                params.width = (int) (1.0F * displayMetrics.heightPixels);
            }
            else if (screenSizeClass == 1){
                LinearLayout loginFormLayout = (LinearLayout) findViewById(R.id.hotelInfoLoginLL2);
                ViewGroup.LayoutParams params = loginFormLayout.getLayoutParams();
                params.width = (int) (1.1F * displayMetrics.heightPixels);
            }
        }

        // Pre-fills the last stored login. On recreation it is overwritten by the text saved under
        // "loginKey".
        emailInput.setText(HotelInfoPreferences.getLogin());
        guideFormShown = false;
        stateFlag = false;
        // AppData carries the register mode across recreation, because onSaveInstanceState writes
        // it there. setRegisterMode2 needs the views found above, so it must run after them.
        boolean regMode = AppData.getInstance().isRegisterMode();
        if (savedInstanceState != null) {
            // On recreation the mode is applied whether it is true or false, so the form fields
            // match the restored state.
            setRegisterMode2(regMode);
            emailInput.setText(savedInstanceState.getString("loginKey", ""));
            guideFormShown = savedInstanceState.getBoolean("isGuideFormToShow", false);
        } else {
            if (regMode) {
                setRegisterMode2(true);
            }
        }
        // (exists && non-empty) binds before ||. The services fragment is therefore created when
        // the cache file has content or the device is online. An existing empty cache file while
        // offline hides the services button.
        if (savedInstanceState == null) {
            File file = new File(String.valueOf(AppState.getStoragePath() + File.separator + "servicesCache.json"));
            if (file.exists() && file.length()!=0 || AppState.isMobileDataConnected()) {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                // The fragment is retained and tagged "777", so after recreation it is found by
                // that tag below instead of being added again.
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = file;
                FragmentManager fm = this.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                fragmentTransaction.commit();
            } else {
                showServicesButton = false;
            }
        } else {
            // The retained fragment's activity reference is pointed at this new instance. If no
            // fragment was ever added, the lookup gives null, the assignment throws, and the
            // exception is dropped, leaving serviceListFragment null.
            try {
                FragmentManager fm = this.getSupportFragmentManager();
                serviceListFragment = (CommonServicesListFragment) fm.findFragmentByTag("777");
                serviceListFragment.activity = this;
            } catch (Exception e) {
            }
        }

        // Reads the static registerMode, which setRegisterMode2 may have set just above.
        String caption = registerMode ? this.getResources().getString(R.string.hotel_info_register_caption_2) : this.getResources().getString(R.string.hotel_info_login_caption_3);
        setupToolbar(caption);

        TextView choiceLoginTextTV = (TextView) findViewById(R.id.choose_login_type);

        // Listens for the action the Twitter success callback below broadcasts. The receiver turns
        // the combined token into a login request.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("custom-event-name"));

        // On the list of login types, the social buttons are prepared. When the guide form is
        // being restored, the list is skipped and the form is shown straight away.
        if (!guideFormShown) {
            facebookButtonLayout.setBackgroundColor(Color.rgb(0, 191, 255));
            // The SDK login buttons are shrunk to 1×1 and made invisible. The visible layouts
            // start them through callOnClick in tryToLoginViaFB and tryToLoginViaTW.
            facebookLoginButton.getLayoutParams().height = 1;
            facebookLoginButton.getLayoutParams().width = 1;
            facebookLoginButton.setVisibility(View.INVISIBLE);
            facebookLoginButton.setPermissions("email", "public_profile");
            CallbackManager callbackManager = CallbackManager.Factory.create();
            // The manager is kept in a field because onActivityResult hands it every result whose
            // request code is neither 140 nor 1. It is created only on this branch.
            facebookCallbackManager = callbackManager;

            // Register the login callback with the callback manager of the Facebook button
            facebookLoginButton.registerCallback(callbackManager, new FacebookLoginCallback(this));

            twitterButtonLayout.setBackgroundColor(Color.rgb(30, 144, 255));
            twitterLoginButton.getLayoutParams().height = 1;
            twitterLoginButton.getLayoutParams().width = 1;
            twitterLoginButton.setVisibility(View.INVISIBLE);
            twitterLoginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException exception) {
                    socialToken = null;
                    // Failures whose message contains "canceled" are treated as the user backing
                    // out and get no toast. Any other failure shows the network error.
                    if (!exception.getMessage().contains("canceled")) {
                        AGActionBarActivity.showToast(getString(R.string.login_via_network_error));
                    }
                }

                @Override
                public void success(Result<TwitterSession> result) {
                    // socialToken stays null here. The receiver sets it from the broadcast before
                    // starting the task.
                    socialToken = null;
                    try {
                        // The token and secret are joined with "@@@", for example "t1" and "s1"
                        // become "t1@@@s1". TwitterTokenReceiver requires that separator before it
                        // sends the login.
                        String combinedToken =
                                result.data.getAuthToken().token + "@@@" +
                                        result.data.getAuthToken().secret;
                        Intent intent = new Intent("custom-event-name");
                        intent.putExtra("combinedTokenL", combinedToken);
                        LocalBroadcastManager.getInstance(HotelInfoLoginActivity.this).sendBroadcast(intent);

                    } catch (Exception e) {
                        socialToken = null;
                        AGActionBarActivity.showToast(getString(R.string.login_via_network_error));
                    }
                }
            });

            // Email and profile are requested because onActivityResult rejects an account that
            // lacks a given name, family name, email or id.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            googleSignInClient = GoogleSignIn.getClient(this, gso);
            googleButtonLayout.setBackgroundColor(Color.rgb(65, 105, 225));
            // On size class 0 with a width under 360 dp, the option texts drop to 14 sp. For
            // example, density 2.0 and a width of 700 px is below 720 px, so the smaller text
            // applies.
            if (screenSizeClass == 0 && displayMetrics.widthPixels < (int) (360 * displayMetrics.density)) {
                TextView choiceTextTV = (TextView) findViewById(R.id.choice_fb);
                choiceTextTV.setTextSize(14.0f);
                choiceTextTV = (TextView) findViewById(R.id.choice_gl);
                choiceTextTV.setTextSize(14.0f);
                choiceTextTV = (TextView) findViewById(R.id.choice_guide_login);
                choiceTextTV.setTextSize(14.0f);
                choiceTextTV = (TextView) findViewById(R.id.choice_guide_register);
                choiceTextTV.setTextSize(14.0f);
                choiceTextTV = (TextView) findViewById(R.id.choice_tw);
                choiceTextTV.setTextSize(14.0f);
                choiceLoginTextTV.setTextSize(14.0f);
                choiceTextTV = (TextView) findViewById(R.id.choose_login_type_sn);
                choiceTextTV.setTextSize(14.0f);
            }
        }
        else
        {
            // Restores the open email form after recreation without setting up the social buttons.
            enterTypeLayout.setVisibility(View.GONE);
            loginFormLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps a late Twitter broadcast from reaching a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
        // Kept when the screen is only recreated (a turn of the device): onSaveInstanceState
        // stored it for the new instance.
        if (isFinishing()) {
            AppData.getInstance().setRegisterMode(false);
            registerMode = false;
        }
        // Runs on every destroy, including recreation after a rotation.
        AppPreferences.instance.removeKey("class:.hotels.HotelInfoLoginActivity");
    }

    public void onLoginPressed(View view) {
        // Clearing the fields and socialToken means DelayedAuthTask picks the endpoint from
        // registerMode alone, and onPostExecute stores only what this attempt sets.
        email = null;
        firstName = null;
        lastName = null;
        googleIdPrefix = null;
        socialToken = null;
        if (!AppState.isMobileDataConnected()) {
            AGActionBarActivity.showToast(getString(R.string.network_unavailable));
            return;
        }
        String msg = null;
        // Only the first problem is reported: an empty email is reported before an empty password.
        if (!isFilled(emailInput)) {
            msg = getString(R.string.hotel_info_login_not_empty);
        } else if (!isFilled(passwordInput)) {
            msg = getString(R.string.hotel_info_pass_not_empty);
        }
        if (msg != null) {
            AGActionBarActivity.showToast(msg);
            return;
        }
        email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Checked after validation, so a blocked press still shows validation errors. The flag is
        // reset when onPostExecute receives this task's result.
        if (!canSubmit) {
            return;
        }
        AuthForm form = new AuthForm(email, password);
        canSubmit = false;
        // socialToken is null here, so DelayedAuthTask uses the register path when registerMode is
        // true and the login path otherwise.
        startTask(new DelayedAuthTask(), form, "LOGIN");
    }

    @Override
    public void onPostExecute(Object result, String requestTag) {
        ResponseHolder webResult = (ResponseHolder) result;
        String msg;
        // The user-data pull is started just before finish, so its result is ignored and canSubmit
        // is left as it is.
        if (requestTag.equals("PULL_USER_DATA")) {
            return;
        }
        canSubmit = true;
        // A null result means no response. A null response code with a body is success. A null
        // code without a body, an empty code or "500" is a server error. Any other code is a
        // rejection.
        if (webResult == null) {
            msg = getString(R.string.no_response);
        } else if (webResult.getResponseCode() == null) {
            if (webResult.getResponse() != null) {
                try {
                    // email is null after a Facebook or Twitter start, so the stored login is not
                    // replaced with null there.
                    if (email != null) {
                        HotelInfoPreferences.storeLogin(email);
                    }
                    // Registration stores the values the user typed, which
                    // onRegisterConfirmPressed kept in the fields. The response body is not read
                    // on this branch.
                    if (registerMode) {
                        // The chat database is opened only when its file is already present, so a
                        // missing database leaves chatDB null and each name update is skipped.
                        File ChatDBFile = new File(String.valueOf(AppState.getStoragePath() + File.separator + "chatdb.sqlite"));
                        ChatDB chatDB = null;
                        if (ChatDBFile.exists()) {
                            chatDB = ChatDB.getInstance();
                        }

                        if (firstName != null) {
                            HotelInfoPreferences.storeFirstName(firstName);
                            if (chatDB != null) {
                                try {
                                    // Each update looks up the chat user for a null id and changes
                                    // that entry. A failure is only logged, so the other fields
                                    // are still stored.
                                    ChatEntry user = chatDB.getChatUserById(null);
                                    if (user != null) {
                                        chatDB.changeUserFirstname(user.id, firstName);
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Logger2.error(TAG, "Exception!!!", ex);
                                }
                            }
                        }
                        if (lastName != null) {
                            HotelInfoPreferences.storeLastName(lastName);
                            if (chatDB != null) {
                                try {
                                    ChatEntry user = chatDB.getChatUserById(null);
                                    if (user != null) {
                                        chatDB.changeUserLastname(user.id, lastName);
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Logger2.error(TAG, "Exception!!!", ex);
                                }
                            }
                        }
                        if (companyName != null) {
                            HotelInfoPreferences.storeCompanyName(companyName);
                            if (chatDB != null) {
                                try {
                                    ChatEntry user = chatDB.getChatUserById(null);
                                    if (user != null) {
                                        chatDB.changeUserCompany(user.id, companyName);
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Logger2.error(TAG, "Exception!!!", ex);
                                }
                            }
                        }
                        if (profileName != null) {
                            HotelInfoPreferences.storeProfileName(profileName);
                            if (ChatDBFile.exists()) {
                                try {
                                    ChatEntry user = chatDB.getChatUserById(null);
                                    if (user != null) {
                                        chatDB.changeUserNickname(user.id, profileName);
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Logger2.error(TAG, "Exception!!!", ex);
                                }
                            }
                        }
                    } else {
                        // Cast to the class the login and register tasks ask HttpRequestHelper to
                        // parse into.
                        TokenHolderDelayed response = (TokenHolderDelayed) webResult.getResponse();
                        // The token and user id are stored only when non-empty, so an empty field
                        // in the response keeps the stored value.
                        if (response.getToken() != null && !response.getToken().isEmpty()) {
                            HotelInfoPreferences.storeToken(response.getToken());
                        }
                        if (response.getUserId() != null && !response.getUserId().isEmpty()) {
                            HotelInfoPreferences.storeUserId(response.getUserId());
                            try {
                                // The message subscription worker is queued once a user id is
                                // known. A failure to queue is ignored and does not block the
                                // login.
                                FirebaseService.enqueueWorker(SubscribeWorkerUserMessages.class);
                            } catch (Exception ex) {
                                ex.toString();
                            }
                        }
                        // Stored unconditionally, so a null from the server replaces the previous
                        // value.
                        HotelInfoPreferences.storeSnUser(response.getSnUser());
                        File ChatDBFile = new File(String.valueOf(AppState.getStoragePath() + File.separator + "chatdb.sqlite"));
                        ChatDB chatDB = null;
                        if (ChatDBFile.exists()) {
                            chatDB = ChatDB.getInstance();
                        }
                        if (response.getFirstName() != null) {
                            HotelInfoPreferences.storeFirstName(response.getFirstName());
                            if (chatDB != null) {
                                try {
                                    ChatEntry user = chatDB.getChatUserById(null);
                                    if (user != null) {
                                        chatDB.changeUserFirstname(user.id, response.getFirstName());
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Logger2.error(TAG, "Exception!!!", ex);
                                }
                            }
                        }
                        if (response.getLastName() != null) {
                            HotelInfoPreferences.storeLastName(response.getLastName());
                            if (chatDB != null) {
                                try {
                                    ChatEntry user = chatDB.getChatUserById(null);
                                    if (user != null) {
                                        chatDB.changeUserLastname(user.id, response.getLastName());
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Logger2.error(TAG, "Exception!!!", ex);
                                }
                            }
                        }
                        if (response.getProfileName() != null) {
                            HotelInfoPreferences.storeProfileName(response.getProfileName());
                            if (ChatDBFile.exists()) {
                                try {
                                    ChatEntry user = chatDB.getChatUserById(null);
                                    if (user != null) {
                                        chatDB.changeUserNickname(user.id, response.getProfileName());
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Logger2.error(TAG, "Exception!!!", ex);
                                }
                            }
                        }
                        if (response.getCompanyName() != null) {
                            HotelInfoPreferences.storeCompanyName(response.getCompanyName());
                            if (chatDB != null) {
                                try {
                                    ChatEntry user = chatDB.getChatUserById(null);
                                    if (user != null) {
                                        chatDB.changeUserCompany(user.id, response.getCompanyName());
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Logger2.error(TAG, "Exception!!!", ex);
                                }
                            }
                        }
                        String emailToSet = response.getEmail();
                        // Only for Facebook or Twitter logins, where no typed email exists, the
                        // server's email becomes the stored login. An empty email is stored as
                        // "email_not_available".
                        if (socialToken != null && emailToSet != null) {
                            HotelInfoPreferences.storeLogin(emailToSet.isEmpty() ? "email_not_available" : emailToSet);
                        }
                        // commit writes the flag synchronously, before finish runs below.
                        AppPreferences.instance.preferences.edit().putBoolean("show_info_after_login", true).commit();
                    }
                    UserDb.getInstance(null);
                    // A successful REGISTER_GOOGLE result counts as a registration even though
                    // registerMode is false on the Google path.
                    AGActionBarActivity.showToast(registerMode || requestTag.equals("REGISTER_GOOGLE") ? getString(R.string.registering_success) : getString(R.string.login_success));
                    // Started with tag PULL_USER_DATA, whose result the start of this method
                    // ignores.
                    startTask(new PullUserDataTask(), new String(""), "PULL_USER_DATA");
                    if (!callBackAfterLogin) {
                        Intent intent;
                        // Without a stored destination id, the user goes to the hotel start page;
                        // otherwise to the application's main activity class. CLEAR_TOP removes
                        // activities above an existing instance of that activity.
                        if (AppPreferences.instance.getDestinationId() == null) {
                            intent = new Intent(this, HotelInfoStartPageActivity.class);
                        }
                        else {
                            intent = new Intent(this, AGApplication.mainActivityClass);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // The partner list is marked as not updated after every successful login or
                    // registration.
                    AppPreferences.instance.preferences.edit().putBoolean("partners_list_updated", false).commit();
                    finish();
                    return;
                } catch (Exception ex) {
                    Logger2.error(TAG, "Exception!!!", ex);
                    msg = getString(R.string.internal_server_error);
                }
            } else {
                msg = getString(R.string.internal_server_error);
            }
        } else if (webResult.getResponseCode().isEmpty()) {
            msg = getString(R.string.internal_server_error);
        } else if (webResult.getResponseCode().equals("500")) {
            msg = getString(R.string.internal_server_error);
        } else {
            // A rejected registration is reported as an existing user. A rejected Google
            // registration is retried as a login. Any other rejection means wrong credentials.
            if (registerMode) {
                msg = getString(R.string.such_user_exist);
            } else if (requestTag.equals("REGISTER_GOOGLE")) {
                // Sends the same email, id prefix and names to the login endpoint through
                // DelayedLoginTask, which ignores registerMode and socialToken. Its result returns
                // here under the tag LOGIN_GOOGLE.
                AuthForm form = new AuthForm(email, googleIdPrefix, firstName, lastName);
                startTask(new DelayedLoginTask(), form, "LOGIN_GOOGLE");
                return;
            } else {
                msg = getString(R.string.hotel_info_incorrect);
            }
        }
        AGActionBarActivity.showToast(msg);
    }

    /**
     * Sets the static registerMode and switches the form between its login and register layouts
     * and toolbar titles. AppData is not updated here; callers that need the mode to survive
     * recreation set it themselves. It needs the views found in onCreate.
     */
    public final void setRegisterMode2(boolean value) {
        registerMode = value;
        String caption;
        if (value) {
            caption = getString(R.string.hotel_info_login_greeting_1);
            titleText.setText(caption);
            firstNameLayout.setVisibility(View.VISIBLE);
            lastNameLayout.setVisibility(View.VISIBLE);
            profileNameLayout.setVisibility(View.VISIBLE);
            companyNameLayout.setVisibility(View.VISIBLE);
            loginCard.setVisibility(View.GONE);
            registerConfirmCard.setVisibility(View.VISIBLE);
            forgotPasswordText.setVisibility(View.GONE);
            secondTitleLayout.setVisibility(View.GONE);
            caption = this.getResources().getString(R.string.hotel_info_register_caption_2);
        } else {
            titleText.setText(getString(R.string.hotel_info_login_greeting_2));
            firstNameLayout.setVisibility(View.GONE);
            lastNameLayout.setVisibility(View.GONE);
            profileNameLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            loginCard.setVisibility(View.VISIBLE);
            registerConfirmCard.setVisibility(View.GONE);
            forgotPasswordText.setVisibility(View.VISIBLE);
            secondTitleLayout.setVisibility(View.VISIBLE);
            caption = this.getResources().getString(R.string.hotel_info_login_caption_2);
        }
        setToolbarTitle(caption);
    }

    /**
     * A null field counts as empty. Whitespace counts as filled, so " " passes.
     */
    public final boolean isFilled(EditText et) {
        return et != null && !et.getText().toString().isEmpty();
    }

    public void onRegisterConfirmPressed(View view) {
        // Each attempt clears the previous values, so a failed earlier login cannot supply names
        // to this registration.
        email = null;
        firstName = null;
        lastName = null;
        googleIdPrefix = null;
        companyName = null;
        profileName = null;
        socialToken = null;
        if (!AppState.isMobileDataConnected()) {
            AGActionBarActivity.showToast(getString(R.string.network_unavailable));
            return;
        }
        String msg = null;
        // Checks run in order, and the first failure is shown: empty email, email format, empty
        // password, password shorter than 3 characters, unchecked terms.
        if (!isFilled(emailInput)) {
            msg = getString(R.string.hotel_info_email_not_empty);
        } else if (emailInput != null && !emailInput.getText().toString().toLowerCase()
                .matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            msg = getString(R.string.hotel_info_email_not_valid);
        } else if (!isFilled(passwordInput)) {
            msg = getString(R.string.hotel_info_pass_not_empty);
        } else if (passwordInput != null && !passwordInput.getText().toString()
                .matches(".{3,}")) {
            msg = getString(R.string.hotel_info_pass_too_short);
        } else if (!termsCheckBox.isChecked()) {
            msg = getString(R.string.hotel_info_terms_agree);
        }
        if (msg != null) {
            AGActionBarActivity.showToast(msg);
            return;
        }
        String emailText = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String firstNameText = firstNameInput.getText().toString();
        String lastNameText = lastNameInput.getText().toString();
        String profileNameText = profileNameInput.getText().toString();
        String companyNameText  = companyNameInput.getText().toString();
        // Checked after all fields are read but before they are stored, so a blocked press changes
        // nothing.
        if (!canSubmit) {
            return;
        }
        // onPostExecute stores these in its register branch once the server accepts.
        firstName = firstNameText;
        lastName = lastNameText;
        email = emailText;
        companyName = companyNameText;
        profileName = profileNameText;
        AuthForm form = new AuthForm(emailText, password, firstNameText, lastNameText);
        form.setCompanyName(companyNameText);
        form.setNickName(profileNameText);
        canSubmit = false;
        // registerMode is true while the register card is shown and socialToken was cleared above,
        // so DelayedAuthTask sends this to the register endpoint.
        startTask(new DelayedAuthTask(), form, "REGISTER");
    }

    public void tryToLoginViaFB(View view) {
        email = null;
        firstName = null;
        lastName = null;
        googleIdPrefix = null;
        socialToken = null;
        String msg = null;
        // Agreement to the terms is required before any social login.
        if (!termsCheckBox.isChecked()) {
            msg = getString(R.string.hotel_info_terms_agree);
        } else {
            // The button is dimmed while the login runs. onActivityResult or a network failure
            // restores it.
            facebookButtonLayout.setAlpha(0.5F);
            AccessToken fAccessToken = AccessToken.getCurrentAccessToken();
            // An unexpired stored token is reused directly, without the SDK dialog or a network
            // check. The Facebook callback is not involved on this path.
            if (fAccessToken != null && !fAccessToken.isExpired()) {
                socialToken = fAccessToken.getToken();
                AuthForm authForm = new AuthForm(null, null, null, "facebook", socialToken);
                startTask(new DelayedAuthTask(), authForm, "LOGIN_FB");
            } else {
                if (!AppState.isMobileDataConnected()) {
                    facebookButtonLayout.setAlpha(1.0F);
                    msg = getString(R.string.network_unavailable);
                } else {
                    // registerMode is cleared so that onPostExecute reads the server's
                    // TokenHolderDelayed instead of storing form fields. The endpoint itself
                    // follows from socialToken, which FacebookLoginCallback sets.
                    AppData.getInstance().setRegisterMode(false);
                    registerMode = false;
                    facebookLoginButton.callOnClick();
                }
            }
        }
        if (msg != null) {
            AGActionBarActivity.showToast(msg);
        }
    }

    @Override
    public void onTermsPressed(View view) {
        Intent intent = new Intent(this, BrowserActivity.class);
        startActivity(intent);
    }

    public void onForgetPressed(View view) {
        Intent intent = new Intent(this, HotelInfoForgotPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // AppData carries registerMode to the new instance, whose onCreate reads it. The keys
        // written below are the ones onCreate reads back.
        AppData.getInstance().setRegisterMode(registerMode);
        outState.putString("loginKey", emailInput.getText().toString());
        outState.putBoolean("isGuideFormToShow", guideFormShown);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code decides which login receives the result: 140 goes to the Twitter
        // button, 1 is the code tryToLoginViaGoogle uses, and any other code goes to the Facebook
        // callback manager. Each branch first undims its button.
        if (requestCode == 140) {
            twitterButtonLayout.setAlpha(1.0F);
            // Hand the Twitter authorization result to the pending auth handler
            twitterLoginButton.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1) {
            googleButtonLayout.setAlpha(1.0F);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in failed or was cancelled, which leads
                // to the error toast below.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String fn = null, ln = null, e = null, id = null;
                boolean fatalError = false;
                if (account != null) {
                    fn = account.getGivenName();
                    ln = account.getFamilyName();
                    e = account.getEmail();
                    id = account.getId();
                    // All four values must be present and non-empty; otherwise no request is sent
                    // and the error toast is shown.
                    if (fn == null || ln == null || e == null || id == null ||
                            fn.isEmpty() || ln.isEmpty() || e.isEmpty() || id.isEmpty()) {
                        fatalError = true;
                    } else {
                        firstName = fn;
                        lastName = ln;
                        email = e;
                        // The first 8 characters of the account id are sent in the slot that email
                        // registration uses for the password. The id needs at least 8 characters
                        // for substring.
                        googleIdPrefix = account.getId().substring(0, 8);
                        socialToken = null;
                        AuthForm authForm = new AuthForm(email, googleIdPrefix, firstName, lastName);
                        // DelayedRegisterTask always calls the register endpoint. If the server
                        // rejects it with a code, onPostExecute retries as a login.
                        startTask(new DelayedRegisterTask(), authForm, "REGISTER_GOOGLE");
                    }
                } else {
                    fatalError = true;
                }

                if (fatalError) {
                    String msg = getString(R.string.login_via_network_error);
                    AGActionBarActivity.showToast(msg);
                }
            } catch (ApiException e) {
                Logger2.error(TAG, "Exception!!!", e);
                String msg = getString(R.string.login_via_network_error);
                AGActionBarActivity.showToast(msg);
            }
        } else {
            facebookButtonLayout.setAlpha(1.0F);
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            Logger2.debug(TAG, "onActivityResult: facebook result code:" + resultCode);
        }
    }

    @Override
    public void onStart() {
        // Runs each time the screen becomes visible, so stored names replace whatever the register
        // fields held before the activity was stopped.
        super.onStart();

        profileNameInput.setText(HotelInfoPreferences.getProfileName());
        firstNameInput.setText(HotelInfoPreferences.getFirstName());
        lastNameInput.setText(HotelInfoPreferences.getLastName());
        companyNameInput.setText(HotelInfoPreferences.getCompanyName());
    }

    /**
     * The Twitter result travels through onActivityResult, the button's callback and a local
     * broadcast to TwitterTokenReceiver, which starts the request.
     */
    public void tryToLoginViaTW(View view) {
        email = null;
        firstName = null;
        lastName = null;
        googleIdPrefix = null;
        socialToken = null;
        String msg = null;
        if (!termsCheckBox.isChecked()) {
            msg = getString(R.string.hotel_info_terms_agree);
        } else {
            twitterButtonLayout.setAlpha(0.5F);
            if (!AppState.isMobileDataConnected()) {
                twitterButtonLayout.setAlpha(1.0F);
                msg = getString(R.string.network_unavailable);
            } else {
                // registerMode is cleared so that onPostExecute reads the server's login response
                // instead of storing form fields.
                AppData.getInstance().setRegisterMode(false);
                registerMode = false;
                twitterLoginButton.callOnClick();
            }
        }
        if (msg != null) {
            AGActionBarActivity.showToast(msg);
        }
    }

    public void tryToLoginViaGoogle(View view) {
        email = null;
        firstName = null;
        lastName = null;
        googleIdPrefix = null;
        socialToken = null;
        String msg = null;
        if (!termsCheckBox.isChecked()) {
            msg = getString(R.string.hotel_info_terms_agree);
        } else {
            googleButtonLayout.setAlpha(0.5F);
            if (!AppState.isMobileDataConnected()) {
                googleButtonLayout.setAlpha(1.0F);
                msg = getString(R.string.network_unavailable);
            } else {
                AppData.getInstance().setRegisterMode(false);
                registerMode = false;
                Intent signInIntent = googleSignInClient.getSignInIntent();
                // Request code 1 is the value onActivityResult matches to handle the Google
                // account.
                startActivityForResult(signInIntent, 1);
            }
        }
        if (msg != null) {
            AGActionBarActivity.showToast(msg);
        }
    }

    /**
     * Always posts to the delayed login endpoint and asks for the reply as TokenHolderDelayed. It
     * is used for the Google login retry. The stored token is handed to HttpRequestHelper before
     * each request.
     */
    public static class DelayedLoginTask extends AGAsyncTask {
        @Override
        public Object doInBackground(Object... authForm) {
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            return HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/delayedLogin", authForm[0], TokenHolderDelayed.class);
        }
    }

    /**
     * Always posts to the delayed register endpoint, regardless of registerMode. It is used for
     * the first Google request.
     */
    public static class DelayedRegisterTask extends AGAsyncTask {
        @Override
        public Object doInBackground(Object... authForm) {
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            return HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/delayedRegister", authForm[0], TokenHolderDelayed.class);
        }
    }

    /**
     * The endpoint is chosen from the statics at the moment the task runs in the background. A
     * non-null socialToken gives "/delayedLoginViaSN2"; otherwise registerMode true gives
     * "/delayedRegister" and false gives "/delayedLogin". For example, a Twitter login with
     * registerMode false goes to "/delayedLoginViaSN2".
     */
    public static class DelayedAuthTask extends AGAsyncTask {
        @Override
        public Object doInBackground(Object... params) {
            ResponseHolder result;

            String registerOrLogin = registerMode ? "/delayedRegister" :
                    "/delayedLogin";
            String socialFB = socialToken != null ? "/delayedLoginViaSN2" : registerOrLogin;
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            result = HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth" +
                    socialFB, params[0], TokenHolderDelayed.class);
            return result;
        }
    }

    /**
     * Runs one push-and-pull of the user database over REST. Errors are logged. It returns a
     * non-null holder so the cast in onPostExecute works, and onPostExecute then returns at once
     * for this task's tag.
     */
    public static class PullUserDataTask extends AGAsyncTask {
        @Override
        public Object doInBackground(Object... params) {
            try {
                Context context = AGApplication.instance.getApplicationContext();
                if (UserDb.getInstance(context) != null) {
                    UserDb.getInstance(context).tryOneShotPushPullViaRest();
                }
            } catch (Exception ex) {
                Logger2.error(TAG, "Exception!!!", ex);
            }
            return new ResponseHolder<Object>("");
        }
    }

    /**
     * Returns to the list of login types and clears register mode in both AppData and the static.
     * The toolbar title that setRegisterMode2 sets is then replaced with the choice caption.
     */
    public void cancel(View view) {
        AppData.getInstance().setRegisterMode(false);
        registerMode = false;
        guideFormShown = false;
        enterTypeLayout.setVisibility(View.VISIBLE);
        loginFormLayout.setVisibility(View.GONE);
        setRegisterMode2(false);
        String caption = this.getResources().getString(R.string.hotel_info_login_caption_3);
        setToolbarTitle(caption);
    }

    /**
     * With the terms accepted, opens the email form in login mode and records that in AppData, so
     * the mode and the open form survive recreation.
     */
    public void choiceGuideLogin(View view) {
        if (!termsCheckBox.isChecked()) {
            String   msg = getString(R.string.hotel_info_terms_agree);
            AGActionBarActivity.showToast(msg);
        }
        else {
            AppData.getInstance().setRegisterMode(false);
            registerMode = false;
            guideFormShown = true;
            enterTypeLayout.setVisibility(View.GONE);
            loginFormLayout.setVisibility(View.VISIBLE);
            setRegisterMode2(false);
        }
    }

    /**
     * Same as the login choice, but opens the form in register mode, which DelayedAuthTask and
     * onPostExecute then follow.
     */
    public void choiceGuideRegister(View view) {
        if (!termsCheckBox.isChecked()) {
            String msg = getString(R.string.hotel_info_terms_agree);
            AGActionBarActivity.showToast(msg);
        }
        else {
            AppData.getInstance().setRegisterMode(true);
            registerMode = true;
            guideFormShown = true;
            enterTypeLayout.setVisibility(View.GONE);
            loginFormLayout.setVisibility(View.VISIBLE);
            setRegisterMode2(true);
        }
    }
    @Override
    public void onBackPressed() {
        FrameLayout ll = (FrameLayout) findViewById(R.id.serviceListContainer);
        // A visible services list is closed first, and the activity stays open.
        if (serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && ll != null) {
            hideServiceList();
        }
        else {
            // Back is ignored while an email login or registration is pending.
            if (!canSubmit) {
                return;
            }
            super.onBackPressed();
        }
    }
}
