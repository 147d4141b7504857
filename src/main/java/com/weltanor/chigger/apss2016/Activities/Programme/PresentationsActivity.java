package com.weltanor.chigger.apss2016.Activities.Programme;

import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;

/**
 * The presentations of the participant named by the "author" extra, with date, time, session and
 * hall.
 */
public class PresentationsActivity extends ProgrammeScreen {

    @Override
    protected void fill() throws SQLException {
        String author = String.valueOf(getIntent().getStringExtra("author"));
        title(author);
        programmeTitle.setText(R.string.Presentations);
        for (String[] row : database.getPresentations(author)) {
            row(row[1], row[0] + ", " + row[2] + ", " + row[3]);
        }
    }
}
