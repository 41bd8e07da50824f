/*
 * Shows a swipeable full-screen gallery of moment images, with a counter, a like button and a
 * comment panel for the current page. launch passes the list, start index and comment flag in the
 * intent, and onBackPressed returns the list under the same "ml" key. Like state changes are
 * written into the Moment objects themselves, so the caller gets back the updated counts. Image
 * loading and liking each disable the like and comment buttons until they finish.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.entity.Moment;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.chat.CommentSendView;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.phoneview.PhotoView;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MomentListActivity extends QDActivity {

    private ArrayList<Moment> moments;
    private UserDataClient requestHelper;

    private ViewPager pager;
    private PhotoPagerAdapter photoAdapter;
    private TextView commentView;
    private TextView countView;
    private TextView likeView;
    private CommentSendView commentPanel;
    private View friendBar;


    /**
     * Starts the gallery for a result; rcode is returned to the caller's onActivityResult with the
     * possibly updated moments list.
     */
    public static void launch(Activity context, int rcode, ArrayList<Moment> moments, int index, boolean enableComment) {
        Intent intent = new Intent(context, MomentListActivity.class);
        intent.putExtra("ml", moments);
        intent.putExtra("enable_comment", enableComment);
        intent.putExtra("index", index);
        context.startActivityForResult(intent, rcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_moment_list);
        countView = (TextView) findViewById(R.id.tv_count);
        likeView = (TextView) findViewById(R.id.btn_prise);
        commentView = (TextView) findViewById(R.id.btn_comment);
        pager = (ViewPager) findViewById(R.id.viewpager);
        friendBar = findViewById(R.id.view_friend);

        commentPanel = new CommentSendView();
        commentPanel.attach(this, (ViewGroup) findViewById(R.id.view_container));
        photoAdapter = new PhotoPagerAdapter();
        // The adapter is attached while moments is still null, so getCount is 0 until the list is
        // read below.
        pager.setAdapter(photoAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateCounter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        moments = (ArrayList<Moment>) getIntent().getSerializableExtra("ml");
        int index = getIntent().getIntExtra("index", 0);
        // Index 2 in a list of five shows "3/5".
        countView.setText((index + 1) + "/" + moments.size());
        likeView.setText(String.valueOf(moments.get(index).good_num));
        pager.setCurrentItem(index, false);
        // Needed because the adapter first reported zero pages; with POSITION_NONE every page view
        // is rebuilt.
        pager.getAdapter().notifyDataSetChanged();

        likeView.setOnClickListener(clickListener);
        commentView.setOnClickListener(clickListener);
        if (getIntent().getBooleanExtra("enable_comment", true)) {
            friendBar.setVisibility(View.VISIBLE);
        } else {
            friendBar.setVisibility(View.GONE);
        }
        // Called once directly because onPageSelected does not fire for the initial item.
        updateCounter(index);
    }

    /**
     * Hides the friend bar when comments are disabled or the moment belongs to the current user,
     * then shows position + 1 over the total, the like count, and the selected state when doGood
     * is 1.
     */
    private void updateCounter(int position) {
        if (moments != null && moments.size() > 0) {
            if (!getIntent().getBooleanExtra("enable_comment", true)
                    || moments.get(position).jid.equals(UserSession.getCurrentUser().jid)) {
                friendBar.setVisibility(View.GONE);
            } else {
                friendBar.setVisibility(View.VISIBLE);
            }
            countView.setText((position + 1) + "/" + moments.size());
            likeView.setText(String.valueOf(moments.get(position).good_num));
            likeView.setSelected(moments.get(position).doGood == 1);
        }
    }

    @Override
    public void onBackPressed() {
        // The list carries any likes made here, so the caller can refresh its own copies.
        Intent intent = new Intent();
        intent.putExtra("ml", moments);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    class PhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public PhotoPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getItemPosition(Object object) {
            // Because of this, every notifyDataSetChanged destroys and rebuilds all page views,
            // reloading their images.
            return POSITION_NONE;//返回NONE，不缓存PagerAdapter的view
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image_normal, container, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.BLACK);
            Moment moment = moments.get(position);
            // Each page loads its image from the moment's res through the download URL builder
            // with the "avatar" type.
            loadImage(MediaFileEngine.getDownloadUrl(moment.res, "avatar"), imageView);
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return moments == null ? 0 : moments.size();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_prise:
                    doLike();
                    break;
                case R.id.btn_comment:
                    openComment();
                    break;
            }
        }
    };

    private void openComment() {
        commentPanel.setMoment(moments.get(pager.getCurrentItem()));
    }

    /**
     * Only an unliked moment sends a request; there is no path to take a like back. The button is
     * disabled until the callback, and only a successful result marks the moment liked, increments
     * good_num and shares the moment through MessageEngine.
     */
    private void doLike() {
        final Moment moment = moments.get(pager.getCurrentItem());
        if (moment.doGood != 1) {
            likeView.setEnabled(false);
            getRequest().updateUserValue(moment.jid, moment.moment_id, 1, new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleLikeResult((BaseResult) o);
                }

                public void handleLikeResult(BaseResult result) {
                    likeView.setEnabled(true);
                    if (result != null && result.isSuccess()) {
                        moment.doGood = 1;
                        moment.good_num++;
                        likeView.setSelected(true);
                        likeView.setText(String.valueOf(moment.good_num));
                        MessageEngine.getInstance().shareMoment(moment, null);
                    }
                }
            });
        }
    }

    /**
     * Created on first use and reused for every later like request.
     */
    private UserDataClient getRequest() {
        if (requestHelper == null) {
            requestHelper = new UserDataClient();
        }
        return requestHelper;
    }

    /**
     * Both buttons stay disabled from the start of a load until it completes or fails.
     */
    private void loadImage(String url, PhotoView imageView) {
        likeView.setEnabled(false);
        commentView.setEnabled(false);
        ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                likeView.setEnabled(true);
                commentView.setEnabled(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, final View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // The failure path re-enables the buttons on the UI thread before showing the
                // loading-failed toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        likeView.setEnabled(true);
                        commentView.setEnabled(true);
                        ToastHelper.showErrorToast(view.getContext(), getString(R.string.str_loading_failed), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }
}
