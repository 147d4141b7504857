package com.weltanor.chigger.apss2016.Activities.Registration;

import android.os.Bundle;
import android.view.View;

/**
 * Gives access back to a user whose password the server refuses: the PIN is mailed to the email
 * the user confirmed before, and the right PIN stores the new password.
 */
public class CheckNewPin extends CheckEmail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        email.setVisibility(View.GONE);
    }

    @Override
    void confirmed() {
        // The email was confirmed before, so only the password changes.
    }
}
