/*
 * Drives the hotel and city entry screens and the account screens under Robolectric, building
 * activities one after another and following the intents they start. Before each test the backend
 * is started and a city with its language is stored in AppPreferences. Screens finish their work
 * later than the call that starts it, so tests poll with waitFor, which sleeps and drains the main
 * looper until a condition holds. nextActivity, click and find build on waitFor to follow started
 * activities and to tap dialog buttons by their text. Static fields such as
 * HotelInfoHotelAndCityEnterActivity.dataReady and FirebaseService.partnerContextState are read
 * across activities and tests.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.hotels.*;
import com.cyrotia.testing.Backend;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.prefs.AppPreferences;

/** Entering a hotel or city and the account, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
// the activities' package instrumented, so the scanner's System.loadLibrary("iconv") is a no-op as on a device with ZBar
@Config(instrumentedPackages = "com.cyrotia.audioguide.ui.activities.hotels")
public class HotelEntryTest {
    /**
     * Ids of the sample city and hotel that the backend answers for; HotelMenuScreensTest imports
     * them statically too.
     */
    static final String CITY = "5f0000000000000000c1a001", HOTEL = "5f0000000000000000h0a001";

    @Before
    public void backend() throws Exception {
        // The backend comes up first, before any preference or data call below can reach it.
        Backend.start();
        // a guest who already opened the city, as after the start page
        AppPreferences.instance.setDestinationId(CITY);
        // Destination id and language are both written before the data load on the next line,
        // which runs for the stored city.
        AppPreferences.instance.setDestinationLanguage("en");
        // The container this returns is not kept here.
        JsonRequestHelper.fillAppDataContainer(null, true, false);
    }

    @Test
    public void partnerFoundByWordLoads() throws Exception {
        // Each test writes its own ANDROID_ID, so code that reads the device id gets a value
        // chosen by this test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "partner-device");
        HotelInfoStartPageLoadPartnerActivity a = Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class).setup().get();
        // The city list arrives later than setup(), so its rows can only exist once a.cities is
        // set and the looper has run.
        waitFor(() -> a.cities != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the city rows laid out
        RecyclerView cities = a.findViewById(R.id.startPageCitiesRecyclerView);
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, hence the idle
        // above.
        View city = cities.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cell); // under the header
        assertEquals("Riverton", ((TextView) city.findViewById(R.id.cityTitle)).getText().toString());
        // The city is tapped before the word is typed and the search icon clicked, in the order a
        // user follows.
        city.performClick();
        a.partnerNameEditText.setText("linden");
        a.findViewById(R.id.searchGlass).performClick();
        // Waits for a non-empty result, since an empty list would leave nothing at position 0 to
        // bind below.
        waitFor(() -> a.partners != null && !a.partners.isEmpty());
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The result list must be backed by partnersAdapter, the adapter whose holder is built
        // next.
        assertEquals(a.partnersAdapter, list.getAdapter());
        HotelInfoStartPageLoadPartnerActivity.PartnerAdapter.PartnerViewHolder holder =
                (HotelInfoStartPageLoadPartnerActivity.PartnerAdapter.PartnerViewHolder) a.partnersAdapter.createViewHolder(list, 0);
        a.partnersAdapter.bindViewHolder(holder, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the card's double-tap guard
        holder.card.performClick();
        // The confirm dialog's yes button is found by its text in the latest dialog and clicked.
        click(ShadowDialog.getLatestDialog(), a.getString(R.string.answer_yes));
        // Waits, within waitFor's limit, for the intent the confirmation starts.
        Intent home = nextActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), home.getComponent().getClassName());
        // The confirmed hotel's id is now the stored current hotel.
        assertEquals(HOTEL, AppPreferences.instance.getHotelId());
        // the home's hotel card shows the hotel's picture (the stand-in's 256 px one, not the 48 px spinner) once loaded
        HotelInfoHotelAndCityEnterActivity h = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class, home).setup().get();
        // dataReady is static and turns true once the home has its data.
        waitFor(() -> HotelInfoHotelAndCityEnterActivity.dataReady);
        // The instanceof check comes first, so a non-bitmap drawable shown while loading does not
        // throw on the cast.
        waitFor(() -> ((ImageView) h.mainImageSwitcher.getCurrentView()).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) h.mainImageSwitcher.getCurrentView()).getDrawable()).getBitmap().getWidth() == 256);
    }

    @Test
    public void cityLoadsAndItsOfflineDownloadCompletesThenDeletes() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "city-device");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Started with the city id as the cityId extra; its setup ends by starting the home, whose
        // intent is read next.
        Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, new Intent().putExtra("cityId", CITY)).setup();
        Intent home = nextActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), home.getComponent().getClassName());
        HotelInfoHotelAndCityEnterActivity a = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class, home).setup().get();
        waitFor(() -> HotelInfoHotelAndCityEnterActivity.dataReady);
        assertEquals("Riverton", ((TextView) a.findViewById(R.id.cityTitle)).getText().toString());
        // the landing offers the download: yes, then go on after the disk check
        click(ShadowDialog.getLatestDialog(), a.getString(R.string.answer_yes));
        click(ShadowDialog.getLatestDialog(), a.getString(R.string.going_on));
        // Right after the disk check the text is loaded_percent formatted with "0" and a percent
        // sign appended; the download then goes on in the background.
        assertEquals(String.format(a.getString(R.string.loaded_percent), "0") + "%", a.cityOfflineText.getText().toString());
        // Completion shows loaded_percent_2 formatted with an empty argument.
        waitFor(() -> String.format(a.getString(R.string.loaded_percent_2), "").equals(a.cityOfflineText.getText().toString()));
        // citiesViewMode maps the city id to the string "100" once the download is whole.
        assertEquals("100", AppPreferences.instance.getJsonMap("citiesViewMode").get(CITY));
        // Tapping the offline row again asks to delete, confirmed with going_on; then the city's
        // entry is gone and the row offers the download again.
        a.cityOfflineLayout.performClick();
        click(ShadowDialog.getLatestDialog(), a.getString(R.string.going_on));
        assertEquals(null, AppPreferences.instance.getJsonMap("citiesViewMode").get(CITY));
        assertEquals(a.getString(R.string.load_for_offline_2), a.cityOfflineText.getText().toString());
    }

    /** Opening a city a second time takes its cached entry and keeps the name and language stored for it. */
    @Test
    public void cityOpenedAgainFromItsCacheKeepsItsStoredEntry() throws Exception {
        // A fresh device id, then the city is opened twice in a row.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "city-device");
        Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, new Intent().putExtra("cityId", CITY)).setup();
        // Consumes the first home intent, so the second nextActivity sees the second open's own
        // start.
        nextActivity();
        Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, new Intent().putExtra("cityId", CITY)).setup();
        nextActivity();
        assertEquals("Riverton", AppPreferences.instance.getRealDestinationName());
        assertEquals(CITY, AppPreferences.instance.getDestinationId());
        // citiesData still holds the city's cached entry after the second open.
        assertFalse(AppPreferences.instance.getJsonMap("citiesData").get(CITY) == null);
    }

    @Test
    public void qrCodeEntersHotelAndUnknownCodeShowsError() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "qr-device");
        // Camera permission granted up front, so the scan screen can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HotelInfoQRScanPreliminaryActivity p = Robolectric.buildActivity(HotelInfoQRScanPreliminaryActivity.class).setup().get();
        // Passes null where the click handler takes a View; it starts the scan activity read next.
        p.onClickQrCodeScan(null);
        Intent scan = nextActivity();
        HotelInfoQRScanActivity a = Robolectric.buildActivity(HotelInfoQRScanActivity.class, scan).setup().get();
        // Robolectric's shadow camera; its preview size is set to 240 by 240 so it matches the
        // frames frame() builds.
        Camera camera = Camera.open();
        Camera.Parameters size = camera.getParameters();
        size.setPreviewSize(240, 240);
        camera.setParameters(size);
        // Calling the preview callback directly feeds one frame as the camera would; this first
        // code holds a hotel id the backend does not know.
        a.previewCallback.onPreviewFrame(frame("hotel|5f0000000000000000h0unknown"), camera);
        waitFor(() -> a.getString(R.string.qr_code_invalid).equals(a.infoText.getText().toString()));
        a.previewCallback.onPreviewFrame(frame("hotel|" + HOTEL), camera);
        // The unknown code started no activity, so the next started intent is the one the valid
        // code caused.
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(HOTEL, AppPreferences.instance.getHotelId());
    }

    /** The home opens while the hotel's context is still asked for, and goes on once it is in. */
    @Test
    public void homeDoesNotWaitForThePartnerContext() throws Exception {
        // The static state is shared with the home activity, which reads it during its start.
        FirebaseService.partnerContextState.set(1); // as right after a hotel was entered
        // Sets the state to 3 only after 10 s; had the home's setup blocked until state 3, this
        // future would have completed first.
        CompletableFuture<Void> answer = CompletableFuture.runAsync(() -> FirebaseService.partnerContextState.set(3),
                CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS));
        Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class, new Intent().putExtra("startGetFullCouchJson", true)).setup();
        // cancel(false) returns true only while the future has not yet run, which shows setup
        // returned within the 10 s delay.
        assertTrue(answer.cancel(false)); // not yet in: the UI thread did not wait for it
        // Sets the state by hand, after which the home's pending start can go on.
        FirebaseService.partnerContextState.set(3);
        waitFor(() -> HotelInfoHotelAndCityEnterActivity.dataReady); // then its start went on
    }

    @Test
    public void registerLoginAndPasswordChangesReachTheStandIn() throws Exception {
        // nanoTime makes the address new each run, so registration never meets an existing
        // account.
        String email = "guest" + System.nanoTime() + "@mail.example";
        ActivityController<HotelInfoLoginActivity> form = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup();
        form.get().termsCheckBox.setChecked(true);
        // Switches the form to registration before the activity is recreated.
        form.get().choiceGuideRegister(null);
        HotelInfoLoginActivity a = form.recreate().get(); // the device turned: still the registration form
        assertEquals(View.VISIBLE, a.registerConfirmCard.getVisibility());
        // The terms box is checked again on the recreated activity before submitting.
        a.termsCheckBox.setChecked(true);
        a.emailInput.setText(email);
        a.passwordInput.setText("secret1");
        a.firstNameInput.setText("Ann");
        a.findViewById(R.id.hotelInfoRegisterConfirmButton).performClick();
        // isFinishing turns true once the registration is answered and the form closes.
        waitFor(a::isFinishing);
        // A wrong password leaves the form open; canSubmit comes back once the refusal arrives,
        // with the incorrect toast.
        HotelInfoLoginActivity b = login(email, "wrong");
        waitFor(() -> b.canSubmit);
        assertEquals(b.getString(R.string.hotel_info_incorrect), ShadowToast.getTextOfLatestToast());
        b.passwordInput.setText("secret1");
        b.findViewById(R.id.hotelInfoLoginButton).performClick();
        waitFor(b::isFinishing);
        // A stored token and first name show the right password logged in.
        assertTrue(!HotelInfoPreferences.getToken().isEmpty());
        assertEquals("Ann", HotelInfoPreferences.getFirstName());
        // forgot: a new password is mailed to a known address only
        HotelInfoForgotPasswordActivity f = Robolectric.buildActivity(HotelInfoForgotPasswordActivity.class).setup().get();
        f.findViewById(R.id.hotelInfoForgetButton).performClick();
        // requestEnabled is waited for after each request, so the toast read belongs to that
        // request.
        waitFor(() -> f.requestEnabled);
        assertEquals(f.getString(R.string.hotel_info_generate_password_success), ShadowToast.getTextOfLatestToast());
        // An address the backend does not know gets the failure toast.
        f.emailEditText.setText("nobody@mail.example");
        f.findViewById(R.id.hotelInfoForgetButton).performClick();
        waitFor(() -> f.requestEnabled);
        assertEquals(f.getString(R.string.hotel_info_generate_password_fail), ShadowToast.getTextOfLatestToast());
        // change from the profile; the new password logs in
        Robolectric.buildActivity(HotelInfoProfileActivity.class).setup().get().onChangePassPressed(null);
        HotelInfoNewPasswordActivity n = Robolectric.buildActivity(HotelInfoNewPasswordActivity.class, nextActivity()).setup().get();
        n.passwordEditText.setText("secret2");
        n.onSetPassPressed(null);
        waitFor(n::isFinishing);
        // A fresh login with secret2 finishes, so the new password was stored by the backend.
        waitFor(login(email, "secret2")::isFinishing);
    }

    @Test
    public void googleButtonStartsTheSignInAndACancelShowsTheError() {
        HotelInfoLoginActivity a = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup().get();
        a.termsCheckBox.setChecked(true);
        // With terms checked, the Google button starts an activity for a result.
        a.findViewById(R.id.glButtonLL).performClick();
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // receiveResult delivers the cancel to the activity's result handler, which shows the
        // error toast.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, null); // no Google service answers here
        assertEquals(a.getString(R.string.login_via_network_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a login form, switches it to login, fills and submits it; it returns without waiting,
     * so callers wait on canSubmit when refused or isFinishing when accepted.
     */
    static HotelInfoLoginActivity login(String email, String password) {
        HotelInfoLoginActivity a = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup().get();
        a.termsCheckBox.setChecked(true);
        a.choiceGuideLogin(null);
        a.emailInput.setText(email);
        a.passwordInput.setText(password);
        a.findViewById(R.id.hotelInfoLoginButton).performClick();
        return a;
    }

    /** A greyscale camera frame showing the code as a QR image. */
    static byte[] frame(String code) throws Exception {
        // Encodes the text into a 240 by 240 BitMatrix; get(i, j) takes column then row.
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        // 240 * 240 * 3 / 2 = 86400 bytes: a 57600-byte luminance plane, then a half-size chroma
        // area left at zero, the layout of a 4:2:0 preview buffer.
        byte[] y = new byte[240 * 240 * 3 / 2];
        // Dark modules become 0 and light ones 255, written into the luminance plane only, row j
        // starting at offset j * 240.
        for (int j = 0; j < 240; j++) for (int i = 0; i < 240; i++) y[j * 240 + i] = (byte) (m.get(i, j) ? 0 : 255);
        return y;
    }

    static Intent nextActivity() throws Exception {
        // A one-element array, because a lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 400 rounds of a 50 ms sleep, about 20 s plus looper time, before the test fails.
        for (int i = 0; i < 400; i++) {
            // Checked before sleeping, so a condition already true returns at once.
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
            // Idling the paused main looper runs what other threads posted to it; without this,
            // results posted back to the UI thread would never arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }

    static void click(Dialog dialog, String text) {
        // Searches the dialog's whole window, buttons included.
        View v = find(dialog.getWindow().getDecorView(), text);
        // Fails naming the missing text rather than throwing on a null view.
        assertTrue("no " + text, v != null);
        v.performClick();
        // Idles so work the click listener posts, such as a dialog closing or a new one opening,
        // runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, returning the first TextView in child order whose text equals the string;
     * contentEquals also matches styled text.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        // No view in this subtree carries the text.
        return null;
    }
}
