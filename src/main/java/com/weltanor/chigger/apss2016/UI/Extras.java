/*
 * Builds a menu dialog from a vertical LinearLayout of buttons. Callers add labelled buttons, then
 * show() wraps the column in an AlertDialog. Each button's wrapper listener uses that dialog to
 * close the menu before it runs the caller's listener.
 */
package com.weltanor.chigger.apss2016.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog with a title and a column of buttons; a tap closes it and runs that button's listener.
 */
public class Extras {
    Context context;
    String title;
    LinearLayout buttons;
    AlertDialog dialog;

    public Extras(Context context, String title) {
        this.context = context;
        this.title = title;
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
    }

    public void addButton(String label, final View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is assigned only in show(), so a tap relies on show() having
                // run first; the menu is dismissed before the caller's listener runs.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        buttons.addView(button);
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(buttons).show();
    }
}
