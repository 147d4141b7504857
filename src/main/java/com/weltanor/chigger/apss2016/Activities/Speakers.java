/*
 * Builds the speakers screen: the title is drawn in the Ubuntu asset font, and a ListView is
 * filled through SpeakersAdapter with the speakers read from the inherited database. The menu's
 * showMenu item goes back to Navigation.
 */
package com.weltanor.chigger.apss2016.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.SpeakersAdapter;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;

/**
 * The participants who speak, by name; SpeakersAdapter opens a tapped speaker's presentations.
 */
public class Speakers extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers);
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Speakers));
        // The span covers the whole title, from 0 to its length. SPAN_EXCLUSIVE_INCLUSIVE would
        // also give the font to text appended at its end.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        ListView speakersList = (ListView) findViewById(R.id.speakersList);
        try {
            speakersList.setAdapter(new SpeakersAdapter(this, database.getSpeakers()));
        } catch (SQLException e) {
            // When the query fails, the list gets no adapter and stays empty; the error is only
            // logged.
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
            // With CLEAR_TOP, an existing Navigation in the task is brought forward and the
            // screens above it are closed; finish() ends this one either way.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
