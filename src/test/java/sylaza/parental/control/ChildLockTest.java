/*
 * Robolectric tests for the child lock: the toggle on the features page, the background service
 * that checks the app in front, the app list where apps get locked, the lock page shown to the
 * child, and the parent allowing or denying requests. Helpers open the app's database, lock a
 * package directly, read back locked package names, lay out a RecyclerView to reach a row, and
 * record usage stats whose last-used time decides which app counts as in front. Tests mix clicks
 * with direct database checks and the service's static lock list.
 */
package sylaza.parental.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.List;

import sylaza.parental.control.ModelFol.SYLAZA_ModelPackageInfo;

/** The child lock toggle, the app-check service, app rules, the lock page and requests. */
public class ChildLockTest extends AppTest {

    /**
     * Creates and opens a new helper on each call, so tests read rows written by the activities.
     */
    SYLAZA_DataBaseHelper database() throws Exception {
        SYLAZA_DataBaseHelper db = new SYLAZA_DataBaseHelper(app);
        db.createDatabase();
        db.openDatabase();
        return db;
    }

    /**
     * Only activityInfo.packageName is filled; id -1 and check value 1 make a locked row.
     */
    static void lock(SYLAZA_DataBaseHelper db, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        db.addPackageInfo(new SYLAZA_ModelPackageInfo(-1, info, 1));
    }

    /**
     * Column 1 of the rows selected with check value 1 holds the package name.
     */
    static List<String> locked(SYLAZA_DataBaseHelper db) throws Exception {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.getselModelData(1);
        while (cursor.moveToNext()) names.add(cursor.getString(1));
        return names;
    }

