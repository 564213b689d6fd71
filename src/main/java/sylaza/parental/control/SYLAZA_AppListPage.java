/*
 * Lists every launcher app on the device except this one, each with a check value kept in a
 * database table, and shows them in a RecyclerView whose item clicks call
 * SYLAZA_MyAppCheckService.updatelist. onCreate opens the database and loads ads, then rebuilds
 * the table. On first use every app is inserted with check 0; otherwise the old rows are read, the
 * table is emptied and the current apps are reinserted, each keeping its old check by package
 * name. The table is then read back and each row is paired with the launcher entry at the same
 * position.
 */
package sylaza.parental.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import sylaza.parental.control.AdFolder.SYLAZA_Ad_AppList;
import sylaza.parental.control.ModelFol.SYLAZA_ModelPackageInfo;

public class SYLAZA_AppListPage extends AppCompatActivity {
    Context cn = this;
    ImageView btnnext,btnback;
    TextView settitle;
    RecyclerView recyclerView;
    SYLAZA_Ad_AppList ad_appList;

    SYLAZA_DataBaseHelper db;

    /**
     * Rows shown by the adapter; rebuilt from the database each time onCreate runs.
     */
    ArrayList<SYLAZA_ModelPackageInfo> allApps = new ArrayList<>();

    InterstitialAd interstitialAd;
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sylaza_app_list_page);


        init();
        resize();
        setdb();

        loadBanner();
        loadInterstitial();

        Cursor cursor = null;
        try {
            cursor = db.getAlldata();
        } catch (Exception e) {
            Log.e("AAA","db error");
        }

        allApps.clear();
        // Matches the activities that appear in the device launcher.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        // The app's own package is left out on every visit, so row i of the table pairs with pkgAppsList.get(i).
        for (int j = pkgAppsList.size() - 1; j >= 0; j--) {
            if (pkgAppsList.get(j).activityInfo.packageName.equalsIgnoreCase(getPackageName()))
                pkgAppsList.remove(j);
        }


        Log.e("AAA", "Total Apps in List" + pkgAppsList.size());

        // An empty table means first use.
        if (!cursor.moveToFirst()) {


            for (ResolveInfo packageInfo: pkgAppsList) {
                // Id -1 is passed before insertion; the real ids come from the re-read below.
                SYLAZA_ModelPackageInfo modelPackageInfo = new SYLAZA_ModelPackageInfo(-1, packageInfo, 0);
                allApps.add(modelPackageInfo);
                db.addPackageInfo(modelPackageInfo);
            }

            // The list built above is dropped and rebuilt from the stored rows so each model
            // carries its database id.
            allApps.clear();
            cursor.close();
            cursor = null;
            try {
                cursor = db.getAlldata();
                if (cursor.moveToFirst()){
                    int i = 0;
                    do{
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        int ischeck = cursor.getInt(2);

                        allApps.add(new SYLAZA_ModelPackageInfo(id,pkgAppsList.get(i),ischeck));
                        i++;
                    }while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Snapshot of the stored rows; only the package name is kept, in a bare ResolveInfo,
            // which is all getisCheckfromPackagename matches on.
            ArrayList<SYLAZA_ModelPackageInfo> orignalmodelPackageInfo = new ArrayList<>();
            do {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                int ischeck = cursor.getInt(2);
                ResolveInfo resolveInfo = new ResolveInfo();
                resolveInfo.activityInfo = new ActivityInfo();
                resolveInfo.activityInfo.packageName = name;
                SYLAZA_ModelPackageInfo modelPackageInfo = new SYLAZA_ModelPackageInfo(id,resolveInfo,ischeck);
                orignalmodelPackageInfo.add(modelPackageInfo);
            }while (cursor.moveToNext());
            cursor.close();

            // The table is rebuilt from scratch, so apps no longer in the launcher list drop out
            // and newly seen ones are added.
            db.deleteAll();

            for (ResolveInfo packageInfo: pkgAppsList) {
                // Example: an old row for com.a with check 1 gives com.a check 1 again, while a
                // newly seen app gets 0.
                int getischeck = getisCheckfromPackagename(packageInfo.activityInfo.packageName,orignalmodelPackageInfo);

                SYLAZA_ModelPackageInfo modelPackageInfo = new SYLAZA_ModelPackageInfo(-1, packageInfo, getischeck);
                db.addPackageInfo(modelPackageInfo);
            }
            allApps.clear();
            try {
                cursor = db.getAlldata();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor.moveToFirst()){
                int i = 0;
                do{
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    int ischeck = cursor.getInt(2);

                    allApps.add(new SYLAZA_ModelPackageInfo(id,pkgAppsList.get(i),ischeck));

                    i++;
                }while (cursor.moveToNext());
            }
            cursor.close();

        }

        // The click handler ignores pos and the model and only asks the service to update its
        // list.
        ad_appList = new SYLAZA_Ad_AppList(cn, allApps, new SYLAZA_OnMyItemClick() {
            @Override
            public void OnClick(int pos, SYLAZA_ModelPackageInfo modelPackageInfo) {
                SYLAZA_MyAppCheckService.updatelist(cn);
            }
        });

        recyclerView.setAdapter(ad_appList);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in setdb.
        db.close();
    }

    /**
     * Returns the check of the first stored entry whose package name matches ignoring case, or 0
     * when none does. Example: with [com.a 1, com.b 0], "COM.A" returns 1 at i=0, and "com.c"
     * stops once i reaches 2 and returns 0. It is called only after the cursor had a first row, so
     * the list holds at least one entry when get(0) runs.
     */
    int getisCheckfromPackagename(String packagename,ArrayList<SYLAZA_ModelPackageInfo> orignalmodelPackageInfo){
        // stays true while the search goes on; the first match or the end of the list stops it
        Boolean isfound = true;
        int ischeck = 0;
        int i = 0;
        do {
            SYLAZA_ModelPackageInfo modelPackageInfo = orignalmodelPackageInfo.get(i);

            if (packagename.equalsIgnoreCase(modelPackageInfo.getResolveInfo().activityInfo.packageName)){
                isfound = false;
                ischeck = modelPackageInfo.getIscheck();
            }
            i++;
            if (i>orignalmodelPackageInfo.size()-1){
                isfound = false;
            }
        } while (isfound);
        return ischeck;
    }

    void init(){
        btnback = findViewById(R.id.btnback);
        btnnext = findViewById(R.id.btnnext);
        settitle = findViewById(R.id.setitle);

        settitle.setText("Apps");
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(cn, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void resize(){
        LinearLayout.LayoutParams lpBtns = SYLAZA_MyUtils.getParamsL(cn,65,50);
        btnback.setLayoutParams(lpBtns);
        btnnext.setLayoutParams(lpBtns);
    }

    /**
     * Failures while creating or opening the database are only printed; onCreate goes on either
     * way.
     */
    void setdb(){
        db = new SYLAZA_DataBaseHelper(cn);
        try {
            db.createDatabase();
            db.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void loadBanner() {
        adView = findViewById(R.id.adView);
        // The ad request is made only when SYLAZA_MainActivity.isfromplay is set, and ConsentSDK
        // builds it.
        if (SYLAZA_MainActivity.isfromplay) {
            AdRequest adRequest = ConsentSDK.getAdRequest(this);
            adView.loadAd(adRequest);
        }
    }

    private void loadInterstitial() {

        // The interstitial object is created even when no request is sent, so onBackPressed can
        // always call isLoaded on it.
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));

        if (SYLAZA_MainActivity.isfromplay) {
            AdRequest adRequest = ConsentSDK.getAdRequest(this);
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onBackPressed() {

        // If an interstitial is ready, leaving waits until it is closed; otherwise back goes ahead
        // at once.
        if (interstitialAd.isLoaded()) {

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });

            interstitialAd.show();

        } else {
            super.onBackPressed();
            finish();
        }
    }
}
