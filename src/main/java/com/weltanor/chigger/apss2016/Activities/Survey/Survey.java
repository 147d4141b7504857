/*
 * Shows the list of surveys the server offers and opens the one the user picks. onCreate sets up
 * the fonts, the styled title and the local database, then calls download. download blocks the
 * screen with a dimmed progress dialog and posts the database key through the inherited client.
 * The success callback parses the reply and inflates one button per survey into surveyList. Each
 * button's click handler checks the survey kind and the stored registration status before it
 * starts SurveyQuestions with the survey and participant ids. The failure callback only reports
 * the error, and both callbacks close the dialog.
 */
package com.weltanor.chigger.apss2016.Activities.Survey;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.DatabaseHandler;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.Security.gConHttpResponseHandler;
import com.weltanor.chigger.apss2016.Security.gConParams;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on UpdateActivity for the client used to post requests; the fields below are filled in
 * onCreate and read later by the response and click callbacks.
 */
public class Survey extends UpdateActivity {

    /**
     * Local store that each button click queries for the registration status and for the
     * participant id sent to SurveyQuestions.
     */
    DatabaseHandler database;

    /**
     * Symbol font for the icon glyph on each survey button; fontText is used for the title and the
     * button labels.
     */
    Typeface fontSymbol;
    Typeface fontText;
    /**
     * Header text view; its text is replaced with a notice when the list is empty or the request
     * fails.
     */
    TextView surveyTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.title_activity_survey));
        // The span runs from 0 to the full title length, so the whole action bar title is drawn in
        // fontText.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        // Must exist before download runs, since the click handlers created there read it.
        database = new DatabaseHandler(getApplicationContext());
        surveyTitle = (TextView) findViewById(R.id.surveyTitle);
        surveyTitle.setTypeface(fontText, Typeface.BOLD);
        // Called last because the callbacks it registers use the fonts and surveyTitle assigned
        // above.
        download();
    }

    /**
     * Sends one request per call; each successful reply appends buttons to surveyList without
     * removing the ones already there.
     */
    public void download()
    {
        final Dialog dialog = new Dialog(Survey.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // dimAmount works on a scale from 0 (no dimming) to 1 (black), so 0.7 darkens the activity
        // behind the transparent dialog heavily; it applies only together with FLAG_DIM_BEHIND on
        // the next line.
        lp.dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The dialog is not cancelable, so the screen stays blocked until onSuccess or onFailure
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        gConParams params = new gConParams();
        // The only request parameter is the database key taken from Communicator.
        params.put("dbconnect", Communicator.DB);
        client.post("https://www.conference.example/mobile/api/getSurvey.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.e("Success", "TRUE");
                try {
                    JSONObject object = new JSONObject(response);

                    // The reply must be an object holding a survey array; if the key is missing or
                    // the body is not JSON, the outer catch logs it and no buttons are added, but
                    // the dialog is still dismissed below.
                    JSONArray tableSurvey = object.getJSONArray("survey");
                    int i = 0;
                    int len = tableSurvey.length();
                    // An empty array puts the no-survey text in the header instead of adding
                    // buttons.
                    if (len <= 0) {

                        surveyTitle.setText(getResources().getString(R.string.noSurveyAvailable));

                    } else {
                        // len counts down while i counts up, so every index from 0 to length-1 is
                        // visited once; with 3 entries i takes 0, 1 and 2.
                        while (len > 0) {
                            JSONObject CurrentQuest = null;
                            try {
                                CurrentQuest = tableSurvey.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // a malformed entry is skipped, the rest are still listed
                            if (CurrentQuest != null) try {
                                LinearLayout.LayoutParams layoutParamsg = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                layoutParamsg.setMargins(0, 0, 0, 20);
                                // Each survey gets its own Intent, captured by its click handler
                                // and reused on every later click of that button.
                                final Intent intentSurvey = new Intent(Survey.this, SurveyQuestions.class);

                                LinearLayout surveyList = (LinearLayout) findViewById(R.id.surveyList);
                                LayoutInflater inflater = LayoutInflater.from(Survey.this);
                                final View buttonSurvey = inflater.inflate(R.layout.button_survey, null, false);
                                buttonSurvey.setLayoutParams(layoutParamsg);
                                TextView iconspeaker = (TextView) buttonSurvey.findViewById(R.id.iconDay);
                                TextView textSpeaker = (TextView) buttonSurvey.findViewById(R.id.name);
                                final TextView surveyType = (TextView) buttonSurvey.findViewById(R.id.status);
                                // A type of "1" labels the survey Anonymous and any other value
                                // labels it Identify; the click handler later reads this label
                                // back to decide whether registration is required.
                                surveyType.setText(CurrentQuest.getString("type").equals("1") ? getResources().getString(R.string.Anonymous) : getResources().getString(R.string.Identify));
                                iconspeaker.setTypeface(fontSymbol);
                                textSpeaker.setTypeface(fontText);
                                iconspeaker.setText("n");
                                textSpeaker.setText(CurrentQuest.getString("name"));
                                final String id = CurrentQuest.getString("id");
                                buttonSurvey.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        try {
                                            // Read before the kind is checked, so an SQLException
                                            // here stops the click for anonymous surveys too; the
                                            // catch below only logs it.
                                            int status = database.getRegistrateStatus();
                                            // Anonymous surveys open whatever the registration
                                            // status is.
                                            if(surveyType.getText().toString().equals(getResources().getString(R.string.Anonymous))) {
                                                Bundle b = new Bundle();
                                                b.putString("idSurvey", id);
                                                b.putString("idParticipant", database.getUser());
                                                intentSurvey.putExtras(b);
                                                startActivity(intentSurvey);
                                            }else if(status == 1) {
                                                Bundle b = new Bundle();
                                                b.putString("idSurvey", id);
                                                b.putString("idParticipant", database.getUser());
                                                intentSurvey.putExtras(b);
                                                startActivity(intentSurvey);

                                            }else{
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.YouMustBeRegistrated), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Reached only after type, name and id were all read, so a button
                                // whose entry lacks one of them is never added.
                                surveyList.addView(buttonSurvey);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            len--;
                            i++;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every parse outcome, because all JSON errors above are caught, so a
                // successful response always closes the dialog.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.e("Success", "FALSE");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                surveyTitle.setText("Nejste připojeni k internetu.");
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean res = true;

        int id = item.getItemId();
        if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            // CLEAR_TOP brings an existing Navigation instance forward by clearing the activities
            // above it, and finish removes this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Other items go to the default handling, and its result is returned.
            res = super.onOptionsItemSelected(item);
        }


        return res;
    }
}
