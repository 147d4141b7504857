package com.weltanor.chigger.apss2016.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;

public class HTML_2 extends UpdateActivity {
    Boolean back;

    /**
     * the extras are read and the title is set before super.onCreate runs, and the layout is set
     * after it; the WebView can only be looked up once setContentView has inflated
     * activity_cohlear
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras returns null when the launching intent carries no extras, so callers need to
        // pass a bundle with at least "name" and "title"; missing booleans read as false, which
        // gives a page without zoom controls in the top-level menu mode
        Bundle extras = getIntent().getExtras();
        String name = extras.getString("name");
        String title = extras.getString("title");
        boolean zoom = extras.getBoolean("zoom");
        this.back = extras.getBoolean("back");
        // the font is loaded from assets on each creation and wrapped in a CustomTypefaceSpan
        // covering the whole title, from index 0 to its length; with EXCLUSIVE_INCLUSIVE, text
        // inserted at the end of the builder would also take the font
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder realTitle = new SpannableStringBuilder(title);
        realTitle.setSpan(new CustomTypefaceSpan("", typeface), 0, realTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(realTitle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cohlear);
        final WebView view = (WebView) findViewById(R.id.webView);
        view.loadUrl("file:///android_asset/web/" + name);
        view.getSettings().setBuiltInZoomControls(zoom);
        // link taps inside the loaded page are routed to shouldOverrideUrlLoading below instead of
        // being followed directly
        view.setWebViewClient(new WebViewClient() {
            // zoom:// links open a bundled page in a new zoomable screen; any other link goes to an external viewer
            @Override
            public boolean shouldOverrideUrlLoading(WebView view2, String url) {
                if (url.equals("zoom://delpsys1/")) {
                    // each matching branch builds the same four extras, a title for the new
                    // screen's bar, the asset file name, zoom true and back true, and then starts
                    // a new HTML_2 above this one, which is not finished and stays underneath it
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "DelpSys");
                    bundle.putString("name", "DelpSys1.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://deplsys2/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "DelpSys");
                    bundle.putString("name", "DelpSys2.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Delpsys3/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "DelpSys");
                    bundle.putString("name", "DelpSys3.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Delpsys4/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "DelpSys");
                    bundle.putString("name", "DelpSys7.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Hartmann10/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Hartmann");
                    bundle.putString("name", "Hartmann10.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Hartmann11/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Hartmann");
                    bundle.putString("name", "Hartmann11.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Tabor1/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Tábor");
                    bundle.putString("name", "Tabor1.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Tabor2/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Tábor");
                    bundle.putString("name", "Tabor2.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Tabor3/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Tábor");
                    bundle.putString("name", "Tabor3.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Tabor4/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Tábor");
                    bundle.putString("name", "Tabor4.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Tabor5/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Tábor");
                    bundle.putString("name", "Tabor5.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Apss1/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "APSS ČR");
                    bundle.putString("name", "Apss1.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Apss2/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "APSS ČR");
                    bundle.putString("name", "Apss2.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Apss3/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "APSS ČR");
                    bundle.putString("name", "Apss3.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Apss4/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "APSS ČR");
                    bundle.putString("name", "Apss4.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Apss5/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "APSS ČR");
                    bundle.putString("name", "Apss5.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Apss6/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "APSS ČR");
                    bundle.putString("name", "Apss6.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Apss7/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "APSS ČR");
                    bundle.putString("name", "Apss7.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://InstitutImg1/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Institut vzdělávání");
                    bundle.putString("name", "InstitutImg1.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://InstitutImg2/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Institut vzdělávání");
                    bundle.putString("name", "InstitutImg2.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://InstitutImg3/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Institut vzdělávání");
                    bundle.putString("name", "InstitutImg3.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://button1/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Institut vzdělávání");
                    bundle.putString("name", "Institut1.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://button2/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Institut vzdělávání");
                    bundle.putString("name", "Institut2.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://button3/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Institut vzdělávání");
                    bundle.putString("name", "Institut3.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://button4/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Institut vzdělávání");
                    bundle.putString("name", "Institut4.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Kongres1/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "O kongresu");
                    bundle.putString("name", "Kongres1.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Kongres2/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "O kongresu");
                    bundle.putString("name", "Kongres2.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://Kongres3/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "O kongresu");
                    bundle.putString("name", "Kongres3.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else {
                    // everything else, such as http, https, mailto or tel links, goes to whichever
                    // installed app handles ACTION_VIEW for that URI, so web links leave the app
                    // instead of opening in this WebView
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        HTML_2.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app opens this link, so the page stays as it is
                        e.printStackTrace();
                    }
                }
                // returning true on every path means the WebView never navigates on a tap by
                // itself, so the current page stays shown whether the link opened another screen,
                // an outside app, or nothing
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.back) {
            getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
            return true;
        }
        getMenuInflater().inflate(R.menu.menu_cohlear, menu);
        return true;
    }

    /**
     * the two handled items are matched by resource id; any other item is passed to the superclass
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.showMenu) {
            Intent returnIntent = new Intent(this, Navigation.class);
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(returnIntent);
            finish();
            return true;
        } else if (id == R.id.goBack) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
