package com.weltanor.chigger.apss2016.Activities.Programme;

import android.content.Intent;
import android.graphics.Typeface;

import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;

/**
 * Lists the halls of one day (extras "date" and "dayId"); tapping one opens Sections with the hall's
 * name as title, the day id and the hall id.
 */
public class HallActivity extends ProgrammeScreen {

    @Override
    protected void fill() throws SQLException {
        title(getString(R.string.Programme));
        long dayId = getIntent().getLongExtra("dayId", 0);
        programmeTitle.setText(getIntent().getStringExtra("date"));
        for (String[] hall : database.getHalls(dayId)) {
            opens(button(hall[1], Typeface.NORMAL), new Intent(this, Sections.class).putExtra("title", hall[1])
                    .putExtra("dayId", dayId).putExtra("hallId", Long.parseLong(hall[0])));
        }
    }
}
