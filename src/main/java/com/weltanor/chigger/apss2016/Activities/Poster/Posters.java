package com.weltanor.chigger.apss2016.Activities.Poster;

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
 * The posters grouped by topic: a heading per topic, then its posters with their authors.
 */
public class Posters extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme);
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        Typeface fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Posters));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        TextView programmeTitle = (TextView) findViewById(R.id.programmeTitle);
        LinearLayout programmeList = (LinearLayout) findViewById(R.id.programmeList);
        LayoutInflater inflater = LayoutInflater.from(this);
        try {
            String topic = null;
            // The rows come ordered by topic, so a heading is added whenever the topic changes.
            for (String[] row : database.getPosters()) {
                if (!row[0].equals(topic)) {
                    topic = row[0];
                    TextView tv = (TextView) inflater.inflate(R.layout.daytextview, programmeList, false);
                    tv.setTypeface(fontText, Typeface.BOLD);
                    tv.setText(topic);
                    programmeList.addView(tv);
                }
                View poster = inflater.inflate(R.layout.button_survey, programmeList, false);
                TextView name = (TextView) poster.findViewById(R.id.name);
                TextView authors = (TextView) poster.findViewById(R.id.status);
                name.setTypeface(fontText);
                authors.setTypeface(fontTextItalic);
                name.setText(row[1]);
                authors.setText(row[2]);
                programmeList.addView(poster);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (programmeList.getChildCount() == 0) {
            programmeTitle.setTypeface(fontText, Typeface.BOLD);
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
