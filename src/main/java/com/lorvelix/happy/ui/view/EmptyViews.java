/*
 * Inflates an empty-state layout from a ViewStub and fills in its icon, text and button, hiding
 * each one whose argument is absent. Returns the inflated view, or null when the activity or stub
 * is null.
 */
package com.lorvelix.happy.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.happy.R;

public class EmptyViews {

    public static View show(Activity activity, ViewStub viewStub, int icon, String text, String buttonText, View.OnClickListener listener) {
        if (activity == null || viewStub == null) return null;
        View empty = viewStub.inflate();
        ImageView iconView = (ImageView) empty.findViewById(R.id.iv_empty_icon);
        TextView textView = (TextView) empty.findViewById(R.id.tv_empty_text);
        Button button = (Button) empty.findViewById(R.id.btn_empty);

        // Callers pass 0 to hide the icon; any positive id is used as a drawable resource.
        if (icon > 0) {
            iconView.setImageResource(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }

        if (text != null) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }

        if (buttonText != null) {
            button.setText(buttonText);
        } else {
            button.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden.
        button.setOnClickListener(listener);
        return empty;
    }

}
