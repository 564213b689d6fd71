/*
 * On any broadcast delivered to it, opens the PinBoard screen with the extra "isalarm" set to
 * true. NEW_TASK is needed because a receiver's context is not an activity.
 */
package sylaza.parental.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvatec.pinlogin.PinBoard;

public class SYLAZA_MyAlarmBroadcast extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        context.startActivity(new Intent(context, PinBoard.class).putExtra("isalarm", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Log.e("AAA", "Broadcast Called");
    }
}
