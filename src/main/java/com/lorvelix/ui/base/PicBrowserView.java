/*
 * Builds a horizontal picture carousel inside a given parent and fills it from a list of image
 * URLs, with a "current / total" counter next to it. The constructor sets up a ClipViewPager with
 * a ScalePageTransformer, centres it between equal side margins and attaches the inner
 * PicPagerAdapter. setImages resets the counter and passes the URLs to that adapter. The adapter
 * loads one thumbnail per page through ImageLoader. On a tap it builds the full download URLs once
 * and opens ImagePreviewActivity at the tapped index, and the page-change listener keeps the
 * counter in step with the selected page.
 */
package com.lorvelix.ui.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ImagePreviewActivity;
import com.lorvelix.ui.adapter.RecyclingPagerAdapter;
import com.lorvelix.ui.view.ClipViewPager;
import com.lorvelix.ui.view.ScalePageTransformer;
import com.lorvelix.util.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PicBrowserView {
    public static final String TAG = PicBrowserView.class.getSimpleName();
    private ClipViewPager viewPager;
    private TextView selectCountView, totalCountView;
    private View selectLayout;
    private PicPagerAdapter adapter;
    private ScalePageTransformer pageTransformer;

    public PicBrowserView(ViewGroup viewGroup) {
        // The view is inflated without attaching and then added explicitly, so the returned view
        // is the carousel root rather than the parent.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_pic_brow, viewGroup, false);
        viewGroup.addView(view);
        selectCountView = (TextView) view.findViewById(R.id.tv_select_count);
        totalCountView = (TextView) view.findViewById(R.id.tv_total_count);
        selectLayout = view.findViewById(R.id.layout_select);
        viewPager = (ClipViewPager) view.findViewById(R.id.view_pager);
        pageTransformer = new ScalePageTransformer();
        // Passing true makes the pager draw its children in reverse order; setImages also calls
        // this transformer directly once.
        viewPager.setPageTransformer(true, pageTransformer);
        // Touches outside the pager's bounds are handed to the pager
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return viewPager.dispatchTouchEvent(motionEvent);
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // Each side margin is half of the screen width minus 215dp, which leaves a centred pager
        // 215dp wide; for example, with a 1080px screen and 3x density, 645px gives (1080 - 645) /
        // 2 = 217px per side.
        layoutParams.leftMargin = (DisplayUtils.getScreenWidth(viewGroup.getContext()) - DisplayUtils.dp2px(viewGroup.getContext(), 215.0F)) / 2;
        layoutParams.rightMargin = layoutParams.leftMargin;
        viewPager.setLayoutParams(layoutParams);
        // The adapter keeps this context and later casts it to Activity when a page is tapped, so
        // the parent must belong to an Activity.
        adapter = new PicPagerAdapter(viewGroup.getContext());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Pager indices start at zero and the counter starts at one, so selecting index 2
                // shows "3".
                selectCountView.setText(String.valueOf(i + 1));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Holds the per-page URLs in imageUrls and a matching list of preview URLs that is filled
     * lazily; both lists share the same order, so one position indexes both.
     */
    class PicPagerAdapter extends RecyclingPagerAdapter {
        private List<String> imageUrls = new ArrayList<>();
        ArrayList<String> previewUrls = new ArrayList<>();
        private Context context;

        public PicPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.view_pic_brow_item, container, false);
            }
            PicViewHolder dialogViewHolder;
            if (convertView.getTag() == null) {
                dialogViewHolder = new PicViewHolder();
                dialogViewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_pic_brow);
            } else {
                dialogViewHolder = (PicViewHolder) convertView.getTag();
            }
            // The page index is stored on the ImageView so that the click handler reads it back
            // from the view it was given.
            dialogViewHolder.imageView.setTag(position);
            dialogViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    // The preview list is built only while it is empty, which is on the first tap
                    // after setUrls; later taps reuse it.
                    if (previewUrls.size() == 0) {
                        for (String url : imageUrls) {
                            previewUrls.add(MediaFileEngine.buildDownloadUrl(url, false, "moment"));
                        }
                    }
                    ImagePreviewActivity.start((Activity) context, previewUrls, position, false, -1);
                }
            });
            // Clearing the old drawable first stops a reused page from showing its previous
            // picture while the new thumbnail loads.
            dialogViewHolder.imageView.setImageDrawable(null);
            // The thumbnail is requested at 215dp, the same width the constructor gives the pager.
            ImageLoader.getInstance().displayImage(MediaFileEngine.getThumbnailUrl(imageUrls.get(position), DisplayUtils.dp2px(context, 215.0F), "moment"), dialogViewHolder.imageView);
            return convertView;
        }

        class PicViewHolder {
            ImageView imageView;
        }

        public void setUrls(List<String> imageUrls) {
            this.imageUrls.clear();
            // Clearing previewUrls here makes the next tap rebuild the previews from the new URLs.
            this.previewUrls.clear();
            this.imageUrls.addAll(imageUrls);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return imageUrls.size();
        }

        // Makes every page be rebuilt on notifyDataSetChanged()
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * An empty list returns early and leaves the previous pages and counter as they were. The
     * offscreen limit equals the image count, so every page stays created, and the counter row is
     * hidden when there is only one image.
     */
    public void setImages(List<String> imageUrls) {
        if (imageUrls.size() == 0) {
            return;
        }
        viewPager.setOffscreenPageLimit(imageUrls.size());
        selectLayout.setVisibility(imageUrls.size() == 1 ? View.GONE : View.VISIBLE);
        selectCountView.setText("1");
        totalCountView.setText(String.valueOf(imageUrls.size()));
        adapter.setUrls(imageUrls);
        viewPager.setCurrentItem(0, false);
        if (imageUrls != null && imageUrls.size() > 1) {
            // Runs the transformer once on the second child as if it sat one page to the right,
            // because no scroll has happened yet to trigger it.
            pageTransformer.transformPage(viewPager.getChildAt(1), 1.0f);
        }
    }
}
