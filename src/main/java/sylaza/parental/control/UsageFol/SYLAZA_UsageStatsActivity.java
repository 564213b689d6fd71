/*
 * Shows one list row for each app that had foreground time in the past 24 hours, from most to
 * least time. onCreate sets up the title bar and sizes its buttons, then queries
 * UsageStatsManager, drops unused entries, sorts the rest and turns each into two text lines for a
 * plain ArrayAdapter. getAppName gives each row's first line and getDuration its second.
 */
package sylaza.parental.control.UsageFol;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import sylaza.parental.control.R;
import sylaza.parental.control.SYLAZA_MyUtils;

/**
 * Lists the apps used in the last day with their time in the foreground, most used first.
 */
public class SYLAZA_UsageStatsActivity extends AppCompatActivity {
    /**
     * The initializer runs once the activity object exists, so this is the activity itself, used
     * as the context for sizing and the adapter.
     */
    Context cn = this;
    ImageView btnback, btnnext;
    TextView settitle;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sylaza_usage_stats);

        btnback = findViewById(R.id.btnback);
        btnnext = findViewById(R.id.btnnext);
        settitle = findViewById(R.id.setitle);
        listView = findViewById(R.id.listView);
        settitle.setText("App Usage");
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the title does not
        // shift.
        btnnext.setVisibility(View.INVISIBLE);
        // One params object serves both buttons: 65 x 50 design pixels scaled to this screen.
        LinearLayout.LayoutParams lpBtns = SYLAZA_MyUtils.getParamsL(cn, 65, 50);
        btnback.setLayoutParams(lpBtns);
        btnnext.setLayoutParams(lpBtns);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        List<UsageStats> used = new ArrayList<>();
        // The window is now minus 86,400,000 ms up to now; aggregation gives one UsageStats per
        // package, and entries with zero foreground time are skipped so apps that were never in
        // front don't appear.
        for (UsageStats usageStats : usm.queryAndAggregateUsageStats(time - 24 * 60 * 60 * 1000, time).values()) {
            if (usageStats.getTotalTimeInForeground() > 0)
                used.add(usageStats);
        }
        // Arguments are swapped in Long.compare, so the order is descending: 125 minutes sorts
        // before 30.
        Collections.sort(used, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                return Long.compare(b.getTotalTimeInForeground(), a.getTotalTimeInForeground());
            }
        });

        ArrayList<String> rows = new ArrayList<>();
        for (UsageStats usageStats : used) {
            rows.add(getAppName(usageStats.getPackageName()) + "\n" + getDuration(usageStats.getTotalTimeInForeground()));
        }
        listView.setAdapter(new ArrayAdapter<>(cn, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Falls back to the raw package name when the package is not installed, so a used but removed
     * app still gets a row.
     */
    String getAppName(String packagename) {
        try {
            return getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packagename, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packagename;
        }
    }

    /**
     * Rounds down to whole minutes; e.g. 7,500,000 ms is 125 minutes, shown as 2 h 5 min, and
     * anything under a minute shows as 0 h 0 min.
     */
    static String getDuration(long millis) {
        long minutes = millis / 60000;
        return String.format(Locale.getDefault(), "%d h %d min", minutes / 60, minutes % 60);
    }
}
