/*
 * Fills a list with participant names and opens PresentationsActivity for the tapped one. getView
 * inflates a row only when no recycled view is given. It caches the row's TextView in a ViewHolder
 * stored as the view's tag, then sets the name and a click listener that passes the name as the
 * "author" extra.
 */
package com.weltanor.chigger.apss2016.Library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltanor.chigger.apss2016.Activities.Programme.PresentationsActivity;
import com.weltanor.chigger.apss2016.Objects.Participant;
import com.weltanor.chigger.apss2016.R;

import java.util.List;

public class SpeakersAdapter extends ArrayAdapter<Participant> {
    DatabaseHandler database;

    public SpeakersAdapter(Context context, List<Participant> objects) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, objects);
        database = new DatabaseHandler(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Participant currentParticipant = getItem(position);
        SpeakersAdapter.ViewHolder rowHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.daytextview, parent, false);
            rowHolder = new SpeakersAdapter.ViewHolder();
            rowHolder.name = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (SpeakersAdapter.ViewHolder) convertView.getTag();
        }

        rowHolder.name.setText(currentParticipant.getName());

        // A new listener replaces the one from the row's earlier use, so a recycled view opens the
        // participant it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), PresentationsActivity.class);
                Bundle b = new Bundle();
                b.putString("author", currentParticipant.getName());
                i.putExtras(b);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        });


        return convertView;
    }


    private class ViewHolder {
        private TextView name;
    }
}
