/*
 * Shows a live vote to one participant. While the activity is in the foreground, it polls the
 * server once a second for the current question, the options and the answers this participant has
 * already chosen, and it draws one toggle row per option. onResume starts the polling through
 * start(true, 0), and onPause stops it through start(false, 0). Each tick runs downloadOptions on
 * the UI thread. The list is rebuilt only when the question text differs from currentQuestion, and
 * count and max, set on each rebuild, limit how many rows can be checked at once.
 */
package com.weltanor.chigger.apss2016.Activities.Voting;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.DatabaseHandler;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voting extends UpdateActivity {
    /**
     * The symbol font draws the check glyph on each row's icon. The text font is used for the
     * titles, the row labels and the action bar title.
     */
    Typeface fontSymbol,fontText;
    /**
     * votingTitle is visible only while no question is playing, and clearText labels the clear
     * button.
     */
    TextView votingTitle,clearText;
    /**
     * start builds this thread object, and its body only creates and schedules myTimer.
     */
    Thread noveVlakno;
    /**
     * currentQuestion is null before the first poll and "" when nothing is playing. Any other
     * question string from the server makes the next poll rebuild the option list.
     */
    String idParticipant,currentQuestion;
    DatabaseHandler database;
    /**
     * Holds one inflated row per option of the current question. downloadOptions rebuilds it, and
     * the clear button walks through it.
     */
    LinearLayout votingList;
    LinearLayout clearButton;
    /**
     * The vote id from the launching intent, sent as id_vote on every poll.
     */
    String idVote;
    /**
     * max is the server's limit of checked rows for the current question, and count is how many
     * rows are checked now. Both are set again on each rebuild, and every tap and the clear button
     * keep count in step.
     */
    int max,count;
    /**
     * start(true, …) creates a new Timer each time, and start(false, …) cancels it.
     */
    Timer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting);

        // The launching intent must carry extras with idVoting and idParticipant. With no extras,
        // getExtras returns null and the next line throws.
        Bundle b = getIntent().getExtras();
        idVote= b.getString("idVoting");
        idParticipant=b.getString("idParticipant");

        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        // The span covers the whole title string, so the action bar title is drawn in the text
        // font too.
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.Voting));
        SS.setSpan (new CustomTypefaceSpan("", fontText), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);
        database = new DatabaseHandler(getApplicationContext()); // Instantiate the DatabaseHandler

        clearButton = (LinearLayout) findViewById(R.id.clearBtn);
        votingTitle=(TextView)findViewById(R.id.selectTitle);
        votingTitle.setTypeface(fontText);

        clearText=(TextView) findViewById(R.id.clearButtonText);
        clearText.setTypeface(fontText);
        // Stays hidden until a poll reports a question playing. INVISIBLE keeps its space in the
        // layout.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View  v) {
                // Clears all of this participant's answers to the question on the server, and
                // unchooses every option here at once: a poll still under way, or answered before
                // the reset reaches the server, carries the old answers.
                resetAnswers(currentQuestion);
                for (int i = 0; i < votingList.getChildCount(); i++) {
                    TextView icon = (TextView) votingList.getChildAt(i).findViewById(R.id.iconDay);
                    icon.setText("f");
                    icon.setTextColor(getResources().getColor(R.color.globalUnchecked));
                }
                // No row is checked any more, so count returns to zero and the max check allows a
                // fresh set of picks.
                count=0;
            }
        });
        // This is looked up after the clear listener is set, which works because the listener
        // reads votingList only on a click, after onCreate has returned.
        votingList = (LinearLayout)findViewById(R.id.optionsList); // Linear layout that's going to contain the voting option buttons

    }

    /**
     * Runs one poll. It posts dbconnect, id_vote and id_participant, then reads playing, question,
     * maximum, options and answers from the reply. Example: options [A, B, C], answers [B] and
     * maximum 2 build three rows with B checked and count at 1. Tapping A posts it and raises
     * count to 2. Tapping C then shows the limit toast ending in "2)".
     */
    public void downloadOptions() {
        RequestParams params = new RequestParams();
        params.put("dbconnect", Communicator.DB);
        params.put("id_vote", idVote);
        params.put("id_participant",idParticipant);
        // Make RESTful webservice call using AsyncHttpClient object
        client.post("https://www.conference-api.example/mobile/api/getVoteOptions.php", params, new AsyncHttpResponseHandler() {
            @Override
            @SuppressWarnings("deprecation")
            public void onSuccess(String response) {

                try {
                        JSONObject object = new JSONObject(response);
                            // Any value other than 1 counts as nothing playing and clears the
                            // screen.
                            if(object.getInt("playing")==1) {
                                votingTitle.setVisibility(View.GONE);
                                clearButton.setVisibility(View.VISIBLE);
                                final String question=object.getString("question");
                                // With the same question, the rows and any local taps stay as they
                                // are, so a changed maximum or answers list in the reply is not
                                // applied until the question text changes.
                                if(!question.equals(currentQuestion)){
                                    // The old rows are dropped before the new ones are added, so
                                    // the list never mixes two questions.
                                    votingList.removeAllViews();
                                    max = object.getInt("maximum");
                                    final JSONArray tableVoteOptions = object.getJSONArray("options");
                                    // answers holds option texts this participant has already
                                    // chosen. They are matched against the option texts by exact
                                    // string equality.
                                    final JSONArray tableVoteAnswers = object.getJSONArray("answers");

                                    counter:
                                    {
                                        // count starts again from zero and rises by one for each
                                        // match found below.
                                        count=0;
                                        final int amoutAnswers=tableVoteAnswers.length();
                                        final int amount = tableVoteOptions.length();

                                        // A do-while body always runs once, so without this guard
                                        // an empty options array would still try to build a row at
                                        // index 0.
                                        if (amount > 0) {
                                            int done = 0;
                                            do {
                                                // Each option has its own try, so a malformed entry
                                                // loses only its own row and the loop continues.
                                                try {

                                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    lp.setMargins(0, 0, 0, 20);

                                                    // The row is inflated with no parent, so its margins
                                                    // come from lp. The 20-pixel bottom margin spaces
                                                    // the rows apart.
                                                    final View buttonVoting = LayoutInflater.from(Voting.this).inflate(R.layout.day_hall_button, null, false);
                                                    buttonVoting.setLayoutParams(lp);
                                                    final TextView icon = (TextView) buttonVoting.findViewById(R.id.iconDay);
                                                    final TextView name = (TextView) buttonVoting.findViewById(R.id.textDay);
                                                    icon.setTypeface(fontSymbol);
                                                    name.setTypeface(fontText);
                                                    // Every row starts with the unchecked "f" in the
                                                    // unchecked colour. It switches to "e" in the
                                                    // checked colour if its text appears among the
                                                    // answers.
                                                    icon.setText("f");
                                                    icon.setTextColor(getResources().getColor(R.color.globalUnchecked));
                                                    // Checks all answers for this option, so an option
                                                    // text listed twice in answers raises count twice.
                                                    for (int i = 0; i < amoutAnswers; i++) {
                                                        if ((tableVoteOptions.getString(done)).equals(tableVoteAnswers.getString(i))){
                                                           icon.setTextColor(getResources().getColor(R.color.globalChecked));
                                                            icon.setText("e");
                                                            count++;
                                                        }
                                                    }
                                                    name.setText(tableVoteOptions.getString(done));
                                                    // The listener captures this row's icon and name and
                                                    // the question text, so a tap always reports against
                                                    // the question the row was built for.
                                                    buttonVoting.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            // The icon text is the row's only record of being
                                                            // checked: "f" means unchecked, and any other text
                                                            // is handled as checked.
                                                            if (icon.getText().equals("f")) {
                                                                // Checking a row is refused once count reaches max,
                                                                // while unchecking below is always allowed.
                                                                if (count < max) {
                                                                    buttonVoting.setEnabled(false);
                                                                    // sendAnswer only queues the request, so the row
                                                                    // turns checked before the server replies. A failed
                                                                    // post shows the error toast but leaves the row
                                                                    // checked.
                                                                    sendAnswer(question, name.getText().toString());
                                                                    icon.setText("e");
                                                                    icon.setTextColor(getResources().getColor(R.color.globalChecked));
                                                                    count++;
                                                                    buttonVoting.setEnabled(true);
                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximumAnswers) + String.valueOf(max) + ")", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                buttonVoting.setEnabled(false);
                                                                // The removal is queued the same way, and the row is
                                                                // unchecked at once whatever the reply.
                                                                deleteAnswer(question, name.getText().toString());
                                                                icon.setText("f");
                                                                icon.setTextColor(getResources().getColor(R.color.globalUnchecked));
                                                                count--;
                                                                buttonVoting.setEnabled(true);
                                                            }

                                                        }
                                                    });
                                                    votingList.addView(buttonVoting);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } while (++done < amount);
                                        }
                                    }
                                    // Recorded only after the rows exist. If a JSONException stops
                                    // this branch earlier, currentQuestion keeps its old value and
                                    // the next poll tries the build again.
                                    currentQuestion=question;
                                }

                            }else {
                                clearButton.setVisibility(View.INVISIBLE);
                                // With "" stored, the next playing question is rebuilt even when
                                // its text matches the last one.
                                currentQuestion="";
                                votingList.removeAllViews();
                                votingTitle.setVisibility(View.VISIBLE);
                            }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Every failed poll shows the error toast, so while the server is unreachable it
            // repeats about once a second.
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.e("Success", "FALSE");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With online true, builds a thread whose body creates myTimer and schedules a tick every 1000
     * ms after delay ms. The Timer's own background thread fires each tick, and runOnUiThread
     * moves the poll to the UI thread because it changes views. With online false, polling stops.
     * Calls must alternate between true and false, as onResume and onPause make them, because
     * false uses the thread and timer from the last true.
     */
    public void start (final Boolean online, final int delay) {
        if (online)
            {
            noveVlakno = new Thread() {
                @Override
                public void run() {
                    myTimer = new Timer();
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadOptions();
                                }
                            });


                        }
                    }, delay, 1000);

                }
            };
            // run() executes the body on the calling thread, so myTimer already exists when start
            // returns and a following start(false, …) can cancel it.
            noveVlakno.run();
         }else {
            // The thread's body already returned inside start, so cancelling myTimer is what stops
            // further ticks.
            noveVlakno.interrupt();
            myTimer.cancel();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling begins at once each time the activity returns to the foreground.
        start(true,0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No new polls fire while the activity is paused.
        start(false,0);
    }

    /**
     * Posts one chosen option, with the polled question text as id_question and the option text as
     * answer. Only failure is handled, by showing the error toast.
     */
    public void sendAnswer (String idquestion,  String answer){

        RequestParams params = new RequestParams();
        params.put("dbconnect", Communicator.DB);
        params.put("id_question", idquestion);
        params.put("id_participant", idParticipant);
        params.put("answer", answer);

        client.post("https://www.conference-api.example/mobile/api/sendAnswer.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts to the same script as sendAnswer, and the extra deleteAnswer parameter asks for
     * removal of this one answer.
     */
    public void deleteAnswer ( String idquestion,  String answer){

        RequestParams params = new RequestParams();
        params.put("dbconnect", Communicator.DB);
        params.put("id_question", idquestion);
        params.put("id_participant", idParticipant);
        params.put("deleteAnswer", "cmon");
        params.put("answer", answer);

        client.post("https://www.conference-api.example/mobile/api/sendAnswer.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts delete=true with no answer parameter. The clear button uses this to drop every answer
     * this participant gave to the question.
     */
    public void resetAnswers ( String idquestion){

        RequestParams params = new RequestParams();
        params.put("dbconnect", Communicator.DB);
        params.put("id_question", idquestion);
        params.put("id_participant", idParticipant);
        params.put("delete", "true");

        client.post("https://www.conference-api.example/mobile/api/sendAnswer.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Defaults to handled, and only items not matched below take the superclass result.
        boolean r =true;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //menu items
        if(id == R.id.goBack){
            // Closes this screen and returns to whatever was below it in the back stack.
            finish();

        }else if(id == R.id.showMenu){
            // With CLEAR_TOP, if a Navigation activity is already in the task, every activity
            // above it is closed before it is shown.
            Intent i = new Intent(this,Navigation.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // This screen is also finished, so Back from Navigation does not return here.
            finish();
        }else
        r=super.onOptionsItemSelected(item);

        return r;
    }
}
