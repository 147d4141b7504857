/*
 * Robolectric tests drive the survey list screen and the survey questions screen against the
 * StandIn server, then check the rows, the started intents, the toasts and the answers the server
 * holds. The helpers build each screen and run the main looper until its download has filled the
 * list, because replies arrive asynchronously. Each test starts with StandIn.ready, which clears
 * the app's singletons. The server keeps its state for the whole run, so the answer tests use a
 * participant id made from System.nanoTime and never see an earlier test's answers.
 */
package com.weltanor.chigger.apss2016.Activities.Survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.weltanor.chigger.apss2016.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.Security.User;
import com.weltanor.chigger.apss2016.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    @Before
    public void setUp() throws Exception {
        StandIn.ready();
    }

    /** Survey listing the two seeded surveys, started in steps as QuestionsTest.start does. */
    static Survey survey() throws Exception {
        ActivityController<Survey> c = Robolectric.buildActivity(Survey.class).create();
        Survey s = c.get();
        // The test waits for the two rows between create and start, so the rows it counts come
        // from work that began in create, before any later lifecycle step runs.
        waitFor(() -> list(s).getChildCount() == 2);
        c.start().postCreate(null).resume();
        // User's instance is cleared by StandIn.ready, so this waits until the app has filled in a
        // nonzero id before the screen is made visible and returned.
        waitFor(() -> User.getInstance().getId() != 0);
        c.visible();
        return s;
    }

    static LinearLayout list(Survey s) {
        return s.findViewById(R.id.surveyList);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Survey 1 for this participant: its 2 questions, each followed by its options (3 and 4). */
    static SurveyQuestions questions(String who) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyQuestions.class)
                .putExtra("idSurvey", "1").putExtra("idParticipant", who);
        SurveyQuestions q = Robolectric.buildActivity(SurveyQuestions.class, intent).setup().get();
        // Nine children: question 1, its 3 options, question 2 and its 4 options (1 + 3 + 1 + 4 =
        // 9).
        waitFor(() -> q.questionList.getChildCount() == 9);
        return q;
    }

    /** The option icons in order: "e" chosen, "f" not. */
    static String icons(SurveyQuestions q) {
        String out = "";
        for (int i = 0; i < q.questionList.getChildCount(); i++) {
            View icon = q.questionList.getChildAt(i).findViewById(R.id.iconDay);
            // Question rows have no iconDay view and add nothing, so the result has one letter per
            // option: 3 + 4 = 7 letters, as in "fffffff".
            out += icon == null ? "" : ((TextView) icon).getText();
        }
        return out;
    }

    /** What the stand-in holds as this participant's answers to the venue question. */
    static String stored(String who) throws Exception {
        // Index 0 is the venue question; the answers array is turned into compact JSON so a test
        // can compare it as text, such as ["Excellent"] or [].
        return new Communicator().getTableSurveyOptions("1", who).getJSONArray("questions")
                .getJSONObject(0).getJSONArray("answers").toString();
    }

    @Test
    public void surveysListedAndAnAnonymousOneOpensForAnyone() throws Exception {
        Survey s = survey();
        assertEquals("Speaker feedback", text(list(s).getChildAt(1), R.id.name));
        // Child 0 is the anonymous survey and child 1 the one that needs the participant
        // identified; the tests below rely on that order.
        assertEquals(s.getString(R.string.Anonymous), text(list(s).getChildAt(0), R.id.status));
        assertEquals(s.getString(R.string.Identify), text(list(s).getChildAt(1), R.id.status));
        // The anonymous survey opens with no registration check, unlike the identified one tested
        // below.
        list(s).getChildAt(0).performClick();
        Intent intent = shadowOf(s).getNextStartedActivity();
        assertEquals(SurveyQuestions.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("idSurvey"));
        assertEquals(s.database.getUser(), intent.getStringExtra("idParticipant"));
    }

    @Test
    public void entryThatIsNoSurveyIsSkipped() throws Exception {
        Survey s = survey();
        // Until the next screen is created, this body answers the download instead of the server.
        // Its first entry is the number 1, not an object; the count grows only from 2 to 3, so
        // that entry makes no row and the new row is added after the existing two.
        StandIn.reply("{\"survey\": [1, {\"id\": \"3\", \"name\": \"Lunch\", \"type\": \"1\"}]}");
        s.download();
        assertEquals(3, list(s).getChildCount());
        assertEquals("Lunch", text(list(s).getChildAt(2), R.id.name));
    }

    @Test
    public void identifiedSurveyOpensOnlyWithRegistrationStatusOne() throws Exception {
        Survey s = survey();
        list(s).getChildAt(1).performClick();
        // Without registration status 1 the tap only shows a toast; no activity is started.
        assertEquals(s.getString(R.string.YouMustBeRegistrated), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
        // Once the status is 1, the same tap opens survey "2".
        s.database.setRegistrateStatus(1);
        list(s).getChildAt(1).performClick();
        assertEquals("2", shadowOf(s).getNextStartedActivity().getStringExtra("idSurvey"));
    }

    @Test
    public void chosenOptionIsSentAndShownWhenOpenedAgain() throws Exception {
        // The server keeps answers for the whole run, so a fresh participant id starts with none
        // stored.
        String who = "p" + System.nanoTime();
        SurveyQuestions q = questions(who);
        assertEquals("How did you like the venue?", ((TextView) q.questionList.getChildAt(0)).getText().toString());
        assertEquals("fffffff", icons(q));
        // Child 0 is the question text, so child 1 is the first option of the venue question.
        q.questionList.getChildAt(1).performClick();
        StandIn.waitFor(() -> stored(who).equals("[\"Excellent\"]"));
        // A newly built screen must read the stored choice back from the server, so its first icon
        // shows "e".
        assertEquals("effffff", icons(questions(who)));
    }

    @Test
    public void chosenAnswerIsTakenBackAndTheMaximumKept() throws Exception {
        String who = "p" + System.nanoTime();
        SurveyQuestions q = questions(who);
        q.questionList.getChildAt(1).performClick();
        StandIn.waitFor(() -> stored(who).equals("[\"Excellent\"]"));
        // The venue question allows one answer, so a second option is refused with a toast ending
        // in "1)", and the first choice stays.
        q.questionList.getChildAt(2).performClick();
        assertEquals(q.getString(R.string.maximumAnswers) + "1)", ShadowToast.getTextOfLatestToast());
        // Tapping the chosen option again unchooses it at once on screen, and the server's set
        // becomes empty.
        q.questionList.getChildAt(1).performClick();
        assertEquals("fffffff", icons(q));
        StandIn.waitFor(() -> stored(who).equals("[]"));
    }
}
