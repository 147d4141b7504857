/*
 * Robolectric tests of the registration flow that starts from Navigation. firstStart builds
 * Navigation and waits until a user id exists and its dialog is closed. pinMailed and confirm
 * drive the PIN screens, and verify confirms this test's email. opened runs an action and returns
 * the screen Navigation started, which each test checks against the account state it set up.
 */
package com.weltanor.chigger.apss2016.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.apss2016.Activities.Networking.Networking;
import com.weltanor.chigger.apss2016.Activities.Programme.ParticipantActivity;
import com.weltanor.chigger.apss2016.Activities.Registration.CheckEmail;
import com.weltanor.chigger.apss2016.Activities.Registration.CheckNewPin;
import com.weltanor.chigger.apss2016.Activities.Registration.Registration;
import com.weltanor.chigger.apss2016.Library.DatabaseHandler;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.Security.User;
import com.weltanor.chigger.apss2016.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * nanoTime gives each test instance its own address, so every test confirms an email never
     * used before.
     */
    final String email = "reg" + System.nanoTime() + "@conference.example";
    Navigation navigation;
    DatabaseHandler db;

    @Before
    public void firstStart() throws Exception {
        StandIn.ready();
        navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        db = navigation.database;
        // Both conditions must hold; dialogr, which the first tests inspect, is a separate dialog.
        StandIn.waitFor(() -> db.getUserId() != 0 && !navigation.dialog.isShowing());
    }

    /** Opens the screen, types the email unless null and waits until the stand-in has mailed a PIN. */
    <T extends CheckEmail> T pinMailed(Class<T> screen, Intent intent, String typed) throws Exception {
        T check = Robolectric.buildActivity(screen, intent).setup().get();
        // null leaves whatever the screen itself put in the email field.
        if (typed != null) {
            ((EditText) check.findViewById(R.id.email)).setText(typed);
        }
        // Clearing the toasts stops an earlier PinSent toast from satisfying the wait below.
        ShadowToast.reset();
        check.findViewById(R.id.sendPin).performClick();
        StandIn.waitFor(() -> check.getString(R.string.PinSent).equals(ShadowToast.getTextOfLatestToast()));
        return check;
    }

    void confirm(CheckEmail check, String pin) {
        ((EditText) check.findViewById(R.id.pin)).setText(pin);
        check.findViewById(R.id.checkPin).performClick();
    }

    void verify() throws Exception {
        CheckEmail check = pinMailed(CheckEmail.class, null, email);
        // StandIn.pin returns the PIN mailed to that address, so this is the right PIN.
        confirm(check, StandIn.pin(email));
        StandIn.waitFor(check::isFinishing);
    }

    /** The screen that openRegistration picks from the stand-in's answer. */
    Intent opened(Runnable click) throws Exception {
        click.run();
        // peek waits without removing the intent; get then removes it, so the next opened() call
        // sees only its own screen.
        StandIn.waitFor(() -> shadowOf(navigation).peekNextStartedActivity() != null);
        return shadowOf(navigation).getNextStartedActivity();
    }

    Intent opened() throws Exception {
        return opened(navigation::openRegistration);
    }

    @Test
    public void firstStartAsksAndNoIsRemembered() throws Exception {
        assertTrue(navigation.dialogr.isShowing());
        navigation.dialogr.findViewById(R.id.noButton).performClick();
        assertFalse(navigation.dialogr.isShowing());
        // No hides the dialog and stores first-start flag 1, so a new Navigation no longer shows
        // it.
        assertEquals(1, db.getUserFirstStart());
        assertFalse(Robolectric.buildActivity(Navigation.class).setup().get().dialogr.isShowing());
    }

    @Test
    public void yesOpensTheEmailCheckForANewUser() throws Exception {
        Intent intent = opened(() -> navigation.dialogr.findViewById(R.id.yesButton).performClick());
        assertEquals(1, db.getUserFirstStart());
        assertEquals(CheckEmail.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void rightPinStoresPasswordAndStatus() throws Exception {
        verify();
        // A right PIN stores a non-empty password in both the database and the User singleton, and
        // sets registration status 1.
        assertNotEquals("", db.getUserPassword());
        assertEquals(db.getUserPassword(), User.getInstance().getPassword());
        assertEquals(1, db.getRegistrateStatus());
    }

    @Test
    public void wrongPinSaysSoAndStoresNothing() throws Exception {
        CheckEmail check = pinMailed(CheckEmail.class, null, email);
        // Any PIN other than the real one will do; "0001" is used only when the real PIN is
        // "0000".
        confirm(check, StandIn.pin(email).equals("0000") ? "0001" : "0000");
        StandIn.waitFor(() -> check.getString(R.string.WrongPin).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.isFinishing());
        assertEquals("", db.getUserPassword());
        assertEquals(0, db.getRegistrateStatus());
    }

    @Test
    public void refusedPasswordIsRenewedByAMailedPin() throws Exception {
        verify();
        // The password is made stale in both the database and the singleton, so openRegistration
        // routes to CheckNewPin.
        db.setUserPassword("stale");
        User.getInstance().setPassword("stale");
        Intent intent = opened();
        assertEquals(CheckNewPin.class.getName(), intent.getComponent().getClassName());
        // no email typed: the PIN goes to the one confirmed before
        CheckNewPin check = pinMailed(CheckNewPin.class, intent, null);
        confirm(check, StandIn.pin(email));
        StandIn.waitFor(check::isFinishing);
        assertNotEquals("stale", db.getUserPassword());
        assertEquals(db.getUserPassword(), User.getInstance().getPassword());
    }

    @Test
    public void sentRegistrationComesBackFilled() throws Exception {
        verify();
        Intent intent = opened();
        // confirmed but not registered yet: an empty form
        assertEquals(Registration.class.getName(), intent.getComponent().getClassName());
        Registration form = Robolectric.buildActivity(Registration.class, intent).setup().get();
        // The six fields are paired by index with values; each must start empty.
        int[] ids = {R.id.email, R.id.firstname, R.id.surname, R.id.phone, R.id.company, R.id.country};
        String[] values = {email, "Jan", "Dvořák", "777123456", "ČVUT", "Česko"};
        for (int i = 0; i < ids.length; i++) {
            EditText field = (EditText) form.findViewById(ids[i]);
            assertEquals("", field.getText().toString());
            field.setText(values[i]);
        }
        form.findViewById(R.id.sendButton).performClick();
        StandIn.waitFor(form::isFinishing);

        // Opening registration again after sending must show the same form, now filled with the
        // sent values.
        Registration filled = Robolectric.buildActivity(Registration.class, opened()).setup().get();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], ((EditText) filled.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void speakerGetsOwnParticipantPage() throws Exception {
        // participant 1 speaks in the stand-in's programme; its account is seeded with this password
        db.setUser(1);
        User.getInstance().setId(1);
        User.getInstance().setPassword("novak2016");
        db.setRegistrateStatus(1);
        Intent intent = opened();
        assertEquals(ParticipantActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("idParticipant", 0));
    }

    @Test
    public void networkingListsTheAttendees() throws Exception {
        verify();
        // openNetworking is a listener field; a null view is enough to trigger it.
        Intent intent = opened(() -> navigation.openNetworking.onClick(null));
        Networking screen = Robolectric.buildActivity(Networking.class, intent).setup().get();
        LinearLayout list = (LinearLayout) screen.findViewById(R.id.networkingList);
        StandIn.waitFor(() -> list.getChildCount() > 0);
        boolean listed = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            // |= keeps the result true once any row matches both name and institution.
            listed |= ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals("Marie Cerna")
                    && ((TextView) list.getChildAt(i).findViewById(R.id.status)).getText().toString().equals("Charles University");
        }
        assertTrue(listed);
    }
}
