/*
 * Shows the list of question groups and keeps it current. download() posts Communicator.DB as
 * dbconnect to the getQuestionsGroup endpoint and builds a QuestionGroupAdapter from the
 * response's "question" array. It then starts start1's timer, which calls downloadUpdate() every
 * 10 s to refresh that adapter. If the first request fails, repeatDownload() repeats download()
 * every 10 s until one succeeds. Both loops share noveVlakno and myTimer; callbacks schedule only
 * while updating is true, onPause cancels the stored timer, and onResume restarts whichever loop
 * applies.
 */
package com.weltanor.chigger.apss2016.Activities.Questions;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.apss2016.Activities.Navigation;
import com.weltanor.chigger.apss2016.Library.Communicator;
import com.weltanor.chigger.apss2016.Library.CustomTypefaceSpan;
import com.weltanor.chigger.apss2016.Library.QuestionGroupAdapter;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.R;
import com.weltanor.chigger.apss2016.Security.gConHttpResponseHandler;
import com.weltanor.chigger.apss2016.Security.gConParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionGroup extends UpdateActivity {
    RecyclerView rv;
    /**
     * Null until download() gets a success; downloadUpdate() calls swap on it, so polling is
     * started only from download's onSuccess after it is assigned, or from onResume when it is
     * non-null.
     */
    QuestionGroupAdapter adapter;
    Thread noveVlakno;
    /**
     * noveVlakno and myTimer are shared by start1 and repeatDownload: each scheduling overwrites
     * them, and either stop branch cancels the timer last stored.
     */
    Timer myTimer;
    Boolean updating;
    /**
     * Null before any answer, false after a failure, true after a success; onFailure starts
     * retrying only from null, onResume restarts retrying only on false, and repeatDownload(false,
     * …) cancels only on false.
     */
    Boolean firstDownload;
    Typeface fontText,fontSymbol;
    TextView  surveyTitle;

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_group);
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Questions));
        // The span covers the whole title, from 0 to its length, so the action bar text is drawn
        // in fontText.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Setting title
        setTitle(title);
        surveyTitle = (TextView) findViewById(R.id.surveyTitle);
        surveyTitle.setTypeface(fontText, Typeface.BOLD);
        rv=(RecyclerView)findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        // The first download starts polling itself on success, 5 s later. It also starts a 5 s
        // retry loop on failure, which the first success stops.
        download();
        // Set after download() is called, but the HTTP callbacks arrive after onCreate returns, so
        // they already see true.
        updating=true;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Cleared before start1(false, 0), whose stop branch acts only while updating is false.
        updating=false;
        start1(false, 0);
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Only false after a pause. Polling then restarts at once (delay 0) once a download has
        // built the adapter; until then the retry loop that onPause stopped starts again.
        if(updating==false) {
            if (adapter != null) {
                start1(true, 0);
            } else if (Boolean.FALSE.equals(firstDownload)) {
                repeatDownload(true, 0);
            }
        }
        // true while the screen is in front: the download's callbacks start timers only then
        updating=true;
    }

    /**
     * Starts (status true) or stops the poll loop; Delay is ignored when status is false. For
     * example start1(true, 5000) from onSuccess polls at 5 s, 15 s, 25 s and so on.
     */
    public void start1(Boolean status,int Delay) {
        if(status==true) {
            noveVlakno = new Thread() {
                public void run() {
                    myTimer = new Timer();
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the Timer's own thread, so downloadUpdate() is
                            // posted back to the UI thread, where it may touch views.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadUpdate();
                                }
                            });
                        }
                    }, Delay,10000);
                }
            };
            // run() executes the body on the calling thread, so myTimer is assigned before start1
            // returns.
            noveVlakno.run();
        }
        else {
            if(updating==false){
                // nothing may have been scheduled yet if the first download has not finished
                if (noveVlakno != null) {
                    noveVlakno.interrupt();
                }
                if (myTimer != null) {
                    myTimer.cancel();
                }
            }
        }
    }
    /**
     * Same scheduling as start1 but repeats download() itself. Example: a first failure calls
     * repeatDownload(true, 5000), so download() runs at 5 s, 15 s and so on until a success calls
     * repeatDownload(false, 0). The stop branch acts only in the false state that onFailure
     * leaves.
     */
    public void repeatDownload(Boolean status,int Delay) {
        if(status==true) {
            noveVlakno = new Thread() {
                public void run() {
                    myTimer = new Timer();
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    download();
                                }
                            });
                        }
                    }, Delay,10000);
                }
            };
            noveVlakno.run();
        }
        else {
            if(firstDownload==false){
                noveVlakno.interrupt();
                myTimer.cancel();
            }
        }
    }
    /**
     * Initial load, called from onCreate and from the retry timer: a success builds the adapter
     * and starts polling, a failure starts the retry loop.
     */
    public void download(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        AsyncHttpClient client = new AsyncHttpClient();
        gConParams params = new gConParams();
        params.put("dbconnect", Communicator.DB);
        Log.e("Params",params.toString());
        client.post("https://www.conference-api.example/mobile/api/getQuestionsGroup.php", params,new gConHttpResponseHandler(this){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // After a failed first load (firstDownload false) this stops the retry timer
                // before polling takes its place; null means this is the first answer.
                if (firstDownload != null) repeatDownload(false, 0);
                try {
                    LinearLayoutManager llm = new LinearLayoutManager(QuestionGroup.this);
                    // A body that is not JSON, or that has no "question" array, throws
                    // JSONException: adapter stays as it was and no poll is started.
                    JSONObject object= new JSONObject(response);
                    JSONArray tableGroup=object.getJSONArray("question");
                    adapter= new QuestionGroupAdapter( tableGroup,getApplicationContext());
                    rv.setAdapter(adapter);
                    // Both branches start polling 5000 ms later, unless the screen is paused (onResume
                    // starts it then). An empty array keeps an empty adapter and shows the "no
                    // groups" title.
                    if (tableGroup.length()>0) {
                        surveyTitle.setText(getResources().getString(R.string.SelectGroup));
                        rv.setLayoutManager(llm);
                        if (updating) start1(true, 5000);
                    }
                    else {
                        adapter= new QuestionGroupAdapter( tableGroup,getApplicationContext());
                        rv.setAdapter(adapter);
                        surveyTitle.setText(R.string.NoQuestionGroupAvailable);
                        if (updating) start1(true, 5000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set after every success, parsed or not; from then on onFailure and onResume
                // start no retry loop.
                firstDownload = true;
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                surveyTitle.setText("Nejste připojeni k internetu.");
                // Retries download() every 10000 ms, starting 5000 ms from now. Only the first
                // failure starts it, so a failed retry leaves the one timer that success cancels;
                // on a paused screen onResume starts it.
                if (firstDownload == null && updating) {
                    repeatDownload(true, 5000);
                }
                firstDownload = false;
            }
        });
    }
    /**
     * Poll step run by start1's timer: it sends the same request with plain RequestParams and
     * refreshes the list in place. The title is reset to the select text before each request, so
     * failure text left by an earlier poll is replaced.
     */
    public void downloadUpdate(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        surveyTitle.setText(getResources().getString(R.string.SelectGroup));
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dbconnect", Communicator.DB);
        client.post("https://www.conference-api.example/mobile/api/getQuestionsGroup.php", params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e("groups",response);
                    JSONObject object= new JSONObject(response);
                    JSONArray tableGroup=object.getJSONArray("question");
                    // Non-empty: the existing adapter gets the new array through swap, and the
                    // list is shown again, undoing the GONE that an empty answer sets.
                    if (tableGroup.length()>0) {
                        if (tableGroup != null) {
                            surveyTitle.setText(getResources().getString(R.string.SelectGroup));
                            rv.setVisibility(View.VISIBLE);
                            adapter.swap(tableGroup);
                        }
                    }
                    else{
                        // Empty: a new adapter over the empty array replaces the old one and the
                        // list is hidden; the next non-empty answer swaps into this new adapter.
                        rv.removeAllViews();
                        adapter= new QuestionGroupAdapter( tableGroup,getApplicationContext());
                        rv.setAdapter(adapter);
                        rv.setVisibility(View.GONE);
                        surveyTitle.setText(getResources().getString(R.string.NoQuestionGroupAvailable));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // A failed poll only reports; the timer keeps running and retries 10 s later.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                surveyTitle.setText("Nejste připojeni k internetu.");
            }
        });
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
        boolean result;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            // CLEAR_TOP closes the activities above an existing Navigation, and finish() closes
            // this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            result=true;
        }
        else {
            result=super.onOptionsItemSelected(item);
        }

        return result;
    }
}
