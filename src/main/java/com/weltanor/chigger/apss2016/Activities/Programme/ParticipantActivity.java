package com.weltanor.chigger.apss2016.Activities.Programme;

import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;

/**
 * One participant (extra "idParticipant"): the name and institutions above, the presentations below.
 */
public class ParticipantActivity extends ProgrammeScreen {

    @Override
    protected void fill() throws SQLException {
        title(getString(R.string.Speakers));
        long id = getIntent().getLongExtra("idParticipant", 0);
        String participant = database.getParticipantName(id);
        String institutions = database.getInstitutions(id);
        if (participant == null) {
            programmeTitle.setText(R.string.noSurveyAvailable);
            return;
        }
        programmeTitle.setText(institutions == null ? participant : participant + "\n" + institutions);
        for (String[] row : database.getPresentations(participant)) {
            row(row[1], row[0] + ", " + row[2] + ", " + row[3]);
        }
    }

    /**
     * A participant without presentations keeps the name above the empty list.
     */
    @Override
    protected void empty() {
    }
}
