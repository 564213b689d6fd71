/*
 * Robolectric tests for launch and the PIN board, ad consent, ads, the Start button's checks and
 * back on the pages with ads. launch builds the main activity, keeps the PinBoard intent it
 * started and opens that board; answer then hands a result back to main for that intent, so it
 * must follow launch. A Play install is simulated by setting the installer package name, which the
 * tests show turns ads on.
 */
package sylaza.parental.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.dorvatec.pinlogin.PinBoard;
import com.dorvatec.pinlogin.PinMain;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, log in, ad consent, the Start button and back on the pages with ads. */
public class MainActivityTest extends AppTest {
    /**
     * Replaced by each launch; answer and the assertions use the latest one.
     */
    SYLAZA_MainActivity main;
    Intent pinIntent;

    /** Launches the app and opens the PinBoard it asks for. */
    PinBoard launch() {
        main = Robolectric.buildActivity(SYLAZA_MainActivity.class).setup().get();
        pinIntent = next(main);
        assertEquals(PinBoard.class.getName(), pinIntent.getComponent().getClassName());
        return open(PinBoard.class, pinIntent);
    }

    /**
     * Delivers the board's result to main for the stored intent, with no data.
     */
    void answer(int resultCode) {
        shadowOf(main).receiveResult(pinIntent, resultCode, null);
    }

    /**
     * Consent is kept in its own preferences file, apart from the app's.
     */
    boolean consentDone() {
        return app.getSharedPreferences("consentpreff", 0).getBoolean("isDone", false);
    }

    void fromPlay() {
        // Marks this app as installed by the Play Store package.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    @Test
    public void firstLaunchSignsUp() {
        PinBoard pin = launch();
        assertEquals("SIGN UP", text(pin, R.id.setheader));
        type(pin, "1234");
        assertEquals(View.VISIBLE, pin.findViewById(R.id.btnsave).getVisibility());
        // A fifth digit is refused with a toast: clear then leaves 123, not 1234, and save hides
        // again.
        type(pin, "5");
        assertEquals("Length must 4", ShadowToast.getTextOfLatestToast());
        pin.findViewById(R.id.btnclear).performClick();
        assertEquals("123", text(pin, R.id.setpass));
        assertEquals(View.GONE, pin.findViewById(R.id.btnsave).getVisibility());
        type(pin, "9");
        // Save stores 1239 as the PIN and returns RESULT_OK; main then wires Start.
        pin.findViewById(R.id.btnsave).performClick();
        assertEquals("Signup Complete", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals("1239", new PinMain(app).getpass());
        answer(Activity.RESULT_OK);
        assertTrue(main.btnstart.hasOnClickListeners());
    }

    @Test
    public void loginChecksPinAfterOneSecond() throws Exception {
        signUp("1234");
        PinBoard pin = launch();
        assertEquals("LOGIN", text(pin, R.id.setheader));
        type(pin, "9999");
        // The PIN is judged only after a full second: at 999 ms there is no toast, at 1000 ms the
        // failure shows and the field clears.
        idle(999);
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(1);
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(pin, R.id.setpass));
        assertFalse(pin.isFinishing());
        type(pin, "1234");
        idle(1000);
        assertEquals("Login Successfull", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        answer(Activity.RESULT_OK);
        assertTrue(main.btnstart.hasOnClickListeners());
    }

    @Test
    public void leavingPinBoardClosesTheApp() throws Exception {
        signUp("1234");
        PinBoard pin = launch();
        // Back cancels the board, and main finishes on RESULT_CANCELED.
        pin.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());
        answer(Activity.RESULT_CANCELED);
        assertTrue(main.isFinishing());
    }

    @Test
    public void consentIsAskedOnlineInTheEeaOnce() {
        // A launch in the default locale leaves consent undone.
        launch();
        assertFalse(consentDone());
        // In a German locale with no network nothing is asked and consent stays undone.
        RuntimeEnvironment.setQualifiers("de-rDE");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertFalse(consentDone());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Back online, one dialog is shown and already closed and consent is saved; a later launch
        // shows no new dialog.
        shadowOf(cm).setActiveNetworkInfo(online);
        launch();
        assertTrue(consentDone());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adsLoadOnlyWhenInstalledFromPlay() {
        // Without a Play install the interstitial isn't loaded and the banner has no background.
        launch();
        assertFalse(main.interstitialAd.isLoaded());
        assertNull(main.adView.getBackground());
        fromPlay();
        launch();
        assertTrue(main.interstitialAd.isLoaded());
        assertNotNull(main.adView.getBackground());
    }

    @Test
    public void startNeedsStoragePermissionAndUsageAccess() throws Exception {
        signUp("1234");
        launch();
        answer(Activity.RESULT_OK);
        // Drops the PinBoard intent so the checks below see only what Start starts.
        next(main);
        // Without storage permission Start requests every entry of main.permission; after the
        // queue is drained, nothing else has started.
        main.btnstart.performClick();
        assertArrayEquals(main.permission, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        next(main);
        assertNull(next(main));

        shadowOf(app).grantPermissions(main.permission);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With usage access ignored, Start opens the usage access settings screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        main.btnstart.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next(main).getAction());

        // With usage access allowed, Start opens the features page.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        main.btnstart.performClick();
        assertEquals(SYLAZA_FeaturesPage.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void startShowsTheInterstitialFirstWhenInstalledFromPlay() throws Exception {
        signUp("1234");
        fromPlay();
        launch();
        answer(Activity.RESULT_OK);
        shadowOf(app).grantPermissions(main.permission);
        // Keeps the loaded ad: Start shows and consumes it, opens the features page, and main then
        // holds a newly loaded one.
        InterstitialAd shown = main.interstitialAd;
        main.btnstart.performClick();
        assertFalse(shown.isLoaded());
        assertEquals(SYLAZA_FeaturesPage.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.interstitialAd.isLoaded());
    }

    @Test
    public void backClosesAppRulesAndSettingsAfterTheInterstitial() {
        // Without a Play install, back closes both pages at once.
        defaultRingtone();
        SYLAZA_AppListPage rules = open(SYLAZA_AppListPage.class, null);
        rules.onBackPressed();
        assertTrue(rules.isFinishing());
        SYLAZA_SettingPage settings = open(SYLAZA_SettingPage.class, null);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        // With a Play install each page loads its own interstitial, and back consumes it before
        // the page finishes.
        fromPlay();
        launch();
        rules = open(SYLAZA_AppListPage.class, null);
        assertTrue(rules.interstitialAd.isLoaded());
        rules.onBackPressed();
        assertFalse(rules.interstitialAd.isLoaded());
        assertTrue(rules.isFinishing());
        settings = open(SYLAZA_SettingPage.class, null);
        assertTrue(settings.interstitialAd.isLoaded());
        settings.onBackPressed();
        assertFalse(settings.interstitialAd.isLoaded());
        assertTrue(settings.isFinishing());
    }
}
