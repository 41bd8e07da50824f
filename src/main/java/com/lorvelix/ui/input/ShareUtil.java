/*
 * Sends share content to WeChat, Weibo, QQ and Qzone through the SDK objects held by the
 * ThirdPartyAuth singleton, and builds the thumbnails that WeChat messages carry. WeChat
 * thumbnails come from a local file, an asynchronously loaded image or a bitmap, are sized to
 * 120x120 and compressed into bytes, then passed with a scene to the shared WeChat sender. The
 * Weibo path attaches a stored OAuth token and saves the refreshed one when the SDK completes. The
 * QQ and Qzone paths fill a parameter Bundle on the calling thread, then post the SDK call to the
 * main thread and forward its outcome to an optional ShareListener.
 */
package com.lorvelix.ui.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.happy.R;
import com.lorvelix.weibo.WeiboTokenStore;
import com.lorvelix.session.ThirdPartyAuth;
import com.lorvelix.util.Logger;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    /**
     * Asks the WeChat API object from ThirdPartyAuth whether the client is installed.
     */
    public static boolean isWeixinInstalled() {
        return ThirdPartyAuth.getInstance().getWXApi().isWXAppInstalled();
    }

    public static boolean isQqInstalled(Context context) {
        // QQ detection goes through launcher activities rather than a direct package lookup.
        return hasLauncherApp(context, "com.tencent.mobileqq");
    }

    /**
     * Lists every activity that answers a launcher intent and reports true if any of them lives in
     * a package whose name contains packageName; because this is a substring match, packageName
     * "a.b.c" also matches a package "a.b.cx".
     */
    private static boolean hasLauncherApp(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);

        boolean installed = false;
        for (ResolveInfo app : apps) {
            ActivityInfo activity = app.activityInfo;
            if (activity.packageName.contains(packageName)) {
                installed = true;
            }
        }
        return installed;
    }

    public static void shareToWeixinSession(Context context, WXMediaMessage.IMediaObject mediaObject, String title, String description, byte[] thumb) {
        // Same message as shareToWeixinTimeline, differing only in the scene constant; note that
        // sendWeixinMessage takes thumb before title and description.
        sendWeixinMessage(context, mediaObject, SendMessageToWX.Req.WXSceneSession, thumb, title, description);
    }

    public static void shareToWeixinTimeline(Context context, WXMediaMessage.IMediaObject mediaObject, String title, String description, byte[] thumb) {
        sendWeixinMessage(context, mediaObject, SendMessageToWX.Req.WXSceneTimeline, thumb, title, description);
    }

    /**
     * Returns null when the path is empty or no file exists there; otherwise AvatarLoader decodes
     * the image with a 120x120 target and the result is compressed into thumbnail bytes.
     */
    public static byte[] loadThumbBytes(String localUrl) {
        if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
            Bitmap bitmap = AvatarLoader.loadBitmap(localUrl, 120, 120);
            return compressThumb(bitmap);
        }
        return null;
    }

    /**
     * Loads the image through Universal Image Loader at a 120x120 target size and reports through
     * callback, which may be null; completion gives the bitmap, failure gives the FailReason text,
     * and cancellation is reported as a failure with the message "cancel".
     */
    public static void loadThumbAsync(String url, final NetCallback<Bitmap, String> callback) {
        ImageSize targetSize = new ImageSize(120, 120);
        ImageLoader.getInstance().loadImage(url, targetSize , new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (callback != null) {
                    callback.onFailed(failReason.toString());
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if (callback != null) {
                    callback.onFailed("cancel");
                }
            }
        });
    }

    /**
     * Only bitmaps wider or taller than 120 are rescaled, and then to exactly 120x120 without
     * keeping the aspect ratio; e.g. 240x120 becomes 120x120, while 100x80 is compressed
     * unchanged.
     */
    public static byte[] thumbBytesFromBitmap(Bitmap bitmap) {
        if (bitmap.getWidth() > 120 || bitmap.getHeight() > 120) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, false);
        }
        return compressThumb(bitmap);
    }

    /**
     * Converts the bitmap to bytes with AvatarLoader and logs the resulting byte count before
     * returning it.
     */
    public static byte[] compressThumb(Bitmap micrography) {
        byte[] result = AvatarLoader.bitmapToBytes(micrography);
        Logger.info("WLTest", "thumb size:" + result.length);
        return result;
    }

    /**
     * Builds the WeChat request and hands it to the shared API; context is only checked for null,
     * and in that case the method returns silently with no request sent.
     */
    private static void sendWeixinMessage(Context context, WXMediaMessage.IMediaObject mediaObject, int scene, byte[] thumbData, String title, String description) {
        if (context == null) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = mediaObject;
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // With an empty prefix the transaction is just the current time in milliseconds as text;
        // e.g. "" plus 1234567 gives "1234567".
        req.transaction = buildTransaction("");
        req.message = msg;
        req.scene = scene;
        ThirdPartyAuth.getInstance().getWXApi().sendReq(req);
    }

    /**
     * Each of the image, text and media objects is attached only when non-null, so callers can
     * share any combination of them.
     */
    public static void shareToWeibo(Context context, ImageObject imageObject, TextObject textObject, BaseMediaObject mediaObject, final WeiboAuthListener authListener) {
        if (context == null) {
            return;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        if (imageObject != null) {
            message.imageObject = imageObject;
        }
        if (textObject != null) {
            message.textObject = textObject;
        }
        if (mediaObject != null) {
            message.mediaObject = mediaObject;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;

        // AuthInfo carries the app key, redirect URL and comma-separated permission scopes that
        // the Weibo SDK uses for authorization.
        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Reuses the token stored from an earlier share; without one, an empty token string is
        // sent.
        Oauth2AccessToken accessToken = WeiboTokenStore.readToken(QDApplication.getInstance());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }

        // context must be an Activity here; any other Context makes the cast throw
        // ClassCastException even though the null check passed.
        ThirdPartyAuth.getInstance().getWeiboApi().sendRequest((Activity) context, request, authInfo, token, new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException e) {
                // Logs and prints the exception, then forwards it unchanged to the caller's
                // listener if one was given.
                Logger.verbose("shareutil", "exception");
                e.printStackTrace();
                if (authListener != null) {
                    authListener.onWeiboException(e);
                }
            }

            @Override
            public void onComplete(Bundle bundle) {
                Logger.verbose("shareutil", "success");
                // Parses the returned bundle into a token and saves it before notifying the
                // caller, so the next share picks up the new token at the readToken step above.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                WeiboTokenStore.saveToken(QDApplication.getInstance(), newToken);
                if (authListener != null) {
                    authListener.onComplete(bundle);
                }
            }

            @Override
            public void onCancel() {
                Logger.verbose("shareutil", "cancel");
                if (authListener != null) {
                    authListener.onCancel();
                }
            }
        });
    }

    /**
     * A null prefix yields the timestamp alone; any other prefix is prepended, e.g. "img" and
     * 1234567 give "img1234567".
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shares a local image with an optional title and summary to QQ; empty arguments are left out
     * of the Bundle rather than sent as blank values.
     */
    public static void shareToQq(final Activity activity, final String localUrl, final String title, final String summary) {
        if (activity == null) {
            return;
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        if (!TextUtils.isEmpty(localUrl)) {
            params.putString("imageLocalUrl", localUrl);
        }
        if (!TextUtils.isEmpty(title)) {
            params.putString("title", title);
        }
        if (!TextUtils.isEmpty(summary)) {
            params.putString("summary", summary);
        }
        // The app name always comes from the app_name string resource, and cflag is always 0.
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        params.putInt("cflag", 0);
        // The Bundle is complete before posting and the SDK call itself runs on the main thread;
        // the result listener ignores every outcome, so callers get no feedback.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // If ThirdPartyAuth has no Tencent API object, the share is skipped without
                // notice.
                if (ThirdPartyAuth.getInstance().getTencentApi() != null) {
                    ThirdPartyAuth.getInstance().getTencentApi().shareToQQ(activity, params, new IUiListener() {
                        @Override
                        public void onError(UiError error) {

                        }

                        @Override
                        public void onComplete(Object result) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Receives the outcome of shareWebToQq and shareWebToQzone: onComplete2 for completion,
     * onError for any SDK error (the UiError itself is not passed on) and onCancel2 for
     * cancellation.
     */
    public static interface ShareListener {
        void onComplete2();

        void onError();

        void onCancel2();
    }

    /**
     * Web page share to QQ; targetUrl is always put, even when empty or null, while title, summary
     * and imageUrl are put only when non-empty.
     */
    public static void shareWebToQq(final Activity activity, String targetUrl, String imageUrl, String title, String summary, final ShareListener listener) {
        if (activity == null) {
            return;
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", targetUrl);
        if (!TextUtils.isEmpty(title)) {
            params.putString("title", title);
        }
        if (!TextUtils.isEmpty(summary)) {
            params.putString("summary", summary);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        }
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        params.putInt("cflag", 0);
        // Runs on the main thread; the SDK's completion, error and cancel callbacks are logged and
        // forwarded to listener when it is not null.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (ThirdPartyAuth.getInstance().getTencentApi() != null && activity != null) {
                    ThirdPartyAuth.getInstance().getTencentApi().shareToQQ(activity, params, new IUiListener() {
                        @Override
                        public void onError(UiError error) {
                            Logger.verbose("shareutil", "onError");
                            if (listener != null) {
                                listener.onError();
                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            Logger.verbose("shareutil", "onComplete");
                            if (listener != null) {
                                listener.onComplete2();
                            }
                        }

                        @Override
                        public void onCancel() {
                            Logger.verbose("shareutil", "onCancel");
                            if (listener != null) {
                                listener.onCancel2();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The parameter order differs from shareWebToQq: title comes before imageUrl here.
     */
    public static void shareWebToQzone(final Activity activity, String targetUrl, String title, String imageUrl, String summary, final ShareListener listener) {
        if (activity == null) {
            return;
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if (!TextUtils.isEmpty(title)) {
            params.putString("title", title);
        }
        if (!TextUtils.isEmpty(summary)) {
            params.putString("summary", summary);
        }
        params.putString("targetUrl", targetUrl);
        // Qzone takes images as a string list, so the single imageUrl is wrapped, and an empty
        // list is sent when there is none.
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrls.add(imageUrl);
        }
        params.putStringArrayList("imageUrl", imageUrls);
        // Unlike the QQ variants, no appName or cflag is added before the call is posted to the
        // main thread.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (ThirdPartyAuth.getInstance().getTencentApi() != null) {
                    ThirdPartyAuth.getInstance().getTencentApi().shareToQzone(activity, params, new IUiListener() {
                        @Override
                        public void onError(UiError error) {
                            Logger.verbose("shareutil", "onError");
                            if (listener != null) {
                                listener.onError();
                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            Logger.verbose("shareutil", "onComplete");
                            if (listener != null) {
                                listener.onComplete2();
                            }
                        }

                        @Override
                        public void onCancel() {
                            Logger.verbose("shareutil", "onCancel");
                            if (listener != null) {
                                listener.onCancel2();
                            }
                        }
                    });
                }
            }
        });
    }
}
