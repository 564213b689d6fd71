/*
 * Plays the device's default ringtone on a loop as soon as the screen opens, until the stop button
 * stops it and closes the screen. Back is ignored, so that button is the only way out, and
 * onDestroy releases the player.
 */
package sylaza.parental.control;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class SYLAZA_AlarmPage extends AppCompatActivity {

    MediaPlayer mediaPlayer;
    Button btnstop;
    Context cn = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sylaza_alarm_page);
        init();
        click();

        Uri notification= RingtoneManager.getActualDefaultRingtoneUri(cn.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        // With no default ringtone set, no player is created and the screen stays silent.
        if (notification != null)
            mediaPlayer = MediaPlayer.create(SYLAZA_AlarmPage.this,notification);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    void click(){
         btnstop.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (mediaPlayer!=null&& mediaPlayer.isPlaying())
                     mediaPlayer.stop();
                 finish();
             }
         });
    }

    void init(){
        btnstop = findViewById(R.id.btnstop);
    }

    @Override
    public void onBackPressed() {
        return;
    }
}
