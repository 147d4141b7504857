/*
 * Builds the attendee list screen. onCreate sets the layout and a title in the asset font, then
 * posts the database key and the user id and password held by the User singleton to the networking
 * endpoint. When the reply arrives, the asynchronous handler either shows a must-be-registered
 * toast, if access is denied, or inflates one row per participant into the networkingList layout.
 * The options menu only leads back to Navigation, closing the activities above it.
 */
package com.weltanor.chigger.apss2016.Activities.Networking;

import android.content.Intent;
import android.graphics.Typeface;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.Security.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the registered attendees, one row each with name and company. The server answers only
 * with the user's id and password.
 */
public class Networking extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networking);
        // Created once and final so that the response handler, which runs later, can apply the
        // same font to every row it inflates.
        final Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.Networking));
        // The span runs from 0 to the title's length, so every character of the activity title
        // uses the asset font.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        final LinearLayout list = (LinearLayout) findViewById(R.id.networkingList);
        RequestParams params = new RequestParams();
        params.put("dbconnect", Communicator.DB);
        // The id and password sent are whatever the User singleton holds when this screen is
        // created; an id of 0 is sent as "0".
        params.put("user_id", String.valueOf(User.getInstance().getId()));
        params.put("user_password", User.getInstance().getPassword());
        // The reply is handled in the callbacks after onCreate has returned, so the list starts
        // empty and rows appear only when the answer arrives.
        new AsyncHttpClient().post("https://conference.example/mobile/api/networking.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // When "access" is false this stops with a toast and adds no rows; a reply
                    // without the "access" key throws JSONException, which is only logged.
                    if (!json.getBoolean("access")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.YouMustBeRegistrated), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray participants = json.getJSONArray("participants");
                    for (int i = 0; i < participants.length(); i++) {
                        JSONObject participant = participants.getJSONObject(i);
                        // Inflating with the list as parent but attachToRoot false gives the row
                        // the list's layout params; it is attached explicitly by addView below.
                        View row = LayoutInflater.from(Networking.this).inflate(R.layout.button_survey, list, false);
                        TextView name = (TextView) row.findViewById(R.id.name);
                        TextView company = (TextView) row.findViewById(R.id.status);
                        name.setTypeface(fontText);
                        company.setTypeface(fontText);
                        // For example, firstname "Ana" and surname "Li" show as "Ana Li"; a
                        // participant missing any of the three keys throws, ending the loop with
                        // the rows added so far kept.
                        name.setText(participant.getString("firstname") + " " + participant.getString("surname"));
                        company.setText(participant.getString("company"));
                        list.addView(row);
                    }
                } catch (JSONException e) {
                    // A malformed reply keeps whatever rows were already added and shows no
                    // message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Any HTTP or network failure only shows the generic error toast, and the list
                // stays empty.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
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
        if (item.getItemId() == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing Navigation forward and closes the
            // activities above it instead of stacking a new one; finish() closes this screen as
            // well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
