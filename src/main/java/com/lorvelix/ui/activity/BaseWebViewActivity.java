/*
 * Hosts a web page inside a WebView and bridges it to native features such as navigation, payment,
 * photo picking, sharing, dialogs and app requests. A subclass sets the layout, calls initWebView
 * and then loadPage, and supplies initData, onPageLoaded and onUrlStarted. The WebViewClient
 * records each started url, adjusts the title, and routes native, redirect and .apk links away
 * from the WebView. After every finished page it asks the page for share and right-button data.
 * The page answers, and makes its own requests, through the JavaMethods object registered as
 * "JavaMethods"; native replies go back as javascript: URLs naming a page callback. Callback names
 * kept in javaMethods link bridge calls to onActivityResult, and a static list lets any instance
 * finish the activities opened with "not_keep" when it starts another screen.
 */
package com.lorvelix.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.auth.HttpUrlConnectionSigner;
import com.lorvelix.callback.RequestListener;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.entity.H5ShareData;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.entity.RightBarInfo;
import com.lorvelix.entity.UrlMsgBody;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.dialog.ShareDialog;
import com.lorvelix.happy.ui.dialog.WechatLoginDialog;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.lorvelix.network.http.data.BaseRequest;
import com.lorvelix.network.http.data.GenericRequest;
import com.lorvelix.session.ThirdPartyAuth;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.input.MainThreadUtil;
import com.lorvelix.ui.input.ShareUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.WebLoadingProgressBar;
import com.lorvelix.util.Base64Util;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.link.UrlRouter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Subclasses must assign titleView, rightBtnText, shareButton, backButton, closeButton and navBar
 * before pages load, because the callbacks below dereference them without null checks; only
 * progressBar and loadingView are optional.
 */
public abstract class BaseWebViewActivity extends QDActivity {

    protected String fallbackUrl;
    /**
     * Holds the url of the last page that started and its title; reload falls back to this url
     * when the WebView reports none.
     */
    protected UrlMsgBody urlMsgBody = new UrlMsgBody();
    /**
     * When non-empty, page titles are not shown in titleView and urlMsgBody keeps this title
     * instead.
     */
    protected String fixedTitle;
    protected ImageView backButton;
    protected ImageView closeButton;
    /**
     * Shown or hidden by getQdShareData, depending on the share data the page sends back.
     */
    protected View shareButton;
    protected TextView titleView;
    protected TextView rightBtnText;
    /**
     * applyNavStyle may replace this reference with the action bar view when it resets to default
     * colours.
     */
    protected View navBar;
    protected WebView webView;
    protected WebLoadingProgressBar progressBar;
    /**
     * Optional view made visible when a page fails to load.
     */
    protected View loadingView;
    /**
     * Created on first use in openShareDialog and reused for later shares.
     */
    private ShareDialog shareDialog;

    /**
     * Read from the "just_close" extra; when true, back press finishes the activity without
     * walking the page history.
     */
    private boolean justClose;

