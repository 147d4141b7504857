/*
 * Base class for the programme screens. onCreate loads three fonts and finds the bold heading
 * TextView and the list layout, then calls the subclass's fill(), which appends views to
 * programmeList through title(), heading(), row(), button() and opens(). After fill returns, or
 * throws an SQLException that is only logged, a list with no children triggers empty(), which
 * subclasses may override. The fonts and both views are fields so the helpers can reach them, and
 * they are set before fill() runs. The options menu returns to Navigation with clear-top.
 */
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
 * A programme screen on layout activity_programme: a bold heading above a list that fill() builds from
 * the database. An empty list shows the nothing-available message; the menu leads back to Navigation.
 */
public abstract class ProgrammeScreen extends UpdateActivity {

    /**
     * Symbol font, used only for the icon glyph on day and hall buttons.
     */
    protected Typeface fontSymbol;
    protected Typeface fontText;
    protected Typeface fontTextItalic;
    protected TextView programmeTitle;
    protected LinearLayout programmeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme);
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");
        programmeTitle = (TextView) findViewById(R.id.programmeTitle);
        programmeTitle.setTypeface(fontText, Typeface.BOLD);
        programmeList = (LinearLayout) findViewById(R.id.programmeList);
        // fill() must run after the fonts and views above are set, because every helper it calls
        // uses them.
        try {
            fill();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This counts child views, not data rows: a lone heading, or a partial list left behind by
        // an SQLException, keeps empty() from running.
        if (programmeList.getChildCount() == 0) {
            empty();
        }
    }

    /**
     * Sets the title, then the heading and the rows.
     */
    protected abstract void fill() throws SQLException;

    /**
     * By default an empty list replaces the heading text with the nothing-available message;
     * subclasses override this to keep their own heading.
     */
    protected void empty() {
        programmeTitle.setText(R.string.noSurveyAvailable);
    }

    protected void title(String text) {
        SpannableStringBuilder title = new SpannableStringBuilder(text);
        // The span covers the whole title, so the activity title is drawn in the Ubuntu asset
        // font.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
    }

    /**
     * Adds a bold daytextview heading to the list.
     */
    protected void heading(String text) {
        // attachToRoot false keeps the list's layout params while adding is done explicitly below,
        // so each call appends exactly one child, in call order.
        TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.daytextview, programmeList, false);
        tv.setTypeface(fontText, Typeface.BOLD);
        tv.setText(text);
        programmeList.addView(tv);
    }

    /**
     * Adds a button_survey row: the name, below it the status in italics.
     */
    protected void row(String name, String status) {
        View row = LayoutInflater.from(this).inflate(R.layout.button_survey, programmeList, false);
        text(row, R.id.name, fontText, Typeface.NORMAL, name);
        text(row, R.id.status, fontTextItalic, Typeface.NORMAL, status);
        programmeList.addView(row);
    }

    /**
     * Adds a day_hall_button with the symbol "n" before the text in this style, and returns it.
     */
    protected View button(String text, int style) {
        View button = LayoutInflater.from(this).inflate(R.layout.day_hall_button, programmeList, false);
        // The one-character string "n" is drawn in the symbol font as the button's icon.
        text(button, R.id.iconDay, fontSymbol, Typeface.NORMAL, "n");
        text(button, R.id.textDay, fontText, style, text);
        programmeList.addView(button);
        // The view is returned so the caller can hand it to opens() to attach a target.
        return button;
    }

    /**
     * Shared by row() and button(); it looks the id up inside the given inflated view rather than
     * the activity, so ids repeated in every row resolve to that row's own TextView.
     */
    private static void text(View row, int id, Typeface font, int style, String text) {
        TextView tv = (TextView) row.findViewById(id);
        tv.setTypeface(font, style);
        tv.setText(text);
    }

    /**
     * Makes a tap on the view open this intent.
     */
    protected void opens(View view, final Intent intent) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is captured when the listener is set, so every tap starts the same
                // target with the same extras.
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only showMenu is handled here; any other item goes to the superclass.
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
