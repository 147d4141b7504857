/*
 * Shows one survey's questions for the participant named in the intent extras and lets them pick
 * answers. download fetches the questions on AsyncTask's serial executor and passes the JSON to
 * showQuestions on the UI thread. showQuestions adds a bold TextView per question and an inflated
 * button per option. A click changes the icon and the question's counter at once and queues
 * sendAnswer on the same executor. The icon text written by mark is also the state that the click
 * handler reads back.
 */
package com.weltanor.chigger.apss2016.Activities.Survey;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The questions of one survey, each with its options as buttons. Tapping an option sends it as
 * the participant's answer, tapping a chosen one takes it back. The icon shows the state: "e"
 * chosen, "f" not.
 */
public class SurveyQuestions extends UpdateActivity {
    /**
     * Set in onCreate before download runs, then read by the background tasks.
     */
    String idSurvey, idParticipant;
    Typeface fontText, fontSymbol;
    LinearLayout questionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_questions);
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.title_activity_survey));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        // Assumes the starting intent carries extras; without them getExtras returns null and the
        // next line throws.
        Bundle b = getIntent().getExtras();
        idSurvey = b.getString("idSurvey");
        idParticipant = b.getString("idParticipant");
        questionList = (LinearLayout) findViewById(R.id.questionList);
        download();
    }

    /**
     * Communicator's calls block, so they run on AsyncTask's serial executor, one after another:
     * a choice and its taking back reach the server in the order they were tapped.
     */
    public void download() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = new Communicator().getTableSurveyOptions(idSurvey, idParticipant);
                // The reply arrives on the executor thread, and views may only be changed on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showQuestions(json);
                    }
                });
            }
        });
    }

    /**
     * delete "true" takes the answer back, "false" adds it. A failed request only shows the toast;
     * the button keeps its new state.
     */
    public void sendAnswer(final String idQuestion, final String answer, final String delete) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Only a null reply counts as failure; the contents of a non-null reply are not
                // checked.
                if (new Communicator().sendAnswerSurvey(answer, idParticipant, idQuestion, delete) == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * json is null when the request failed. Each question's "answers" are the ones this
     * participant gave, so they show as chosen, and at most "maximum" options can be chosen.
     */
    public void showQuestions(JSONObject json) {
        if (json == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONArray questions = json.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                JSONObject current = questions.getJSONObject(i);
                final String idQuestion = current.getString("id");
                // A missing key throws JSONException, caught below, which stops the loop;
                // questions already added stay on screen.
                final int max = current.getInt("maximum");
                // shared by the question's buttons, like Voting's count
                final int[] count = {0};
                JSONArray options = current.getJSONArray("options");
                JSONArray answers = current.getJSONArray("answers");
                TextView questionText = new TextView(this);
                questionText.setTypeface(fontText, Typeface.BOLD);
                questionText.setText(current.getString("question"));
                questionList.addView(questionText);
                for (int j = 0; j < options.length(); j++) {
                    // Inflating with questionList as parent but attachToRoot false gives the
                    // button its layout params; it is added at the end of the loop.
                    View buttonOption = LayoutInflater.from(this).inflate(R.layout.day_hall_button, questionList, false);
                    final TextView icon = (TextView) buttonOption.findViewById(R.id.iconDay);
                    final TextView name = (TextView) buttonOption.findViewById(R.id.textDay);
                    icon.setTypeface(fontSymbol);
                    name.setTypeface(fontText);
                    name.setText(options.getString(j));
                    boolean chosen = false;
                    // Options are matched to answers by their text. With answers ["B"] and options
                    // ["A", "B"], A is unchosen, B is chosen and count starts at 1.
                    for (int k = 0; k < answers.length(); k++) {
                        chosen = chosen || answers.getString(k).equals(options.getString(j));
                    }
                    if (chosen) {
                        // The count starts at the number of answers already given. If that exceeds
                        // maximum, no new choice is allowed until enough are taken back.
                        count[0]++;
                    }
                    mark(icon, chosen);
                    buttonOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taking back is always allowed. With maximum 2 and both chosen,
                            // tapping a third option shows the toast; tapping a chosen one drops
                            // the count to 1, after which the third can be chosen.
                            if (icon.getText().toString().equals("e")) {
                                sendAnswer(idQuestion, name.getText().toString(), "true");
                                mark(icon, false);
                                count[0]--;
                            } else if (count[0] < max) {
                                sendAnswer(idQuestion, name.getText().toString(), "false");
                                mark(icon, true);
                                count[0]++;
                            } else {
                                // The message is the resource text followed by the maximum and a
                                // closing parenthesis.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximumAnswers) + String.valueOf(max) + ")", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    questionList.addView(buttonOption);
                }
            }
        } catch (JSONException e) {
            // A malformed reply ends the loop here and is only logged, with no toast.
            e.printStackTrace();
        }
    }

    /**
     * The glyphs are drawn in the symbol font set on the icon; the color follows the same state.
     */
    void mark(TextView icon, boolean chosen) {
        icon.setText(chosen ? "e" : "f");
        icon.setTextColor(getResources().getColor(chosen ? R.color.globalChecked : R.color.globalUnchecked));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        // goBack only finishes this screen, returning to the one below it in the back stack.
        if (id == R.id.goBack) {
            finish();
            result = true;
        } else if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
