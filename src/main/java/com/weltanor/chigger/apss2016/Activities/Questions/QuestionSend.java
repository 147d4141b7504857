/*
 * Sends one question to the group named by the "idGroup" extra. A tap on the send button posts the
 * group id, the participant id from database.getUser(), the typed text and Communicator.DB to the
 * manageQuestion endpoint. A success closes the screen; a failure shows a toast and keeps the
 * screen open.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;

public class QuestionSend extends UpdateActivity {
    String idGroup;
    String idParticipant;

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_send);
        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.Ask_Question));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Setting title
        setTitle(title);
        // The starting intent must carry extras holding idGroup; Questions passes it in a Bundle.
        idGroup=getIntent().getExtras().getString("idGroup");
        // If getUser throws SQLException, the error is only printed, idParticipant stays null and
        // taps still post.
        try {
            idParticipant=database.getUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LinearLayout sendButton = (LinearLayout) findViewById(R.id.sendButton);
        TextView sendIco = (TextView) findViewById(R.id.sendIco);
        TextView sendText = (TextView) findViewById(R.id.send);
        // final so the click listener can read the text when tapped.
        final EditText question = (EditText) findViewById(R.id.textQuestion);
        sendIco.setTypeface(fontSymbol);
        sendText.setTypeface(fontText, Typeface.BOLD);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new client and posts at once. The text is read at tap time and
                // sent as typed, an empty one included, and each tap made before a reply posts the
                // question again.
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("dbconnect", Communicator.DB);
                params.put("id",idGroup);
                params.put("id_participant",idParticipant);
                params.put("question",question.getText().toString());
                client.post("https://www.conference-api.example/mobile/api/manageQuestion.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        // Closes this screen and returns to the one below; from Questions' send
                        // button that is the question list.
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        // The screen stays open with the text kept, so the user can tap again.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                    }
                });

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
            // goBack only closes this screen, while showMenu also clears back to Navigation.
            finish();
            result=true;
        }
        //noinspection SimplifiableIfStatement
        else if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            result=true;
        }
        else {
            result=super.onOptionsItemSelected(item);
        }

        return result;
    }
}
