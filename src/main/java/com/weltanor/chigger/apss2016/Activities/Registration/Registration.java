/*
 * Shows the registration form prefilled from the intent extras and sends it on a tap. onCreate
 * fills six EditText fields through field(). The send button reads their current text and starts
 * sendRegistration, which calls Communicator on a background thread and then, on the main thread,
 * either shows an error toast or closes the form. The menu returns to Navigation with clear-top.
 */
package com.weltanor.chigger.apss2016.Activities.Registration;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;

import org.json.JSONObject;

/**
 * The registration form, filled from the extras (all but "registred" may be missing). Send posts
 * it through Communicator on a background thread and closes the form once the server has it.
 */
public class Registration extends UpdateActivity {
    /**
     * Kept as fields so the send listener reads what the user has typed at tap time, not the
     * initial extras.
     */
    EditText email, firstname, surname, phone, company, country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.Registration));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        // Without any extras, b is null and the lookups below throw NullPointerException; a single
        // missing key gives null, which leaves that field empty.
        Bundle b = getIntent().getExtras();
        email = field(R.id.email, b.getString("email"));
        firstname = field(R.id.firstname, b.getString("firstname"));
        surname = field(R.id.surname, b.getString("surname"));
        phone = field(R.id.phone, b.getString("phone"));
        company = field(R.id.company, b.getString("company"));
        country = field(R.id.country, b.getString("country"));
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument order (email, firstname, surname, phone, company, country) must
                // match the indexes used in doInBackground.
                new sendRegistration().execute(email.getText().toString(), firstname.getText().toString(),
                        surname.getText().toString(), phone.getText().toString(),
                        company.getText().toString(), country.getText().toString());
            }
        });
    }

    /**
     * Finds the field by id, sets its initial text and returns it, so the caller can keep a
     * reference.
     */
    EditText field(int id, String text) {
        EditText field = (EditText) findViewById(id);
        field.setText(text);
        return field;
    }

    /**
     * Communicator waits for the reply, so it runs here and not on the main thread.
     */
    private class sendRegistration extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... args) {
            // args[0] to args[5] are passed through in the order given to execute(); fewer than
            // six arguments would throw ArrayIndexOutOfBoundsException.
            return new Communicator().sendRegistration(args[0], args[1], args[2], args[3], args[4], args[5]);
        }

        /**
         * Runs on the main thread, so it can show the toast and call finish().
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            // null means the request failed; the form stays open with what was typed.
            if (result == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            } else {
                // Any non-null reply closes the form, whatever its contents.
                finish();
            }
        }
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
