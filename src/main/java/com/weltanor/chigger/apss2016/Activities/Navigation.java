/*
 * Home screen of the app: onCreate optionally shows a notification passed in by the launching
 * Intent, sizes a grid of image buttons from the display height, and wires each button to a
 * listener that starts another activity, opens a bundled HTML page through HTML_2, or shows an
 * Extras menu. The registration flow has two entry points. openRegistration posts the stored user
 * id and password to a server and picks the next screen from the JSON reply and the local
 * registration status. onResume calls CheckRegistration, which shows a yes/no prompt while no
 * password is stored and the first-start flag is 0. The prompt is built once in onCreate and
 * reused by CheckRegistration and onResume.
 */
package com.weltanor.chigger.apss2016.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.apss2016.Activities.Networking.Networking;
import com.weltanor.chigger.apss2016.Activities.Poster.Posters;
import com.weltanor.chigger.apss2016.Activities.Programme.HallActivity;
import com.weltanor.chigger.apss2016.Activities.Programme.ParticipantActivity;
import com.weltanor.chigger.apss2016.Activities.Programme.Personal;
import com.weltanor.chigger.apss2016.Activities.Programme.ProgramActivity;
import com.weltanor.chigger.apss2016.Activities.Programme.Sections;
import com.weltanor.chigger.apss2016.Activities.Questions.QuestionGroup;
import com.weltanor.chigger.apss2016.Activities.Registration.CheckEmail;
import com.weltanor.chigger.apss2016.Activities.Registration.CheckNewPin;
import com.weltanor.chigger.apss2016.Activities.Registration.Registration;
import com.weltanor.chigger.apss2016.Activities.Survey.Survey;
import com.weltanor.chigger.apss2016.Activities.Voting.SelectVoting;
import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.Security.ShortProgramme;
import com.weltanor.chigger.apss2016.Security.User;
import com.weltanor.chigger.apss2016.UI.Extras;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Navigation extends UpdateActivity {
    /**
     * These listeners are fields rather than locals because startExtrasMenu1 passes three of them
     * to an Extras menu after onCreate has finished. They stay null until onCreate assigns them.
     */
    View.OnClickListener openVoting,openNetworking,openRegistration,openQuestions,openSurvey;
    /**
     * Yes/no prompt asking the user to register. It is created in onCreate, shown or cancelled by
     * CheckRegistration, and dismissed at the start of each onResume.
     */
    Dialog dialogr;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_navigation);

        final ImageButton Button_2 = (ImageButton) findViewById(R.id.button_2);

        // Notification data arrives in a Bundle nested under the "bundle" key, not as top-level
        // extras. When that Bundle is absent, no alert is shown.
        Bundle b = getIntent().getBundleExtra("bundle");
        if(b!=null) {
            Boolean notification = b.getBoolean("notification");
            if (notification) {
                String message = b.getString("message");
                AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Notification");
                alertDialog.setMessage(message);
                alertDialog.show();
            }
        }

        // The usable display size in pixels drives both the header image choice and the button
        // heights below.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int x = size.x;
        dialogr = new Dialog(this);
        // requestWindowFeature must run before setContentView on the same dialog, or Android
        // throws an exception.
        dialogr.requestWindowFeature(dialogr.getWindow().FEATURE_NO_TITLE);
        // With cancelable off, the back button cannot close the prompt, so only its yes/no buttons
        // or onResume remove it.
        dialogr.setCancelable(false);
        dialogr.setContentView(R.layout.dialog_yes_no);
        // The transparent window background leaves only the dialog layout's own drawing visible.
        dialogr.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Log.e("vyska", String.valueOf(height));
        final ImageView top = (ImageView) findViewById(R.id.imageView2);

        // Pick the header image matching the screen height
        if (height==1280){
            top.setImageResource(R.drawable.top_720x584);}

        else if (height==1184){
            top.setImageResource(R.drawable.top_720x537);}

        else if (height==1776){
            top.setImageResource(R.drawable.top_1080x810);}

        else if (height==1824){
            top.setImageResource(R.drawable.top_1200x856);}

        else if (height==1920){
            top.setImageResource(R.drawable.top_1080x879);}

        else if (height==2560){
            top.setImageResource(R.drawable.top_1440x1096);}

        else {
            // Any height not matched exactly above, such as 1600, falls through to this default
            // image.
            top.setImageResource(R.drawable.top_1080x840);}

        // Half the screen height is shared by three button rows. For example, a height of 1920
        // gives 960, so each button is 320 px tall.
        int buttonheight = (int) Math.round(height*0.5);
        int onebutton = buttonheight/3;
        int margin = 3;
        // Width 0 with weight 1 makes the cells in a row split its width equally. The four
        // variants differ only in margins: a left margin for cells after the first in a group, and
        // a top margin for groups after the first. One params object is shared by several buttons.
        TableRow.LayoutParams left = new TableRow.LayoutParams(0, onebutton);left.weight = 1;left.leftMargin = margin;
        Button_2.setLayoutParams(left);
        TableRow.LayoutParams nothing = new TableRow.LayoutParams(0, onebutton);nothing.weight = 1;
        TableRow.LayoutParams leftTOP = new TableRow.LayoutParams(0, onebutton);leftTOP.weight = 1;leftTOP.leftMargin = margin;leftTOP.topMargin = margin;
        TableRow.LayoutParams TOP = new TableRow.LayoutParams(0, onebutton);TOP.weight = 1;TOP.topMargin = margin;

        // The choice follows the day and hall ids held by ShortProgramme. Day 0 opens the full
        // ProgramActivity. A day with hall 0 opens HallActivity for that day's date. A day with a
        // non-zero hall opens Sections titled with the hall name.
        View.OnClickListener openProgram = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = ShortProgramme.getInstance().getIdDay();
                if(id==0)
                {
                    Intent openProgram = new Intent(Navigation.this, ProgramActivity.class);
                    startActivity(openProgram);
                }
                else {
                    try {
                        int idhall = ShortProgramme.getInstance().getIdHall();
                        if(idhall!=0)
                        {
                            Intent openProgram = new Intent(Navigation.this, Sections.class);
                            Bundle b = new Bundle();
                            // A database lookup failure here lands in the catch below, which only
                            // prints it, so no screen opens.
                            b.putString("title",database.getHallnameById(idhall));
                            // The int ids are widened to long because the target screens read them
                            // as longs.
                            b.putLong("dayId", id);
                            b.putLong("hallId",idhall);
                            openProgram.putExtras(b);
                            startActivity(openProgram);
                        }
                        else{
                        String date = database.getDateById(id);
                        Intent openProgram = new Intent(Navigation.this, HallActivity.class);
                        Bundle b = new Bundle();
                        b.putString("date", date);
                        b.putLong("dayId", id);
                        openProgram.putExtras(b);
                        startActivity(openProgram);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        View.OnClickListener openPersonal = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openProgram = new Intent(Navigation.this, Personal.class);
                startActivity(openProgram);
            }
        };
        View.OnClickListener openTimeline = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openProgram = new Intent(Navigation.this, Timeline.class);
                startActivity(openProgram);
            }
        };
        View.OnClickListener openPoster = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openProgram = new Intent(Navigation.this, Posters.class);
                startActivity(openProgram);
            }
        };
        View.OnClickListener openSpeakers = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openProgram = new Intent(Navigation.this, Speakers.class);
                startActivity(openProgram);
            }
        };
        openSurvey = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSurvey = new Intent(Navigation.this, Survey.class);
                startActivity(openSurvey);
            }
        };
        View.OnClickListener openExtras = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExtrasMenu();
            }
        };
        View.OnClickListener openExtras1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExtrasMenu1();
            }
        };
        openQuestions = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openQuestion = new Intent(Navigation.this, QuestionGroup.class);
                startActivity(openQuestion);
            }
        };
        openVoting = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openVoting = new Intent(Navigation.this, SelectVoting.class);
                startActivity(openVoting);
            }
        };
        openRegistration = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegistration();
                    }
        };
        openNetworking = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty password in the User singleton counts as registered and opens
                // Networking directly. Otherwise the server-driven registration flow decides the
                // screen.
                if (!User.getInstance().getPassword().isEmpty()) {
                    Intent i = new Intent(Navigation.this, Networking.class);
                    startActivity(i);
                }
                else {
                    openRegistration();
                }
            }
        };

        // The buttons get the layout params in a three-by-three pattern: the first of each group
        // of three has no left margin, and groups after the first carry a top margin.
        ImageButton Button_1 = (ImageButton) findViewById(R.id.button_1);Button_1.setLayoutParams(nothing);Button_1.setOnClickListener(openExtras);
        Button_2.setOnClickListener(openTimeline);
        ImageButton Button_3 = (ImageButton) findViewById(R.id.button_3);Button_3.setLayoutParams(left);Button_3.setOnClickListener(openSpeakers);
        ImageButton Button_4 = (ImageButton) findViewById(R.id.button_4);Button_4.setLayoutParams(TOP);Button_4.setOnClickListener(openQuestions);
        // Each openHTML call returns a separate listener bound to its own page file and title.
        ImageButton Button_5 = (ImageButton) findViewById(R.id.button_5);Button_5.setLayoutParams(leftTOP);Button_5.setOnClickListener(openHTML("Institut.html","Institut vzdělávání"));
        ImageButton Button_6 = (ImageButton) findViewById(R.id.button_6);Button_6.setLayoutParams(leftTOP);Button_6.setOnClickListener(openSurvey);
        ImageButton Button_7 = (ImageButton) findViewById(R.id.button_7);Button_7.setLayoutParams(TOP);Button_7.setOnClickListener(openHTML("DelpSys.html","DelpSys"));
        ImageButton Button_8 = (ImageButton) findViewById(R.id.button_8);Button_8.setLayoutParams(leftTOP);Button_8.setOnClickListener(openHTML("APSS.html","Pořadatel"));
        ImageButton Button_9 = (ImageButton) findViewById(R.id.button_9);Button_9.setLayoutParams(leftTOP);Button_9.setOnClickListener(openHTML("Hartmann.html","Hartman RICO"));
    }



    /**
     * Sends the database name, user id, the "registrationClick" action and the password as POST
     * form fields. The reply is routed as follows. If access is false, CheckNewPin opens. If
     * access is true and the local registration status is not 1, CheckEmail opens. With status 1,
     * a passive participant gets a prefilled Registration screen, an active one gets
     * ParticipantActivity, and any other participation value gets an empty Registration screen.
     */
    public void openRegistration() {
        AsyncHttpClient client1 = new AsyncHttpClient();
        RequestParams params1 = new RequestParams();
        params1.put("dbconnect", Communicator.DB);
        params1.put("user_id", String.valueOf(User.getInstance().getId()));
        params1.put("getData","registrationClick");
        params1.put("user_password", String.valueOf(User.getInstance().getPassword()));
        client1.post("https://conference.example/mobile/api/registration.php", params1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The local status is read before the reply is parsed, so a database error
                    // also reaches the shared catch and shows the error toast.
                    int status = database.getRegistrateStatus();
                    JSONObject json = new JSONObject(response);
                    // A reply missing "access", "participation" or a field in "data" throws
                    // JSONException. It is caught below, so no screen opens and the error toast
                    // is shown.
                    if (!json.getBoolean("access")) {
                        Intent open1 = new Intent(Navigation.this, CheckNewPin.class);
                        startActivity(open1);
                        }
                    else {
                            if (status!=1) {
                                    Intent open = new Intent(Navigation.this, CheckEmail.class);
                                    startActivity(open);
                            }
                            else {
                                // Participation is compared against exactly "passive" and
                                // "active". Any other string, including a different letter case,
                                // takes the final else branch.
                                if (json.getString("participation").equals("passive")){
                                    JSONObject data = json.getJSONObject("data");
                                    Bundle b = new Bundle();
                                    // Every profile field is read with getString, so a single
                                    // missing key aborts the whole branch with JSONException
                                    // before any screen opens.
                                    b.putString("email", data.getString("email"));
                                    b.putBoolean("registred", true);
                                    b.putString("firstname",data.getString("firstname"));
                                    b.putString("surname",data.getString("surname"));
                                    b.putString("country",data.getString("country"));
                                    b.putString("company",data.getString("company"));
                                    b.putString("phone",data.getString("phone"));
                                    Intent open = new Intent(Navigation.this, Registration.class);
                                    open.putExtras(b);
                                    startActivity(open);
                                }
                                else if(json.getString("participation").equals("active")){
                                    Bundle b = new Bundle();
                                    // An active participant's screen is keyed by the local user's
                                    // own id, not by a value from the reply.
                                    b.putLong("idParticipant", Long.valueOf(User.getInstance().getId()));
                                    Intent open = new Intent(Navigation.this, ParticipantActivity.class);
                                    open.putExtras(b);
                                    startActivity(open);
                                }
                                else{
                                    Intent open = new Intent(Navigation.this, Registration.class);
                                    Bundle b = new Bundle();
                                    // The "registred" flag is set without profile fields, so
                                    // Registration gets no prefilled data in this branch.
                                    b.putBoolean("registred", true);
                                    open.putExtras(b);
                                    startActivity(open);
                                }
                            }
                    }
                } catch (SQLException | JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.Error),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // A failed request shows the error toast, as JSON or database errors in onSuccess
                // do.
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.Error),Toast.LENGTH_SHORT).show();
            }
        });
                    }

    /**
     * Only acts when both the database and the User singleton have an empty password. The
     * first-start flag then decides whether the prompt is shown (0) or cancelled. In both cases,
     * the prompt's fonts and button listeners are set again on each call, replacing the previous
     * listeners.
     */
    public void  CheckRegistration() throws SQLException {

        // Both typefaces are loaded from the app assets on every call. They style the prompt's
        // text and icon views.
        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        if (database.getUserPassword().isEmpty()&&User.getInstance().getPassword().isEmpty()) {
            if(database.getUserFirstStart()==0) {
                Log.e("FirstStart = ",String.valueOf(database.getUserFirstStart()));
                dialogr.show();
            }
            else {
                if (dialogr.isShowing()){
                    dialogr.cancel();
                }
            }
            final TextView title = (TextView) dialogr.findViewById(R.id.title);
            final TextView yesText = (TextView) dialogr.findViewById(R.id.yesText);
            final TextView yesIco = (TextView) dialogr.findViewById(R.id.yesIco);
            final TextView noText = (TextView) dialogr.findViewById(R.id.noText);
            final TextView noIco = (TextView) dialogr.findViewById(R.id.noIco);
            final LinearLayout yesButton = (LinearLayout) dialogr.findViewById(R.id.yesButton);
            final LinearLayout noButton = (LinearLayout) dialogr.findViewById(R.id.noButton);
            title.setTypeface(fontText, Typeface.BOLD);
            yesText.setTypeface(fontText);
            yesIco.setTypeface(fontSymbol);
            noText.setTypeface(fontText);
            noIco.setTypeface(fontSymbol);


            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First-start is set to 1 in both the singleton and the database, so the next
                    // CheckRegistration no longer shows the prompt. A database failure is only
                    // printed, and the prompt still hides.
                    User.getInstance().setFirstStart(1);
                    try {
                        database.setUserFirstStart(1);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // hide keeps the dialog object alive so it can be shown again. onResume
                    // dismisses it if it is still showing.
                    dialogr.hide();}});
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the yes branch, openRegistration runs only if saving the first-start flag
                    // did not throw.
                    User.getInstance().setFirstStart(1);
                    try {
                        database.setUserFirstStart(1);
                        openRegistration();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    dialogr.hide();
                }});}
        }
    @Override
    protected void onResume() {
        super.onResume();

        // Closing the prompt first means that CheckRegistration, which runs on every return to
        // this screen, starts from a closed dialog and reopens it only if the conditions still
        // hold.
        if (dialogr.isShowing()){
            dialogr.dismiss();
        }
        try { CheckRegistration(); } catch (SQLException e) { e.printStackTrace(); }
    }

    /**
     * Extras is given this activity and a menu title, then label and listener pairs, and is then
     * shown. Each entry here opens a bundled HTML page.
     */
    public void startExtrasMenu(){
        Extras prvni = new Extras(this,"Informace o kongresu");
        prvni.addButton("Výroční kongres", openHTML("Kongres.html","O kongresu"));
        prvni.addButton("Město Tábor", openHTML("Tabor.html", "Město Tábor"));
        prvni.show();
    }

    /**
     * This menu reuses the listener fields assigned in onCreate, so it must only be opened after
     * onCreate has run.
     */
    public void startExtrasMenu1(){
Extras seconds = new Extras(this,"General Information");
        seconds.addButton("Voting", openVoting);
        seconds.addButton("Registration", openRegistration);
        seconds.addButton("Networking",openNetworking);
        seconds.show();
    }

    /**
     * Starts HTML_2 with the page file name and screen title. The zoom and back flags are both
     * passed as false.
     */
    public void setHtml(String name,String title){
        Bundle b = new Bundle();
        b.putString("title",title);
        b.putString("name",name);
        b.putBoolean("zoom",false);
        b.putBoolean("back",false);
        Intent intent = new Intent(this, HTML_2.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * The parameters are final so the anonymous listener can capture them. The page opens only
     * when the view is clicked, not when the listener is built.
     */
    public View.OnClickListener openHTML(final String htmlName, final String title){
        View.OnClickListener html = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHtml(htmlName,title);
            }
        };
        return html;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs under a generic tag so the end of the activity can be traced in logcat.
        Log.i("TAG", "On Destroy .....");
    }

    @Override
    protected void onRestart() {
        // Only delegates. The registration check on return happens in onResume, which runs after
        // onRestart.
        super.onRestart();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu items are handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
