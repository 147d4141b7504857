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
 * Lists the halls of one day (extras "date" and "dayId"); tapping one opens Sections with the hall's
 * name as title, the day id and the hall id.
 */
public class HallActivity extends UpdateActivity {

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
        final long dayId = getIntent().getLongExtra("dayId", 0);
        programmeTitle.setText(getIntent().getStringExtra("date"));
        LinearLayout programmeList = (LinearLayout) findViewById(R.id.programmeList);
        try {
            for (final String[] hall : database.getHalls(dayId)) {
                View buttonHall = LayoutInflater.from(this).inflate(R.layout.day_hall_button, programmeList, false);
                TextView iconDay = (TextView) buttonHall.findViewById(R.id.iconDay);
                TextView textDay = (TextView) buttonHall.findViewById(R.id.textDay);
                iconDay.setTypeface(fontSymbol);
                textDay.setTypeface(fontText);
                iconDay.setText("n");
                textDay.setText(hall[1]);
                buttonHall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HallActivity.this, Sections.class);
                        Bundle b = new Bundle();
                        b.putString("title", hall[1]);
                        b.putLong("dayId", dayId);
                        b.putLong("hallId", Long.parseLong(hall[0]));
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
                programmeList.addView(buttonHall);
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
