/*
 * Shows the parent's feature screen and the list of pending child requests read from the
 * childrequest table. onCreate runs init, resize and click in that order, so listeners are
 * attached only after the views are bound and sized. It then constructs SYLAZA_MyUtils before
 * reading its static pref, shows the child-lock state, opens the database and loads the requests
 * newest-first into allrequest. The request adapter holds that same list, so its allow and deny
 * callbacks change the database and the list together and then refresh the view. The buttons open
 * other pages, schedule a one-shot alarm from a timer dialog, or toggle child lock. Toggling child
 * lock stores the flag in preferences and starts or stops SYLAZA_MyAppCheckService.
 */
package sylaza.parental.control;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;

import sylaza.parental.control.AdFolder.SYLAZA_Ad_Request;
import sylaza.parental.control.ModelFol.SYLAZA_ModelReq;
import sylaza.parental.control.UsageFol.SYLAZA_UsageStatsActivity;

public class SYLAZA_FeaturesPage extends AppCompatActivity {
    /**
     * Refers to this activity; used as the Context for views, dialogs, intents and the database
     * helper.
     */
    Context cn = this;
    ImageView btnapprules, btnchildlock, btnappusage, btntimer, btnsettings, btnback, btnnext;
    LinearLayout laychildmode;
    /**
     * In-memory copy of the "ischildlock" preference; the child-lock button flips it and writes it
     * back.
     */
    Boolean ischildlock;
    SYLAZA_DataBaseHelper db;
    /**
     * The adapter receives this same list object, so removing an item here and calling
     * notifyDataSetChanged is how a row disappears from the screen.
     */
    ArrayList<SYLAZA_ModelReq> allrequest = new ArrayList<>();
    RecyclerView recyclerView;
    SYLAZA_Ad_Request ad_request;
    TextView settitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sylaza_features_page);
        init();
        resize();
        click();
        // An instance is created before SYLAZA_MyUtils.pref and editor are read below and in the
        // click listeners.
        new SYLAZA_MyUtils(cn);
        // A missing preference reads as false, so child lock is shown off on first run.
        ischildlock = SYLAZA_MyUtils.pref.getBoolean("ischildlock", false);
        int resid;
        if (ischildlock) {
            resid = R.drawable.check_presed;
        } else {
            resid = R.drawable.check_unpresed;
        }
        btnchildlock.setImageResource(resid);
        db = new SYLAZA_DataBaseHelper(cn);
        // Open failures are only printed; the queries below still go through the helper's
        // getWritableDatabase.
        try {
            db.createDatabase();
            db.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Columns arrive as id, packagename, time (indexes 0, 1, 2), sorted by time descending.
        Cursor cursor = db.getAllReq();
        // moveToFirst returns false for an empty cursor, which skips the loop and leaves
        // allrequest empty.
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                String packagname = cursor.getString(1);
                String time = cursor.getString(2);
                allrequest.add(new SYLAZA_ModelReq(id, packagname, time));
            } while (cursor.moveToNext());
        }
        cursor.close();
        ad_request = new SYLAZA_Ad_Request(cn, allrequest, new SYLAZA_Ad_Request.OnMyItemclickReq() {
            @Override
            public void onAllow(int pos, SYLAZA_ModelReq modelReq) {
                // Allowing a request removes every blocking row for that package and the request
                // row, and tells the service to refresh its list. The item at pos is removed last,
                // after modelReq has been used.
                db.deleteBlockPackage(modelReq.getPackagename());
                db.deleteReq(modelReq.getId());
                SYLAZA_MyAppCheckService.updatelist(cn);
                allrequest.remove(pos);
                ad_request.notifyDataSetChanged();
            }

            @Override
            public void onDeny(int pos, SYLAZA_ModelReq modelReq) {
                // Denying deletes only the request row; the package's row in parentcontrol stays.
                db.deleteReq(modelReq.getId());
                allrequest.remove(pos);
                ad_request.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(ad_request);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper opened in onCreate.
        db.close();
    }

    void click() {
        btnsettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(cn, SYLAZA_SettingPage.class));
            }
        });
        btntimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, so picker values always start from their
                // defaults.
                final Dialog d = new Dialog(cn);
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.sylaza_dialog_timer);
                LinearLayout laymain = d.findViewById(R.id.laymain);
                laymain.setLayoutParams(SYLAZA_MyUtils.getParamsL(cn, 830, 745));
                final NumberPicker numberPicker1 = d.findViewById(R.id.numberrpicker1);
                final NumberPicker numberPicker2 = d.findViewById(R.id.numberrpicker2);
                // Hours range from 0 to 24 and minutes from 0 to 60, so the largest timer is 24 ×
                // 60 + 60 = 1500 minutes.
                numberPicker1.setMinValue(0);
                numberPicker1.setMaxValue(24);
                numberPicker1.setWrapSelectorWheel(true);
                numberPicker1.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int i) {
                        return i + " hr";
                    }
                });
                numberPicker1.setValue(0);
                numberPicker2.setMinValue(0);
                numberPicker2.setMaxValue(60);
                numberPicker2.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int i) {
                        return i + " min";
                    }
                });
                final AppCompatImageView btnok = d.findViewById(R.id.btnok);
                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both pickers are converted to minutes from now; for example, 1 hr and 30
                        // min gives 30 + 60 = 90 minutes added to the current time.
                        int min = numberPicker2.getValue();
                        int hr = numberPicker1.getValue();
                        // When both pickers are 0 the dialog stays open and a toast asks for a
                        // value.
                        if (min > 0 || hr > 0) {
                            min = min + (hr * 60);
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.MINUTE, min);
                            Log.e("AAA", "Timer Time : " + SYLAZA_MyUtils.gettimestring(calendar.getTimeInMillis(), "dd-MMM-yy hh:mm:ss aa"));
                            Intent alarmIntent = new Intent(cn, SYLAZA_MyAlarmBroadcast.class);
                            // Request code 111 with FLAG_CANCEL_CURRENT cancels the PendingIntent
                            // from any earlier timer and replaces it, so only the latest timer is
                            // left to fire SYLAZA_MyAlarmBroadcast.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(cn, 111, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager manager = (AlarmManager) cn.getSystemService(Context.ALARM_SERVICE);
                            // RTC_WAKEUP uses wall-clock time and wakes the device. From API 19,
                            // set() may deliver the alarm inexactly.
                            manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                            d.dismiss();
                        } else {
                            SYLAZA_MyUtils.Toast(cn, "Enter Proper Value");
                        }

                    }
                });
                final AppCompatImageView btncancel = d.findViewById(R.id.btncancel);
                btncancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });
                // The OK and Cancel buttons share one params object, so both get the same size.
                LinearLayout.LayoutParams params2 = SYLAZA_MyUtils.getParamsL(cn, 148, 30);
                btnok.setLayoutParams(params2);
                btncancel.setLayoutParams(params2);
                LinearLayout laycancel = d.findViewById(R.id.laycancel);
                LinearLayout layok = d.findViewById(R.id.layok);
                // The surrounding layouts forward their taps to the buttons, so a tap anywhere in
                // either area counts.
                laycancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btncancel.performClick();
                    }
                });
                layok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btnok.performClick();
                    }
                });
                d.show();
            }
        });
        btnappusage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(cn, SYLAZA_UsageStatsActivity.class));
            }
        });
        btnchildlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped, the icon updated, and the value committed synchronously
                // before the service is started or stopped to match it.
                ischildlock = !ischildlock;
                int resid;
                if (ischildlock) {
                    resid = R.drawable.check_presed;
                } else {
                    resid = R.drawable.check_unpresed;
                }
                btnchildlock.setImageResource(resid);
                SYLAZA_MyUtils.editor.putBoolean("ischildlock", ischildlock);
                SYLAZA_MyUtils.editor.commit();
                if (ischildlock) {
                    // Child lock on starts SYLAZA_MyAppCheckService; off stops it.
                    Intent intent = new Intent(cn, SYLAZA_MyAppCheckService.class);
                    startService(intent);
                } else {
                    Intent intent = new Intent(cn, SYLAZA_MyAppCheckService.class);
                    stopService(intent);
                }

            }
        });

        btnapprules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(cn, SYLAZA_AppListPage.class));
            }
        });
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    void init() {
        btnapprules = findViewById(R.id.btnappRules);
        btnchildlock = findViewById(R.id.btnchildlock);
        btnappusage = findViewById(R.id.btnappusage);
        btntimer = findViewById(R.id.btntimer);
        btnsettings = findViewById(R.id.btnsetting);
        laychildmode = findViewById(R.id.laychildmode);
        btnback = findViewById(R.id.btnback);
        btnnext = findViewById(R.id.btnnext);
        recyclerView = findViewById(R.id.recyclerView);
        // A vertical, non-reversed list, so the newest request from the query order appears on
        // top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(cn, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    void resize() {
        // Each call to getParamsL builds a params object, and views in the same group share one
        // object and therefore one size.
        LinearLayout.LayoutParams params = SYLAZA_MyUtils.getParamsL(cn, 980, 121);
        laychildmode.setLayoutParams(params);
        params = SYLAZA_MyUtils.getParamsL(cn, 65, 50);
        btnback.setLayoutParams(params);
        btnnext.setLayoutParams(params);
        params = SYLAZA_MyUtils.getParamsL(cn, 105, 55);
        btnchildlock.setLayoutParams(params);
        params = SYLAZA_MyUtils.getParamsL(cn, 330, 286);
        btnapprules.setLayoutParams(params);
        btnappusage.setLayoutParams(params);
        btntimer.setLayoutParams(params);
        btnsettings.setLayoutParams(params);
    }

}
