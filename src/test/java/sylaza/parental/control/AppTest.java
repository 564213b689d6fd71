/*
 * Base for the Robolectric tests: resets static app state before each test, records every
 * MediaPlayer created during it, and offers helpers to sign up a PIN, press keypad digits, advance
 * the main looper, open activities, read views, register tones and install launcher apps on the
 * shadow package manager. The helpers may be called in any order after the @Before method, except
 * that a tone must be registered through tone() before a player uses it.
 */
package sylaza.parental.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatec.pinlogin.PinMain;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: a fresh app state, as after a login, and a device's installed apps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Index i holds the button for digit i, so type maps a character to its key by subtracting
     * '0'.
     */
    static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Appended in creation order by the create listener, so the last entry is the newest player.
     */
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void freshProcess() {
        // A new process starts with no service database; MainActivity sets the preferences on login.
        SYLAZA_MyAppCheckService.db = null;
        SYLAZA_MainActivity.isfromplay = false;
        // Binds MyUtils.pref and editor to this test's application before any activity or
        // assertion reads them.
        new SYLAZA_MyUtils(app);
        // Set for each test, so every player created during it is added to players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Stores the PIN and marks signup complete, so the next launch shows LOGIN instead of SIGN UP.
     */
    void signUp(String pin) throws Exception {
        PinMain pinMain = new PinMain(app);
        pinMain.setpass(pin);
        pinMain.signupComplete();
    }

    static void type(Activity pin, String digits) {
        // Each character must be a digit from 0 to 9, since it indexes KEYS directly.
        for (char c : digits.toCharArray()) pin.findViewById(KEYS[c - '0']).performClick();
    }

    /**
     * Moves the looper clock forward and runs delayed tasks due by then; the PIN boards check a
     * full PIN only after one second.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * setup takes the activity through create, start, resume and visible, so views and listeners
     * are ready; a null intent gives a default launch intent.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Pops the next started intent, or null if none is queued; each call consumes one.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was loaded from, so tests can compare against
     * R.drawable values.
     */
    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A sound on the device, with the media info its player needs. */
    Uri tone(String id) {
        Uri tone = Uri.parse("content://media/internal/audio/media/" + id);
        // Registers a 60,000 ms duration and no preparation delay for this URI, which the shadow
        // player needs before it can prepare the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return tone;
    }

    Uri defaultRingtone() {
        Uri tone = tone("1");
        // Tests that call this have a default ringtone; those that skip it cover the case with
        // none.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, tone.toString());
        return tone;
    }

    /**
     * Installs a package with a label and a red icon and gives it an activity with a MAIN/LAUNCHER
     * filter, so launcher queries return it.
     */
    void installApp(String packageName, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.RED));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
