package sylaza.parental.control;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dorvatec.pinlogin.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The PIN part's preferences and sizing, with the app's permission checks and time formatting.
 */
public class SYLAZA_MyUtils extends MyUtils {
    private static final int Req_Permission = 1;

    public SYLAZA_MyUtils(Context cn) {
        super(cn);
    }

    /** True when all are granted; otherwise asks for the missing ones and returns false. */
    public static boolean checkPermission(Context cn, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(cn, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            return true;
        ActivityCompat.requestPermissions((Activity) cn, missing.toArray(new String[0]), Req_Permission);
        return false;
    }

    /** True when usage access is allowed; otherwise opens its settings screen and returns false. */
    public static boolean checkAppOverUsagePermission(Activity activity, int requestCode) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName());
        if (mode == AppOpsManager.MODE_ALLOWED)
            return true;
        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
        return false;
    }

    public static String gettimestring(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
