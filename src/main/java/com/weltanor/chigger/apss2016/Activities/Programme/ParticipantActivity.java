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
 * One participant (extra "idParticipant"): the name and institutions above, the presentations below.
 */
public class ParticipantActivity extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme);
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        Typeface fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Speakers));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        TextView programmeTitle = (TextView) findViewById(R.id.programmeTitle);
        programmeTitle.setTypeface(fontText, Typeface.BOLD);
        LinearLayout programmeList = (LinearLayout) findViewById(R.id.programmeList);
        try {
            long id = getIntent().getLongExtra("idParticipant", 0);
            String participant = database.getParticipantName(id);
            String institutions = database.getInstitutions(id);
            if (participant == null) {
                programmeTitle.setText(R.string.noSurveyAvailable);
                return;
            }
            programmeTitle.setText(institutions == null ? participant : participant + "\n" + institutions);
            for (String[] row : database.getPresentations(participant)) {
                View presentation = LayoutInflater.from(this).inflate(R.layout.button_survey, programmeList, false);
                TextView name = (TextView) presentation.findViewById(R.id.name);
                TextView status = (TextView) presentation.findViewById(R.id.status);
                name.setTypeface(fontText);
                status.setTypeface(fontTextItalic);
                name.setText(row[1]);
                status.setText(row[0] + ", " + row[2] + ", " + row[3]);
                programmeList.addView(presentation);
            }
        } catch (SQLException e) {
            e.printStackTrace();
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
