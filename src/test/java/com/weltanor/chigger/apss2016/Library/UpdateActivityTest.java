/*
 * Tests check the sync that the Navigation screen runs against the server's tables endpoint. The
 * server returns each table whose posted version differs from its own and sets "update" when there
 * is at least one. firstSync builds the screen and waits until a user id is set and the progress
 * dialog is hidden. resync pauses and resumes the screen to start another sync and waits for the
 * dialog to close. Tests then count rows in the local database or read its stored token.
 */
package com.weltanor.chigger.apss2016.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.Security.User;
import com.weltanor.chigger.apss2016.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    ActivityController<Navigation> controller;
    Navigation screen;
    DatabaseHandler db;

    @Before
    public void firstSync() throws Exception {
        StandIn.ready();
        controller = Robolectric.buildActivity(Navigation.class).setup();
        screen = controller.get();
        db = screen.database;
        // Both must hold before a test runs: the registration gives the user id, and the hidden
        // dialog marks the end of the first sync.
        StandIn.waitFor(() -> db.getUserId() != 0 && !screen.dialog.isShowing());
    }

    long rows(String table) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
    }

    void resync() throws Exception {
        // Pausing and then resuming the screen starts another sync; the wait after it ends when
        // that sync hides the dialog.
        controller.pause().resume();
        StandIn.waitFor(() -> !screen.dialog.isShowing());
    }

    @Test
    public void firstStartFillsTablesAndRegistersTheDevice() throws Exception {
        assertEquals(2, rows("day"));
        assertEquals(7, rows("presentation"));
        // Fourteen version entries, one per server table reported at first start.
        assertEquals(14, db.getAllVersions().length());
        assertEquals(db.getUserId(), User.getInstance().getId());
        // The first start stores an empty password; the token test below relies on that.
        assertEquals("", db.getUserPassword());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), db.getToken());
    }

    @Test
    public void sameVersionsChangeNoTable() throws Exception {
        // Hall is left with no rows; since no version differs, no table is sent back and hall
        // stays empty.
        db.dropTable("hall");
        resync();
        assertEquals(0, rows("hall"));
        assertEquals(false, ((MyApplication) screen.getApplication()).justStarted);
    }

    @Test
    public void onlyTablesWhoseVersionDiffersAreReplaced() throws Exception {
        ContentValues old = new ContentValues();
        old.put("version", 0);
        // Only prog_timeline's stored version is set to 0, so on the next sync just that table
        // differs and is sent; timeline fills again and hall stays empty.
        db.getWritableDatabase().update("versions", old, "name = ?", new String[]{"prog_timeline"});
        db.dropTable("timeline");
        db.dropTable("hall");
        resync();
        assertNotEquals(0, rows("timeline"));
        assertEquals(0, rows("hall"));
    }

    @Test
    public void replyThatCannotBeReadStillHidesTheDialog() throws Exception {
        // The reply has "update" but no versions or tables; the test passes only if resync's wait
        // sees the dialog hidden within the time limit.
        StandIn.reply("{\"update\": true}");
        resync();
    }

    @Test
    public void tokenIsSentOnlyWithAPasswordAndANewToken() throws Exception {
        db.setToken("old");
        resync();
        // With an empty password the changed token is not sent, so the stored value stays "old".
        assertEquals("old", db.getToken());

        db.setUserPassword("secret");
        resync();
        // With a password set, the next sync replaces "old" with the current Firebase token.
        StandIn.waitFor(() -> !db.getToken().equals("old"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), db.getToken());
    }
}
