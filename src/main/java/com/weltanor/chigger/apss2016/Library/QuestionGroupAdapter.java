/*
 * Shows question groups from a JSON array as clickable cards in a RecyclerView and sends a tap on
 * to the questions screen. onCreateViewHolder inflates each card, and GroupViewHolder caches its
 * views. onBindViewHolder fills them from the group object at that position and, from its "type"
 * field, decides whether the tap needs a full registration. checkRegistration then reads the local
 * registration status through DatabaseHandler and either starts Questions with the group id or
 * shows a toast. swap replaces the backing array and redraws every row.
 */
package com.weltanor.chigger.apss2016.Library;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.weltanor.chigger.apss2016.Activities.Questions.Questions;
import com.weltanor.chigger.apss2016.R;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionGroupAdapter extends RecyclerView.Adapter<QuestionGroupAdapter.GroupViewHolder> {

    /**
     * Backing array of group objects; each object is read for "name", "id" and "type", and the
     * array's length is the item count.
     */
    JSONArray json;
    /**
     * Used for assets, strings, the database and starting activities, so it must stay valid while
     * the adapter is in use.
     */
    Context context;
    private int lastPosition = -1;

    public QuestionGroupAdapter(JSONArray json, Context context) {
        this.json = json;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return json.length();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.question_group_item, viewGroup, false);
        GroupViewHolder gvh = new GroupViewHolder(v);
        return gvh;
    }

    /**
     * The three typefaces are created from assets on each bind and applied before any text is set,
     * so the icon letter is drawn with the symbol font.
     */
    @Override
    public void onBindViewHolder(GroupViewHolder groupViewHolder, int i) {

        //fonty
        Typeface fontSymbol = Typeface.createFromAsset(context.getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        Typeface fontTextItalic = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntuitalic.ttf");

        //nadstavení fontů
        groupViewHolder.icon.setTypeface(fontSymbol);
        groupViewHolder.groupname.setTypeface(fontText);
        groupViewHolder.status.setTypeface(fontTextItalic);

        //nastavení hodnot
        try {
            // A missing or mistyped key throws JSONException, which is only printed, so binding of
            // this row stops at that key.
            JSONObject currentGroup = json.getJSONObject(i);
            groupViewHolder.groupname.setText(currentGroup.getString("name"));
            // Final so the click listeners below can capture it; each listener keeps the id of the
            // row it was bound for.
            final String id = currentGroup.getString("id");

            // Type 0 marks a group that needs a full registration; any other value, for example 1,
            // is treated as anonymous and opens without the status check.
            if (currentGroup.getInt("type") == 0) {
                groupViewHolder.status.setText(context.getString(R.string.Identify) + " ");
                groupViewHolder.icon.setText("n");
                groupViewHolder.cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkRegistration(true, id);
                    }
                });
            } else {
                groupViewHolder.status.setText(context.getString(R.string.Anonymous) + " ");
                groupViewHolder.icon.setText("n");
                groupViewHolder.cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkRegistration(false, id);

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole array rather than merging, so notifyDataSetChanged must follow for the
     * list to rebind with the new length and contents.
     */
    public void swap(JSONArray updatejson) {
        this.json = updatejson;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the card and its three text views once per inflated row, so binding does not repeat
     * the findViewById lookups.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView icon;
        TextView groupname;
        TextView status;

        GroupViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            icon = (TextView) itemView.findViewById(R.id.iconTV);
            groupname = (TextView) itemView.findViewById(R.id.groupName);
            status = (TextView) itemView.findViewById(R.id.status);
        }
    }

    /**
     * Decides whether a tapped group may be opened. With fullRegistration true, Questions starts
     * only when the stored registration status equals 1, and any other status shows the
     * must-be-registered toast. With false, Questions starts directly. Both paths pass the group
     * id under the key "idGroup".
     */
    public void checkRegistration(Boolean fullRegistration, String idGroup) {

        final Intent intentQuestionGroup = new Intent(context, Questions.class);
        final AsyncHttpClient client = new AsyncHttpClient();
        //init databáze
        final DatabaseHandler database = new DatabaseHandler(context);
        //nastaveni progressbaru
        final Dialog dialog = new Dialog(context.getApplicationContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);



        try {
            database.getUser();
            // Read before the branch; an SQLException here or in getUser skips both the activity
            // start and the toast and is only printed.
            int status = database.getRegistrateStatus();
            if (fullRegistration == true) {
                if (status == 1) {
                    Bundle b = new Bundle();
                    b.putString("idGroup", idGroup);
                    intentQuestionGroup.putExtras(b);
                    // The new-task flag lets startActivity run from a Context that is not an
                    // Activity.
                    intentQuestionGroup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentQuestionGroup);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.YouMustBeRegistrated), Toast.LENGTH_SHORT).show();
                }
            } else {
                Bundle b = new Bundle();
                b.putString("idGroup", idGroup);
                intentQuestionGroup.putExtras(b);
                intentQuestionGroup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentQuestionGroup);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
