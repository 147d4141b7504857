/*
 * Robolectric tests of Navigation's grid buttons and menu dialogs, and of the HTML_2 page screen.
 * Helpers build activities from intents. Assertions read either the intent an activity started,
 * through shadowOf, or the latest AlertDialog, through ShadowAlertDialog. clickExtra finds the
 * labelled buttons inside the column that Extras puts into a dialog. Each test first calls
 * StandIn.ready().
 */
package com.weltanor.chigger.apss2016.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.weltanor.chigger.apss2016.Activities.Voting.SelectVoting;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.StandIn;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        StandIn.ready();
    }

    Navigation navigation(Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // its views exist when the test reads them.
        return Robolectric.buildActivity(Navigation.class, intent).setup().get();
    }

    HTML_2 page(String name, boolean back) {
        // The name doubles as the title; back picks the menu variant that backFlagPicksTheMenu
        // checks.
        Intent intent = new Intent().putExtra("name", name).putExtra("title", name).putExtra("back", back);
        return Robolectric.buildActivity(HTML_2.class, intent).setup().get();
    }

    /** Clicks the button with this label in the Extras dialog that is showing. */
    void clickExtra(String label) {
        ViewGroup buttons = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
        // The custom frame may hold the Extras column as its first child or may itself be the
        // column, so both layouts are accepted.
        ViewGroup column = (ViewGroup) (buttons.getChildAt(0) instanceof ViewGroup ? buttons.getChildAt(0) : buttons);
        for (int i = 0; i < column.getChildCount(); i++) {
            // Each child is cast to Button and matched by its exact label; the first match is
            // clicked.
            if (((android.widget.Button) column.getChildAt(i)).getText().toString().equals(label)) {
                column.getChildAt(i).performClick();
                return;
            }
        }
        // No matching label fails the test here, instead of letting a later assertion see no
        // started screen.
        throw new AssertionError("no button " + label);
    }

    @Test
    public void gridButtonsOpenTheirScreens() {
        Navigation navigation = navigation(new Intent());
        navigation.findViewById(R.id.button_2).performClick();
        // getNextStartedActivity removes the intent it returns, so the intent read after the
        // second click belongs to button_9.
        assertEquals(Timeline.class.getName(), shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());
        navigation.findViewById(R.id.button_9).performClick();
        Intent page = shadowOf(navigation).getNextStartedActivity();
        assertEquals("Hartmann.html", page.getStringExtra("name"));
        // The default true would make a missing extra fail, so this proves grid pages pass
        // back=false explicitly.
        assertEquals(false, page.getBooleanExtra("back", true));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void headerFollowsTheScreenHeight() {
        Navigation navigation = navigation(new Intent());
        assertEquals(R.drawable.top_1080x879,
                shadowOf(((android.widget.ImageView) navigation.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void notificationShowsItsMessage() {
        navigation(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Bundle bundle = new Bundle();
        // The notification extras travel nested in a Bundle under the key "bundle", not as
        // top-level extras.
        bundle.putBoolean("notification", true);
        bundle.putString("message", "Program starts at nine");
        navigation(new Intent().putExtra("bundle", bundle));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Program starts at nine", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void extrasMenusOpenPagesAndVoting() {
        Navigation navigation = navigation(new Intent());
        navigation.findViewById(R.id.button_1).performClick();
        // clickExtra reads the latest dialog, so it must run after this menu has been opened.
        assertEquals("Informace o kongresu", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickExtra("Město Tábor");
        assertEquals("Tabor.html", shadowOf(navigation).getNextStartedActivity().getStringExtra("name"));

        // Called directly, this opens a second Extras menu that holds the Voting entry.
        navigation.startExtrasMenu1();
        clickExtra("Voting");
        assertEquals(SelectVoting.class.getName(), shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyZoomLinkOfTheTopPagesOpensItsPage() throws Exception {
        for (String top : new String[]{"APSS", "DelpSys", "Hartmann", "Institut", "Kongres", "Tabor"}) {
            HTML_2 page = page(top + ".html", false);
            WebView view = (WebView) page.findViewById(R.id.webView);
            assertEquals("file:///android_asset/web/" + top + ".html", shadowOf(view).getLastLoadedUrl());
            InputStream in = page.getAssets().open("web/" + top + ".html");
            Matcher link = Pattern.compile("href=\"(zoom://[^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            while (link.find()) {
                shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
                Intent zoom = shadowOf(page).getNextStartedActivity();
                assertEquals(HTML_2.class.getName(), zoom.getComponent().getClassName());
                assertTrue(zoom.getBooleanExtra("back", false));
                // open() throws if the asset named by the zoom intent is missing, and that fails
                // the test; close() only releases the stream.
                page.getAssets().open("web/" + zoom.getStringExtra("name")).close();
            }
        }
    }

    @Test
    public void otherLinksGoToAViewer() {
        HTML_2 page = page("Kongres.html", false);
        WebView view = (WebView) page.findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.conference.example/");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.conference.example/", intent.getDataString());
    }

    @Test
    public void backFlagPicksTheMenu() {
        HTML_2 top = page("Kongres.html", false);
        RoboMenu menu = new RoboMenu(top);
        top.onCreateOptionsMenu(menu);
        // A top page (back=false) has no goBack item. Its showMenu item starts Navigation and
        // finishes the page.
        assertNull(menu.findItem(R.id.goBack));
        top.onOptionsItemSelected(new RoboMenuItem(R.id.showMenu));
        assertEquals(Navigation.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        assertTrue(top.isFinishing());

        HTML_2 zoom = page("Kongres1.html", true);
        menu = new RoboMenu(zoom);
        zoom.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.goBack));
        // A zoom page (back=true) gets goBack, and goBack only finishes the page.
        zoom.onOptionsItemSelected(new RoboMenuItem(R.id.goBack));
        assertTrue(zoom.isFinishing());
    }
}
