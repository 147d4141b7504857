package com.weltanor.chigger.apss2016.Activities.Programme;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;
import java.util.List;

/**
 * The signed-in user's own programme: the presentations and the sessions of the participant whose id
 * is the user id. A user who is no participant sees the nothing-available message.
 */
public class Personal extends UpdateActivity {

    Typeface fontText;
    Typeface fontTextItalic;
    LinearLayout programmeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme);
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Personal));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        TextView programmeTitle = (TextView) findViewById(R.id.programmeTitle);
        programmeTitle.setTypeface(fontText, Typeface.BOLD);
        programmeList = (LinearLayout) findViewById(R.id.programmeList);
        try {
            int id = database.getUserId();
            String participant = database.getParticipantName(id);
            if (participant != null) {
                programmeTitle.setText(participant);
                // presentations: date and times, name, session, hall; sessions: date and times, name, hall
                addRows(R.string.Presentations, database.getPresentations(participant), 3);
                addRows(R.string.Sessions, database.getParticipantSessions(id), 2);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (programmeList.getChildCount() == 0) {
            programmeTitle.setText(R.string.noSurveyAvailable);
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
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView tv = (TextView) inflater.inflate(R.layout.daytextview, programmeList, false);
        tv.setTypeface(fontText, Typeface.BOLD);
        tv.setText(heading);
        programmeList.addView(tv);
        for (String[] row : rows) {
            View entry = inflater.inflate(R.layout.button_survey, programmeList, false);
            TextView name = (TextView) entry.findViewById(R.id.name);
            TextView status = (TextView) entry.findViewById(R.id.status);
            name.setTypeface(fontText);
            status.setTypeface(fontTextItalic);
            name.setText(row[1]);
            status.setText(row[0] + ", " + row[hall]);
            programmeList.addView(entry);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
