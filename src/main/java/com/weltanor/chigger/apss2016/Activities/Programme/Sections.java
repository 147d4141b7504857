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

/**
 * The sessions of one hall on one day (extras "title", "dayId", "hallId"), each followed by its
 * presentations with their times and speakers.
 */
public class Sections extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme);
        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        Typeface fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(String.valueOf(getIntent().getStringExtra("title")));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        long dayId = getIntent().getLongExtra("dayId", 0);
        long hallId = getIntent().getLongExtra("hallId", 0);
        TextView programmeTitle = (TextView) findViewById(R.id.programmeTitle);
        programmeTitle.setTypeface(fontText, Typeface.BOLD);
        LinearLayout programmeList = (LinearLayout) findViewById(R.id.programmeList);
        LayoutInflater inflater = LayoutInflater.from(this);
        try {
            programmeTitle.setText(database.getDateById((int) dayId));
            String session = null;
            // One row per presentation, ordered by session: a session heading is added whenever the
            // session id changes. A session without presentations has only its heading.
            for (String[] row : database.getSections(dayId, hallId)) {
                if (!row[0].equals(session)) {
                    session = row[0];
                    View buttonSession = inflater.inflate(R.layout.day_hall_button, programmeList, false);
                    TextView iconDay = (TextView) buttonSession.findViewById(R.id.iconDay);
                    TextView textDay = (TextView) buttonSession.findViewById(R.id.textDay);
                    iconDay.setTypeface(fontSymbol);
                    textDay.setTypeface(fontText, Typeface.BOLD);
                    iconDay.setText("n");
                    textDay.setText(row[2] + "  " + row[1]);
                    programmeList.addView(buttonSession);
                }
                if (row[4] != null) {
                    View presentation = inflater.inflate(R.layout.button_survey, programmeList, false);
                    TextView name = (TextView) presentation.findViewById(R.id.name);
                    TextView status = (TextView) presentation.findViewById(R.id.status);
                    name.setTypeface(fontText);
                    status.setTypeface(fontTextItalic);
                    name.setText(row[4]);
                    status.setText(row[5] == null ? row[3] : row[3] + "  " + row[5]);
                    programmeList.addView(presentation);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (programmeList.getChildCount() == 0) {
            programmeTitle.setText(R.string.noSurveyAvailable);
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
