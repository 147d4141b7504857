/*
 * Shows one question and its vote counts, both fetched from the server. onCreate reads the
 * question id from the extras and the participant id from the local database, wires the like and
 * dislike buttons, and loads the question through post(). like() sends a vote through the same
 * post(), which adds the database key and question id to every request. Both requests therefore
 * share one response handler, which rewrites the question text and counts. The menu either closes
 * this screen or returns to Navigation.
 */
package com.weltanor.chigger.apss2016.Activities.Questions;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one question with its likes and dislikes. The "likes" extra is true when the group does not
 * rate its questions; the counts and the like and dislike buttons are then hidden.
 */
public class QuestionDetail extends UpdateActivity {
    /**
     * Set once in onCreate from the "idQuestion" extra and sent with every request.
     */
    String idQuestion;
    /**
     * Read from the local database in onCreate; if that lookup throws SQLException it stays null.
     */
    String idParticipant;
    TextView question, counts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Questions));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Setting title
        setTitle(title);
        // Without any extras on the starting intent, getExtras() returns null and this line throws
        // NullPointerException; the id is kept as a string.
        idQuestion = getIntent().getExtras().getString("idQuestion");
        try {
            idParticipant = database.getUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        question = (TextView) findViewById(R.id.question);
        counts = (TextView) findViewById(R.id.likes);
        question.setTypeface(fontText, Typeface.BOLD);
        counts.setTypeface(fontText);
        // The likesBox is hidden when "likes" is true; a missing "likes" extra reads as false, so
        // the box is shown.
        findViewById(R.id.likesBox).setVisibility(getIntent().getExtras().getBoolean("likes") ? View.GONE : View.VISIBLE);
        findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" marks a like and "0" a dislike; the string is sent unchanged as the "like"
                // parameter.
                like("1");
            }
        });
        findViewById(R.id.dislike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like("0");
            }
        });
        // An empty parameter set fetches the question; post() adds the database key and the
        // question id.
        post("getQuestion.php", new RequestParams());
    }

    /**
     * One vote per participant: a like after a dislike (or the other way round) replaces it.
     */
    public void like(String like) {
        // Each vote uses a fresh parameter set, so likeQuestion receives id_participant and like
        // here, plus dbconnect and id added by post().
        RequestParams params = new RequestParams();
        params.put("id_participant", idParticipant);
        params.put("like", like);
        post("likeQuestion.php", params);
    }

    /**
     * Both requests answer with the question and its counts, which replace what is shown.
     */
    public void post(String page, RequestParams params) {
        params.put("dbconnect", Communicator.DB);
        params.put("id", idQuestion);
        // client comes from UpdateActivity; the reply is handled in the callbacks after this
        // method returns, so the shown text changes only when it arrives.
        client.post("https://www.conference-api.example/mobile/api/" + page, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The "original" key is shown as the question text; a missing key throws, and
                    // the text and counts shown before stay.
                    question.setText(object.getString("original"));
                    // Same text as the list's: "<Likes>: +5 / -2 ".
                    counts.setText(getString(R.string.Likes) + ": +" + object.getString("likes") + " / -" + object.getString("dislikes") + " ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // A failed request only shows a toast; the previous question text and counts stay
                // on screen.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }
        });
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

        // goBack only closes this screen and returns to whatever opened it, while showMenu clears
        // back to Navigation.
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
