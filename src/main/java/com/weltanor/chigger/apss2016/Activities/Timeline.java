package com.weltanor.chigger.apss2016.Activities;

import com.weltanor.chigger.apss2016.Activities.Programme.ProgrammeScreen;
import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;

/**
 * The timeline of the conference in time order: each entry with its date and time.
 */
public class Timeline extends ProgrammeScreen {

    @Override
    protected void fill() throws SQLException {
        title(getString(R.string.Timeline));
        for (String[] row : database.getTimeline()) {
            row(row[1], row[0]);
        }
    }
}
