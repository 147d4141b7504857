/*
 * Lists the questions of the group named by the "idGroup" extra and keeps the list current.
 * download() fetches it once in date order, builds a QuestionsAdapter, and starts start1's timer,
 * which runs downloadUpdate() every 10 s with the ordering chosen by sortLikes. Responses also
 * drive the screen: "likes" equal to 0 hides the sort switch and forces date order, and "playing"
 * shows the send button at 2 and hides it otherwise; on polls it also closes the screen at 0. The
 * sort buttons flip sortLikes through changeSort(), which polls again at once, and the send button
 * opens QuestionSend for the same group.
 */
package com.weltanor.chigger.apss2016.Activities.Questions;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.QuestionsAdapter;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Questions extends UpdateActivity {
    String idGroup;
    String idParticipant;
    /**
     * Null until a response parses; downloadUpdate builds it if download() did not.
     */
    QuestionsAdapter adapter;
    /**
     * noveVlakno and myTimer hold the one poll timer; start1 cancels through them before
     * scheduling anew.
     */
    Thread noveVlakno;
    Timer myTimer;
    /**
     * True while the screen is resumed; start1(true, …) schedules nothing while it is false.
     */
    Boolean updating;
    LinearLayout sendButton;
    /**
     * Ordering asked for by downloadUpdate: true sends "likes", false sends "date_approved".
     */
    Boolean sortLikes;
    TableLayout switch1;
    Typeface fontText, fontSymbol;
    TextView surveyTitle;

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        // Closed by opendialog(false) in download()'s callbacks, a JSONException on success
        // included.
        opendialog(true);
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Questions));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Setting title
        setTitle(title);
        // Sent with every request and passed on to QuestionSend; the intent must carry extras.
        idGroup = getIntent().getExtras().getString("idGroup");
        // download() runs before updating is set, but its callbacks arrive after onCreate returns
        // and so see true.
        download();
        updating = true;
        try {
            idParticipant = database.getUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Date order first, matching download(), which always asks for date_approved.
        sortLikes = false;
        final LinearLayout sortByTime = (LinearLayout) findViewById(R.id.SortByDate);
        final LinearLayout sortbyLikes = (LinearLayout) findViewById(R.id.SortByLikes);
        final TextView sortByTimeText = (TextView) findViewById(R.id.SortByDateText);
        final TextView sortByLikesText = (TextView) findViewById(R.id.SortByLikesText);
        sendButton = (LinearLayout) findViewById(R.id.sendButton);
        TextView iconSave = (TextView) findViewById(R.id.sendIco);
        TextView textSave = (TextView) findViewById(R.id.send);
        switch1 = (TableLayout) findViewById(R.id.switch1);
        sortByLikesText.setTypeface(fontText);
        sortByTimeText.setTypeface(fontText);
        iconSave.setTypeface(fontSymbol);
        textSave.setTypeface(fontText);
        sortByTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while likes order is current: this button is styled as selected and
                // the other as unselected, then changeSort() switches to date order.
                if (sortLikes) {
                    sortByTime.setBackgroundResource(R.drawable.switched_button);
                    sortByTimeText.setTypeface(fontText, Typeface.BOLD);
                    sortByTimeText.setTextColor(getResources().getColor(R.color.TextDefault));
                    sortbyLikes.setBackgroundResource(R.drawable.un_switched_button);
                    sortByLikesText.setTypeface(fontText, Typeface.NORMAL);
                    sortByLikesText.setTextColor(getResources().getColor(R.color.ButtonText));
                    changeSort();
                }

            }
        });
        sortbyLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the date handler: acts only while date order is current, and
                // changeSort() switches to likes order.
                if (sortLikes == false) {
                    sortbyLikes.setBackgroundResource(R.drawable.switched_button);
                    sortByLikesText.setTypeface(fontText, Typeface.BOLD);
                    sortByLikesText.setTextColor(getResources().getColor(R.color.TextDefault));
                    sortByTime.setBackgroundResource(R.drawable.un_switched_button);
                    sortByTimeText.setTypeface(fontText, Typeface.NORMAL);
                    sortByTimeText.setTextColor(getResources().getColor(R.color.ButtonText));
                    changeSort();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Questions.this, QuestionSend.class);
                Bundle b = new Bundle();
                b.putString("idGroup", idGroup);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }

    /**
     * Same timer scheme as QuestionGroup.start1, except the false branch cancels unconditionally.
     * delay is ignored when status is false. true first cancels a running timer, and schedules
     * nothing while the screen is paused (updating false): onResume starts polling then.
     */
    public void start1(Boolean status, int delay) {
        if (status == true) {
            // Cancelling first means a restart replaces the running timer instead of adding a
            // second one.
            start1(false, delay);
            if (updating == false) {
                return;
            }
            noveVlakno = new Thread() {
                public void run() {
                    myTimer = new Timer();
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadUpdate();
                                }
                            });
                        }
                    }, delay, 10000);
                }
            };
            // run() executes the body on the calling thread, so myTimer is set before start1
            // returns.
            noveVlakno.run();
        } else {
            // nothing may have been scheduled yet if the first download has not finished
            if (noveVlakno != null) {
                noveVlakno.interrupt();
            }
            if (myTimer != null) {
                myTimer.cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (updating == false) {
            // updating is set before start1, whose true branch returns early while it is false;
            // polling resumes with delay 0.
            updating = true;
            start1(true, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stop branch ignores both updating and the delay, so 2500 has no effect. Clearing
        // updating afterwards keeps a response that arrives while paused from scheduling a new
        // timer.
        start1(false, 2500);
        updating = false;
    }

    /**
     * First load, always in date order whatever sortLikes holds. Success, a parse error and a
     * failed request all start polling 2500 ms later and close the dialog opened in onCreate, so
     * after a failure downloadUpdate builds the list.
     */
    public void download() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dbconnect", Communicator.DB);
        params.put("id", idGroup);
        params.put("sorting", "date_approved");
        client.post("https://www.conference-api.example/mobile/api/getQuestions.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Log.e("Response", response);

                    JSONArray tableQuestions = object.getJSONArray("questions");
                    RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
                    LinearLayoutManager llm = new LinearLayoutManager(Questions.this);
                    rv.setLayoutManager(llm);
                    Boolean likesPlay = false;
                    // A likes value of 0 sets likesPlay, which the adapter receives and which
                    // hides the sort switch.
                    if (object.getInt("likes")== 0) {
                        likesPlay = true;
                    }
                    // playing 2 shows the send button, any other value hides it; unlike the polls,
                    // this load never closes the screen.
                    if (object.getInt("playing") == 2) {
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        sendButton.setVisibility(View.GONE);
                    }
                    adapter = new QuestionsAdapter(tableQuestions, getApplicationContext(), likesPlay);
                    rv.setAdapter(adapter);
                    // Trace with likes 0: start1 schedules a poll 2500 ms ahead, then sortLikes is
                    // set true so that changeSort() flips it back to false and restarts with delay
                    // 0, giving a date-ordered poll at once.
                    start1(true, 2500);
                    if (likesPlay) {
                        switch1.setVisibility(View.GONE);
                        sortLikes = true;
                        changeSort();

                    } else {
                        switch1.setVisibility(View.VISIBLE);
                    }
                    opendialog(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // as after a failure: polling builds the list once an answer holds it
                    start1(true, 2500);
                    opendialog(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                start1(true, 2500);
                opendialog(false);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Poll step: asks for the ordering in sortLikes and passes the new array and likesPlay to the
     * adapter's swap.
     */
    public void downloadUpdate() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dbconnect", Communicator.DB);
        params.put("id", idGroup);
        if (sortLikes) {
            params.put("sorting", "likes");
        } else {
            params.put("sorting", "date_approved");
        }
        client.post("https://www.conference-api.example/mobile/api/getQuestions.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray tableGroup = object.getJSONArray("questions");
                    Boolean likesPlay = false;
                    // Reads likes as a string here while download() reads it as an int; in both, 0
                    // sets likesPlay.
                    if (object.getString("likes").equals("0")) {
                        likesPlay = true;
                    }
                    // After a failed first download the first poll that answers builds the list.
                    if (adapter == null) {
                        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
                        rv.setLayoutManager(new LinearLayoutManager(Questions.this));
                        rv.setAdapter(adapter = new QuestionsAdapter(tableGroup, getApplicationContext(), likesPlay));
                    }
                    // Also runs right after the adapter is built above, passing the same array
                    // again.
                    adapter.swap(tableGroup, likesPlay);
                    if (likesPlay) {
                        switch1.setVisibility(View.GONE);
                        // Only a poll that still finds the likes order switches to date order
                        // and restarts the timer; later polls leave the 10 s timer running.
                        if (sortLikes) changeSort();

                    } else {
                        switch1.setVisibility(View.VISIBLE);
                    }
                    if (object.getInt("playing") == 2) {// pokud jedu rovnou zobrazuju Button send
                        sendButton.setVisibility(View.VISIBLE);
                    } else if (object.getInt("playing") == 0) {
                        // playing 0 closes this screen and returns to whatever started it.
                        finish();
                    } else {
                        sendButton.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failed polls are silent; the timer tries again 10 s later.
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result;
        int id = item.getItemId();

        if (id == R.id.goBack) {
            finish();
            result = true;
        }
        //noinspection SimplifiableIfStatement
        else if (id == R.id.showMenu) {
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

    /**
     * Stops polling, flips sortLikes, and restarts with delay 0, so downloadUpdate reloads at once
     * in the new order; while paused the restart schedules nothing and onResume polls later. It
     * does not restyle the sort buttons, which the click handlers do before calling it.
     */
    public void changeSort() {
        start1(false, 0);
        if (sortLikes) {
            sortLikes = false;
        } else {
            sortLikes = true;
        }
        start1(true, 0);
    }
}
