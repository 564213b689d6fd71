/*
 * Block screen for the app named by the "packagename" extra: it shows that app's icon and label,
 * and both of its ways out end on the home screen. The request button stores a request for the
 * package with the current time in milliseconds, but only when the database holds none yet, which
 * is checked through the cursor opened once in onCreate. Back is ignored, and the cursor and
 * database stay open until onDestroy.
 */
package sylaza.parental.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SYLAZA_ChildLockPage extends AppCompatActivity {
    Context cn = this;
    ImageView btnok,btnrequest,seticon;
    TextView setappname;
    LinearLayout laymain,layicon;
    String packagename;
    SYLAZA_DataBaseHelper db;
    /**
     * Result of getselReq for this package; kept open so the request button can check it, and
     * closed in onDestroy.
     */
    Cursor cursor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sylaza_child_lock_page);

        packagename = getIntent().getStringExtra("packagename");

        init();
        resize();
        click();

        db = new SYLAZA_DataBaseHelper(cn);

        try {
            db.createDatabase();
            db.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor = db.getselReq(packagename);

        // An existing request disables the button and shows its disabled image.
        if (cursor.getCount()>0){
            btnrequest.setEnabled(false);
            btnrequest.setImageResource(R.drawable.request_disable);
        }else {
            btnrequest.setEnabled(true);
            btnrequest.setImageResource(R.drawable.z_request);
        }

        try {
            Drawable icon = getPackageManager().getApplicationIcon(packagename);

            seticon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(packagename, 0);
            // Falls back to "unknown" only for a null ApplicationInfo; a missing package throws
            // instead and leaves the label unset.
            String name =   app != null ? (String)getPackageManager().getApplicationLabel(app) : "unknown";
            setappname.setText(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    void click(){
        btnrequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is not re-queried after adding, but the screen closes right after, so
                // one visit stores at most one request.
                if (cursor.getCount()>0){
                    SYLAZA_MyUtils.Toast(cn,"Request Already Send");
                }else {
                    db.addReq(packagename, String.valueOf(System.currentTimeMillis()));
                    btnok.performClick();
                }
            }
        });

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the home screen in a new, cleared task and closes this screen.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startMain);
                finish();
            }
        });
    }

    void init(){
        btnok = findViewById(R.id.btnok);
        seticon = findViewById(R.id.seticon);
        setappname = findViewById(R.id.setappname);
        btnrequest = findViewById(R.id.btnrequest);
        laymain = findViewById(R.id.laymain);
        layicon = findViewById(R.id.layicon);

        laymain.setVisibility(View.INVISIBLE);
    }

    /**
     * Sizes the icon, its frame and both buttons through SYLAZA_MyUtils layout-parameter helpers.
     */
    void resize(){
        LinearLayout.LayoutParams lpBtns = SYLAZA_MyUtils.getParamsLSquare(cn,225);
        seticon.setLayoutParams(lpBtns);

        LinearLayout.LayoutParams lpicn = SYLAZA_MyUtils.getParamsL(cn,758,539);
        layicon.setLayoutParams(lpicn);


        LinearLayout.LayoutParams lpReq = SYLAZA_MyUtils.getParamsL(cn,500,120);
        btnrequest.setLayoutParams(lpReq);

        LinearLayout.LayoutParams lpOk = SYLAZA_MyUtils.getParamsL(cn,300,120);
        btnok.setLayoutParams(lpOk);
    }

    @Override
    public void onBackPressed() {
        // back is disabled on the lock screen
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor first, then the database it came from.
        cursor.close();
        db.close();
    }
}
