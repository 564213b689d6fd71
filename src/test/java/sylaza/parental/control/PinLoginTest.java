package sylaza.parental.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorvatec.pinlogin.PinBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinLoginTest {
    static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    static void type(Activity pin, String digits) {
        for (char c : digits.toCharArray()) pin.findViewById(KEYS[c - '0']).performClick();
    }

    @Test
    public void firstLaunchSignsUp() {
        ActivityController<SYLAZA_MainActivity> main = Robolectric.buildActivity(SYLAZA_MainActivity.class).setup();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PinBoard.class.getName(), intent.getComponent().getClassName());
        PinBoard pin = Robolectric.buildActivity(PinBoard.class, intent).setup().get();
        assertEquals("SIGN UP", ((TextView) pin.findViewById(R.id.setheader)).getText().toString());
        type(pin, "1234");
        pin.findViewById(R.id.btnsave).performClick();
        assertEquals("Signup Complete", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }
}
