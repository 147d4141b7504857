/*
 * Base activity that refreshes locally stored conference data from the server when the user
 * returns to it. onResume calls startUpdate, which runs only when isLeaving is false or the
 * application reports justStarted. It loads user and programme state from DatabaseHandler into the
 * User and ShortProgramme singletons and starts downloadTables. That task posts the stored table
 * versions; when the reply has "update" set, it drops and refills each returned table, saves the
 * new versions and registers an anonymous user if none is stored. startActivity and
 * startActivityWithUpdate set isLeaving to decide whether the next resume refreshes, and
 * opendialog shows or hides one shared progress dialog.
 */
package com.weltanor.chigger.apss2016.Library;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.Security.ShortProgramme;
import com.weltanor.chigger.apss2016.Security.User;
import com.weltanor.chigger.apss2016.Security.gConParams;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends AppCompatActivity {

    /**
     * True means the next onResume skips the refresh. onCreate sets it, so a fresh activity
     * refreshes only when justStarted is set, and startUpdate clears it afterwards.
     */
    public boolean isLeaving = false;
    public Dialog dialog;
    public DatabaseHandler database;
    /**
     * Static, so all instances share one client, and each onCreate replaces it with a new one.
     */
    public static AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = DatabaseHandler.getInstance(this);
        client = new AsyncHttpClient();
        isLeaving = true;
    }

    @Override
    protected void onResume() {
        try {
            // The day id is loaded on every resume, even when startUpdate then skips the refresh.
            ShortProgramme.getInstance().setidDay(database.getProgrammInfo());
            startUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {

        Log.e("Isleaving", String.valueOf(isLeaving));
        Log.e("JustStarted", String.valueOf(((MyApplication) this.getApplication()).justStarted));

        super.onPause();
    }

    public void startUpdate() throws SQLException {
        // Example: when this activity is opened through startActivityWithUpdate, isLeaving is
        // false and the data refreshes. When it is returned to after a plain startActivity,
        // isLeaving is true and the refresh is skipped unless justStarted is still set.
        if (!isLeaving || (((MyApplication) this.getApplication()).justStarted)) {
            User.getInstance().setId(database.getUserId());
            User.getInstance().setPassword(database.getUserPassword());
            ShortProgramme.getInstance().setidDay(database.getProgrammInfo());
            User.getInstance().setFirstStart(database.getUserFirstStart());

            // A day id of 0 is treated as no stored day, so hall ids are loaded only for a
            // non-zero day.
            if (ShortProgramme.getInstance().getIdDay() != 0) {
                database.getIdHallToSingleton(ShortProgramme.getInstance().getIdDay());
            }

            new downloadTables().execute();

            // justStarted is cleared only when the User singleton holds a non-zero id at this
            // point, so every resume refreshes until a user id has been stored.
            if (((MyApplication) this.getApplication()).justStarted) {
                if (User.getInstance().getId() != 0) {
                    ((MyApplication) this.getApplication()).justStarted = false;
                    Log.e("JustStarted", String.valueOf(((MyApplication) this.getApplication()).justStarted));
                }
            }
        }
        // Cleared whether or not the refresh ran, so a resume after leaving by any way other than
        // startActivity refreshes.
        isLeaving = false;
    }

    /**
     * Overrides the framework startActivity so every plain launch dismisses the progress dialog
     * and marks the return as one that skips the refresh.
     */
    public void startActivity(Intent intent) {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.startActivity(intent);
        isLeaving = true;
    }

    /**
     * Same as startActivity but leaves isLeaving false, so coming back to this activity triggers a
     * refresh.
     */
    public void startActivityWithUpdate(Intent intent) {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.startActivity(intent);
        isLeaving = false;
    }

    /**
     * Creates the dialog on first use and reuses it afterwards; true shows it, and false only
     * hides it, keeping its window for the next show.
     */
    public void opendialog(Boolean status) {
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.progress_bar_download);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().dimAmount = 0.7f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
        }

        if (status == true) {
            dialog.show();
        } else {
            dialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // hide keeps the dialog's window; it goes with the activity
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reports the new push token together with the old one and stores the new token locally only
     * after a successful reply, so after a failure the stored token still differs and the next
     * refresh sends it again.
     */
    private void sendRegistrationToServer(String token, String oldToken) {

        AsyncHttpClient client = new AsyncHttpClient();
        final DatabaseHandler database = new DatabaseHandler(getApplicationContext());

        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("action", "updateToken");
        params.put("token", token);
        params.put("old", oldToken);

        final String finalToken = token;
        client.post("https://www.eventapi.example/mobile/api_v2/registration.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    database.setToken(finalToken);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

            }
        });
    }

    /**
     * doInBackground only sends the request and returns true at once. All table work happens in
     * the response handler, and the dialog opened in onPreExecute is hidden from both onSuccess
     * and onFailure.
     */
    private class downloadTables extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            opendialog(true);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            RequestParams params = new RequestParams();
            JSONObject versions = null;
            try {
                // Versions of the locally stored tables, sent so the server can decide whether to
                // answer with new data.
                versions = database.getAllVersions();

                Log.e("Verze", versions.toString());

            } catch (SQLException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            params.put("database", Communicator.DB);
            params.put("versions", versions.toString());
            client.post("https://www.eventapi.example/mobile/api_v2/tables.php", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {

                        Log.e("Vše", response);
                        JSONObject result = new JSONObject(response);
                        if (result.getBoolean("update")) {
                            // Parallel arrays: the reply key at index i fills the local table at
                            // the same index, e.g. "prog_day_hall" refills "day_hall" and
                            // "poster_poster_participant" refills "poster_participant". Both
                            // arrays must keep the same order and the same length of 14.
                            String name_tables[] = {"prog_day", "prog_day_hall", "prog_hall", "prog_presentation", "prog_presentation_participant", "prog_session", "prog_session_participant", "prog_timeline", "poster", "poster_topic", "institution", "participant", "participant_institution", "poster_poster_participant"};

                            String name_in_Db[] = {"day", "day_hall", "hall", "presentation", "presentation_participant", "session", "session_participant", "timeline", "poster", "poster_topic", "institution", "participant", "participant_institution", "poster_participant"};

                            for (int i = 0; i < name_tables.length; i++) {

                                // Tables absent from the reply keep their current rows; a table
                                // that is present is dropped first, so insertData fills an empty
                                // table.
                                if (result.has(name_tables[i]) == true) {

                                    JSONArray tmp = result.getJSONArray(name_tables[i]);
                                    database.dropTable(name_in_Db[i]);
                                    insertData(name_in_Db[i], tmp.length(), tmp);
                                }
                            }

                            Log.e("Version", result.getJSONObject("versions").toString());
                            // Stored after all tables are refilled, so the saved versions match
                            // the data just written.
                            database.insertFastVersion(result.getJSONObject("versions"));

                            checkRegistration();
                        }

                        // Runs whether or not "update" was set. Anonymous registration stores an
                        // empty password, so only users with a password have their push token
                        // compared and resent.
                        if (!User.getInstance().getPassword().isEmpty()) {
                            String oldToken = null;
                            try {

                                oldToken = database.getToken();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            String currentToken = FirebaseInstanceId.getInstance().getToken();
                            if (!oldToken.equals(currentToken)) {
                                sendRegistrationToServer(currentToken, oldToken);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        // The dialog is a UI object, so it is hidden on the main thread, whatever
                        // the reply held.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                opendialog(false);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error,
                                      String content) {

                    Log.e("chyba", String.valueOf(statusCode));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            opendialog(false);
                        }
                    });
                }
            });


            return true;
        }

        /**
         * Registers the device anonymously when no user is stored, sending the push token, the
         * Android device id and the screen size; a 1080 by 1920 screen, for example, is sent as
         * "1080x1920" under "model". On success, the returned id, the token and an empty password
         * are written to both the database and the User singleton. When a user is already stored,
         * its id is parsed into the singleton instead.
         */
        public void checkRegistration() {
            try {
                final String idParticipant = database.getUser();
                if (idParticipant.isEmpty()) {
                    final String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    RequestParams params = new RequestParams();
                    params.put("dbconnect", Communicator.DB);
                    params.put("newRegistration", "anonymous");
                    params.put("token", FirebaseInstanceId.getInstance().getToken());
                    params.put("system", "Android");

                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int height = size.y;
                    int width = size.x;

                    String resolution = "" + width + "x" + height;
                    params.put("model", resolution);
                    params.put("uid", android_id);
                    final String url = "https://www.eventapi.example/mobile/api/appRegistration.php";
                    client.post(url, params, new AsyncHttpResponseHandler() {

                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            try {
                                JSONObject json = new JSONObject(response);

                                int idUser = json.getInt("id");
                                database.setUser(idUser);
                                database.setToken(FirebaseInstanceId.getInstance().getToken());
                                database.setUserPassword("");

                                User.getInstance().setId(idUser);
                                User.getInstance().setPassword("");

                            } catch (SQLException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error,
                                              String content) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    int current_id = Integer.valueOf(database.getUser());
                    User.getInstance().setId(current_id);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }

        /**
         * Dispatches a local table name to its bulk insert method; every name in name_in_Db has a
         * branch, and a name matching none inserts nothing.
         */
        public void insertData(String name, int insertCount, JSONArray currentarray) throws JSONException {
            if (name.equals("day")) {
                database.insertFastDay(insertCount, currentarray);
            } else if (name.equals("day_hall")) {
                database.insertFastDayHall(insertCount, currentarray);
                // After the day-hall rows are written, the hall singleton is refreshed from them.
                database.setHallSingleton();
            } else if (name.equals("hall")) {
                database.insertFastHall(insertCount, currentarray);
            } else if (name.equals("presentation")) {
                database.insertFastPresentation(insertCount, currentarray);
            } else if (name.equals("presentation_participant")) {
                database.insertFastPresentationParticipants(insertCount, currentarray);
            } else if (name.equals("session")) {
                database.insertFastSection(insertCount, currentarray);
            } else if (name.equals("session_participant")) {
                database.insertFastSessionParticipants(insertCount, currentarray);
            } else if (name.equals("timeline")) {
                database.insertFastTimeline(insertCount, currentarray);
            } else if (name.equals("poster")) {
                database.insertFastPosters(insertCount, currentarray);
            } else if (name.equals("poster_topic")) {
                database.insertFastPostersTopic(insertCount, currentarray);
            } else if (name.equals("poster_participant")) {
                database.insertFastPostersParticipant(insertCount, currentarray);
            } else if (name.equals("institution")) {
                database.insertFastInstitutions(insertCount, currentarray);
            } else if (name.equals("participant")) {
                database.insertFastParticipants(insertCount, currentarray);
            } else if (name.equals("participant_institution")) {
                database.insertFastParticipantInstitution(insertCount, currentarray);
            }
        }
    }
}
