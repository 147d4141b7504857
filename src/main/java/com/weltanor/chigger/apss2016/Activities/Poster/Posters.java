package com.weltanor.chigger.apss2016.Activities.Poster;

import com.weltanor.chigger.apss2016.Activities.Programme.ProgrammeScreen;
import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;

/**
 * The posters grouped by topic: a heading per topic, then its posters with their authors.
 */
public class Posters extends ProgrammeScreen {

    @Override
    protected void fill() throws SQLException {
        title(getString(R.string.Posters));
        String topic = null;
        // The rows come ordered by topic, so a heading is added whenever the topic changes.
        for (String[] row : database.getPosters()) {
            if (!row[0].equals(topic)) {
                topic = row[0];
                heading(topic);
            }
            row(row[1], row[2]);
        }
    }
}