    /**
     * Client for page events; its shouldOverrideUrlLoading returns true to keep a url out of the
     * WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.verbose(TAG, "onPageFinished url:" + url);
            super.onPageFinished(view, url);
            // The subclass hook runs before the JavaScript queries below are queued, so it sees
            // the page before any share or button reply arrives.
            onPageLoaded(view, url);

            // Share data is requested only when the "enable_share" extra was true or missing.
            // Posting defers the javascript: load until this callback returns; a page that answers
            // does so through JavaMethods.getQdShareData.
            if (enableShare) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.verbose(TAG,
                                "javascript:get_qd_share_data()");
                        webView.loadUrl("javascript:get_qd_share_data()");
                    }
                });
            }

            // The right-button query is sent after every finished page, whatever enableShare says;
            // replies come through getQdNavRightBtnData.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Logger.verbose(TAG,
                            "loadJs------>");
                    webView.loadUrl("javascript:get_qd_navrightbtn_data()");
                }
            });
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.verbose(TAG, "onPageStarted url:" + url);
            super.onPageStarted(view, url, favicon);
            // The url is saved before the subclass hook runs, so reload can use it even when
            // WebView.getUrl is still empty.
            urlMsgBody.url = url;
            onUrlStarted(url);
            updateNavTitleVisibility(url);
        }

        // Checks run in a fixed order, and the first match wins: router native urls, then the
        // authenticated redirect path, then .apk downloads. Any other url returns false, and the
        // WebView loads it normally.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            Logger.verbose(TAG, "shouldOverrideUrlLoading url:" + url);
            Uri uri = Uri.parse(url);

            if (UrlRouter.getInstance().isNativeUrl(uri)) {
                UrlRouter.getInstance().openNativeUrl(uri, view.getContext());
                handled = true;
            } else if (handleRedirectUrl(view, url)) {
                handled = true;
            } else if (url.toLowerCase().endsWith(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                handled = true;
            } else {
                Logger.verbose(TAG, "shouldOverrideUrlLoading:userAgent:" + webView.getSettings().getUserAgentString());
            }
            return handled;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Logger.verbose(TAG, "onReceivedError errorCode:" + errorCode);
            Logger.verbose(TAG, "onReceivedError description:" + description);
            // Empties the page body so the failed page's content is not left on screen behind the
            // loading view.
            webView.loadUrl("javascript:document.body.innerHTML=\"\"");
            if (loadingView != null) {
                loadingView.clearAnimation();
                // The animation is cleared at once, but showing the view is posted so it happens
                // after the current WebView callback finishes.
                loadingView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.show(loadingView);
                    }
                });
            }
        }
    };

    /**
     * Feeds load progress, console output and page titles back to the native views.
     */
    protected WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.verbose(TAG, "onProgressChanged " + newProgress);

            if (progressBar != null) {
                // WebView reports progress as 0 to 100, and the value is passed to the bar
                // unchanged.
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.verbose(
                    TAG,
                    "onConsoleMessage[" + consoleMessage.messageLevel() + "]: "
                            + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber()
                            + " of " + consoleMessage.sourceId());

            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A fixed title takes precedence: titleView is updated only when no fixed title was
            // given, while urlMsgBody always records the title in effect.
            if (TextUtils.isEmpty(fixedTitle)) {
                urlMsgBody.title = title;
                titleView.setText(title);
            } else {
                urlMsgBody.title = fixedTitle;
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }
    };
    /**
     * Kept as a field so the item click listener can dismiss the dialog and clear the reference.
     */
    private Dialog listDialog;
    private Dialog alertDialog;

    /**
     * Called again from onNewIntent after setIntent, so an implementation reading getIntent sees
     * the new extras.
     */
    protected abstract void initData();

    protected abstract void onPageLoaded(WebView view, String url);

    protected abstract void onUrlStarted(String url);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extras are read only here; a later intent delivered through onNewIntent does not
        // change justClose or enableShare.
        justClose = getIntent().getBooleanExtra("just_close", false);
        enableShare = getIntent().getBooleanExtra("enable_share", true);
        // A not-keep activity is added to the shared static list once; the contains check prevents
        // duplicate entries if onCreate runs again on the same instance.
        if(getIntent().getBooleanExtra("not_keep", false)){
            if(! notKeepActivities.contains(this)) {
                notKeepActivities.add(this);
            }
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Removing the entry on destroy keeps the static list from holding on to a finished
        // activity.
        if(notKeepActivities.contains(this)){
            notKeepActivities.remove(this);
        }
    }

