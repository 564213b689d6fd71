/*
 * Runs as a sticky background service that keeps a list of locked package names and checks the
 * foreground app every two seconds. On creation it sets the "ischildlock" preference to true,
 * opens the database and fills alllockpackages from the rows returned by getselModelData(1).
 * updatelist is static and takes a Context, so it can be called without a service instance. Each
 * timer round calls getForegroundApp, which opens SYLAZA_ChildLockPage when the newest app in the
 * usage stats is on the list. onDestroy stops the timer and sets "ischildlock" back to false.
 */
package sylaza.parental.control;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SYLAZA_MyAppCheckService extends Service
{
    /**
     * Static, so updatelist and the running service share one list of package names.
     */
    static ArrayList<String> alllockpackages = new ArrayList<>();
    static SYLAZA_DataBaseHelper db;
    Context cn = this;
    CountDownTimer chDownTimer;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // runs again and rebuilds the list and the timer.
        return START_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        new SYLAZA_MyUtils(cn);
        SYLAZA_MyUtils.editor.putBoolean("ischildlock", true);
        SYLAZA_MyUtils.editor.commit();

        db = new SYLAZA_DataBaseHelper(this);
        try
        {
            db.createDatabase();
            db.openDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        updatelist(this);
        check();
    }

    public static void updatelist(Context cn)
    {
        // Handles a call made before onCreate has set db by building and opening a helper from the
        // given context.
        if (db == null)
        {
            db = new SYLAZA_DataBaseHelper(cn);
            try
            {
                db.createDatabase();
                db.openDatabase();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Cursor cursor = null;
        try
        {
            cursor = db.getselModelData(1);
        }
        catch (Exception e)
        {
            // After a failed query the helper is rebuilt once and the query is retried below. If
            // the retry also fails, cursor stays null and the list ends up empty.
            e.printStackTrace();
            db = new SYLAZA_DataBaseHelper(cn);
            try
            {
                db.createDatabase();
                db.openDatabase();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }

        if (cursor == null)
        try
        {
            cursor = db.getselModelData(1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Cleared before refilling, so rows no longer returned by the query drop out of the list.
        alllockpackages.clear();
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                // Column 1 of each selected row is taken as the package name.
                String packagename = cursor.getString(1);
                alllockpackages.add(packagename);
            }
            while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        Log.e("AAA", "Service Created");
    }

    // Polls the foreground app every two seconds by restarting the timer when it finishes.
    void check()
    {
        // onTick does nothing. In onFinish, cancel and then start repeat the 2000 ms countdown, so
        // polling continues until onDestroy cancels it.
        chDownTimer = new CountDownTimer(2000, 2000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                Log.e("AAA", "Foreground : " + getForegroundApp());
                cancel();
                start();
            }
        };
        chDownTimer.start();
    }

    /**
     * Returns the most recently used package, or "NULL" when none is found. When that package is
     * in alllockpackages, it also opens SYLAZA_ChildLockPage for it.
     */
    public String getForegroundApp()
    {
        String currentApp = "NULL";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Asks for daily usage stats over the last 1,000,000 ms, about 16.7 minutes, ending
            // now.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000000, time);

            if (appList != null && appList.size() > 0)
            {
                // Keyed by last-used time, so lastKey gives the most recent app. Entries with
                // equal times overwrite one another, and the one later in appList wins.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : appList)
                {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty())
                {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();

                    if (alllockpackages.contains(currentApp))
                    {
                        Log.e("AAA", "Locked On :" + currentApp);

                        Intent activity = new Intent(this, SYLAZA_ChildLockPage.class);
                        activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.putExtra("packagename", currentApp);

                        // This runs on every poll while a locked app stays newest, so the lock
                        // page is started again every two seconds.
                        cn.startActivity(activity);
                    }
                }
            }
        }
        else
        {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Before Lollipop, the first running process name is taken as the foreground app, and
            // no lock page is started on this path.
            currentApp = mActivityManager.getRunningAppProcesses().get(0).processName;
        }
        return currentApp;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e("AAA", "On Destroy called");

        SYLAZA_MyUtils.editor.putBoolean("ischildlock", false);
        SYLAZA_MyUtils.editor.commit();

        if (chDownTimer != null)
            chDownTimer.cancel();
    }
}
