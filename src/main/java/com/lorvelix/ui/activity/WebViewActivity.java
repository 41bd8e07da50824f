/*
 * Web page screen built on BaseWebViewActivity. It reads a url, optional plain content and an
 * optional fixed title from the launch intent, routes the action bar buttons and the error view
 * through one click listener, then either loads the URL or renders the content as plain text. The
 * static start and createIntent build the launching intent. The page-start and page-loaded
 * callbacks drive the progress bar and show the close button only when there is history to go back
 * to.
 */
package com.lorvelix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.common.prefs.AnimationUtil;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TransitionUtil;
import com.lorvelix.ui.view.WebLoadingProgressBar;

public class WebViewActivity extends BaseWebViewActivity {
    private String content;

    /**
     * A shared listener routes by view id; tapping the 404 layout reloads the page.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_right:
                    invokeRightBtnFun();
                    break;
                case R.id.actionbar_back:
                    onBackPressed();
                    break;
                case R.id.actionbar_close:
                    finish();
                    break;
                case R.id.right_btn:
                    openShareDialog();
                    break;
                case R.id.layout_404:
                    Logger.info("WTEST", "click 404");
                    reload();
                    break;
            }
        }
    };

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            urlMsgBody.url = getIntent().getStringExtra("url");
            content = getIntent().getStringExtra("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout must be set before the findViewById lookups below.
        setContentView(R.layout.activity_story_web_view);
        backButton = (ImageView) findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(clickListener);
        closeButton = (ImageView) findViewById(R.id.actionbar_close);
        closeButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        fixedTitle = getIntent().getStringExtra("title");
        // A missing title shows an empty title rather than null text.
        if (TextUtils.isEmpty(fixedTitle)) {
            titleView.setText("");
        } else {
            titleView.setText(fixedTitle);
        }
        progressBar = (WebLoadingProgressBar) findViewById(R.id.view_loading);
        loadingView = findViewById(R.id.layout_404);
        loadingView.setOnClickListener(clickListener);

        navBar = findViewById(android.support.design.R.id.action_bar);
        shareButton = findViewById(R.id.right_btn);
        shareButton.setOnClickListener(clickListener);

        rightBtnText = (TextView) findViewById(R.id.tv_right);
        rightBtnText.setOnClickListener(clickListener);
        rightBtnText.setVisibility(View.GONE);
        // Must run after urlMsgBody.url is read above, since it styles the navigation for that
        // URL.
        showLoginDialog();

        initWebView();
        // initWebView runs first. Non-empty content takes priority over the URL.
        if(TextUtils.isEmpty(content)) {
            loadPage(urlMsgBody.url);
        } else {
            showPlainText(content);
        }
    }

    /**
     * Only delegates to applyNavStyle with the URL taken from the intent.
     */
    private void showLoginDialog() {
        applyNavStyle(urlMsgBody.url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces getIntent(); the url and content read in onCreate are not refreshed, so
        // the page shown does not change.
        setIntent(intent);
    }

    public static void start(Context context, String url) {
        startWithNotKeep(context, url, false);
    }

    /**
     * Does nothing for a null or empty url. NEW_TASK lets a non-activity context launch the
     * screen, and the slide transition applies only when the context is an activity.
     */
    public static void startWithNotKeep(Context context, String url, boolean noKeep) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("not_keep", noKeep);
            context.startActivity(intent);
            if (context instanceof Activity) {
                Activity av = (Activity) context;
                TransitionUtil.transitionRight(av);
            }
        }
    }

    /**
     * Returns null for a null or empty url; unlike startWithNotKeep, it sets no NEW_TASK flag.
     */
    public static Intent createIntent(Context context, String url, boolean noKeep) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("not_keep", noKeep);
            return intent;
        }
        return null;
    }

    /**
     * Resets the bar to 0 and shows it, then posts another show through loadingView so it runs
     * again on a later pass of the UI queue.
     */
    @Override
    protected void onUrlStarted(String url) {
        if (progressBar != null) {
            progressBar.setProgress(0);
            ViewUtils.show(progressBar);
        }
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    ViewUtils.show(progressBar);
                }
            }
        });
    }

    @Override
    protected void onPageLoaded(WebView view, String loadedUrl) {
        // The close button appears only when the web view has back history. The progress bar then
        // fades out over 200 ms.
        if (webView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            AnimationUtil.fadeOut(progressBar, 200L, 0);
        }
    }
}
