/*
 * Runs a two-step email check. The sendPin button asks the server to mail a PIN, and the checkPin
 * button sends the typed PIN back. Both requests go through post(), which adds the database key
 * and the user id from the User singleton, and both report their result through toast(). When the
 * PIN is accepted, the returned password is written to the local database and the User singleton,
 * and confirmed() runs before the screen finishes. Subclasses override confirmed() to change what
 * else is stored, and they can adjust the two input fields after onCreate.
 */
package com.weltanor.chigger.apss2016.Activities.Registration;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms the user's email: the server mails a PIN to the typed address, and the right PIN
 * returns the user's password, which is stored together with registration status 1.
 */
public class CheckEmail extends UpdateActivity {
    /**
     * Read on each sendPin tap; its visibility decides whether the address is sent at all.
     */
    EditText email;
    /**
     * Read on each checkPin tap and sent as typed, with no check on this side.
     */
    EditText pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.Registration));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        email = (EditText) findViewById(R.id.email);
        pin = (EditText) findViewById(R.id.pin);
        findViewById(R.id.sendPin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                // The action parameter selects the step on the shared registration endpoint;
                // post() adds the database key and the user id.
                params.put("action", "sendPin");
                // Without the email (CheckNewPin hides it) the server mails the address it has
                // verified for this user.
                if (email.getVisibility() == View.VISIBLE) {
                    params.put("email", email.getText().toString());
                }
                post(params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A "sent" value of true gives the pin-sent toast and false the
                            // generic error; a missing key throws and is only logged.
                            toast(new JSONObject(response).getBoolean("sent") ? R.string.PinSent : R.string.Error);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        toast(R.string.Error);
                    }
                });
            }
        });
        findViewById(R.id.checkPin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("action", "checkPin");
                // An empty field is still sent, as an empty string.
                params.put("pin", pin.getText().toString());
                post(params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A wrong PIN leaves the stored password and status as they were.
                            if (json.getBoolean("access")) {
                                // The password is saved in both places before confirmed() runs, so
                                // an override already finds it stored.
                                String password = json.getString("password");
                                // If this write throws SQLException, the catch below only logs it;
                                // the singleton, the status and the open screen stay as they were.
                                database.setUserPassword(password);
                                User.getInstance().setPassword(password);
                                // confirmed() runs before finish(); if it throws SQLException,
                                // finish() is skipped and the screen stays open with the password
                                // already saved.
                                confirmed();
                                finish();
                            } else {
                                toast(R.string.WrongPin);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        toast(R.string.Error);
                    }
                });
            }
        });
    }

    /**
     * Called once the server has accepted the PIN and the password is stored.
     */
    void confirmed() throws SQLException {
        // Status 1 marks the user as registered in the local database; this is reached only after
        // the server accepts the PIN.
        database.setRegistrateStatus(1);
    }

    void post(RequestParams params, AsyncHttpResponseHandler handler) {
        params.put("dbconnect", Communicator.DB);
        // The user id is read from the singleton on each call, so every request carries its
        // current value.
        params.put("user_id", String.valueOf(User.getInstance().getId()));
        // Each request uses a new client, and the handler's callbacks run only after the reply
        // arrives.
        new AsyncHttpClient().post("https://conference.example/mobile/api/registration.php", params, handler);
    }

    void toast(int text) {
        // Takes a string resource id and shows that text briefly through the application context.
        Toast.makeText(getApplicationContext(), getResources().getString(text), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only showMenu is handled here; any other item goes to the superclass.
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
