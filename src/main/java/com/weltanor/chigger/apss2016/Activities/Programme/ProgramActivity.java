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
 * Lists the programme days; tapping one opens HallActivity with its date and id.
 */
public class ProgramActivity extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme);
        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Programme));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        TextView programmeTitle = (TextView) findViewById(R.id.programmeTitle);
        programmeTitle.setTypeface(fontText, Typeface.BOLD);
        programmeTitle.setText(R.string.selectDay);
        LinearLayout programmeList = (LinearLayout) findViewById(R.id.programmeList);
        try {
            for (final String[] day : database.getDays()) {
                View buttonDay = LayoutInflater.from(this).inflate(R.layout.day_hall_button, programmeList, false);
                TextView iconDay = (TextView) buttonDay.findViewById(R.id.iconDay);
                TextView textDay = (TextView) buttonDay.findViewById(R.id.textDay);
                iconDay.setTypeface(fontSymbol);
                textDay.setTypeface(fontText);
                iconDay.setText("n");
                textDay.setText(day[1]);
                buttonDay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProgramActivity.this, HallActivity.class);
                        Bundle b = new Bundle();
                        b.putString("date", day[1]);
                        b.putLong("dayId", Long.parseLong(day[0]));
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
                programmeList.addView(buttonDay);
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
