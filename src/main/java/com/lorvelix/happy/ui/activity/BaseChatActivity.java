/*
 * Base for chat screens: subclasses supply addMessage, and two nested helpers shape the message
 * RecyclerView. MessageSpacingDecoration sets the vertical gaps by item view type and adds extra
 * room under the last message. ScrollableLinearLayoutManager allows vertical scrolling only while
 * its own flag and the base manager both permit it.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.DisplayUtils;

public abstract class BaseChatActivity extends QDActivity {
    public abstract <T extends QdBaseMsg> void addMessage(T msg);

    public class MessageSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition returns a negative value for a view with no adapter
            // position, for example while it is being removed. Such views keep whatever offsets
            // they already had.
            if(parent.getChildAdapterPosition(view) >= 0) {
                int spacing = 0;
                // View type 1 gets a 20dp top gap and every other type gets 15dp, converted to
                // pixels for the current display.
                switch (parent.getAdapter().getItemViewType(parent.getChildAdapterPosition(view))) {
                    case 1:
                        spacing = DisplayUtils.dipToPx(BaseChatActivity.this, 20.0F);
                        break;
                    default:
                        spacing = DisplayUtils.dipToPx(BaseChatActivity.this, 15.0F);
                        break;
                }
                outRect.top = spacing;

                // Extra space below the last message
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1)
                    outRect.bottom = DisplayUtils.dipToPx(BaseChatActivity.this, 30.0F);
                else
                    outRect.bottom = 0;
            }
        }

    }

    public static class ScrollableLinearLayoutManager extends LinearLayoutManager {
        /**
         * Starts true, so the manager behaves like a plain LinearLayoutManager until the flag is
         * cleared.
         */
        private boolean scrollEnabled = true;

        public ScrollableLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return super.canScrollVertically() && scrollEnabled;
        }
    }
}
