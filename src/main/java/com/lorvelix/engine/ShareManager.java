/*
 * Sends a share to one of five targets chosen by SharePlatform. Local images are copied to a share
 * path in the background, then handed to the QQ helper or to the WeChat image share. Web pages go
 * straight to QQ or Qzone with a result listener. For WeChat and Weibo, a thumbnail is first
 * loaded asynchronously and then built into page objects. ShareUtil makes the platform calls; this
 * class picks the path, fills in default text and builds the SDK objects, and thumbnail failures
 * report an error code through the same handler as the listener.
 */
package com.lorvelix.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.input.ShareUtil;
import com.lorvelix.util.StorageUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.util.UUID;

/**
 * Singleton that routes a share to QQ, Qzone, WeChat or Weibo according to SharePlatform. Web
 * shares report their outcome through wxRespHandler.
 */
public class ShareManager {
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance that
     * was written under the lock.
     */
    private static volatile ShareManager instance;

    private ShareManager() {
    }

    /**
     * Outcome codes sent to wxRespHandler are 1 for completed, 0 for cancelled and -1 for error. A
     * failed thumbnail load in shareImageByUrl also reports -1.
     */
    private ShareUtil.ShareListener callback = new ShareUtil.ShareListener() {
        @Override
        public void onCancel2() {
            ProtocolHandlers.getInstance().wxRespHandler.notifyResult(0);
        }

        @Override
        public void onComplete2() {
            ProtocolHandlers.getInstance().wxRespHandler.notifyResult(1);
        }

        @Override
        public void onError() {
            ProtocolHandlers.getInstance().wxRespHandler.notifyResult(-1);
        }
    };

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * The stored avatar value is first turned into a download URL, which becomes the thumbnail.
     * The fixed title and text then go through shareImageByUrl, so for WX, PYQ and WB that avatar
     * URL is loaded as the thumbnail before sharing.
     */
    public void shareAvatarInvite(Activity activity, SharePlatform platform, String url) {
        String profileImgUrl = UserSession.getUserInfo().avatar;
        shareImageByUrl(activity, platform, url,
                MediaFileEngine.getDownloadUrl(profileImgUrl, "avatar"),
                "我在小豆换物的圈子开始召唤新成员了，速度进来～(没好东西拍的不要点)",
                "天天都有好物免费拍，还能认识一大波高颜值的小伙伴");
    }

    /**
     * WX and PYQ select the WeChat session and timeline calls, QQ and QZONE select the QQ helpers,
     * and WB selects the Weibo call, which only shareWebpage makes.
     */
    public static enum SharePlatform {
        WX, PYQ, QQ, QZONE, WB
    }

    /**
     * The file is copied to the share image path on a background thread, and the share starts from
     * onPostExecute. QQ and QZONE both go through shareToQq. Every other platform goes to
     * shareImageToWechat, which acts only for WX and PYQ. If imagePath does not exist, nothing is
     * copied and the share image path is shared as it is.
     */
    public void shareLocalImage(Activity activity, SharePlatform platform, String imagePath, String title, String text) {
        // Taken before the task starts, so the background copy and the later share both use the
        // same path value.
        String realPath = StorageUtils.getShareImagePath();
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                File file = new File(imagePath);
                if (file.exists()) {
                    // The previous share image is removed before the copy.
                    StorageUtils.clearDir(realPath);
                    StorageUtils.copyFile(file, new File(realPath));
                }
            }

