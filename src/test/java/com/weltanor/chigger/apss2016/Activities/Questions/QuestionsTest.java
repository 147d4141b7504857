/*
 * Robolectric tests of the question screens: groups, the question list, question detail and
 * question sending. start drives an activity's lifecycle in two stages, with StandIn.waitFor
 * between them, and records each controller so that tearDown pauses it. Helpers read rows from the
 * RecyclerView and parse the like counts. Several tests compare Timer objects by identity to check
 * when a screen keeps or replaces its polling timer.
 */
package com.weltanor.chigger.apss2016.Activities.Questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static com.weltanor.chigger.apss2016.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.Security.User;
import com.weltanor.chigger.apss2016.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    /**
     * The seeded question in group 1 with the most likes; only the likes order puts it first.
     */
    static final String MOST_LIKED = "Will the slides be published?";
    final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.ready();
    }

    /** Pausing stops the screens' 10 s timers. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause();
    }

    static Intent with(Class<?> type, String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
    }

    /**
     * Started in steps, each reply taken up at once (see StandIn.waitFor): the screen's first download, then
     * the first sync that registers the user.
     */
    <T extends UpdateActivity> T start(Class<T> type, Intent intent, Predicate<T> loaded) throws Exception {
        // Only create() runs first, so the screen's own first download starts before the loaded
        // predicate is polled.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
        T a = c.get();
        waitFor(() -> loaded.test(a));
        c.start().postCreate(null).resume();
        // The User singleton's id turns non-zero once the first sync has registered the user.
        waitFor(() -> User.getInstance().getId() != 0);
        // visible() attaches the window so that the RecyclerView lays out rows. A start whose wait
        // throws is never added here, so tearDown does not pause it.
        started.add(c.visible());
        return a;
    }

    /** The groups screen listing the three seeded groups. */
    QuestionGroup groups() throws Exception {
        QuestionGroup g = start(QuestionGroup.class, new Intent(RuntimeEnvironment.getApplication(), QuestionGroup.class), s -> s.adapter != null);
        // Waiting for three laid-out children ensures that getChildAt(0..2) return rows.
        waitFor(() -> g.rv.getChildCount() == 3);
        return g;
    }

    /** The group's list once it shows rows and the first sync has registered the user. */
    Questions questions(String idGroup) throws Exception {
        Questions q = start(Questions.class, with(Questions.class, "idGroup", idGroup), s -> s.adapter != null);
        waitFor(() -> row(q, 0) != null);
        return q;
    }

    static View row(Questions q, int i) {
        // getChildAt returns null for an index past the laid-out rows, which is what the wait in
        // questions() relies on.
        return ((RecyclerView) q.findViewById(R.id.rv)).getChildAt(i);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Likes and dislikes from "<Likes>: +5 / -2 ". */
    static int[] counts(QuestionDetail d) {
        Matcher m = Pattern.compile("\\+(\\d+) / -(\\d+)").matcher(d.counts.getText());
        // For example, "<Likes>: +5 / -2 " gives {5, 2}. Text with no match gives {-1, -1}, so the
        // waits keep polling.
        return m.find() ? new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))} : new int[]{-1, -1};
    }

    @Test
    public void groupsListedAndAnAnonymousGroupOpensDirectly() throws Exception {
        QuestionGroup g = groups();
        assertEquals(g.getString(R.string.SelectGroup), g.surveyTitle.getText().toString());
        assertEquals("Fusion", text(g.rv.getChildAt(1), R.id.groupName));
        // Child 1 is the anonymous group "Fusion", whose id is "2"; it opens without any
        // registration check.
        g.rv.getChildAt(1).performClick();
        assertEquals("2", shadowOf(g).getNextStartedActivity().getStringExtra("idGroup"));
    }

    @Test
    public void typeZeroGroupOpensOnlyWithRegistrationStatusOne() throws Exception {
        QuestionGroup g = groups();
        // Child 0 is the type-zero group; with registration status 0, it only shows a toast.
        g.rv.getChildAt(0).performClick();
        assertEquals(g.getString(R.string.YouMustBeRegistrated), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(g).getNextStartedActivity());
        g.database.setRegistrateStatus(1);
        g.rv.getChildAt(0).performClick();
        assertEquals("1", shadowOf(g).getNextStartedActivity().getStringExtra("idGroup"));
    }

    @Test
    public void firstAnswerAfterAFailedLoadStopsTheRetryTimer() throws Exception {
        QuestionGroup g = groups();
        // what a failed first load leaves: no polling, firstDownload false and a retry timer
        g.myTimer.cancel();
        g.firstDownload = false;
        g.repeatDownload(true, 60000);
        Timer retry = g.myTimer;
        g.download();
        // A successful answer must replace myTimer. The old retry timer must be cancelled, because
        // java.util.Timer.schedule throws IllegalStateException on a cancelled timer.
        waitFor(() -> g.myTimer != retry);
        assertThrows(IllegalStateException.class, () -> retry.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
    }

    /** Answers that come while a screen is paused start no timer; back in front, the right one starts. */
    @Test
    public void answersWhilePausedStartNoTimerAndResumeStartsTheRightOne() throws Exception {
        // setup() here runs the whole lifecycle without waiting between steps, unlike start.
        ActivityController<QuestionGroup> groups = Robolectric.buildActivity(QuestionGroup.class).setup();
        started.add(groups);
        QuestionGroup g = groups.get();
        waitFor(() -> g.adapter != null);
        Object firstGroups = g.adapter;
        Timer polling = g.myTimer;
        groups.pause();
        g.download();
        // The answer that arrives while paused still replaces the adapter, but myTimer must stay
        // the same object.
        waitFor(() -> g.adapter != firstGroups);
        assertSame(polling, g.myTimer);
        // what a failed first load leaves: back in front, the screen loads again instead of polling
        g.adapter = null;
        g.firstDownload = false;
        groups.resume();
        waitFor(() -> g.adapter != null);
        assertNotSame(polling, g.myTimer);

        ActivityController<Questions> list = Robolectric.buildActivity(Questions.class, with(Questions.class, "idGroup", "1")).setup();
        started.add(list);
        Questions q = list.get();
        waitFor(() -> q.adapter != null);
        Object firstList = q.adapter;
        Timer timer = q.myTimer;
        list.pause();
        q.download();
        waitFor(() -> q.adapter != firstList);
        assertSame(timer, q.myTimer);
        list.resume();
        // Resume replaces the list's timer at once, with no wait for an answer.
        assertNotSame(timer, q.myTimer);
    }

    @Test
    public void sentQuestionIsListedFirstOnTheNextPoll() throws Exception {
        Questions q = questions("1");
        assertEquals(View.VISIBLE, q.switch1.getVisibility());
        assertEquals(View.VISIBLE, q.sendButton.getVisibility());
        q.sendButton.performClick();
        // The send screen is started from the intent the send button started; it needs no loaded
        // state, so the predicate is always true.
        QuestionSend s = start(QuestionSend.class, shadowOf(q).getNextStartedActivity(), v -> true);
        String question = "Otázka " + System.nanoTime();
        ((EditText) s.findViewById(R.id.textQuestion)).setText(question);
        s.findViewById(R.id.sendButton).performClick();
        waitFor(s::isFinishing);
        // downloadUpdate polls at once instead of waiting for the timer. The new question then
        // heads the date order.
        q.downloadUpdate();
        waitFor(() -> question.equals(text(row(q, 0), R.id.nameTV)));
    }

    @Test
    public void likesSwitchOrdersByLikesInsteadOfDate() throws Exception {
        Questions q = questions("1");
        // The list starts in date order, so the most liked question is not first until SortByLikes
        // is clicked.
        assertNotEquals(MOST_LIKED, text(row(q, 0), R.id.nameTV));
        q.findViewById(R.id.SortByLikes).performClick();
        waitFor(() -> MOST_LIKED.equals(text(row(q, 0), R.id.nameTV)));
    }

    @Test
    public void likesZeroHidesCountsSwitchAndVotingAndPollsKeepTheTimer() throws Exception {
        Questions q = questions("2");
        assertEquals(View.GONE, q.switch1.getVisibility());
        assertEquals(View.GONE, row(q, 0).findViewById(R.id.likes).getVisibility());
        assertEquals(View.GONE, q.sendButton.getVisibility());
        row(q, 0).performClick();
        QuestionDetail d = start(QuestionDetail.class, shadowOf(q).getNextStartedActivity(), v -> v.question.length() > 0);
        assertEquals(View.GONE, d.findViewById(R.id.likesBox).getVisibility());
        // the first answer switched to date order; a later poll must not restart the timer
        Timer timer = q.myTimer;
        // Forcing the switch visible lets the wait detect that the poll has applied likes = 0
        // again.
        q.switch1.setVisibility(View.VISIBLE);
        q.downloadUpdate();
        waitFor(() -> q.switch1.getVisibility() == View.GONE);
        assertSame(timer, q.myTimer);
        // The poll must keep both the timer and date order (sortLikes false).
        assertEquals(false, q.sortLikes);
    }

    @Test
    public void playingZeroClosesTheList() throws Exception {
        // For group 3, the next poll closes the list.
        Questions q = questions("3");
        q.downloadUpdate();
        waitFor(q::isFinishing);
    }

    @Test
    public void likeThenDislikeChangeTheCountsTheListShows() throws Exception {
        Questions q = questions("1");
        row(q, 0).performClick();
        QuestionDetail d = start(QuestionDetail.class, shadowOf(q).getNextStartedActivity(), v -> v.question.length() > 0);
        waitFor(() -> d.question.getText().toString().equals(text(row(q, 0), R.id.nameTV)));
        int[] before = counts(d);
        d.findViewById(R.id.like).performClick();
        waitFor(() -> counts(d)[0] == before[0] + 1);
        d.findViewById(R.id.dislike).performClick();
        // A dislike after a like moves the vote: from {5, 2}, a like gives {6, 2} and then the
        // dislike gives {5, 3}.
        waitFor(() -> counts(d)[0] == before[0] && counts(d)[1] == before[1] + 1);
        q.downloadUpdate();
        // After a poll, the list row shows the same counts text as the detail.
        waitFor(() -> text(row(q, 0), R.id.likes).equals(d.counts.getText().toString()));
    }
}
