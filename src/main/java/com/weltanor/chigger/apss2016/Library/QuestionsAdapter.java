/*
 * Lists questions from a JSON array as cards and opens QuestionDetail for the tapped one. Each
 * bind reads "original", "likes", "dislikes" and "id" from the object at that position, builds the
 * vote line and attaches a click listener. That listener passes on the question id and the
 * adapter's likes flag. The likes flag also hides or shows the vote line, and swap replaces both
 * the array and that flag before redrawing all rows.
 */
package com.weltanor.chigger.apss2016.Library;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltanor.chigger.apss2016.Activities.Questions.QuestionDetail;
import com.weltanor.chigger.apss2016.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionViewHolder> {

    JSONArray json;
    Context context;
    /**
     * Mode flag read at bind time and at click time; true hides the vote count and is passed on as
     * the "likes" extra.
     */
    Boolean likes;
    private int lastPosition = -1;

    public QuestionsAdapter(JSONArray json, Context context, Boolean likes) {
        this.json = json;
        this.likes = likes;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return json.length();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.questions_item, viewGroup, false);
        QuestionViewHolder gvh = new QuestionViewHolder(v);
        return gvh;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder groupViewHolder, int i) {

        // One intent per bind, captured by this row's click listener; extras are added on each
        // click, so repeated clicks overwrite the same keys.
        final Intent intentQuestionGroup = new Intent(context.getApplicationContext(), QuestionDetail.class);

        //fonty
        Typeface fontSymbol = Typeface.createFromAsset(context.getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        Typeface fontTextItalic = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntuitalic.ttf");

        //nadstavení fontů
        groupViewHolder.icon.setTypeface(fontSymbol);
        groupViewHolder.questionName.setTypeface(fontText);
        groupViewHolder.likes.setTypeface(fontTextItalic);

        //nastavení hodnot
        try {
            JSONObject currentQuestion = json.getJSONObject(i);
            groupViewHolder.icon.setText("i");
            groupViewHolder.questionName.setText(currentQuestion.getString("original"));
            // Vote line built from the two counts; for example, likes 5 and dislikes 2 give the
            // Likes text followed by ": +5 / -2 ".
            groupViewHolder.likes.setText(context.getString(R.string.Likes) + ": +" + currentQuestion.getString("likes") + " / " + "-" + currentQuestion.getString("dislikes") + " ");

            final String id = currentQuestion.getString("id");

            groupViewHolder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle b = new Bundle();
                    b.putString("idQuestion", id);
                    b.putBoolean("likes", likes);
                    intentQuestionGroup.putExtras(b);
                    intentQuestionGroup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Started from the application context, which is why the new-task flag is
                    // added just before.
                    context.getApplicationContext().startActivity(intentQuestionGroup);
                }
            });

            // Set in both directions on every bind, because a recycled holder keeps the visibility
            // from the row it showed before.
            if (likes == true) {
                groupViewHolder.likes.setVisibility(View.GONE);
            } else {
                groupViewHolder.likes.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A change to playLikes affects rows only after they rebind, which notifyDataSetChanged forces
     * for all of them.
     */
    public void swap(JSONArray updatejson, Boolean playLikes) {
        this.json = updatejson;
        this.likes = playLikes;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView icon;
        TextView questionName;
        TextView likes;

        QuestionViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            icon = (TextView) itemView.findViewById(R.id.iconTV);
            questionName = (TextView) itemView.findViewById(R.id.nameTV);
            likes = (TextView) itemView.findViewById(R.id.likes);
        }
    }
}
