/*
 * Robolectric tests for the timer dialog on the features page, the alarm broadcast and the PIN
 * board it starts, the app-usage list, tone picking on the settings page and the alarm page. Each
 * test starts from AppTest's fresh state, drives the screens through clicks and main-looper time,
 * and checks the shadows of AlarmManager, MediaPlayer, dialogs and toasts. Players are found
 * through the list AppTest fills as they are created, so the last entry is the one the alarm made.
 */
package sylaza.parental.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ListView;

import com.dorvatec.pinlogin.PinBoard;
import com.dorvatec.pinlogin.PinMain;
import com.shawnlin.numberpicker.NumberPicker;

import sylaza.parental.control.UsageFol.SYLAZA_UsageStatsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.util.DataSource;

/** The timer, the alarm, app usage, the settings page and the alarm page. */
public class AlarmTimerTest extends AppTest {

    /**
     * Checks that a player is playing and looping the given tone; the data source comparison only
     * works for a URI registered through tone() first.
     */
    void assertPlaying(MediaPlayer player, Uri tone) {
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(DataSource.toDataSource(app, tone), shadowOf(player).getDataSource());
    }

    /**
     * Opens the timer dialog, sets hours and minutes, presses OK and returns the dialog so callers
     * can check whether it closed or stayed open.
     */
    Dialog timer(SYLAZA_FeaturesPage page, int hours, int minutes) {
        page.btntimer.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberrpicker1)).setValue(hours);
        ((NumberPicker) dialog.findViewById(R.id.numberrpicker2)).setValue(minutes);
        dialog.findViewById(R.id.layok).performClick();
        return dialog;
    }

    @Test
    public void timerSetsOneAlarmThatManyMinutesAhead() {
        SYLAZA_FeaturesPage page = open(SYLAZA_FeaturesPage.class, null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Zero hours and zero minutes are rejected: a toast, the dialog stays open and no alarm is
        // scheduled; the pickers also allow up to 24 hours and 60 minutes.
        Dialog dialog = timer(page, 0, 0);
        assertEquals(24, ((NumberPicker) dialog.findViewById(R.id.numberrpicker1)).getMaxValue());
        assertEquals(60, ((NumberPicker) dialog.findViewById(R.id.numberrpicker2)).getMaxValue());
        assertEquals("Enter Proper Value", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // 1 h 30 min closes the dialog and schedules the alarm broadcast 90 minutes ahead; the
        // 5000 ms delta absorbs the time that passes between scheduling and the check.
        assertFalse(timer(page, 1, 30).isShowing());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 90 * 60000, alarm.getTriggerAtMs(), 5000);
        assertEquals(SYLAZA_MyAlarmBroadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // A second timer replaces the first rather than adding one: there is still one alarm, now
        // 120 minutes ahead.
        timer(page, 2, 0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(System.currentTimeMillis() + 120 * 60000, alarms.getNextScheduledAlarm().getTriggerAtMs(), 5000);

        // Cancel closes the dialog without any value being entered.
        page.btntimer.performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.laycancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alarmPlaysUntilTheRightPin() throws Exception {
        // The tone is made the device default ringtone so that the player the alarm creates plays
        // it.
        Uri ringtone = defaultRingtone();
        signUp("1234");
        // The broadcast is fired directly; the activity it starts is the PIN board, which is
        // opened from the captured intent.
        new SYLAZA_MyAlarmBroadcast().onReceive(app, new Intent());
        PinBoard pin = open(PinBoard.class, shadowOf(app).getNextStartedActivity());
        MediaPlayer player = players.get(players.size() - 1);
        assertPlaying(player, ringtone);
        // Back is ignored while the alarm rings, so only the PIN can dismiss it.
        pin.onBackPressed();
        assertFalse(pin.isFinishing());
        // A wrong PIN is judged only after one second of looper time; the field clears and the
        // tone keeps playing.
        type(pin, "9999");
        idle(1000);
        assertEquals("Password Wrong", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(pin, R.id.setpass));
        assertTrue(player.isPlaying());
        // The right PIN stops the tone and closes the board.
        type(pin, "1234");
        idle(1000);
        assertFalse(player.isPlaying());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void alarmAfterAPinResetStopsRingingWhenItCloses() {
        defaultRingtone();
        // After PinMain.reset the board finishes as soon as it is set up; destroying it must leave
        // the alarm's player released, in state END.
        new PinMain(app);
        PinMain.reset();
        new SYLAZA_MyAlarmBroadcast().onReceive(app, new Intent());
        ActivityController<PinBoard> pin = Robolectric.buildActivity(PinBoard.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(pin.get().isFinishing());
        pin.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void alarmWithoutADefaultRingtoneStillWaitsForThePin() throws Exception {
        // No default ringtone is set here, yet the board must still accept the PIN and close.
        signUp("1234");
        new SYLAZA_MyAlarmBroadcast().onReceive(app, new Intent());
        PinBoard pin = open(PinBoard.class, shadowOf(app).getNextStartedActivity());
        type(pin, "1234");
        idle(1000);
        assertTrue(pin.isFinishing());
    }

    @Test
    public void appUsageListsUsedAppsMostUsedFirst() {
        // Only the game is installed, so only it shows a label; the other packages fall back to
        // their package names.
        installApp("com.example.game", "Game");
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        String[] packages = {"com.example.gone", "com.example.game", "com.example.idle"};
        // 30, 125 and 0 minutes: the idle app is filtered out, 125 minutes formats as 2 h 5 min
        // and sorts above 30 minutes.
        long[] minutes = {30, 125, 0};
        for (int i = 0; i < 3; i++) {
            // Timestamps from 0 to Long.MAX_VALUE put each stat inside any window the activity
            // queries.
            shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(packages[i])
                    .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setTotalTimeInForeground(minutes[i] * 60000).build());
        }
        SYLAZA_FeaturesPage page = open(SYLAZA_FeaturesPage.class, null);
        page.btnappusage.performClick();
        Activity usage = open(SYLAZA_UsageStatsActivity.class, next(page));
        assertEquals("App Usage", text(usage, R.id.setitle));
        ListView list = usage.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Game\n2 h 5 min", list.getAdapter().getItem(0));
        assertEquals("com.example.gone\n0 h 30 min", list.getAdapter().getItem(1));
    }

    @Test
    public void settingsSaveThePickedToneForTheAlarm() throws Exception {
        // Before anything is picked, the settings page shows the default tone's title.
        Uri ringtone = defaultRingtone();
        signUp("1234");
        SYLAZA_SettingPage page = open(SYLAZA_SettingPage.class, null);
        assertEquals(RingtoneManager.getRingtone(app, ringtone).getTitle(app), text(page, R.id.settone));
        page.laypicktone.performClick();
        Intent picker = next(page);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri picked = tone("7");
        // Simulates the picker returning a URI: it is saved under the tone key and its title
        // replaces the default one.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), SYLAZA_MyUtils.pref.getString("tone", null));
        assertEquals(RingtoneManager.getRingtone(app, picked).getTitle(app), text(page, R.id.settone));
        // A result without a picked URI toasts an error and leaves the saved tone unchanged.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals("Can't Pick Tone", ShadowToast.getTextOfLatestToast());
        assertEquals(picked.toString(), SYLAZA_MyUtils.pref.getString("tone", null));

        // The alarm then plays the picked tone rather than the default ringtone.
        new SYLAZA_MyAlarmBroadcast().onReceive(app, new Intent());
        open(PinBoard.class, shadowOf(app).getNextStartedActivity());
        assertPlaying(players.get(players.size() - 1), picked);
    }

    @Test
    public void settingsWithoutADefaultRingtoneStillPickATone() {
        // With no default ringtone set, the picker must still open.
        SYLAZA_SettingPage page = open(SYLAZA_SettingPage.class, null);
        page.laypicktone.performClick();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, next(page).getAction());
    }

    @Test
    public void changedPasswordIsNeededAtTheNextLogin() throws Exception {
        defaultRingtone();
        signUp("1234");
        SYLAZA_SettingPage page = open(SYLAZA_SettingPage.class, null);
        // Change-password flow from settings: the header reads Change Password, the new PIN is
        // saved with a toast and RESULT_OK.
        page.btnchangepass.performClick();
        PinBoard pin = open(PinBoard.class, next(page));
        assertEquals("Change Password", text(pin, R.id.setheader));
        type(pin, "5678");
        idle(1000);
        assertEquals("Password Changed", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        // A freshly launched main activity asks for login: the old PIN fails and the new one
        // passes.
        pin = open(PinBoard.class, next(Robolectric.buildActivity(SYLAZA_MainActivity.class).setup().get()));
        type(pin, "1234");
        idle(1000);
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        type(pin, "5678");
        idle(1000);
        assertEquals("Login Successfull", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmPageLoopsTheDefaultRingtoneUntilStop() {
        // The alarm page loops the default ringtone, ignores back, and only the stop button halts
        // playback and finishes the page.
        Uri ringtone = defaultRingtone();
        SYLAZA_AlarmPage page = open(SYLAZA_AlarmPage.class, null);
        assertPlaying(page.mediaPlayer, ringtone);
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.btnstop.performClick();
        assertFalse(page.mediaPlayer.isPlaying());
        assertTrue(page.isFinishing());
    }

    @Test
    public void alarmPageWithoutADefaultRingtoneStillStops() {
        // With no ringtone set, stop must still finish the page.
        SYLAZA_AlarmPage page = open(SYLAZA_AlarmPage.class, null);
        page.btnstop.performClick();
        assertTrue(page.isFinishing());
    }
}
