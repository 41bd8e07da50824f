/*
 * Shows a swipeable, zoomable full-screen gallery of image pages passed in through the launching
 * Intent, and appends a page whenever a matching image message arrives for the same conversation.
 * onCreate reads the page list, start position and origin code, wires the views, then builds the
 * pager adapter. Each page the adapter creates calls loadImage, which may show a local thumbnail
 * first and then asks Universal Image Loader for the full image, retrying failures through one
 * shared counter. Each loaded image's local file path is recorded per page index in imagePaths,
 * which the long-press save action reads for the current page. The message handler is added to two
 * protocol handler lists in onCreate and removed from both in onDestroy.
 */
package com.lorvelix.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.FinalPage;
import com.lorvelix.message.content.entity.ImageContent;
import com.lorvelix.message.model.reserve.ReserveInfo;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.view.phoneview.HackyViewPager;
import com.lorvelix.happy.ui.view.phoneview.PhotoView;
import com.lorvelix.happy.ui.view.phoneview.PhotoViewAttacher;
import com.lorvelix.happy.ui.view.phoneview.TouchHandler;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;
import com.lorvelix.util.image.AvatarLoader;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.RotationLoadingView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagePagerActivity extends QDActivity implements View.OnClickListener {
    private static final String TAG = ImagePagerActivity.class.getSimpleName();

    /**
     * Screen size in pixels, filled in by initData before the adapter exists; computeImageSize
     * divides by these, so it must not run before initData.
     */
    private int screenWidth;
    private int screenHeight;
    public boolean enabled = false;
    private int position;//图片位置
    /**
     * Origin code from the "from" extra: 2 hides both bottom bars, and 1 enables the
     * local-thumbnail shortcut and download retries.
     */
    private int from;

    /**
     * Maps a pager index to the local file of the image shown there, for saving; an index with
     * nothing loaded yet gives null.
     */
    private Map<Integer, String> imagePaths = new HashMap<Integer, String>();

    HackyViewPager pager;

    /**
     * Replaced in onCreate by the Intent's list and passed to the adapter as the same reference,
     * so a page added here is visible to the adapter after notifyDataSetChanged.
     */
    private ArrayList<FinalPage> images = new ArrayList<FinalPage>();
    private ImagePagerAdapter adapter;
    private String jid;
    private String gid;

    private View albumViewChat;
    /**
     * Kept as a ConstantState so updatePageState can build a fresh copy of the original background
     * after a from-4 page has set it to transparent.
     */
    private Drawable.ConstantState albumViewChatBackground;
    private View bottomDefaultView;
    private ImageView commentButton;
    private ImageView relayButton;
    private ImageView gifButton;
    private View avatarLayout;
    private TextView avatarCountText;

    /**
     * Toggled by taps on the two bottom bars; previousCommentMode holds the value updatePageState
     * last saw.
     */
    private boolean commentMode = false;
    private boolean previousCommentMode = false;

    /**
     * Shared by all pages; remembers that the tag overlay was hidden because some photo was
     * zoomed.
     */
    private boolean hidden = false;

    private Dialog dialog;
    /**
     * One counter for all pages; every loadImage call resets it to 10, so a page that starts
     * loading later also restores the retries left for another page.
     */
    private int retryCount;

    /**
     * A what of 260 carrying an image or UGC message for the conversation on screen becomes a new
     * last page; a what of 4120 closes the screen.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 260: {
                    if (msg.obj instanceof QdOneMsg) {
                        QdOneMsg qdOneMsg = (QdOneMsg) msg.obj;
                        // jid was defaulted to "" in initData, so this equals call has a non-null
                        // receiver.
                        if (jid.equals(qdOneMsg.jid)
                                && (qdOneMsg.msgtype == MsgType.MSG_GROUP_IMAGE || qdOneMsg.msgtype == MsgType.MSG_GROUP_UGC
                                || qdOneMsg.msgtype == MsgType.MSG_P2P_IMAGE || qdOneMsg.msgtype == MsgType.MSG_P2P_UGC)) {
                            FinalPage page = buildPage(qdOneMsg);
                            images.add(page);
                            // Because getItemPosition returns POSITION_NONE, this rebuilds every
                            // live page, which reloads their images.
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 4120: {
                    finish();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            updatePageState(pos);
            System.out.println("onPageSelected" + pos);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_image_pager);

        // The Intent must carry a non-empty "images" list, because initData reads its first
        // element.
        if (getIntent() != null) {
            images = getIntent().getParcelableArrayListExtra("images");
            position = getIntent().getIntExtra("position", 0);
            from = getIntent().getIntExtra("from", 0);
        }

        // initViews must run first: initData hands the adapter to the pager that initViews looks
        // up.
        initViews();
        initData();

        // Only the initial state; instantiateNormalView also checks from and does not show the
        // chat bar again for origin 2.
        if (from == 2) {
            albumViewChat.setVisibility(View.GONE);
            bottomDefaultView.setVisibility(View.GONE);
        }
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentClick();
                TCAgent.onEvent(ImagePagerActivity.this.getApplicationContext(), "QDEvent_Picture_Preview_Comment");
            }
        });

        // Both registrations are undone in onDestroy; leaving either in place would keep
        // delivering messages to a finished screen.
        ProtocolHandlers.getInstance().closeImagePagerHandler.addHandler(messageHandler);
        ProtocolHandlers.getInstance().messageHandler.addHandler(messageHandler);
    }

    /**
     * Conversation ids come from the first page only; null becomes "" so the handler's comparison
     * stays safe.
     */
    private void initData() {
        jid = images.get(0).getJid();
        gid = images.get(0).getGid();
        jid = jid == null ? "" : jid;
        gid = gid == null ? "" : gid;

        if (getCurrentPage().getFrom() == 3) {
        }

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        adapter = new ImagePagerActivity.ImagePagerAdapter(images, this);
        pager.setAdapter(adapter);
        // The pager fires onPageSelected only when the index changes, so for position 0 the first
        // page's button state is applied by hand.
        pager.setCurrentItem(position);
        if (position == 0)
            pageChangeListener.onPageSelected(position);
    }

    private void initViews() {
        albumViewChat = findViewById(R.id.album_view_chat);
        Drawable chatBackground = albumViewChat.getBackground();
        albumViewChatBackground = chatBackground == null ? null : chatBackground.getConstantState();
        bottomDefaultView = findViewById(R.id.bottom_default_view);
        commentButton = (ImageView) findViewById(R.id.album_Comment_btn);
        relayButton = (ImageView) findViewById(R.id.album_relay_btn);
        gifButton = (ImageView) findViewById(R.id.album_gif_btn);
        // The GIF button is drawn at half opacity.
        gifButton.setAlpha(0.5f);
        avatarLayout = findViewById(R.id.count_avatar_layout);
        avatarCountText = (TextView) findViewById(R.id.count_avatar_tv);

        pager = (HackyViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.image_viewpager_margin));
        albumViewChat.setOnClickListener(this);
        bottomDefaultView.setOnClickListener(this);

    }

    /**
     * Reads the index from the pager rather than the argument. It resets the buttons and
     * background, then hides both buttons for thumbnail pages and for origins 3 and 4. Origin 4
     * also makes the chat bar transparent.
     */
    public void updatePageState(int position) {
        int index = pager.getCurrentItem();
        FinalPage page = images.get(index);
         
        if (commentMode == previousCommentMode) {

        } else {
            previousCommentMode = commentMode;
        }

        commentButton.setVisibility(View.GONE);
        relayButton.setVisibility(View.VISIBLE);
        // A new drawable is needed on each call because the saved ConstantState is shared and a
        // previous from-4 page may have replaced the background.
        albumViewChat.setBackgroundDrawable(albumViewChatBackground == null ? null : albumViewChatBackground.newDrawable());
        
        if (page.getIsThum() == 1){
        	commentButton.setVisibility(View.GONE);
        	relayButton.setVisibility(View.GONE);
        }
        
        if (page.getFrom() == 3) {
            commentButton.setVisibility(View.GONE);
            relayButton.setVisibility(View.GONE);
        }
        
        if (page.getFrom() == 4) {
            commentButton.setVisibility(View.GONE);
            relayButton.setVisibility(View.GONE);
            albumViewChat.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    private FinalPage getCurrentPage() {
        final int index = pager.getCurrentItem();
        return images.get(index);
    }

    /**
     * Null when the current page has neither a thumbnail nor a loaded image recorded.
     */
    private String getCurrentImagePath() {
        final int index = pager.getCurrentItem();
        return imagePaths.get(index);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ProtocolHandlers.getInstance().closeImagePagerHandler.removeHandler(messageHandler);
        ProtocolHandlers.getInstance().messageHandler.removeHandler(messageHandler);
        // Drops messages already queued so none reach handleMessage after the activity is gone.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The chat bar and the default bar swap visibility on each tap, and commentMode follows
        // whichever bar was tapped.
        switch (v.getId()) {
            case R.id.album_view_chat:
                albumViewChat.setVisibility(View.GONE);
                bottomDefaultView.setVisibility(View.VISIBLE);
                commentMode = true;
                break;
            case R.id.bottom_default_view:
                albumViewChat.setVisibility(View.VISIBLE);
                bottomDefaultView.setVisibility(View.GONE);
                commentMode = false;
                break;
        }
    }

    private void onCommentClick() {
        if (getCurrentPage().getMode() == 2){
        }
    }


    /**
     * msgId is the page's URL. Thumbnail pages load thumbPath straight from disk. For origin 1,
     * messages not sent by this user first try a locally stored thumbnail and, if it decodes,
     * treat it as the final image with no network request. Otherwise a cache key or download URL
     * is built from msgId and type and handed to displayImage2.
     */
    public void loadImage(final PhotoView photoView, final Context context, final ImageView statusView,
                          String msgId, String thumbPath, final String type, final int position, final FrameLayout tagsContainer, final ScrollView scrollView, final int isMySelf, final int isThum) {
        setupPhotoListeners(photoView, tagsContainer, scrollView);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (isThum == 1) {
            displayImage2(photoView, statusView, context, position, thumbPath, tagsContainer, "file://" + thumbPath, isThum);
        } else {
            if (from == 1 && isMySelf == 0){
                String localThumbPath = StorageUtils.getThumbPath(msgId);
                Bitmap thumb = AvatarLoader.loadBitmap(localThumbPath);
                if (thumb != null){
                    photoView.setImageBitmap(thumb);
                    onImageLoaded(photoView, statusView, context, thumb, position, thumbPath, tagsContainer, localThumbPath, isThum);
                    return;
                }
            }
    
            String url = null;
            // Message and album types use a prefixed file URL as the loader key; the other types
            // use a plain download URL.
            if (MediaFileEngine.isMessageOrAlbumType(type))
                url = "qd_platform_pri_" + MediaFileEngine.getFileUrl(msgId, false, type);
            else
                url = MediaFileEngine.buildDownloadUrl(msgId, false, type);
    
            // Only when the full image is not in the disk cache yet is the thumbnail shown as a
            // placeholder; its path is recorded so a save works before the full image arrives.
            if (ImageLoader.getInstance().getDiskCache().get(url) == null){
                if (!TextUtils.isEmpty(thumbPath)) {
                    Bitmap bitmap = AvatarLoader.loadBitmap(thumbPath);
                    imagePaths.put(position, thumbPath);
                    photoView.setImageBitmap(bitmap);
                }
			}
            // Must be set before displayImage2 starts, since its failure callback counts down from
            // here.
            retryCount = 10;
            if (!TextUtils.isEmpty(msgId))
                displayImage2(photoView, statusView, context, position, thumbPath, tagsContainer, url, isThum);
        }
    }

    /**
     * A tap closes the gallery with a zoom animation. Any zoom other than 1x hides the tag overlay
     * and the optional scroll view, and returning to 1x shows them again.
     */
    private void setupPhotoListeners(final PhotoView photoView, final FrameLayout tagsContainer, final ScrollView scrollView) {
        photoView.setOnSlideDownLisenter(new TouchHandler.SwipeCallback() {
            @Override
            public void onPullDown(float offset) {
            }

            @Override
            public void onPulling(float percent) {
            }

            @Override
            public void onTap() {
                finish();
                overridePendingTransition(R.anim.zoomout, R.anim.zoominto);
            }
        });

        photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                if (photoView.getScale() != 1f) {
                    // The hidden flag stops the views from being set to GONE again on every matrix
                    // change while zoomed.
                    if (!hidden) {
                        tagsContainer.setVisibility(View.GONE);
                        hidden = true;
                        if (scrollView != null)
                            scrollView.setVisibility(View.GONE);
                    }
                } else {
                    tagsContainer.setVisibility(View.VISIBLE);
                    if (scrollView != null)
                        scrollView.setVisibility(View.VISIBLE);
                    hidden = false;
                }
            }
        });
    }


    /**
     * Loader callbacks are posted to the UI thread because they touch views and the shared retry
     * counter.
     */
    private void displayImage2(final PhotoView photoView, final ImageView statusView, final Context context,
                               final int position, final String thumbPath, final FrameLayout tagsContainer, final String url, final int isThum) {
        ImageLoader.getInstance().displayImage(url, photoView,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        ImagePagerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	// retry the download while attempts remain
                            	if (from == 1){
                            		// With retryCount reset to 10, a failing origin-1 image is
                            		// requested 11 times in all: the first attempt plus retries at
                            		// counts 10 down to 1. At 0 the spinner is hidden.
                            		if (retryCount != 0){
                            			displayImage2(photoView, statusView, context, position, thumbPath, tagsContainer, url, isThum);
                                    	retryCount--;
                            		}else{
                	                    hideView(statusView, context);
                            		}
                            	}else{
                	                hideView(statusView, context);
                            	}
                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  final Bitmap bitmap) {
                        ImagePagerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.info(TAG, "finished...");
                                onImageLoaded(photoView, statusView, context, bitmap, position, thumbPath, tagsContainer, url, isThum);
                            }
                        });
                    }
                });
    }


    /**
     * Records the loader's cached file for this page if there is one, otherwise the thumbnail
     * path, so the save action always has some file to read.
     */
    private void onImageLoaded(PhotoView photoView, ImageView statusView, Context context, Bitmap bitmap, int position, String thumbPath, FrameLayout tagsContainer, String url, int isThum) {
        photoView.setEnabled(true);
        hideView(statusView, context);
        photoView.setImageBitmap(bitmap);
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        if(file!=null) {
            imagePaths.put(position, file.getPath());
        }else {
            imagePaths.put(position, thumbPath);
        }
        if (isThum == 1){//小图不需要缩放
            photoView.setScaleType(ImageView.ScaleType.CENTER);
        }else{ 
            if (bitmap != null)
                Logger.info(TAG, "bitmap width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
            // computeImageSize reads the bitmap's size and, as a side effect, moves tagsContainer
            // so it lines up with the fitted image.
            int[] size = computeImageSize(bitmap, tagsContainer);
            int w = size[0];
            int h = size[1];
            images.get(position).getJsonStr();
    
            switch (images.get(position).getMode()) {
                default:
                    break;
            }
        }
    }



    private void hideView(ImageView view, Context context) {
        view.setVisibility(View.GONE);
    }

    /**
     * Fits the bitmap to the screen by its larger size ratio and returns the fitted width and
     * height. On a 1080x1920 screen, a 2160x1920 bitmap gives ratios 1.0 (height) and 2.0 (width),
     * so it fills the width at 1080x960 and the top margin becomes 480. A 540x3840 bitmap gives
     * 2.0 and 0.5, so it becomes 270x1920 with a left margin of 405. When the ratios are equal,
     * the width branch is taken.
     */
    private int[] computeImageSize(Bitmap bitmap, FrameLayout tagsContainer) {
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        int result_width, result_height;
        float ratio;
        float ratio_h = ((float) h / (float) screenHeight);
        float ratio_w = ((float) w / (float) screenWidth);

        // 自适应
        if (ratio_h > ratio_w) {
            ratio = ratio_h;
        } else {
            ratio = ratio_w;
        }

        boolean b = ratio_h > ratio_w ? true : false;
        final FrameLayout.LayoutParams params;

        if (!b) {// 宽距比 > 高距比
            result_width = screenWidth;
            result_height = Math.round(h / ratio);

            int top = (screenHeight - result_height) / 2;
            // Only one margin is changed in place on the existing params object; the other margin
            // keeps whatever value it already had.
            params = (FrameLayout.LayoutParams) tagsContainer.getLayoutParams();
            params.topMargin = top;
        } else { // 高距比 > 宽距比
            result_height = screenHeight;
            result_width = Math.round(w / ratio);

            int left = (screenWidth - result_width) / 2;
            params = (FrameLayout.LayoutParams) tagsContainer.getLayoutParams();
            params.leftMargin = left;
        }

        return new int[]{result_width, result_height};
    }



    /**
     * Shares the activity's page list, so pages added by the message handler are counted here.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private List<FinalPage> pages = new ArrayList<FinalPage>();
        private LayoutInflater inflater;
        private Context context;

        ImagePagerAdapter(List<FinalPage> pages, Context context) {
            this.pages = pages;
            this.context = context;
            inflater = getLayoutInflater();
        }

        @Override
        /**
         * Return the View at position which will be displayed in ViewPager
         */
        public Object instantiateItem(ViewGroup view, int position) {
            Logger.info(TAG, "instantiateItem...");
            FinalPage page = pages.get(position);
            View imageLayout = null;

            // Modes 0 and 1 build a normal page view.
            switch (page.getMode()) {

                case 0:
                case 1:
                    imageLayout = instantiateNormalView(page, view, position);
                    break;
                default:
                    imageLayout = null;
                    break;
            }

            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        /**
         * Inflates a page and starts its image load. It also brings the chat bar in line with
         * commentMode while keeping it hidden for origin 2. The load type is "avatar" for origins
         * 3 and 4 and "message" otherwise, and any non-private page overrides it to "moment": an
         * origin-4 page with isPrivate 0 loads as "moment".
         */
        private View instantiateNormalView(FinalPage page, ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image_normal, view, false);

            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            imageView.setBackgroundColor(context.getResources().getColor(R.color.ugc_bg_color));
            final RotationLoadingView statusView = (RotationLoadingView) imageLayout.findViewById(R.id.load_iv);
            FrameLayout tagsContainer = (FrameLayout) imageLayout.findViewById(R.id.tagsContainer);

            if (commentMode) {
                albumViewChat.setVisibility(View.GONE);
            } else {
                if (from != 2)
                    albumViewChat.setVisibility(View.VISIBLE);
            }

            imageView.setOnLongClickListener(new View.OnLongClickListener()  {
                @Override
                public boolean onLongClick(View v) {
                    showLongClickDialog();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }

            });

            String type;
            switch (page.getFrom()) {
                case 3:
                case 4:
                    type = "avatar";
                    break;
                default:
                    type = "message";
                    break;
            }
            if (page.getIsPrivate() == 0) {
                type = "moment";
            }

            loadImage(imageView, context, statusView, page.getUrl(), page.getThumbUrl(), type, position, tagsContainer, null, page.getIsMySelf(), page.getIsThum());
            return imageLayout;
        }

        /**
         * Returns early while a dialog is open or when the current page is marked read-destroy.
         * The save acts on the pager's current page, which need not be the view that was pressed.
         */
        private void showLongClickDialog() {
            if (dialog != null && dialog.isShowing()){
                return;
            }
            if (getCurrentPage().readDestory == 1) {
                return;
            }
            List<String> arrays = Arrays.asList(getResources().getStringArray(R.array.long_click_items_img));
            dialog = DialogUtils.generateListDialog(ImagePagerActivity.this, arrays, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    switch (i) {
                        case 0:
                            new SaveImageTask().execute(getCurrentImagePath());
                            break;
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated layouts themselves, so identity is the correct match.
            return view == ((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate every page on each
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

    }


    /**
     * Decodes and writes the image on a background thread, then reports the result on the UI
     * thread.
     */
    private class SaveImageTask extends AsyncTask<String, Integer, Object>{

        @Override
        protected Object doInBackground(String... params) {
            return saveImage(params);
        }

        protected Object saveImage(String... params){
            // The path is taken when the save is chosen, so the save uses whichever page is current
            // at that moment. It is null if that page has not loaded yet.
            Bitmap bitmap = AvatarLoader.loadBitmap(params[0]);
            // The file name is the current time in milliseconds, so two saves in the same
            // millisecond would share one name.
            String filePath = com.lorvelix.util.StorageUtils.getSaveDir() + System.currentTimeMillis() + ".png";
            boolean isSuccess = com.lorvelix.util.StorageUtils.saveBitmap(bitmap, filePath, 100);
            // An empty string signals failure to onPostExecute.
            return isSuccess ? filePath : "";
        }

        @Override
        protected void onPostExecute(Object object) {
            String filePath = (String) object;
            if (!TextUtils.isEmpty(filePath)) {
                ImagePagerActivity.this.showToast("成功保存图片到" + com.lorvelix.util.StorageUtils.getSaveDir() + "文件夹下");
                // The media scanner broadcast lets the gallery index the new file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath)));
                sendBroadcast(intent);
            } else {
                ImagePagerActivity.this.showAlertDialog("保存失败");
            }
            super.onPostExecute(object);
        }
    }

    /**
     * Converts an incoming message into a page. isMySelf is 1 when direct is nonzero, and the
     * read-destroy flag comes from the reserve JSON. For P2P image and UGC messages, a comments
     * array is stored with isComment 1; when there is none, the mode is set to 0 for image and 1
     * for UGC. Group messages keep FinalPage's default mode.
     */
    private FinalPage buildPage(QdOneMsg msg){
        FinalPage page = new FinalPage();
        	ImageContent content = ImageContent.parse(msg.content);
        	ReserveInfo reserve = new ReserveInfo(msg.reserve);
        	if (isReadDestroy(msg))
        		page.setReadDestory(1);
        	else 
        		page.setReadDestory(0);
            page.setJid(msg.jid);
            page.setUrl(content.url);
            page.setThumbUrl(content.path);
            page.setIsMySelf(msg.direct != 0 ? 1 : 0);
            page.setMsgRid(msg.rowid);
            page.setMailType(0);
            page.setIsThum(reserve.isThumb ? 1 : 0);
            page.setIsPrivate(reserve.isPrivate ? 1 : 0);
            if (msg.msgtype == MsgType.MSG_P2P_IMAGE) {
                JSONArray jsonArray = content.comments;
                if (jsonArray != null) {
                    page.setJsonStr(jsonArray.toString());
                    page.setIsComment(1);
                } else {
                    page.setMode(0);
                }
            }
            if (msg.msgtype == MsgType.MSG_P2P_UGC) {
                JSONArray json = content.comments;
                if (json != null) {
                    page.setIsComment(1);
                    page.setJsonStr(json.toString());
                } else {
                    page.setMode(1);
                }
            }
         return page;
    }
    
    
    /**
     * optInt returns 0 when "readdestroy" is missing and turns a numeric string into a number. So
     * {"readdestroy":1} and {"readdestroy":"1"} both return true. An empty reserve or invalid JSON
     * returns false.
     */
    public boolean isReadDestroy(QdBaseMsg msg) {
        try {
            if (!TextUtils.isEmpty(msg.reserve)) {
                JSONObject json = new JSONObject(msg.reserve);
                if (null != json) {
                    Integer isReadDestroy = json.optInt("readdestroy");
                    if (null != isReadDestroy && isReadDestroy == 1) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
}
