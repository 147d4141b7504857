/*
 * Robolectric tests drive the session list SelectVoting and the Voting screen against the StandIn
 * server. select waits for the first sync and the two session rows, and tapHallA taps the first
 * row and returns the intent it started. open builds a Voting from that intent and fetches its
 * options once by hand, and stored reads back what the server holds for the participant. Answers
 * are checked twice: as icon letters on the screen, and on the server through the app's
 * Communicator. Taking answers back is also checked on a freshly opened screen.
 */
package com.weltanor.chigger.apss2016.Activities.Voting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.StandIn;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class VotingTest {
    @Before
    public void setUp() throws Exception {
        StandIn.ready();
    }

    /** SelectVoting after its first sync (a fresh user) and its list of the two seeded sessions. */
    static SelectVoting select() throws Exception {
        SelectVoting s = Robolectric.buildActivity(SelectVoting.class).setup().get();
        // Both conditions must hold, since the intent's participant and the rows come from
        // separate replies.
        StandIn.waitFor(() -> s.database.getUserId() != 0 && list(s).getChildCount() == 2);
        return s;
    }

    static LinearLayout list(SelectVoting s) {
        return s.findViewById(R.id.votingList);
    }

    static Intent tapHallA(SelectVoting s) {
        list(s).getChildAt(0).performClick();
        // Gives the intent the tap started, or null if it started none; each call takes that
        // intent, so a second call does not return it again.
        return shadowOf(s).getNextStartedActivity();
    }

    /** A Voting created (not resumed, so no timer) from the intent, with its options downloaded once. */
    static Voting open(Intent intent) throws Exception {
        Voting v = Robolectric.buildActivity(Voting.class, intent).create().get();
        v.downloadOptions();
        // Hall A's playing question has three options, one row each.
        StandIn.waitFor(() -> v.votingList.getChildCount() == 3);
        return v;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The option icons in order: "e" chosen, "f" not. */
    static String icons(Voting v) {
        String out = "";
        // Every voting row is cast without a null check, unlike survey rows, so a row without
        // iconDay would throw here.
        for (int i = 0; i < v.votingList.getChildCount(); i++) out += text(v.votingList.getChildAt(i), R.id.iconDay);
        return out;
    }

    /** What the stand-in holds as this participant's answers to the playing question. */
    static JSONArray stored(Intent intent) throws Exception {
        // Vote "1" with the intent's participant: the length of this array is the number of
        // options the server has stored as chosen.
        return new Communicator().getTableVoteOptions("1", intent.getStringExtra("idParticipant")).getJSONArray("answers");
    }

    @Test
    public void selectVotingListsSessionsAndOpensVoting() throws Exception {
        SelectVoting s = select();
        assertEquals("Hall B", text(list(s).getChildAt(1), R.id.name));
        assertEquals("anonymous", text(list(s).getChildAt(1), R.id.status));
        Intent intent = tapHallA(s);
        assertEquals(Voting.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("idVoting"));
        // The participant extra is the database user, so stored() reads the same answers the
        // screen sends.
        assertEquals(s.database.getUser(), intent.getStringExtra("idParticipant"));
    }

    @Test
    public void entryThatIsNoSessionIsSkipped() throws Exception {
        SelectVoting s = select();
        // A bare array with no "voting" wrapper; the non-object first entry adds no row, so the
        // count goes from 2 to 3 with "Hall C" last.
        StandIn.reply("[1, {\"id\": \"3\", \"hall\": \"Hall C\", \"anonymous\": 0, \"ssid\": \"nothing\"}]");
        s.download();
        assertEquals(3, list(s).getChildCount());
        assertEquals("Hall C", text(list(s).getChildAt(2), R.id.name));
    }

    @Test
    public void votingPollsAndBuildsAButtonPerOption() throws Exception {
        // Unlike open, setup resumes the screen, so here the options must arrive through the
        // resumed screen's own download, not a manual call.
        ActivityController<Voting> c = Robolectric.buildActivity(Voting.class, tapHallA(select())).setup();
        Voting v = c.get();
        StandIn.waitFor(() -> v.votingList.getChildCount() == 3);
        // The screen is paused once the three rows are there; the checks below only read the rows
        // already built.
        c.pause();
        assertEquals("Stellarator", text(v.votingList.getChildAt(1), R.id.textDay));
        assertEquals("fff", icons(v));
        assertEquals(View.GONE, v.votingTitle.getVisibility());
    }

    @Test
    public void ssidSessionOpensOnlyOnItsNetwork() throws Exception {
        SelectVoting s = select();
        WifiManager wifi = (WifiManager) s.getSystemService(Context.WIFI_SERVICE);
        // The shadow Wi-Fi is enabled and connected to "Guest", while Hall B needs the SSID named
        // in the toast, "APSS2016".
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Guest");
        shadowOf(wifi).setConnectionInfo(info);
        list(s).getChildAt(1).performClick();
        assertEquals(s.getString(R.string.Wifi) + " APSS2016", ShadowToast.getTextOfLatestToast());
        // On the wrong network the tap only toasts; no Voting is started.
        assertNull(shadowOf(s).getNextStartedActivity());
        shadowOf(info).setSSID("APSS2016");
        shadowOf(wifi).setConnectionInfo(info);
        // With the SSID now matching, the same row opens vote "2".
        list(s).getChildAt(1).performClick();
        assertEquals("2", shadowOf(s).getNextStartedActivity().getStringExtra("idVoting"));
    }

    @Test
    public void tapBeyondMaximumToastsAndChoosesNothing() throws Exception {
        Voting v = open(tapHallA(select()));
        // The maximum is two, so the third tap is refused: "eef".
        for (int i = 0; i < 3; i++) v.votingList.getChildAt(i).performClick();
        assertEquals(v.getString(R.string.maximumAnswers) + "2)", ShadowToast.getTextOfLatestToast());
        assertEquals("eef", icons(v));
    }

    @Test
    public void secondTapTakesTheAnswerBack() throws Exception {
        Intent intent = tapHallA(select());
        Voting v = open(intent);
        v.votingList.getChildAt(0).performClick();
        StandIn.waitFor(() -> stored(intent).length() == 1);
        // Each check opens a new Voting from the same intent, so the icons come from the server's
        // stored answers, not from the first screen's state.
        assertEquals("eff", icons(open(intent)));
        // A second tap on a chosen option removes just that answer, so the server's array goes
        // from 1 to 0.
        v.votingList.getChildAt(0).performClick();
        StandIn.waitFor(() -> stored(intent).length() == 0);
        assertEquals("fff", icons(open(intent)));
    }

    @Test
    public void clearUnchoosesAllAtOnceEvenWithAPollUnderWay() throws Exception {
        Intent intent = tapHallA(select());
        Voting v = open(intent);
        v.votingList.getChildAt(0).performClick();
        v.votingList.getChildAt(1).performClick();
        StandIn.waitFor(() -> stored(intent).length() == 2);
        // this poll's answer still holds both
        v.downloadOptions();
        // The clear runs while the download started on the previous line has not been answered
        // yet.
        v.clearButton.performClick();
        assertEquals("fff", icons(v));
        StandIn.waitFor(() -> stored(intent).length() == 0);
        // After the server has emptied the answers, all icons must still be unchosen: the clear
        // holds even though the earlier poll's reply had both answers.
        assertEquals("fff", icons(v));
        // the maximum of two counts from none again
        v.votingList.getChildAt(2).performClick();
        v.votingList.getChildAt(1).performClick();
        // Two new choices are accepted after the clear, so "fee" shows the count of chosen answers
        // started again from zero.
        assertEquals("fee", icons(v));
    }
}
