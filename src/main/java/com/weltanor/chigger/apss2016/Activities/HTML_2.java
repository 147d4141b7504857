package com.weltanor.chigger.apss2016.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;

/**
 * Screen that shows one bundled HTML page from assets/web, titled from the launching intent. Zoom
 * links inside the page open further instances of this same screen.
 */
public class HTML_2 extends UpdateActivity {
    /**
     * Stored from the "back" extra in onCreate and read when the options menu is built.
     */
    Boolean back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Callers must always supply extras with "name" and "title". Without extras, getExtras()
        // returns null and the next line throws. Missing "zoom" or "back" read as false.
        Bundle extras = getIntent().getExtras();
        String name = extras.getString("name");
        String title = extras.getString("title");
        boolean zoom = extras.getBoolean("zoom");
        this.back = Boolean.valueOf(extras.getBoolean("back"));
        Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        // A null "title" leaves nothing to build the title from, so the title is effectively
        // required.
        SpannableStringBuilder realTitle = new SpannableStringBuilder(title);
        // The span runs from 0 to the full length, so the whole title is drawn in the Ubuntu face.
        realTitle.setSpan(new CustomTypefaceSpan("", typeface), 0, realTitle.length(), 34);
        setTitle(realTitle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cohlear);
        final WebView view = (WebView) findViewById(R.id.webView);
        view.loadUrl("file:///android_asset/web/" + name);
        // When "zoom" is false, or absent, pinch and zoom controls stay off for this page.
        view.getSettings().setBuiltInZoomControls(zoom);
        // Every link the page tries to follow passes through this client. The WebView itself never
        // changes pages after the first load.
        view.setWebViewClient(new WebViewClient() {
            // zoom:// links open a bundled page in a new zoomable screen; any other link goes to an external viewer
            @Override
            public boolean shouldOverrideUrlLoading(WebView view2, String url) {
                if (url.equals("zoom://delpsys1/")) {
                    // Each zoom branch builds the same extras and differs only in title and file.
                    // Zoom is always on and "back" is always true, so a pushed page shows the
                    // back-style menu.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "DelpSys");
                    bundle.putString("name", "DelpSys1.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent niceIntent = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent.putExtras(bundle);
                    HTML_2.this.startActivity(niceIntent);
                } else if (url.equals("zoom://deplsys2/")) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("title", "DelpSys");
                    bundle2.putString("name", "DelpSys2.html");
                    bundle2.putBoolean("zoom", true);
                    bundle2.putBoolean("back", true);
                    Intent niceIntent2 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent2.putExtras(bundle2);
                    HTML_2.this.startActivity(niceIntent2);
                } else if (url.equals("zoom://Delpsys3/")) {
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("title", "DelpSys");
                    bundle3.putString("name", "DelpSys3.html");
                    bundle3.putBoolean("zoom", true);
                    bundle3.putBoolean("back", true);
                    Intent niceIntent3 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent3.putExtras(bundle3);
                    HTML_2.this.startActivity(niceIntent3);
                } else if (url.equals("zoom://Delpsys4/")) {
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("title", "DelpSys");
                    // The link key and the loaded file name differ here. The file name is what
                    // must exist under assets/web.
                    bundle4.putString("name", "DelpSys7.html");
                    bundle4.putBoolean("zoom", true);
                    bundle4.putBoolean("back", true);
                    Intent niceIntent4 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent4.putExtras(bundle4);
                    HTML_2.this.startActivity(niceIntent4);
                } else if (url.equals("zoom://Hartmann10/")) {
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("title", "Hartmann");
                    bundle5.putString("name", "Hartmann10.html");
                    bundle5.putBoolean("zoom", true);
                    bundle5.putBoolean("back", true);
                    Intent niceIntent5 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent5.putExtras(bundle5);
                    HTML_2.this.startActivity(niceIntent5);
                } else if (url.equals("zoom://Hartmann11/")) {
                    Bundle bundle6 = new Bundle();
                    bundle6.putString("title", "Hartmann");
                    bundle6.putString("name", "Hartmann11.html");
                    bundle6.putBoolean("zoom", true);
                    bundle6.putBoolean("back", true);
                    Intent niceIntent6 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent6.putExtras(bundle6);
                    HTML_2.this.startActivity(niceIntent6);
                } else if (url.equals("zoom://Tabor1/")) {
                    Bundle bundle7 = new Bundle();
                    bundle7.putString("title", "Tábor");
                    bundle7.putString("name", "Tabor1.html");
                    bundle7.putBoolean("zoom", true);
                    bundle7.putBoolean("back", true);
                    Intent niceIntent7 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent7.putExtras(bundle7);
                    HTML_2.this.startActivity(niceIntent7);
                } else if (url.equals("zoom://Tabor2/")) {
                    Bundle bundle8 = new Bundle();
                    bundle8.putString("title", "Tábor");
                    bundle8.putString("name", "Tabor2.html");
                    bundle8.putBoolean("zoom", true);
                    bundle8.putBoolean("back", true);
                    Intent niceIntent8 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent8.putExtras(bundle8);
                    HTML_2.this.startActivity(niceIntent8);
                } else if (url.equals("zoom://Tabor3/")) {
                    Bundle bundle9 = new Bundle();
                    bundle9.putString("title", "Tábor");
                    bundle9.putString("name", "Tabor3.html");
                    bundle9.putBoolean("zoom", true);
                    bundle9.putBoolean("back", true);
                    Intent niceIntent9 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent9.putExtras(bundle9);
                    HTML_2.this.startActivity(niceIntent9);
                } else if (url.equals("zoom://Tabor4/")) {
                    Bundle bundle10 = new Bundle();
                    bundle10.putString("title", "Tábor");
                    bundle10.putString("name", "Tabor4.html");
                    bundle10.putBoolean("zoom", true);
                    bundle10.putBoolean("back", true);
                    Intent niceIntent10 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent10.putExtras(bundle10);
                    HTML_2.this.startActivity(niceIntent10);
                } else if (url.equals("zoom://Tabor5/")) {
                    Bundle bundle11 = new Bundle();
                    bundle11.putString("title", "Tábor");
                    bundle11.putString("name", "Tabor5.html");
                    bundle11.putBoolean("zoom", true);
                    bundle11.putBoolean("back", true);
                    Intent niceIntent11 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent11.putExtras(bundle11);
                    HTML_2.this.startActivity(niceIntent11);
                } else if (url.equals("zoom://Apss1/")) {
                    Bundle bundle12 = new Bundle();
                    bundle12.putString("title", "APSS ČR");
                    bundle12.putString("name", "Apss1.html");
                    bundle12.putBoolean("zoom", true);
                    bundle12.putBoolean("back", true);
                    Intent niceIntent12 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent12.putExtras(bundle12);
                    HTML_2.this.startActivity(niceIntent12);
                } else if (url.equals("zoom://Apss2/")) {
                    Bundle bundle13 = new Bundle();
                    bundle13.putString("title", "APSS ČR");
                    bundle13.putString("name", "Apss2.html");
                    bundle13.putBoolean("zoom", true);
                    bundle13.putBoolean("back", true);
                    Intent niceIntent13 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent13.putExtras(bundle13);
                    HTML_2.this.startActivity(niceIntent13);
                } else if (url.equals("zoom://Apss3/")) {
                    Bundle bundle14 = new Bundle();
                    bundle14.putString("title", "APSS ČR");
                    bundle14.putString("name", "Apss3.html");
                    bundle14.putBoolean("zoom", true);
                    bundle14.putBoolean("back", true);
                    Intent niceIntent14 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent14.putExtras(bundle14);
                    HTML_2.this.startActivity(niceIntent14);
                } else if (url.equals("zoom://Apss4/")) {
                    Bundle bundle15 = new Bundle();
                    bundle15.putString("title", "APSS ČR");
                    bundle15.putString("name", "Apss4.html");
                    bundle15.putBoolean("zoom", true);
                    bundle15.putBoolean("back", true);
                    Intent niceIntent15 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent15.putExtras(bundle15);
                    HTML_2.this.startActivity(niceIntent15);
                } else if (url.equals("zoom://Apss5/")) {
                    Bundle bundle16 = new Bundle();
                    bundle16.putString("title", "APSS ČR");
                    bundle16.putString("name", "Apss5.html");
                    bundle16.putBoolean("zoom", true);
                    bundle16.putBoolean("back", true);
                    Intent niceIntent16 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent16.putExtras(bundle16);
                    HTML_2.this.startActivity(niceIntent16);
                } else if (url.equals("zoom://Apss6/")) {
                    Bundle bundle17 = new Bundle();
                    bundle17.putString("title", "APSS ČR");
                    bundle17.putString("name", "Apss6.html");
                    bundle17.putBoolean("zoom", true);
                    bundle17.putBoolean("back", true);
                    Intent niceIntent17 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent17.putExtras(bundle17);
                    HTML_2.this.startActivity(niceIntent17);
                } else if (url.equals("zoom://Apss7/")) {
                    Bundle bundle18 = new Bundle();
                    bundle18.putString("title", "APSS ČR");
                    bundle18.putString("name", "Apss7.html");
                    bundle18.putBoolean("zoom", true);
                    bundle18.putBoolean("back", true);
                    Intent niceIntent18 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent18.putExtras(bundle18);
                    HTML_2.this.startActivity(niceIntent18);
                } else if (url.equals("zoom://InstitutImg1/")) {
                    Bundle bundle19 = new Bundle();
                    bundle19.putString("title", "Institut vzdělávání");
                    bundle19.putString("name", "InstitutImg1.html");
                    bundle19.putBoolean("zoom", true);
                    bundle19.putBoolean("back", true);
                    Intent niceIntent19 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent19.putExtras(bundle19);
                    HTML_2.this.startActivity(niceIntent19);
                } else if (url.equals("zoom://InstitutImg2/")) {
                    Bundle bundle20 = new Bundle();
                    bundle20.putString("title", "Institut vzdělávání");
                    bundle20.putString("name", "InstitutImg2.html");
                    bundle20.putBoolean("zoom", true);
                    bundle20.putBoolean("back", true);
                    Intent niceIntent20 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent20.putExtras(bundle20);
                    HTML_2.this.startActivity(niceIntent20);
                } else if (url.equals("zoom://InstitutImg3/")) {
                    Bundle bundle21 = new Bundle();
                    bundle21.putString("title", "Institut vzdělávání");
                    bundle21.putString("name", "InstitutImg3.html");
                    bundle21.putBoolean("zoom", true);
                    bundle21.putBoolean("back", true);
                    Intent niceIntent21 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent21.putExtras(bundle21);
                    HTML_2.this.startActivity(niceIntent21);
                } else if (url.equals("zoom://button1/")) {
                    Bundle bundle22 = new Bundle();
                    bundle22.putString("title", "Institut vzdělávání");
                    bundle22.putString("name", "Institut1.html");
                    bundle22.putBoolean("zoom", true);
                    bundle22.putBoolean("back", true);
                    Intent niceIntent22 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent22.putExtras(bundle22);
                    HTML_2.this.startActivity(niceIntent22);
                } else if (url.equals("zoom://button2/")) {
                    Bundle bundle23 = new Bundle();
                    bundle23.putString("title", "Institut vzdělávání");
                    bundle23.putString("name", "Institut2.html");
                    bundle23.putBoolean("zoom", true);
                    bundle23.putBoolean("back", true);
                    Intent niceIntent23 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent23.putExtras(bundle23);
                    HTML_2.this.startActivity(niceIntent23);
                } else if (url.equals("zoom://button3/")) {
                    Bundle bundle24 = new Bundle();
                    bundle24.putString("title", "Institut vzdělávání");
                    bundle24.putString("name", "Institut3.html");
                    bundle24.putBoolean("zoom", true);
                    bundle24.putBoolean("back", true);
                    Intent niceIntent24 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent24.putExtras(bundle24);
                    HTML_2.this.startActivity(niceIntent24);
                } else if (url.equals("zoom://button4/")) {
                    Bundle bundle25 = new Bundle();
                    bundle25.putString("title", "Institut vzdělávání");
                    bundle25.putString("name", "Institut4.html");
                    bundle25.putBoolean("zoom", true);
                    bundle25.putBoolean("back", true);
                    Intent niceIntent25 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent25.putExtras(bundle25);
                    HTML_2.this.startActivity(niceIntent25);
                } else if (url.equals("zoom://Kongres1/")) {
                    Bundle bundle26 = new Bundle();
                    bundle26.putString("title", "O kongresu");
                    bundle26.putString("name", "Kongres1.html");
                    bundle26.putBoolean("zoom", true);
                    bundle26.putBoolean("back", true);
                    Intent niceIntent26 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent26.putExtras(bundle26);
                    HTML_2.this.startActivity(niceIntent26);
                } else if (url.equals("zoom://Kongres2/")) {
                    Bundle bundle27 = new Bundle();
                    bundle27.putString("title", "O kongresu");
                    bundle27.putString("name", "Kongres2.html");
                    bundle27.putBoolean("zoom", true);
                    bundle27.putBoolean("back", true);
                    Intent niceIntent27 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent27.putExtras(bundle27);
                    HTML_2.this.startActivity(niceIntent27);
                } else if (url.equals("zoom://Kongres3/")) {
                    Bundle bundle28 = new Bundle();
                    bundle28.putString("title", "O kongresu");
                    bundle28.putString("name", "Kongres3.html");
                    bundle28.putBoolean("zoom", true);
                    bundle28.putBoolean("back", true);
                    Intent niceIntent28 = new Intent(HTML_2.this, HTML_2.class);
                    niceIntent28.putExtras(bundle28);
                    HTML_2.this.startActivity(niceIntent28);
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        HTML_2.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app opens this link, so the page stays as it is
                        e.printStackTrace();
                    }
                }
                // Returning true for every URL stops the WebView from loading anything itself. The
                // current page stays on screen beneath any screen just started.
                return true;
            }
        });
    }

    /**
     * Picks the menu from the "back" flag. Pages opened through a zoom link always get
     * menu_survey_questions. Pages launched with "back" false or absent get menu_cohlear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // back is set unconditionally in onCreate, so it is non-null by the time the menu is
        // created.
        if (this.back.booleanValue()) {
            getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
            return true;
        }
        getMenuInflater().inflate(R.menu.menu_cohlear, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // showMenu starts Navigation with an intent flag, then finishes this screen so it does not
        // stay in the back stack beneath it.
        if (id == R.id.showMenu) {
            Intent returnIntent = new Intent(this, Navigation.class);
            returnIntent.addFlags(67108864);
            startActivity(returnIntent);
            finish();
            return true;
        } else if (id == R.id.goBack) {
            // goBack only closes this screen. The previous activity, usually the page whose zoom
            // link opened it, reappears unchanged.
            finish();
            return true;
        } else {
            // Any other item, including the home button, is left to the parent activity's
            // handling.
            return super.onOptionsItemSelected(item);
        }
    }
}