            @Override
            protected void onTimeout() {
                if (platform == SharePlatform.QZONE) {
                    ShareUtil.shareToQq(activity, realPath, title, text);
                } else if (platform == SharePlatform.QQ) {
                    ShareUtil.shareToQq(activity, realPath, title, text);
                } else {
                    shareImageToWechat(activity, platform, realPath, title, text);
                }
            }
        }.submit();
    }

    /**
     * Precondition: imageUrl must be non-null for WX, PYQ and WB, since startsWith is called on
     * it. QQ and QZONE skip thumbnail loading and pass the raw URLs plus the shared listener, so
     * their result codes come from that listener.
     */
    public void shareImageByUrl(final Activity activity, final SharePlatform platform, String webPageUrl, final String imageUrl, final String title, final String text) {
        if (platform == SharePlatform.QQ) {
            ShareUtil.shareWebToQq(activity, webPageUrl, imageUrl, title, text, callback);
        } else if (platform == SharePlatform.QZONE) {
            // The argument order differs from shareWebToQq: here title comes before imageUrl.
            ShareUtil.shareWebToQzone(activity, webPageUrl, title, imageUrl, text, callback);
        } else {
            String imageUri = imageUrl;
            if (!imageUri.startsWith("http://") && !imageUri.startsWith("https://") && !imageUri.startsWith("file://")) {
                imageUri = "file://" + imageUri;
            }

            final String finalPageUrl = webPageUrl;
            // The share is built only after the thumbnail arrives. A load error or a null bitmap
            // reports -1 instead of sharing.
            ShareUtil.loadThumbAsync(imageUri, new UICallBack<Bitmap>() {
                @Override
                protected void onTipError(String toastText) {
                    ProtocolHandlers.getInstance().wxRespHandler.notifyResult(-1);
                }

                @Override
                public void onUICallBack(Bitmap bitmap) {
                    handleBitmap(bitmap);
                }

                private void handleBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        // shareWebpage gets no listener, so on this path nothing here reports the
                        // share's own outcome; only a thumbnail failure produces a code.
                        shareWebpage(activity, platform, finalPageUrl, ShareUtil.thumbBytesFromBitmap(bitmap), title, text);
                    } else {
                        ProtocolHandlers.getInstance().wxRespHandler.notifyResult(-1);
                    }
                }
            });
        }
    }

    /**
     * A blank title falls back to "happy" and blank text falls back to the title, so title "" with
     * text null sends "happy" for both. The thumbnail bytes are read from imagePath synchronously
     * in this call, and the image object points at the same file by path.
     */
    private void shareImageToWechat(final Activity activity, final SharePlatform platform,
                                    final String imagePath, String title, String text) {
        if (TextUtils.isEmpty(title)) {
            title = "happy";
        }
        if (TextUtils.isEmpty(text)) {
            text = title;
        }
        final String realTitle = title;
        final String realText = text;
        final byte[] thumbData = ShareUtil.loadThumbBytes(imagePath);

        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = imagePath;

        switch (platform) {
            case WX:
                ShareUtil.shareToWeixinSession(activity, imgObj, realTitle, realText, thumbData);
                break;
            case PYQ:
                ShareUtil.shareToWeixinTimeline(activity, imgObj, realTitle, realText, thumbData);
                break;
        }
    }

    /**
     * Applies the same title and text fallbacks as shareImageToWechat. thumbData is the bitmap
     * loaded in shareImageByUrl, converted to bytes.
     */
    private void shareWebpage(Activity activity, SharePlatform platform, String webPageUrl,
                              byte[] thumbData, String title, String text) {
        if (TextUtils.isEmpty(title)) {
            title = "happy";
        }
        if (TextUtils.isEmpty(text)) {
            text = title;
        }
        final String realTitle = title;
        final String realText = text;
        final String pageUrl = webPageUrl;

        switch (platform) {
            // WX and PYQ wrap the page URL in a WeChat webpage object and differ only in targeting
            // the session or the timeline.
            case WX: {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = pageUrl;
                ShareUtil.shareToWeixinSession(activity, webpage, realTitle, realText, thumbData);
            }
            break;
            case PYQ: {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = pageUrl;
                ShareUtil.shareToWeixinTimeline(activity, webpage, realTitle, realText, thumbData);
            }
            break;
            // Weibo gets both a text object and a webpage card. The card reuses the title, text
            // and thumbnail, gets a fresh random UUID as identify on every call, and has a fixed
            // default text.
            case WB: {
                TextObject txt = new TextObject();
                txt.title = realTitle;
                txt.text = realText;

                WebpageObject webpage = new WebpageObject();
                webpage.thumbData = thumbData;
                webpage.title = realTitle;
                webpage.actionUrl = pageUrl;
                webpage.defaultText = "happy";
                webpage.description = realText;
                webpage.identify = UUID.randomUUID().toString();

                ShareUtil.shareToWeibo(activity, null, txt, webpage, null);
            }
            break;
        }
    }

}
