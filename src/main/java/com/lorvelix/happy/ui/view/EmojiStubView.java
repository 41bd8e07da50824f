/*
 * Emoji picker panel. It inflates a layout holding a five-column RecyclerView grid of the
 * emoticons supplied by EmojiManager, plus a delete button. Grid clicks and delete clicks both go
 * to one OnEmojiSelectedListener and are told apart by the boolean argument. A chosen item arrives
 * with false; the delete button sends null and true. SpaceItemDecoration spaces the cells, and the
 * grid's scroll listener is an ImageLoadingScrollListener bound to the shared ImageLoader.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorvelix.entity.Emoticon;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.EmoticonAdapter;
import com.lorvelix.happy.ui.scroll.ImageLoadingScrollListener;
import com.lorvelix.happy.ui.tools.EmojiManager;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.lorvelix.util.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EmojiStubView extends BaseStubLinearLayout {
    private RecyclerView recyclerView;
    private EmoticonAdapter adapter;
    private ImageView deleteButton;
    private OnEmojiSelectedListener onEmojiSelectedListener;

    public EmojiStubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order matters: initListeners uses the views that initViews looks up.
        initViews();
        initListeners();
    }

    private void initViews() {
        // Inflated straight into this layout, so the layout's contents become the stub's children.
        LayoutInflater.from(getContext()).inflate(R.layout.emoji_stub_view_layout, this);
        recyclerView = (RecyclerView) findViewById(R.id.emoji_recycler_view);
        deleteButton = (ImageView) findViewById(R.id.btn_emoji_delete);
    }

    private void initListeners() {
        recyclerView.setOnScrollListener(new ImageLoadingScrollListener<>(true, true, ImageLoader.getInstance()));

        // The column count of 5 must agree with the modulo 5 in SpaceItemDecoration.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext()));
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);

        adapter = new EmoticonAdapter(getContext());
        // The emoticon list is read from EmojiManager once, here at construction.
        adapter.setEmoticons(EmojiManager.getInstance(getContext()).getEmoticons());
        recyclerView.setAdapter(adapter);

        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                // The adapter passes the item as an Object, and the cast assumes it is an
                // Emoticon.
                Emoticon emoticon = (Emoticon) object;
                if (onEmojiSelectedListener != null)
                    onEmojiSelectedListener.onEmojiSelected(emoticon, false);
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiSelectedListener != null) {
                    onEmojiSelectedListener.onEmojiSelected(null, true);
                }
            }
        });
    }

    public void setEmojiDeleteVisiable(boolean visiable) {
        // Hiding uses GONE, so the grid area does not keep space for the button.
        if (visiable)
            ViewUtils.show(deleteButton);
        else
            ViewUtils.hide(deleteButton);
    }

    public void setOnEmojiSelectedCallback(OnEmojiSelectedListener listener) {
        onEmojiSelectedListener = listener;
    }


    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private Context context;

        public SpaceItemDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = 0;
            // Every cell gets 18 dp of space below it and none above.
            outRect.bottom = DisplayUtils.dpToPx(context, 18);

            // five columns: no outer spacing on the first and last column
            int childPosition = parent.getChildAdapterPosition(view);
            // Position 7 gives 7 % 5 = 2, a middle column with 9 dp on each side. Position 9 gives
            // 4, the last column, with 9 dp only on the left. A position of -1, which RecyclerView
            // returns when a view has no adapter position, gives -1 and falls to the last-column
            // branch.
            if ((childPosition % 5) == 0) {
                outRect.left = 0;
                outRect.right = DisplayUtils.dpToPx(context, 9);
            } else if ((childPosition % 5) == 1 || (childPosition % 5) == 2 || (childPosition % 5) == 3) {
                outRect.left = DisplayUtils.dpToPx(context, 9);
                outRect.right = DisplayUtils.dpToPx(context, 9);
            } else {
                outRect.left = DisplayUtils.dpToPx(context, 9);
                outRect.right = 0;
            }
        }
    }

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(Emoticon emoticon, boolean deleteBtnClicked);
    }
}
