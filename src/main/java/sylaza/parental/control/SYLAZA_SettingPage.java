/*
 * A settings screen for choosing a tone and for opening PinBoard in its "isforget" mode, with
 * banner and interstitial ads. onCreate inflates the layout, binds and sizes the views, wires
 * clicks and loads ads, then shows the title of the saved "tone" URI. Picking goes through the
 * system ringtone picker. onActivityResult stores the picked URI under "tone" and shows its title.
 * Pressing back shows a loaded interstitial first and finishes once it is closed.
 */
package sylaza.parental.control;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvatec.pinlogin.PinBoard;

public class SYLAZA_SettingPage extends AppCompatActivity
{
    Context cn = this;

    /**
     * Request codes 12 and 13 tell the picker result apart from the PinBoard result in
     * onActivityResult, where only Req_Tone is acted on.
     */
    private static final int Req_Tone = 12;
    TextView settone;
    LinearLayout laypicktone;

    LinearLayout laychangepassword;
    TextView settitle;
    ImageView btnback, btnnext;
    TextView btnchangepass;
    private static final int Req_Change = 13;

    ImageView setarrow1, setarrow2, seticon, seticon1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sylaza_setting_page);

        // setContentView must come before init for findViewById to find the views, and init must
        // run before resize and click, which both use those views.
        init();
        resize();
        click();

        // loadInterstitial must run before any back press, because onBackPressed reads
        // interstitialAd.
        loadBanner();
        loadInterstitial();

        // The device's default ringtone is the fallback when no "tone" has been saved. The saved
        // value is a URI string. With neither, no title is shown.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(cn.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        String pickedUri = SYLAZA_MyUtils.pref.getString("tone", sound == null ? null : sound.toString());
        if (pickedUri != null)
        {
            Ringtone r = RingtoneManager.getRingtone(cn, Uri.parse(pickedUri));
            String title = r.getTitle(cn);
            settone.setText(title);
        }

    }


    void picktone()
    {
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(cn.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        // Uses the same fallback as onCreate, so the picker opens with the saved tone preselected,
        // or with the default ringtone if none is saved.
        String pickedUri = SYLAZA_MyUtils.pref.getString("tone", sound == null ? null : sound.toString());

        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        // Silent is hidden and a default entry is shown. TYPE_ALL lists ringtone, notification and
        // alarm sounds together.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, pickedUri == null ? null : Uri.parse(pickedUri));


        startActivityForResult(intent, Req_Tone);
    }

    void click()
    {
        btnchangepass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The PinBoard result comes back under Req_Change.
                startActivityForResult(new Intent(cn, PinBoard.class).putExtra("isforget", true), Req_Change);
            }
        });

        laypicktone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                picktone();
            }
        });


        btnback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
    }

    void init()
    {
        laypicktone = findViewById(R.id.laypicktone);
        settone = findViewById(R.id.settone);
        btnback = findViewById(R.id.btnback);
        btnnext = findViewById(R.id.btnnext);
        settitle = findViewById(R.id.setitle);
        settitle.setText("Setting");
        // INVISIBLE rather than GONE, so the hidden next button still keeps its space in the
        // layout.
        btnnext.setVisibility(View.INVISIBLE);
        btnchangepass = findViewById(R.id.btnchangepass);
        laychangepassword = findViewById(R.id.laychangepassword);

        seticon = findViewById(R.id.seticon);
        seticon1 = findViewById(R.id.seticon1);
        setarrow1 = findViewById(R.id.setarrow);
        setarrow2 = findViewById(R.id.setarrow1);

    }

    void resize()
    {
        LinearLayout.LayoutParams paramsL;
        // Both rows share one params object, so each gets the same 1020 by 206 size that
        // SYLAZA_Ad_AppList uses for its rows.
        paramsL = SYLAZA_MyUtils.getParamsL(cn, 1020, 206);
        laypicktone.setLayoutParams(paramsL);
        laychangepassword.setLayoutParams(paramsL);

        paramsL = SYLAZA_MyUtils.getParamsL(cn, 65, 50);
        btnback.setLayoutParams(paramsL);
        btnnext.setLayoutParams(paramsL);

        paramsL = SYLAZA_MyUtils.getParamsL(cn, 63, 77);
        seticon.setLayoutParams(paramsL);
        seticon1.setLayoutParams(paramsL);

        paramsL = SYLAZA_MyUtils.getParamsL(cn, 30, 50);
        setarrow1.setLayoutParams(paramsL);
        setarrow2.setLayoutParams(paramsL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, or any other request code, falls through with nothing changed.
        if (requestCode == Req_Tone && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A null URI shows a "Can't Pick Tone" toast and leaves the saved tone as it was.
                if (uri != null)
                {
                    String pickedUri = uri.toString();
                    Ringtone r = RingtoneManager.getRingtone(cn, uri);
                    String title = r.getTitle(cn);

                    settone.setText(title);

                    Log.e("AAA", "Selected Tone : " + pickedUri);
                    // The picked URI string replaces "tone", which onCreate and picktone both read
                    // back.
                    SYLAZA_MyUtils.editor.putString("tone", pickedUri);
                    SYLAZA_MyUtils.editor.commit();
                }
                else
                    SYLAZA_MyUtils.Toast(cn, "Can't Pick Tone");
            }
        }
    }


    AdView adView;
    InterstitialAd interstitialAd;

    private void loadBanner()
    {
        adView = findViewById(R.id.adView);
        // Banner ads load only when SYLAZA_MainActivity.isfromplay is set; the view is still
        // looked up either way.
        if (SYLAZA_MainActivity.isfromplay)
            adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    @Override
    public void onBackPressed()
    {
        // If an interstitial is ready, it is shown and the activity finishes only when it is
        // closed. Otherwise normal back handling runs.
        if (interstitialAd.isLoaded())
        {
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    finish();
                }
            });
            interstitialAd.show();
        }
        else
        {
            super.onBackPressed();
            finish();
        }
    }

    private void loadInterstitial()
    {
        interstitialAd = new InterstitialAd(this);
        // The ad unit id is set even when isfromplay is false, but then no ad request is made.
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        if (SYLAZA_MainActivity.isfromplay)
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}
