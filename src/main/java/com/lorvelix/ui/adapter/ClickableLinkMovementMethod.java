package com.lorvelix.ui.adapter;

import android.app.Activity;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that hands tapped web links to a listener instead of opening them. Links are
 * found in the text on the first touch and drawn in the given color.
 */
public class ClickableLinkMovementMethod extends LinkMovementMethod {
    private final OnLinkClickListener listener;
    private final int color;

    public ClickableLinkMovementMethod(Activity activity, OnLinkClickListener listener, int color) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            if (buffer.getSpans(0, buffer.length(), URLSpan.class).length == 0
                    && Linkify.addLinks(buffer, Linkify.WEB_URLS)) {
                for (URLSpan span : buffer.getSpans(0, buffer.length(), URLSpan.class)) {
                    buffer.setSpan(new ForegroundColorSpan(color), buffer.getSpanStart(span),
                            buffer.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    Selection.removeSelection(buffer);
                    listener.onLinkClick(links[0].getURL());
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }
}
