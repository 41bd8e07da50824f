package com.lorvelix.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorvelix.entity.Emoticon;
import com.lorvelix.happy.ui.tools.EmojiManager;
import com.lorvelix.ui.adapter.EmoticonGridAdapter;
import com.lorvelix.ui.adapter.ViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoticon panel: pages of emoticon grids, each page ending with a delete cell. Clicks report an
 * absolute position, page * pageItemCount + cell, so the delete cell of page p is at
 * (p + 1) * pageItemCount, or right after the last emoticon on the last page.
 */
public class EmoGridView extends LinearLayout {
    private static final int COLUMNS = 7;
    /** Emoticons per page; with the delete cell a page fills three rows of seven. */
    public static final int pageItemCount = COLUMNS * 3 - 1;

    private ViewPager viewPager;
    private OnEmoGridViewItemClick onEmoGridViewItemClick;

    public EmoGridView(Context context) {
        super(context);
        init();
    }

    public EmoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        viewPager = new ViewPager(getContext());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnEmoGridViewItemClick(OnEmoGridViewItemClick onEmoGridViewItemClick) {
        this.onEmoGridViewItemClick = onEmoGridViewItemClick;
    }

    /**
     * Builds one grid page per pageItemCount emoticons of EmojiManager.
     */
    public void setAdapter() {
        List<Emoticon> emoticons = EmojiManager.getInstance(getContext()).getEmoticons();
        int count = emoticons != null ? emoticons.size() : 0;
        List<View> pages = new ArrayList<>();
        for (int page = 0; page * pageItemCount < count; page++) {
            int start = page * pageItemCount;
            int end = Math.min(start + pageItemCount, count);
            String[] paths = new String[end - start + 1];
            for (int i = start; i < end; i++) {
                Emoticon emoticon = emoticons.get(i);
                paths[i - start] = "emoticon/" + emoticon.parent + "/" + emoticon.filename;
            }
            paths[end - start] = "back";
            pages.add(createPage(page, paths));
        }
        viewPager.setAdapter(new ViewPageAdapter(pages));
    }

    private GridView createPage(final int page, String[] paths) {
        GridView gridView = new GridView(getContext());
        gridView.setNumColumns(COLUMNS);
        gridView.setAdapter(new EmoticonGridAdapter(getContext(), paths));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmoGridViewItemClick != null) {
                    onEmoGridViewItemClick.onItemClick(page * pageItemCount + position, page);
                }
            }
        });
        return gridView;
    }

    public interface OnEmoGridViewItemClick {
        void onItemClick(int position, int page);
    }
}
