package com.weltanor.chigger.apss2016.Activities.Programme;

import android.graphics.Typeface;

import java.sql.SQLException;

/**
 * The sessions of one hall on one day (extras "title", "dayId", "hallId"), each followed by its
 * presentations with their times and speakers.
 */
public class Sections extends ProgrammeScreen {

    @Override
    protected void fill() throws SQLException {
        title(String.valueOf(getIntent().getStringExtra("title")));
        long dayId = getIntent().getLongExtra("dayId", 0);
        long hallId = getIntent().getLongExtra("hallId", 0);
        programmeTitle.setText(database.getDateById((int) dayId));
        String session = null;
        // One row per presentation, ordered by session: a session heading is added whenever the
        // session id changes. A session without presentations has only its heading.
        for (String[] row : database.getSections(dayId, hallId)) {
            if (!row[0].equals(session)) {
                session = row[0];
                button(row[2] + "  " + row[1], Typeface.BOLD);
            }
            if (row[4] != null) {
                row(row[4], row[5] == null ? row[3] : row[3] + "  " + row[5]);
            }
        }
    }
}
