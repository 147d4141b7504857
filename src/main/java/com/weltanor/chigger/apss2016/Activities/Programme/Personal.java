package com.weltanor.chigger.apss2016.Activities.Programme;

import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;
import java.util.List;

/**
 * The signed-in user's own programme: the presentations and the sessions of the participant whose id
 * is the user id. A user who is no participant sees the nothing-available message.
 */
public class Personal extends ProgrammeScreen {

    @Override
    protected void fill() throws SQLException {
        title(getString(R.string.Personal));
        int id = database.getUserId();
        String participant = database.getParticipantName(id);
        if (participant != null) {
            programmeTitle.setText(participant);
            // presentations: date and times, name, session, hall; sessions: date and times, name, hall
            addRows(R.string.Presentations, database.getPresentations(participant), 3);
            addRows(R.string.Sessions, database.getParticipantSessions(id), 2);
        }
    }

    /**
     * Adds a heading and one row per entry (name, then date and times with the hall), nothing when
     * there are no entries.
     */
    void addRows(int heading, List<String[]> rows, int hall) {
        if (rows.isEmpty()) {
            return;
        }
        heading(getString(heading));
        for (String[] row : rows) {
            row(row[1], row[0] + ", " + row[hall]);
        }
    }
}
