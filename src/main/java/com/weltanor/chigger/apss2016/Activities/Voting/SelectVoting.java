/*
 * Lists the voting sessions the server returns and opens the one the user taps, but only when the
 * device is on the Wi-Fi network that session names. onCreate prepares the fonts, the title and
 * the database handler, then calls download. download shows a blocking progress dialog and posts
 * the database key to the voting endpoint. The success callback turns each entry of the returned
 * array into a button in votingList. A button's click handler compares wifiName's result with the
 * entry's ssid and either shows a notice or starts Voting with the voting and participant ids. The
 * failure callback reports the error and closes the dialog.
 */
package com.weltanor.chigger.apss2016.Activities.Voting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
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
import com.weltanor.chigger.apss2016.Library.QuestionGroupAdapter;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.Security.gConHttpResponseHandler;
import com.weltanor.chigger.apss2016.Security.gConParams;

import java.sql.SQLException;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows the same pattern as the survey list screen, but each entry depends on the connected
 * network instead of the registration status.
 */
public class SelectVoting extends UpdateActivity {

    QuestionGroupAdapter adapter;
    TextView votingTitle;
    Typeface fontSymbol;
    Typeface fontText;
    /**
     * Queried on click for the participant id passed to Voting.
     */
    DatabaseHandler database;
    Timer myTimer;
    Thread noveVlakno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_voting);
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Voting));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        database = new DatabaseHandler(getApplicationContext());
        votingTitle = (TextView) findViewById(R.id.selectTitle);
        votingTitle.setTypeface(fontText, Typeface.BOLD);

        // Runs after votingTitle and the fonts are set, because the response callback uses them.
        download();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void download() {
        // Same blocking dialog as the survey screen; because it is not cancelable, it stays up
        // until one of the callbacks dismisses it.
        final Dialog dialog = new Dialog(SelectVoting.this);
        // One Intent is shared by every button from this reply; each click puts its own idVoting
        // and idParticipant into it before starting, overwriting the values from any earlier
        // click.
        final Intent intentVoting = new Intent(SelectVoting.this, Voting.class);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.show();
        gConParams params = new gConParams();
        params.put("dbconnect", Communicator.DB);
        client.post("https://www.conference.example/mobile/api/voting.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                Log.e("Success", "TRUE");
                super.onSuccess(response);
                try {
                    Log.e("json",response);
                    // Unlike the survey endpoint, this reply is a bare JSON array; any other body
                    // throws, the outer catch logs it, and the list stays empty.
                    JSONArray tableVote = new JSONArray(response);
                    final int len = tableVote.length();
                    // An empty array shows the no-survey text in the header.
                    if (len <= 0) {

                        votingTitle.setText(getResources().getString(R.string.noSurveyAvailable));

                    } else {

                        for (int i = 0; i < len; i++) {
                            JSONObject CurrentVotting = null;
                            try {
                                CurrentVotting = tableVote.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // a malformed entry is skipped, the rest are still listed
                            if (CurrentVotting != null) try {
                                LinearLayout.LayoutParams layoutParamsg = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                layoutParamsg.setMargins(0, 0, 0, 20);

                                LinearLayout votingList = (LinearLayout) findViewById(R.id.votingList);
                                LayoutInflater inflater = LayoutInflater.from(SelectVoting.this);
                                final View buttonVoting = inflater.inflate(R.layout.button_survey, null, false);
                                buttonVoting.setLayoutParams(layoutParamsg);
                                TextView iconspeaker = (TextView) buttonVoting.findViewById(R.id.iconDay);
                                TextView textSpeaker = (TextView) buttonVoting.findViewById(R.id.name);
                                TextView status = (TextView) buttonVoting.findViewById(R.id.status);
                                iconspeaker.setTypeface(fontSymbol);
                                textSpeaker.setTypeface(fontText);
                                status.setTypeface(fontText);
                                iconspeaker.setText("n");
                                textSpeaker.setText(CurrentVotting.getString("hall"));
                                // An anonymous value of 0 shows the literal label identified and
                                // any other number shows anonymous; a missing or non-numeric value
                                // throws, so that entry gets no button.
                                status.setText((CurrentVotting.getInt("anonymous") == 0) ? "identified" : "anonymous");
                                final String id = CurrentVotting.getString("id");
                                // ssid names the network required for this vote; the value nothing
                                // means no particular network is required.
                                final String ssid = CurrentVotting.getString("ssid");



                                buttonVoting.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // the SSID is reported wrapped in quotes
                                        String wifi = wifiName().substring(1,wifiName().length()-1);
                                        // The notice naming the required network appears only when
                                        // a network is required and the names differ; every other
                                        // case opens the vote.
                                        if(!wifi.equals(ssid) && !ssid.equals("nothing"))
                                        {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Wifi) + " " + ssid, Toast.LENGTH_SHORT).show();
                                        }else
                                        {
                                            Bundle b = new Bundle();
                                            b.putString("idVoting", id);
                                            try {
                                                // If reading the user fails, the exception is logged
                                                // and Voting starts without an idParticipant extra.
                                                b.putString("idParticipant", database.getUser());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                            intentVoting.putExtras(b);
                                            startActivity(intentVoting);
                                        }
                                    }
                                });
                                votingList.addView(buttonVoting);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after any parse outcome, so the dialog closes on every successful
                // response.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.e("Success", "FALSE");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                votingTitle.setText(getString(R.string.YouAreNotConnected));
                dialog.dismiss();
            }
        });
    }


    /**
     * Returns the SSID from the current connection info, or a fixed text when the Wi-Fi state is
     * anything other than enabled; it is called twice per click, so each call queries WifiManager
     * anew.
     */
    public String wifiName() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // Checked after the SSID is read, so a Wi-Fi state other than enabled overrides whatever
        // name the connection info reports.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            ssid = "Not connected to wifi";
        }
        return ssid;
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
        // Same navigation as the survey screen: go back to Navigation with CLEAR_TOP and finish
        // this activity.
        if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Items other than showMenu get the default handling, and its result is returned.
            res = super.onOptionsItemSelected(item);
        }


        return res;
    }
}