    protected void loadPage(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("http://" + url);
        }
    }

    protected void showPlainText(String content) {
        Logger.verbose(TAG, "content:" + content);
        // Shows raw text rather than HTML; the page's own charset declaration covers decoding,
        // since no encoding argument is given.
        webView.loadData(content, "text/plain; charset=UTF-8", null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent must happen before initData so that initData reads the new
        // extras instead of the original ones.
        setIntent(intent);
        initData();
    }

    /**
     * Shared by every instance of this class, so one activity can finish others opened with
     * "not_keep"; entries leave the list in onDestroy or when it is cleared below.
     */
    private static ArrayList<BaseWebViewActivity> notKeepActivities = new ArrayList<>(1);
    @Override
    public void startActivity(Intent intent){
        if(!notKeepActivities.isEmpty()) {
            for (int i = 0; i < notKeepActivities.size(); i++) {
                try {
                    if (!notKeepActivities.get(i).isDestroyed()) {
                        notKeepActivities.get(i).finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            notKeepActivities.clear();
        }
        super.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // justClose skips history entirely; otherwise back navigation skips over history entries
        // whose url equals the current one.
        if (justClose) {
            finish();
            return;
        } else if (webView.canGoBack()) {
            String curUrl = webView.getUrl();
            WebBackForwardList list = webView.copyBackForwardList();
            int listSize = list.getSize();
            int startIndex = list.getCurrentIndex();
            // steps back to the nearest entry with a different url; 1 means none was found
            int backCount = 1;
            // Walks backward from the current entry. Example: entries A, B, C, C with the current
            // index 3 on C; indexes 3 and 2 match, index 1 (B) differs, so backCount is 1 - 3 =
            // -2, and goBackOrForward(-2) lands on B. A found entry always gives zero or a
            // negative count.
            for (int i = startIndex; i >= 0; i--) {
                String url = list.getItemAtIndex(i).getUrl();
                if (!curUrl.equals(url)) {
                    backCount = i - startIndex;
                    break;
                }
            }
            // Reached when every earlier entry has the current url, so going back would show the
            // same page; the activity closes instead.
            if (backCount == 1) {
                finish();
            } else {
                webView.goBackOrForward(backCount);
            }
        } else {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        // The layout set by the subclass must contain R.id.qdweb before this is called.
        webView = (WebView) this.findViewById(R.id.qdweb);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // Registration happens before any page loads, so scripts on the first page can already
        // call the bridge; javaMethods is a field initializer and already exists by now.
        webView.addJavascriptInterface(javaMethods, "JavaMethods");

        WebSettings wSet = webView.getSettings();

        wSet.setSupportZoom(true);

        // modify user agent
        String lastUserAgent = wSet.getUserAgentString();
        // Without this guard, concatenation would produce a user agent starting with the word
        // "null".
        if (lastUserAgent == null) {
            lastUserAgent = "";
        }
        wSet.setUserAgentString(lastUserAgent + " Happy/1.1.0");
        Logger.verbose(TAG, ":" + webView.getSettings().getUserAgentString());
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        // Caching is disabled, so every load and reload goes to the network.
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);
        wSet.setPluginState(WebSettings.PluginState.ON);
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setAllowFileAccess(true);
        wSet.setDefaultTextEncodingName("UTF-8");
        wSet.setBlockNetworkImage(false);
        // Mixed-content mode exists only from API 21; earlier versions keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Builds the signed headers for a redirect url and makes the WebView load it with them. An
     * HttpURLConnection holds the request headers and is passed to HttpUrlConnectionSigner.sign.
     * The Date value is then read back from it, since this method sets none. A header map is
     * rebuilt from the same values for WebView.loadUrl. Every path returns true, including
     * failures, so the caller treats the url as handled and the WebView never loads it unsigned.
     */
    protected boolean loadAuthenticatedUrl(WebView view, String url) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }

        conn.setRequestProperty("X-Qudian-Jid",
                UserSession.getCurrentUser().jid);
        conn.addRequestProperty("X-Qudian-Uuid", DisplayUtils.getUuid());
        conn.addRequestProperty("X-Qudian-Appver", "1.1.0");

        // Location headers are added only when longitude, latitude and city are all known; the
        // same condition at the map below keeps the loaded headers identical to the signed ones.
        if (LocationEngine.getInstance().longitude != null
                && LocationEngine.getInstance().latitude != null
                && LocationEngine.getInstance().city != null) {
            conn.addRequestProperty("X-Qudian-Lng",
                    "" + LocationEngine.getInstance().longitude);
            conn.addRequestProperty("X-Qudian-Lat",
                    "" + LocationEngine.getInstance().latitude);
            // The city name is Base64-encoded from its UTF-8 bytes; if encoding fails, only the
            // location header is dropped, while longitude and latitude stay.
            try {
                conn.addRequestProperty("X-Qudian-Location", Base64Util.encode(LocationEngine
                        .getInstance().city.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String code = null;
        try {
            code = HttpUrlConnectionSigner.sign(conn, true);
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }

        Map<String, String> h = new HashMap<String, String>();
        // The signature code from sign becomes part of the Authorization header sent with the page
        // request.
        h.put("Authorization", "QUDIAN qudian:YOUR_APP_ID:" + code);
        h.put("Date", conn.getRequestProperty("Date"));
        h.put("X-Qudian-Jid",
                conn.getRequestProperty("X-Qudian-Jid"));
        h.put("X-Qudian-Uuid", DisplayUtils.getUuid());
        h.put("X-Qudian-Appver", "1.1.0");

        if (LocationEngine.getInstance().longitude != null
                && LocationEngine.getInstance().latitude != null
                && LocationEngine.getInstance().city != null) {
            h.put("X-Qudian-Lng",
                    "" + LocationEngine.getInstance().longitude);
            h.put("X-Qudian-Lat",
                    "" + LocationEngine.getInstance().latitude);
            try {
                h.put("X-Qudian-Location", Base64Util.encode(LocationEngine
                        .getInstance().city.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        view.loadUrl(url, h);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only on RESULT_OK, with extras present and a pending photo callback. Each picked
        // file is read in full, Base64-encoded with a data-URI prefix, and collected into a JSON
        // array. The page function then gets the array's text in single quotes, for example
        // fn('["data:img/jpg;base64,...","data:img/jpg;base64,..."]'). The callback name is not
        // cleared, so a later pick reuses it.
        if (requestCode == selectPicRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getExtras() != null && !TextUtils.isEmpty(javaMethods.selectPicCallback)) {
                    try {
                        ArrayList<ImageInfo> arrayList = data.getParcelableArrayListExtra("imgs");
                        final JSONArray imageArray = new JSONArray();

                        ByteBuffer targetByteBuffer = ByteBuffer.allocate(1920000);

                        for (int i = 0; i < arrayList.size(); i++) {

                            final FileInputStream fis = new FileInputStream(
                                    arrayList.get(i).mSquareName);
                            final FileChannel channel = fis.getChannel();

                            // The buffer is reallocated to each file's size; the earlier
                            // allocation is only an initial value and is never filled.
                            targetByteBuffer = ByteBuffer.allocate((int) channel.size());
                            // Reads until the buffer is full or the channel ends; the buffer
                            // position then holds the byte count, and copyOf trims the array to
                            // it.
                            while (targetByteBuffer.hasRemaining() && channel.read(targetByteBuffer) != -1) {
                            }
                            channel.close();

                            imageArray.put("data:img/jpg;base64," + Base64Util.encode(
                                    Arrays.copyOf(targetByteBuffer.array(), targetByteBuffer.position())));
                            targetByteBuffer.clear();
                        }

                        targetByteBuffer.duplicate();

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String script = "javascript:" + javaMethods.selectPicCallback + "('" + imageArray
                                        .toString() + "')";
                                Logger.warn(TAG, script);
                                webView.loadUrl(script);
                            }
                        });

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == resultRequestCode) {
            if (!TextUtils.isEmpty(javaMethods.resultCallback)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        String script = "javascript:" + javaMethods.resultCallback + "()";
                        Logger.warn(TAG, script);
                        webView.loadUrl(script);
                        javaMethods.resultCallback = null;
                    }
                });
            }
        }

    }

    /**
     * 本地交互方法
     */
    public class JavaMethods {

        /**
         * Name of the page function that receives picked photos; set by selectPhotoByApp and read
         * in onActivityResult.
         */
        public String selectPicCallback;
        /**
         * Name of the page function told about the payment outcome; set by payByWechat.
         */
        public String payCallback;
        /**
         * Name of the page function called when a screen opened by openNewLink returns; cleared
         * after use.
         */
        public String resultCallback;

        /**
         * Calls a page function with no argument when postData is empty; otherwise with the
         * URL-encoded data in single quotes, so "0" becomes fn('0'). URL-encoding turns quotes and
         * spaces into %xx codes, so the argument cannot close the string early; the page must
         * decode it.
         */
        private void callback(String callbackFunction, String postData) {
            try {
                String script = null;
                if (TextUtils.isEmpty(postData)) {
                    script = "javascript:" + callbackFunction + "()";
                } else {
                    script = "javascript:" + callbackFunction + "('" + URLEncoder
                            .encode(postData, "utf-8") + "')";
                }
                Logger.verbose(TAG, script);
                webView.loadUrl(script);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * A Handler built without a Looper binds to the constructing thread; JavaMethods is built
         * as a field initializer while the activity is created, so messages arrive on the main
         * thread. On any message with a pending pay callback, it unregisters itself and calls the
         * page with no data; without a callback, it stays registered.
         */
        private Handler wxHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (!TextUtils.isEmpty(payCallback)) {
                    ProtocolHandlers.getInstance().wxPayHandler.removeHandler(wxHandler);
                    callback(payCallback, null);
                }
            }
        };

        @JavascriptInterface
        public void payByWechat(final String data, final String callback) {
            Logger.verbose("web-pay---->", data);
            payCallback = callback;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!ShareUtil.isWeixinInstalled()) {
                            ToastHelper.showErrorToast(getActivityContext(), "请安装微信", 0);
                        } else {
                            Logger.verbose("web-pay", data);
                            ProtocolHandlers.getInstance().wxPayHandler.addHandler(wxHandler);
                            ThirdPartyAuth.getInstance().startWXPay(data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ProtocolHandlers.getInstance().wxPayHandler.removeHandler(wxHandler);
                        callback(payCallback, "0");
                    }
                }
            });
        }

        @JavascriptInterface
        public void getQdNavRightBtnData(String json) {

            Logger.verbose(TAG, "getQdNavRightBtnData--->" + json);

            Gson gson = new Gson();
            rightBarInfo = gson.fromJson(json, RightBarInfo.class);
            if (rightBarInfo != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rightBtnText.setText(rightBarInfo.btnTxt);
                        try {
                            rightBtnText.setTextColor(Color.parseColor("#" + rightBarInfo.btnTxtColor));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        rightBtnText.setEnabled(true);
                        rightBtnText.setVisibility(View.VISIBLE);

                        rightBtnText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final String script = "javascript:" + rightBarInfo.btnFun + "()";
                                webView.loadUrl(script);
                            }
                        });
                    }
                });
            }
        }

        @JavascriptInterface
        public void setNavRightBtnTxt(final String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightBtnText.setText(text);
                    rightBtnText.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void startFlopCountdown(final String countDown) {
            ProtocolHandlers.getInstance().webEventHandler.notifyEvent(1, countDown);
        }

        @JavascriptInterface
        public void updateUserData() {

            ProtocolHandlers.getInstance().webEventHandler.notifyUpdate(Integer.valueOf(2));
        }

        @JavascriptInterface
        public void getQdShareData(final String json) {
            Logger.verbose(TAG, "SHARE----" + json);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(json)) {
                        Gson gson = new Gson();
                        shareData = gson.fromJson(json, H5ShareData.class);
                        if (shareData != null && shareData.navibtntype == 1) {
                            shareButton.setVisibility(View.VISIBLE);
                        } else {
                            shareButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void selectPhotoByApp(String phototype, final String callback, String title,
                                     final String count) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int maxCount = Integer.parseInt(count);
                        selectPicCallback = callback;
                        SelectPicturesActivity.startSelectPictures(BaseWebViewActivity.this, selectPicRequestCode, maxCount > 1 ? 1 : 0, maxCount, 0, null);
                    } catch (Exception e) {
                        Toast.makeText(BaseWebViewActivity.this, "用户信息验证失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void inviteByWechat(final String shareData) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (ShareUtil.isWeixinInstalled()) {
                        if (TextUtils.isEmpty(UserSession.getCurrentUser().third_uuid)) {
                            showLoginDialog();
                        } else {
                            if (!TextUtils.isEmpty(shareData)) {
                                Gson gson = new Gson();
                                H5ShareData h5ShareData = gson.fromJson(shareData, H5ShareData.class);
                                h5ShareData.decode();

                                Logger.verbose(TAG, h5ShareData.toString());

                                showShareChooser(BaseWebViewActivity.this, h5ShareData);
                            } else {
                                ToastHelper.showErrorToast(getActivityContext(), "获取分享信息失败", 0);
                            }
                        }
                    } else {
                        ToastHelper.showErrorToast(getActivityContext(), "请安装微信", 0);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openNewLink(final String openStr, final String notKeepFlag, final String callback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(callback)) {
                        try {
                            final Uri uri = Uri.parse(URLDecoder.decode(openStr, "utf-8"));
                            if (uri != null) {
                                if (UrlRouter.getInstance().isH5Url(uri)) {
                                    WebViewActivity.startWithNotKeep(getActivityContext(), URLDecoder
                                            .decode(openStr, "utf-8"), "1".equals(notKeepFlag));
                                } else if (UrlRouter.getInstance().isNativeUrl(uri)) {
                                    UrlRouter.getInstance().openNativeUrl(uri,
                                            getActivityContext());
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        resultCallback = callback;
                        Intent intent = null;
                        try {
                            final Uri uri = Uri.parse(URLDecoder.decode(openStr, "utf-8"));

                            if (uri != null) {
                                if (UrlRouter.getInstance().isH5Url(uri)) {
                                    intent = WebViewActivity.createIntent(getActivityContext(), URLDecoder.decode
                                            (openStr, "utf-8"), "1".equals(notKeepFlag));

                                } else if (UrlRouter.getInstance().isNativeUrl(uri)) {
                                    intent = UrlRouter.getInstance().createNativeIntent(uri, getActivityContext());
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (intent != null) {
                            startActivityForResult(intent, resultRequestCode);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void getLocalDataByApp(String data, final String callback) {
            Logger.verbose(TAG, "getLocalDataByApp:key:" + data);
            Logger.verbose(TAG, "getLocalDataByApp:callback:" + callback);
            String result = "{}";
            if (!TextUtils.isEmpty(data)) {
                final String key = data.toLowerCase();
                if ("userinfo".equals(key)) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.serializeNulls();
                    Gson gson = gsonBuilder.create();
                    result = gson.toJson(UserSession.getUserInfo());
                }
            }

            if (webView != null) {
                final String result2 = result;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String script = "javascript:" + callback + "('" + URLEncoder.encode(result2,
                                    "utf-8") + "')";
                            Logger.verbose(TAG, script);
                            webView.loadUrl(script);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void requestDataByApp(String methodStr, String data1, String data2, String data3,
                                     String data4, String callback) {
            Logger.verbose(TAG, "requestDataByApp:method:" + methodStr);
            if (!TextUtils.isEmpty(methodStr)) {
                GenericRequest request = new GenericRequest();
                request.request(methodStr, data1, data2, data3, data4, new RequestListener() {
                    @Override
                    public void onRequestDone(final BaseRequest request) {
                        Logger.verbose(TAG, "requestDataByApp---done");
                        if (webView != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String script = "javascript:" + callback + "('" + URLEncoder.encode(request
                                                .getResponseData(), "utf-8") + "')";
                                        Logger.verbose(TAG, script);
                                        webView.loadUrl(script);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        String script = "javascript:" + callback + "('')";
                                        Logger.verbose(TAG, script);
                                        webView.loadUrl(script);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onRequestError(BaseRequest request) {
                        Logger.verbose(TAG, "requestDataByApp---error");
                        if (webView != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String script = "javascript:" + callback + "('{}')";
                                        Logger.verbose(TAG, script);
                                        webView.loadUrl(script);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void appAlert(final String content) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertDialog = DialogUtils.generateDialog(BaseWebViewActivity.this, content, "确定", new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            });
        }

        @JavascriptInterface
        public void appLoading(final String key, final String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("show".equals(key)) {
                        String message = text;
                        if (text == null) {
                            message = "";
                        }
                        showProgress(true, message);
                    }
                    if ("hide".equals(key)) {
                        dismissProgressDialog();
                    }
                }
            });
        }

        @JavascriptInterface
        public void appGoback() {
            Logger.verbose(TAG, "appGoback");
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }

        }

    }

    /**
     * Offers three items; positions 0 and 1 share to different targets, and position 2 only closes
     * the dialog, which is dismissed before any share starts.
     */
    private void showShareChooser(Activity act, final H5ShareData data) {
        ArrayList<String> str_list = new ArrayList<String>(3);
        str_list.add("发到朋友圈");
        str_list.add("发给微信好友");
        str_list.add("取消");
        listDialog = DialogUtils.generateListDialog(this, str_list, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                listDialog.dismiss();
                listDialog = null;
                if (position == 0) {
                    ShareManager.getInstance().shareImageByUrl(act, ShareManager.SharePlatform.PYQ, data.shareurl, data.shareimage, data
                            .sharetitle, data.sharedesc);
                } else if (position == 1) {
                    ShareManager.getInstance().shareImageByUrl(act, ShareManager.SharePlatform.WX, data.shareurl, data.shareimage, data
                            .sharetitle, data.sharedesc);
                }
            }
        });
        listDialog.show();
    }

    private void showLoginDialog() {
        WechatLoginDialog weixinLoginDialog = new WechatLoginDialog(this);
        weixinLoginDialog.show();
    }

    /**
     * Reloads by loading the url again, preferring WebView.getUrl and falling back to the url
     * recorded in onPageStarted when that is empty.
     */
    public void reload(){
        Logger.verbose("WTEST", "\nreload");
        if (webView == null) {
            return;
        }
        Logger.verbose(TAG, "reload:userAgent:" + webView.getSettings().getUserAgentString());
        String curUrl = webView.getUrl();
        Logger.verbose("WTEST", "getUrl:\t" + curUrl);
        if (TextUtils.isEmpty(curUrl) && urlMsgBody != null) {
            if (!TextUtils.isEmpty(urlMsgBody.url)) {
                Logger.verbose("WTEST", "mUrlMsgBody.url:\t" + urlMsgBody.url);
                curUrl = urlMsgBody.url;
            }
        }
        Logger.verbose("WTEST", "curUrl:\t" + curUrl);
        webView.loadUrl(curUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Gives inner classes and anonymous callbacks the activity as a Context without a qualified
     * this.
     */
    public Context getActivityContext() {

        return this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Only H5 urls whose path is exactly "/api/app/redirect" are signed; a trailing slash or any
     * other path returns false, and normal loading goes on.
     */
    private boolean handleRedirectUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (UrlRouter.getInstance().isH5Url(uri)) {
            String curPath = uri.getPath();
            Logger.verbose(TAG, "handleOverrideUrl path:" + curPath);
            if (!TextUtils.isEmpty(curPath) && curPath.equals("/api/app/redirect")) {
                return loadAuthenticatedUrl(view, url);
            }
        }

        return false;
    }

    /**
     * Runs the same page function as tapping the right button; it does nothing until a
     * right-button reply has arrived.
     */
    protected void invokeRightBtnFun() {
        if (rightBarInfo != null && webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String script = "javascript:" + rightBarInfo.btnFun + "()";
                    Logger.verbose(TAG, script);
                    webView.loadUrl(script);
                }
            });
        }
    }

    /**
     * Written on the bridge thread by getQdNavRightBtnData and read on the UI thread by the button
     * and invokeRightBtnFun.
     */
    private RightBarInfo rightBarInfo;
    /**
     * The two codes differ, so onActivityResult can tell photo-picker results from results of
     * links opened with a callback.
     */
    private int selectPicRequestCode = 0x11;
    private int resultRequestCode = 0x12;
    /**
     * A single instance, so callback names stored by bridge calls are still there when
     * onActivityResult runs.
     */
    private JavaMethods javaMethods = new JavaMethods();


    /**
     * Does nothing until the page has sent share data. An empty share url falls back to the
     * current page url; the title and description are URL-decoded here, while the image url is
     * passed as received. The content is refreshed on every call, but show runs only when the
     * dialog is not already showing.
     */
    protected void openShareDialog() {
        if (shareData != null) {
            if (shareDialog == null) {
                shareDialog = new ShareDialog(getActivityContext());
            }
            try {
                shareDialog.setShareContent(TextUtils.isEmpty(shareData.shareurl) ? webView.getUrl() : shareData.shareurl,
                        URLDecoder.decode(shareData.sharetitle, "utf-8"),
                        URLDecoder.decode(shareData.sharedesc, "utf-8"),
                        shareData.shareimage);
                if (!shareDialog.isShowing()) {
                    shareDialog.show();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set in onCreate from the "enable_share" extra, default true; controls whether finished pages
     * are asked for share data.
     */
    private boolean enableShare;

    private H5ShareData shareData;

    @Override
    public void showProgressDialog(String message) {
        showProgress(false, message);
    }

    /**
     * Relies on the base showProgressDialog having created mProgressDialog, then sets the dim
     * amount: 0.6 when isDisplay is true, 0 otherwise.
     */
    public void showProgress(boolean isDisplay, String message) {
        super.showProgressDialog(message);
        if (isDisplay) {
            if (mProgressDialog != null && mProgressDialog.getWindow() != null) {
                mProgressDialog.getWindow().setDimAmount(0.6f);
            }
        } else {
            if (mProgressDialog != null && mProgressDialog.getWindow() != null) {
                mProgressDialog.getWindow().setDimAmount(0f);
            }
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Cancels a pending delayed dismissal first, so it cannot fire later and close a dialog
        // shown afterwards.
        MainThreadUtil.removeCallbacks(dismissProgressRunnable);
        super.dismissProgressDialog();
    }

    /**
     * Dismisses the progress dialog when run, unless the activity is already flagged destroyed.
     */
    protected Runnable dismissProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDestory) {
                dismissProgressDialog();
            }
        }
    };

    // 更新标题的显示规则
    protected void updateNavTitleVisibility(String url) {
        // Runs from onPageStarted for each navigation. For H5 urls, navtitle=0 hides the title,
        // and any other value or no parameter shows it; other urls leave the title as it was.
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (UrlRouter.getInstance().isH5Url(uri)) {
                String navTitle = uri.getQueryParameter("navtitle");
                if (!TextUtils.isEmpty(navTitle) && navTitle.equals("0")) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Styles the navigation bar from H5 url query parameters. For example, navbgcolor=ff6600 gives
     * white icons, white text and the white status bar mode, and hides view_bar; a white
     * background only switches to dark status bar mode. The background also tints the status bar.
     * A missing navbgcolor resets to white, using the action bar view. Colour parse errors are
     * ignored.
     */
    protected void applyNavStyle(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (UrlRouter.getInstance().isH5Url(uri)) {
                String navBgColor = uri.getQueryParameter("navbgcolor");
                String navTxtColor = uri.getQueryParameter("navtxtcolor");
                String navTitle = uri.getQueryParameter("navtitle");

                if (!TextUtils.isEmpty(navTitle) && navTitle.equals("0")) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(navBgColor)) {                      //设置了颜色
                    try {
                        int bgColor = Color.parseColor("#" + navBgColor);
                        if (bgColor == Color.WHITE) {
                            setStatusBarDarkMode();
                        } else {
                            backButton.setImageResource(R.drawable.global_nav_btn_back_white_selector);
                            closeButton.setImageResource(R.drawable.nav_btn_close_w_selector);
                            setStatusBarWhiteMode();
                            findViewById(R.id.view_bar).setVisibility(View.GONE);
                            rightBtnText.setTextColor(Color.WHITE);
                            titleView.setTextColor(Color.WHITE);
                        }
                        mTintManager.setTintColor(bgColor);
                        navBar.setBackgroundColor(bgColor);
                    } catch (Exception e) {

                    }
                } else {                                                 //重置为默认配色
                    try {
                        mTintManager.setTintColor(Color.WHITE);
                        // navBar is reassigned to the action bar view, so later colour changes
                        // affect that view.
                        navBar = findViewById(android.support.design.R.id.action_bar);
                        navBar.setBackgroundColor(Color.WHITE);
                        setStatusBarDarkMode();
                    } catch (Exception e) {

                    }
                }

                // Applied after the background branch, so an explicit text colour replaces the
                // white one set for a non-white background.
                if (!TextUtils.isEmpty(navTxtColor)) {                          //设置了颜色
                    try {
                        int txtColor = Color.parseColor("#" + navTxtColor);

                        titleView.setTextColor(txtColor);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
