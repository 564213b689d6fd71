/*
 * Runs a four-digit PIN pad for first-time sign-up, login, password change and alarm unlock, and
 * picks the mode from the stored PinMain flags and the "isalarm" and "isforget" intent extras.
 * Each key tap goes through AllClicks into clicked, which builds setpass. At four characters
 * clicked either shows the save button (not yet signed up) or schedules saveorlogin(false) one
 * second later (signed-up user). saveorlogin then writes the password through PinMain or compares
 * it with the stored one, and finishes with RESULT_OK on success. In alarm mode a looping tone
 * plays from onCreate until the right PIN is entered, and back is ignored.
 */
package com.dorvatec.pinlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PinBoard extends AppCompatActivity {
    PinMain pinMain;
    Context  cn = this;
    TextView setpassword,setheader;
    TextView btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9;
    ImageView btnclear,btnsave;
    LinearLayout laydots,layclear;
    /**
     * Digits typed so far; clicked keeps it at four characters or fewer, and it is cleared after
     * each login or alarm attempt.
     */
    String setpass = "";
    /**
     * Set from the "isforget" extra; for a signed-up user it makes the auto-submitted PIN the new
     * password instead of a login check.
     */
    Boolean isforget;
    /**
     * True when opened with "isalarm"; it starts the tone, locks the back button and makes a
     * correct PIN only stop the tone and close.
     */
    Boolean isalarm = false;
    MediaPlayer mediaPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_board);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
        resize();

        // Must come before any isSignup or ispinon call, because PinMain's constructor is what
        // assigns its shared preferences.
        pinMain = new PinMain(cn);

        isalarm = getIntent().getBooleanExtra("isalarm", false);

        isforget = getIntent().getBooleanExtra("isforget", false);

        if (isalarm){
            Uri notification = RingtoneManager.getActualDefaultRingtoneUri(cn.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);

            // initialises MyUtils.pref
            new MyUtils(cn);

            // A saved "tone" preference wins; otherwise the default ringtone URI is used, and with
            // neither, url is null and no player is created.
            String url = MyUtils.pref.getString("tone", notification == null ? null : notification.toString());
            if (url != null)
                mediaPlayer = MediaPlayer.create(PinBoard.this, Uri.parse(url));
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        }

        // A user who never signed up and has the PIN switched off passes straight through with
        // RESULT_OK; finish only schedules the close, so the rest of onCreate still runs.
        if (!pinMain.isSignup() && !pinMain.ispinon()){
            setResult(RESULT_OK);
            finish();
        }else if (pinMain.isSignup()){
            // Signed-up users get the PIN switched back on whenever this screen opens.
            pinMain.setonoff(true);
            if (!pinMain.ispinon())
                finish();
        }




        // Header is SIGN UP by default and LOGIN once signed up; isforget overrides both with
        // Change Password.
        String string = "SIGN UP";
        if (pinMain.isSignup())
            string = "LOGIN";

        if (isforget){
            string = "Change Password";
        }
        setheader.setText(string);

        // Signed-up users see the entry masked as a password; during sign-up the digits stay
        // visible.
        if (pinMain.isSignup()){
            setpassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }else {
            setpassword.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        // Hidden until a sign-up entry reaches four digits.
        btnsave.setVisibility(View.GONE);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the alarm player whether or not it was stopped.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    void init(){
        layclear = findViewById(R.id.layclear);
        setpassword = findViewById(R.id.setpass);
        setheader = findViewById(R.id.setheader);
        btnsave = findViewById(R.id.btnsave);
        laydots = findViewById(R.id.laydots);

        btn0 = findViewById(R.id.btn0);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btn4 = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6);
        btn7 = findViewById(R.id.btn7);
        btn8 = findViewById(R.id.btn8);
        btn9 = findViewById(R.id.btn9);
        btnclear = findViewById(R.id.btnclear);

        btn0.setOnClickListener(new AllClicks());
        btn1.setOnClickListener(new AllClicks());
        btn2.setOnClickListener(new AllClicks());
        btn3.setOnClickListener(new AllClicks());
        btn4.setOnClickListener(new AllClicks());
        btn5.setOnClickListener(new AllClicks());
        btn6.setOnClickListener(new AllClicks());
        btn7.setOnClickListener(new AllClicks());
        btn8.setOnClickListener(new AllClicks());
        btn9.setOnClickListener(new AllClicks());
        btnclear.setOnClickListener(new AllClicks());
        // Only the sign-up path reaches saveorlogin(true); signed-up users submit automatically
        // from clicked.
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveorlogin(true);
            }
        });

        layclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the whole clear area act as the clear button.
                btnclear.performClick();
            }
        });


    }

    /**
     * One listener type serves all eleven keys; it holds no state, so each button gets its own
     * instance, and every tap ends with refreshtext so the field mirrors setpass.
     */
    class AllClicks implements View.OnClickListener{

        @Override
        public void onClick(View v) {
 			int sid = v.getId();
            if (sid == R.id.btn0){
                clicked("0");
            }else if (sid == R.id.btn1){
                clicked("1");
            }else if (sid == R.id.btn2){
                clicked("2");
            }else if (sid == R.id.btn3){
                clicked("3");
            }else if (sid == R.id.btn4){
                clicked("4");
            }else if (sid == R.id.btn5){
                clicked("5");
            }else if (sid == R.id.btn6){
                clicked("6");
            }else if (sid == R.id.btn7){
                clicked("7");
            }else if (sid == R.id.btn8){
                clicked("8");
            }else if (sid == R.id.btn9){
                clicked("9");
            }else if (sid == R.id.btnclear){
                removelast();
                // An empty string re-runs clicked's length checks without adding a digit: from
                // "1234", removelast gives "123" and clicked("") then hides the sign-up save
                // button because the length is no longer four.
                clicked("");
            }
            
            refreshtext();
        }
    }

    /**
     * Adds one digit while fewer than four are entered; a fifth tap only shows a toast.
     */
    void clicked(String s){
        if (setpass.length()<4) {
            setpass = setpass + s;

            if (setpass.length()==4){
                // Not signed up: the user confirms with the save button.
                if (!pinMain.isSignup()){
                    btnsave.setVisibility(View.VISIBLE);
                }else {
                    // Signed up: submits on its own after a one-second pause, reading setpass as
                    // it stands when the delay ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveorlogin(false);
                        }
                    }, 1000);

                }
            }else {
                // Below four digits the sign-up save button is hidden again, for example after a
                // clear.
                if (!pinMain.isSignup()){
                    btnsave.setVisibility(View.GONE);
                }
            }
        }else {
            MyUtils.Toast(cn,"Length must 4");
        }
    }
    /**
     * Drops the last digit; an empty entry is left as it is.
     */
    void removelast(){
        if (setpass.length()>=1)
            setpass = setpass.substring(0,setpass.length()-1);
    }

    /**
     * isclick true is sign-up from the save button; false is the timed submit, which branches into
     * alarm, change-password or login handling.
     */
    void saveorlogin(Boolean isclick){
        if (isclick){
            try {
                // setpass throws unless the entry is exactly four characters; then nothing is
                // stored and the screen stays open, showing the exception as a toast.
                pinMain.setpass(setpass);
                pinMain.signupComplete();
                pinMain.setonoff(true);
                MyUtils.Toast(cn,"Signup Complete");
                setResult(Activity.RESULT_OK,new Intent());
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                MyUtils.Toast(cn,e.toString());
            }
        }else {

            if (isalarm){
                // Alarm unlock: a match stops the tone and closes without setting a result; either
                // way the entry is wiped for the next try.
                if (pinMain.getpass().equalsIgnoreCase(setpass)){

                    if (mediaPlayer!=null && mediaPlayer.isPlaying())
                        mediaPlayer.stop();

                    finish();
                }else {
                    MyUtils.Toast(cn,"Password Wrong");
                }
                setpass = "";
                refreshtext();
            }else{
                if (isforget){

                    try {
                        // Change password reuses the sign-up writes and overwrites the stored
                        // password.
                        pinMain.setpass(setpass);
                        pinMain.signupComplete();
                        pinMain.setonoff(true);
                        MyUtils.Toast(cn,"Password Changed");
                        setResult(Activity.RESULT_OK,new Intent());
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyUtils.Toast(cn,e.toString());
                    }

                }else {

                    // A match ignoring case returns RESULT_OK to the caller; a mismatch keeps the
                    // screen open.
                    if (pinMain.getpass().equalsIgnoreCase(setpass)){
                        MyUtils.Toast(cn,"Login Successfull");
                        setResult(Activity.RESULT_OK,new Intent());
                        finish();
                    }else {
                        MyUtils.Toast(cn,"Login Failed");
                    }
                    // Cleared after every attempt so the next four digits start fresh.
                    setpass = "";
                    refreshtext();
                }
            }
        }
    }

    void refreshtext(){
        setpassword.setText(setpass);
    }

    /**
     * Sizes the keys, clear area, save button, clear icon and dot row through MyUtils
     * layout-parameter helpers; the ten keys and the clear area share one params object.
     */
    void resize(){
        
        LinearLayout.LayoutParams pl = MyUtils.getParamsLSquare(PinBoard.this,180);
        btn0.setLayoutParams(pl);
        btn1.setLayoutParams(pl);
        btn2.setLayoutParams(pl);
        btn3.setLayoutParams(pl);
        btn4.setLayoutParams(pl);
        btn5.setLayoutParams(pl);
        btn6.setLayoutParams(pl);
        btn7.setLayoutParams(pl);
        btn8.setLayoutParams(pl);
        btn9.setLayoutParams(pl);
        layclear.setLayoutParams(pl);

        LinearLayout.LayoutParams pl2 = MyUtils.getParamsL(PinBoard.this,459,134);
        btnsave.setLayoutParams(pl2);

        LinearLayout.LayoutParams pl3 = MyUtils.getParamsL(PinBoard.this,93,68);
        btnclear.setLayoutParams(pl3);

        LinearLayout.LayoutParams pl4 = MyUtils.getParamsL(PinBoard.this,520,162);
        laydots.setLayoutParams(pl4);
    }

    @Override
    public void onBackPressed() {
        // Back cannot dismiss the alarm; only the correct PIN closes it.
        if (isalarm){
            return;
        }
        super.onBackPressed();
    }
}
