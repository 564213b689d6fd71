/*
 * Opens the launcher screen, then whichever screen it started during setup, printing each class
 * name and any setheader text, so both screens build under Robolectric.
 */
package sylaza.parental.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher would, under Robolectric, and prints what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = open(launch);
        // The next started intent is the one the main activity fired while being set up.
        open(shadowOf(main).getNextStartedActivity());
    }

    static Activity open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the component class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the layout is inflated before findViewById.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Started " + activity.getClass().getName());
        TextView header = activity.findViewById(R.id.setheader);
        // Screens whose layout lacks setheader print only their class name.
        if (header != null) System.out.println("  header: " + header.getText());
        return activity;
    }
}
