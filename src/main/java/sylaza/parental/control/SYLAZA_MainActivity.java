/*
 * Entry screen that gates the app behind a PIN and drives ad consent and ad loading. onCreate
 * launches PinBoard for result, in signup or login mode depending on PinMain. While PinBoard is
 * shown, it either runs the EEA consent check or goes straight to loading ads. The views are
 * bound, sized and wired only in onActivityResult, and only when the PIN screen returns RESULT_OK;
 * any other result closes the app's task with finishAffinity. The start button needs the storage
 * permissions and usage access, then opens SYLAZA_FeaturesPage, after the interstitial closes if
 * one is loaded. isfromplay, set from the installer check, decides whether any ad is requested at
 * all.
 */
package sylaza.parental.control;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvatec.pinlogin.PinBoard;
import com.dorvatec.pinlogin.PinMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SYLAZA_MainActivity extends AppCompatActivity {
    ImageView btnstart, setlogo;
    Context cn = this;
    /**
     * The two request codes only tell signup from login; onActivityResult treats both the same
     * way.
     */
    private static final int Req_LogIn = 112, Req_Signup = 111;
    /**
     * Storage permissions that the start button requires before going further.
     */
    String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,

    };

    private ConsentSDK consentSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sylaza_activity_main);
        // Set before goToMain runs, because loadInterstitial and loadBanner read it.
        isfromplay = isStoreVersion(this);
        PinMain main = new PinMain(cn);
        if (main.isSignup()) {
            startActivityForResult(new Intent(cn, PinBoard.class), Req_Signup);
        } else {
            startActivityForResult(new Intent(cn, PinBoard.class), Req_LogIn);
        }
        initConsentSDK(this);

        // The consent prompt appears only when consent is not yet recorded, a network is available
        // and the user is in the EEA. In every other branch ads load at once without recording
        // anything, so the check runs again on the next launch.
        if (!isConsentDone()) {
            if (isNetworkAvailable()) {
                if (ConsentSDK.isUserLocationWithinEea(this)) {
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean userPrefersAdFree) {
                            // The choice is recorded, the consent dialog dismissed, and ads
                            // loaded.
                            setPref();
                            ConsentSDK.Builder.dialog.dismiss();
                            goToMain();
                        }
                    });
                } else {
                    goToMain();
                }
            } else {
                goToMain();
            }
        } else {
            goToMain();
        }


    }

    void click() {
        btnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is opened unless both the permission check and the usage-access check
                // pass.
                if (SYLAZA_MyUtils.checkPermission(cn, permission)) {
                    if (SYLAZA_MyUtils.checkAppOverUsagePermission(SYLAZA_MainActivity.this, 10)) {
                        // When the ad is not loaded (always the case when isfromplay is false),
                        // the features page opens directly.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    Intent intent = new Intent(cn, SYLAZA_FeaturesPage.class);
                                    startActivity(intent);
                                    // A fresh interstitial is requested after closing, so a later
                                    // tap can show another one.
                                    loadInterstitial();
                                }
                            });
                            interstitialAd.show();
                        } else {
                            Intent intent = new Intent(cn, SYLAZA_FeaturesPage.class);
                            startActivity(intent);
                        }
                    }

                }
            }
        });

    }

    void resize() {
        LinearLayout.LayoutParams params2 = SYLAZA_MyUtils.getParamsL(cn, 1080, 995);
        setlogo.setLayoutParams(params2);
        params2 = SYLAZA_MyUtils.getParamsL(cn, 506, 213);
        btnstart.setLayoutParams(params2);
    }

    void init() {
        btnstart = findViewById(R.id.btnstart);
        setlogo = findViewById(R.id.setlogo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED, for example from backing out of the PIN screen, also goes to
        // finishAffinity.
        if (requestCode == Req_LogIn || requestCode == Req_Signup) {
            if (resultCode == RESULT_OK) {
                init();
                resize();
                click();
                // The utilities instance is built before checkPermission, which may prompt for the
                // storage permissions right away.
                new SYLAZA_MyUtils(cn);
                SYLAZA_MyUtils.checkPermission(cn, permission);

            } else {
                finishAffinity();
            }
        }
    }


    public static boolean isfromplay;
    InterstitialAd interstitialAd;
    AdView adView;

    private void loadInterstitial() {
        // A new ad object is made on every call, and an ad is only requested for Play installs, so
        // isLoaded stays false otherwise.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        if (isfromplay) {
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
        }

    }

    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)

                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.admob_publisher_id))
                .build();
    }

    private void goToMain() {
        loadInterstitial();
        loadBanner();
    }

    void setPref() {
        // Stored in its own preference file "consentpreff" under the key "isDone", which
        // isConsentDone reads.
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        return getSharedPreferences("consentpreff", MODE_PRIVATE).getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadBanner() {
        // The banner view is bound here rather than in init, because goToMain can run before the
        // PIN result arrives.
        adView = findViewById(R.id.adView);
        if (isfromplay) {
            adView.loadAd(ConsentSDK.getAdRequest(this));
        }
    }


    /** Returns true when the app was installed from Google Play. */
    public static boolean isStoreVersion(Context context) {
        // The check returns true only when the installer package is one of these two names. A null
        // or empty installer, or any exception from the lookup, returns false.
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        final String installer;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return !TextUtils.isEmpty(installer) && validInstallers.contains(installer);
        } catch (Exception e) {
            return false;
        }
    }
}
