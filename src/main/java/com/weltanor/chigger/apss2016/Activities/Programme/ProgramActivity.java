/*
 * Fills the programme screen with one button per programme day from the database, each button
 * opening HallActivity for that day.
 */
package com.weltanor.chigger.apss2016.Activities.Programme;

import android.content.Intent;
import android.graphics.Typeface;

import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;

/**
 * Lists the programme days; tapping one opens HallActivity with its date and id.
 */
public class ProgramActivity extends ProgrammeScreen {

    @Override
    protected void fill() throws SQLException {
        title(getString(R.string.Programme));
        programmeTitle.setText(R.string.selectDay);
        for (String[] day : database.getDays()) {
            // day[0] is the id, parsed to long, and day[1] is the date shown on the button and
            // passed on; a non-numeric id throws NumberFormatException.
            opens(button(day[1], Typeface.NORMAL), new Intent(this, HallActivity.class)
                    .putExtra("date", day[1]).putExtra("dayId", Long.parseLong(day[0])));
        }
    }
}
