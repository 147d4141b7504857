/*
 * Robolectric tests of the programme screens against the data present after StandIn.ready().
 * synced starts a screen twice, so that the second onCreate reads the tables the first start's
 * sync filled. rows flattens each child of programmeList into its non-empty texts joined by "|".
 * tap clicks a row and returns the intent it started. Tests feed that intent into the next screen,
 * as in day → halls → sections.
 */
package com.weltanor.chigger.apss2016.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltanor.chigger.apss2016.Activities.Poster.Posters;
import com.weltanor.chigger.apss2016.Activities.Programme.HallActivity;
import com.weltanor.chigger.apss2016.Activities.Programme.ParticipantActivity;
import com.weltanor.chigger.apss2016.Activities.Programme.Personal;
import com.weltanor.chigger.apss2016.Activities.Programme.PresentationsActivity;
import com.weltanor.chigger.apss2016.Activities.Programme.ProgramActivity;
import com.weltanor.chigger.apss2016.Activities.Programme.Sections;
import com.weltanor.chigger.apss2016.Library.DatabaseHandler;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.Security.ShortProgramme;
import com.weltanor.chigger.apss2016.StandIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

    @Before
    public void setUp() throws Exception {
        StandIn.ready();
    }

    /** Starts the screen once to sync the tables, then again so that onCreate reads them. */
    private static <T extends UpdateActivity> T synced(Class<T> screen, Intent intent) throws Exception {
        // This first instance exists only to trigger the sync; its onCreate ran before the tables
        // were filled.
        final T first = Robolectric.buildActivity(screen, intent).setup().get();
        // A non-zero user id in the database is taken as the sign that the sync has finished.
        StandIn.waitFor(() -> first.database.getUserId() != 0);
        // A fresh instance is needed because onCreate runs once per instance.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The texts of a row, joined by "|". */
    private static String text(View v) {
        // Recursion: a TextView yields its text, and any other view is treated as a ViewGroup. For
        // example, a row with TextViews "n" and "2016-10-10" gives "n|2016-10-10".
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            // Blank texts are skipped so that they add no empty "|" segments.
            if (!t.isEmpty()) {
                texts.add(t);
            }
        }
        return String.join("|", texts);
    }

    private static List<String> rows(Activity a) {
        // Only direct children count, so each child of programmeList is one row, whatever it
        // contains.
        LinearLayout list = a.findViewById(R.id.programmeList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)));
        }
        return rows;
    }

    private static String heading(Activity a) {
        return ((TextView) a.findViewById(R.id.programmeTitle)).getText().toString();
    }

    private static Intent tap(Activity a, int row) {
        ((LinearLayout) a.findViewById(R.id.programmeList)).getChildAt(row).performClick();
        // The intent is removed from the queue, so each tap is read once; the result is null if
        // the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void daysOpenHallsAndHallsOpenTheirSessions() throws Exception {
        ProgramActivity program = synced(ProgramActivity.class, intent(ProgramActivity.class));
        assertEquals(Arrays.asList("n|2016-10-10", "n|2016-10-11"), rows(program));

        Intent open = tap(program, 0);
        assertEquals(HallActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2016-10-10", open.getStringExtra("date"));
        // dayId is read as a long; the default 0 makes a missing extra fail the check.
        assertEquals(1, open.getLongExtra("dayId", 0));
        HallActivity halls = Robolectric.buildActivity(HallActivity.class, open).setup().get();
        assertEquals("2016-10-10", heading(halls));
        assertEquals(Arrays.asList("n|Hall A", "n|Hall B"), rows(halls));

        open = tap(halls, 0);
        assertEquals(Sections.class.getName(), open.getComponent().getClassName());
        assertEquals("Hall A", open.getStringExtra("title"));
        assertEquals(1, open.getLongExtra("dayId", 0));
        assertEquals(1, open.getLongExtra("hallId", 0));
        // Session header rows ("n|time  name") alternate with the rows of their presentations.
        Sections sections = Robolectric.buildActivity(Sections.class, open).setup().get();
        // only speakers are named: Petr Dvorak is the second presentation's author
        assertEquals(Arrays.asList("n|09:00 - 10:30  Opening", "Welcome address|09:00 - 09:15  Jan Novak",
                "Laser plasma diagnostics|09:15 - 10:30  Eva Svobodova", "n|11:00 - 12:30  Fusion",
                "Tokamak edge turbulence|11:00 - 11:45  Tomas Prochazka",
                "Stellarator optimisation|11:45 - 12:30  Lucie Vesela"), rows(sections));
    }

    @Test
    public void shortProgrammeIsTheDayOfTodayWithItsOnlyHall() throws Exception {
        ProgramActivity program = synced(ProgramActivity.class, intent(ProgramActivity.class));
        DatabaseHandler database = program.database;
        // 0 means no seeded day matches today's date.
        assertEquals(0, database.getProgrammInfo());

        // Formatted yyyy-MM-dd with the US locale, to match the stored dates such as "2016-10-10".
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        ContentValues date = new ContentValues();
        date.put("date", today);
        // Day 2 becomes today. setHallSingleton must then be called again, because getProgrammInfo
        // and ShortProgramme reflect its last run.
        database.getWritableDatabase().update("day", date, "id = ?", new String[]{"2"});
        database.setHallSingleton();
        // In these data, 2 goes with a day that has a single hall, and ShortProgramme then carries
        // that hall's id, 1.
        assertEquals(2, database.getProgrammInfo());
        assertEquals(1, ShortProgramme.getInstance().getIdHall());
        assertEquals("Hall A", database.getHallnameById(1));

        // Day 2 is restored and day 1, which has Hall A and Hall B, becomes today.
        date.put("date", "2016-10-11");
        database.getWritableDatabase().update("day", date, "id = ?", new String[]{"2"});
        date.put("date", today);
        database.getWritableDatabase().update("day", date, "id = ?", new String[]{"1"});
        database.setHallSingleton();
        // A day with two halls gives 1 and leaves the hall id at 0.
        assertEquals(1, database.getProgrammInfo());
        assertEquals(0, ShortProgramme.getInstance().getIdHall());
        assertEquals(today, database.getDateById(1));
    }

    @Test
    public void speakersListsOnlySpeakersAndOpensTheirPresentations() throws Exception {
        Speakers speakers = synced(Speakers.class, intent(Speakers.class));
        ListView list = speakers.findViewById(R.id.speakersList);
        List<String> names = new ArrayList<>();
        // The items are read through the adapter, because a ListView's children are only the rows
        // that are currently laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list)));
        }
        // Marie Cerna only writes and chairs, Karel Horak only has posters
        assertEquals(Arrays.asList("Petr Dvorak", "Jan Novak", "Tomas Prochazka", "Eva Svobodova", "Lucie Vesela"), names);

        // Clicking a fresh view from getView works only if the adapter attaches the click listener
        // in getView.
        list.getAdapter().getView(0, null, list).performClick();
        Intent open = shadowOf(speakers).getNextStartedActivity();
        assertEquals(PresentationsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Petr Dvorak", open.getStringExtra("author"));
        PresentationsActivity presentations = Robolectric.buildActivity(PresentationsActivity.class, open).setup().get();
        // Each row reads title|date time, section, hall, in date-time order across both halls.
        assertEquals(Arrays.asList("Dust grains in a glow discharge|2016-10-10 09:00 - 10:30, Dusty Plasma, Hall B",
                "Laser plasma diagnostics|2016-10-10 09:15 - 10:30, Opening, Hall A"), rows(presentations));
    }

    @Test
    public void timelineIsInTimeOrder() throws Exception {
        Timeline timeline = synced(Timeline.class, intent(Timeline.class));
        // Items from both days are interleaved in one ascending date-time order.
        assertEquals(Arrays.asList("Registration|2016-10-10 08:00", "Lunch|2016-10-10 12:30",
                "Conference dinner|2016-10-10 19:00", "Coffee|2016-10-11 08:30", "Closing|2016-10-11 12:00"), rows(timeline));
    }

    @Test
    public void postersAreGroupedByTopicWithAuthors() throws Exception {
        List<String> rows = rows(synced(Posters.class, intent(Posters.class)));
        // 5 rows: two topic headers and three posters, with each header first in its group.
        assertEquals(5, rows.size());
        assertEquals(Arrays.asList("Laser Plasma", "Laser ablation of thin foils|Karel Horak"), rows.subList(0, 2));
        // The order of this poster's two authors is not pinned down, so each author is only
        // checked with contains.
        assertTrue(rows.get(2).startsWith("X-ray spectra of hot plasma|") && rows.get(2).contains("Karel Horak")
                && rows.get(2).contains("Petr Dvorak"));
        assertEquals(Arrays.asList("Space Plasma", "Ionospheric irregularities|Lucie Vesela"), rows.subList(3, 5));
    }

    @Test
    public void participantShowsInstitutionsAndPresentations() throws Exception {
        ParticipantActivity participant = synced(ParticipantActivity.class,
                intent(ParticipantActivity.class).putExtra("idParticipant", 1L));
        // The heading joins the participant's name and institution with a newline.
        assertEquals("Jan Novak\nInstitute of Plasma Physics", heading(participant));
        assertEquals(Arrays.asList("Welcome address|2016-10-10 09:00 - 09:15, Opening, Hall A",
                "Magnetic reconnection|2016-10-11 10:00 - 11:00, Space Plasma, Hall A"), rows(participant));
    }

    @Test
    public void personalShowsTheUsersPresentationsAndSessions() throws Exception {
        Personal personal = synced(Personal.class, intent(Personal.class));
        // a fresh anonymous user is no participant
        assertEquals(personal.getString(R.string.noSurveyAvailable), heading(personal));
        assertEquals(0, rows(personal).size());

        // Content is read in onCreate, so a new screen is built after setUser(1).
        personal.database.setUser(1);
        personal = Robolectric.buildActivity(Personal.class, intent(Personal.class)).setup().get();
        assertEquals("Jan Novak", heading(personal));
        // Two groups, each headed by a label row: the user's presentations, then the sessions the
        // user belongs to.
        assertEquals(Arrays.asList("Přednášky", "Welcome address|2016-10-10 09:00 - 09:15, Hall A",
                "Magnetic reconnection|2016-10-11 10:00 - 11:00, Hall A", "Sekce", "Opening|2016-10-10 09:00 - 10:30, Hall A"),
                rows(personal));
    }
}