    /**
     * A RecyclerView makes view holders only after measure and layout; 1080 by 5000 pixels leaves
     * room for every row these tests use.
     */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * In these tests the package with the latest last-used time is the one treated as in front.
     */
    void used(String packageName, long lastTimeUsed) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(packageName)
                .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(lastTimeUsed).build());
    }

    /**
     * The toggle flips the icon, saves ischildlock and starts or stops the service; a newly opened
     * page reads the saved state back.
     */
    @Test
    public void childLockToggleSavesStateAndRunsService() {
        SYLAZA_FeaturesPage page = open(SYLAZA_FeaturesPage.class, null);
        assertEquals(R.drawable.check_unpresed, image(page.btnchildlock));
        page.btnchildlock.performClick();
        assertEquals(R.drawable.check_presed, image(page.btnchildlock));
        assertTrue(SYLAZA_MyUtils.pref.getBoolean("ischildlock", false));
        assertEquals(SYLAZA_MyAppCheckService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.check_presed, image(open(SYLAZA_FeaturesPage.class, null).btnchildlock));

        page.btnchildlock.performClick();
        assertEquals(R.drawable.check_unpresed, image(page.btnchildlock));
        assertFalse(SYLAZA_MyUtils.pref.getBoolean("ischildlock", true));
        assertEquals(SYLAZA_MyAppCheckService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceOpensLockPageForLockedForegroundAppOnly() throws Exception {
        // Chat was used later than the locked game, so nothing starts after two seconds of
        // polling.
        lock(database(), "com.example.game");
        used("com.example.game", 1000);
        used("com.example.chat", 2000);
        ServiceController<SYLAZA_MyAppCheckService> service = Robolectric.buildService(SYLAZA_MyAppCheckService.class).create();
        assertTrue(SYLAZA_MyUtils.pref.getBoolean("ischildlock", false));
        idle(2000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Now the game is the latest: the lock page starts with its package name in the
        // packagename extra.
        used("com.example.game", 3000);
        idle(2000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SYLAZA_ChildLockPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.game", intent.getStringExtra("packagename"));

        // Destroying the service clears ischildlock and stops the polling, so no page starts
        // afterwards.
        service.destroy();
        assertFalse(SYLAZA_MyUtils.pref.getBoolean("ischildlock", true));
        idle(4000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appRulesPairEachRowWithItsAppAndKeepLocks() throws Exception {
        installApp("com.example.chat", "Chat");
        // Listed after the app's own package.
        installApp("tv.example.video", "Video");
        // Two installed apps give two rows.
        RecyclerView list = open(SYLAZA_AppListPage.class, null).recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        View video = row(list, 1);
        assertEquals("Video", ((TextView) video.findViewById(R.id.setappname)).getText().toString());
        // Locking one row writes it to the database and refreshes the service's static list, and
        // the row's icon turns to lock.
        video.findViewById(R.id.btncheck).performClick();
        assertEquals(List.of("tv.example.video"), locked(database()));
        assertEquals(List.of("tv.example.video"), SYLAZA_MyAppCheckService.alllockpackages);
        assertEquals(R.drawable.lock, image((ImageView) row(list, 1).findViewById(R.id.btncheck)));

        // Reopening with a third app gives Chat, Game, Video in that order, and the saved lock
        // still shows on Video.
        installApp("com.example.game", "Game");
        list = open(SYLAZA_AppListPage.class, null).recyclerView;
        assertEquals(3, list.getAdapter().getItemCount());
        String[] expected = {"Chat", "Game", "Video"};
        int[] images = {R.drawable.unlock, R.drawable.unlock, R.drawable.lock};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], ((TextView) row(list, i).findViewById(R.id.setappname)).getText().toString());
            assertEquals(images[i], image((ImageView) row(list, i).findViewById(R.id.btncheck)));
        }
    }

    @Test
    public void lockPageSendsOneRequestAndGoesHome() throws Exception {
        installApp("com.example.game", "Game");
        // The lock page takes the blocked package from the packagename extra.
        Intent intent = new Intent(app, SYLAZA_ChildLockPage.class).putExtra("packagename", "com.example.game");
        SYLAZA_ChildLockPage page = open(SYLAZA_ChildLockPage.class, intent);
        assertEquals("Game", text(page, R.id.setappname));
        assertNotNull(page.seticon.getDrawable());
        // Back does nothing, so the child can't return to the locked app that way.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        // Request stores one row and sends the child to the home screen.
        page.btnrequest.performClick();
        assertTrue(next(page).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(page.isFinishing());
        assertEquals(1, database().getselReq("com.example.game").getCount());

        // A second visit finds the stored request: the button is disabled with its disabled image,
        // a click only toasts and adds nothing, and OK still goes home.
        page = open(SYLAZA_ChildLockPage.class, intent);
        assertFalse(page.btnrequest.isEnabled());
        assertEquals(R.drawable.request_disable, image(page.btnrequest));
        page.btnrequest.performClick();
        assertEquals("Request Already Send", ShadowToast.getTextOfLatestToast());
        assertEquals(1, database().getselReq("com.example.game").getCount());
        page.btnok.performClick();
        assertTrue(next(page).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void allowRemovesLockAndRequestDenyOnlyRequest() throws Exception {
        installApp("com.example.game", "Game");
        installApp("com.example.chat", "Chat");
        SYLAZA_DataBaseHelper db = database();
        lock(db, "com.example.game");
        lock(db, "com.example.chat");
        // Chat's request, with the larger time, is shown at position 0.
        db.addReq("com.example.game", "1000");
        db.addReq("com.example.chat", "2000");
        RecyclerView list = open(SYLAZA_FeaturesPage.class, null).recyclerView;
        assertEquals("Your child want to use Chat app", ((TextView) row(list, 0).findViewById(R.id.setappnamedetail)).getText().toString());
        // Allow unlocks the app, updates the service's list and removes that request only.
        row(list, 0).findViewById(R.id.btnallow).performClick();
        assertEquals(List.of("com.example.game"), locked(db));
        assertEquals(List.of("com.example.game"), SYLAZA_MyAppCheckService.alllockpackages);
        assertEquals(1, db.getAllReq().getCount());

        assertEquals("Your child want to use Game app", ((TextView) row(list, 0).findViewById(R.id.setappnamedetail)).getText().toString());
        // Deny removes the request alone: Game stays locked and the list empties.
        row(list, 0).findViewById(R.id.btndeny).performClick();
        assertEquals(0, db.getAllReq().getCount());
        assertEquals(List.of("com.example.game"), locked(db));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
