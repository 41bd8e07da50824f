/*
 * Defers building a fragment's real content until the page is visible, by installing an empty
 * full-size FrameLayout and later routing setContentView calls into it. prepareLazyView decides
 * whether to build content now or defer it, and setUserVisibleHint builds deferred content once
 * the view exists. The final lifecycle overrides forward to the Lazy2 hooks only after content is
 * loaded. lazyStarted keeps start and stop hooks paired across visibility changes and
 * onStart/onStop. onDestroyView clears lazyLoaded, so the next view creation makes the decision
 * again.
 */
package com.lorvelix.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvelix.util.Logger;

/**
 * Fragment whose content view creation can be deferred until it becomes visible to the user.
 * While not yet loaded, an empty container is installed and the real content is added to it later.
 */
public abstract class LazyFragment extends MainFragment {
    /**
     * True once onCreateViewLazy2 has run for the current view; cleared in onDestroyView.
     */
    private boolean lazyLoaded = false;
    /**
     * Defaults to true; an argument can turn it off, in which case content is always built
     * immediately.
     */
    private boolean lazyLoadEnabled = true;

    @Override
    protected final void prepareLazyView(Bundle savedInstanceState) {
        Logger.info(tag, "onCreateView() : getUserVisibleHint():" + getUserVisibleHint());

        super.prepareLazyView(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The current value is the default, so a missing key leaves lazy loading on.
            lazyLoadEnabled = arguments.getBoolean("intent_boolean_lazyLoad", lazyLoadEnabled);
        }

        if (lazyLoadEnabled) {
            if (getUserVisibleHint() && !lazyLoaded) {
                savedBundle = savedInstanceState;
                onCreateViewLazy2(savedInstanceState);
                lazyLoaded = true;
            } else {
                // Deferred path: the bundle is kept so setUserVisibleHint can pass it to
                // onCreateViewLazy2 later.
                savedBundle = savedInstanceState;
                container = new FrameLayout(getSafeContext());
                container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // Calls the parent directly so the placeholder itself becomes the content view
                // instead of going through the redirecting override below.
                super.setContentView(container);
            }
        } else {
            // Lazy loading disabled: content is built at once, whether or not the page is visible.
            onCreateViewLazy2(savedInstanceState);
            lazyLoaded = true;
        }
    }

    /**
     * Placeholder installed only on the deferred path; the setContentView overrides put real
     * content inside it.
     */
    private FrameLayout container;
    /**
     * True between a start hook and its matching stop hook, so onStart and setUserVisibleHint
     * never start twice in a row.
     */
    private boolean lazyStarted = false;
    private Bundle savedBundle;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("TAG", "setUserVisibleHint() called with: " + "isVisibleToUser = [" + isVisibleToUser + "]");

        // A visibility hint that arrives before any view exists does nothing here; prepareLazyView
        // handles that case. onResumeLazy2 follows because onResume already ran while lazyLoaded
        // was false and skipped it.
        if (isVisibleToUser && !lazyLoaded && getContentView() != null) {
            // View exists but lazy content was deferred: create it now
            onCreateViewLazy2(savedBundle);
            lazyLoaded = true;
            onResumeLazy2();
        }

        // Loaded content gets a start hook when shown and a stop hook when hidden.
        if (lazyLoaded && getContentView() != null) {
            if (isVisibleToUser) {
                lazyStarted = true;
                onFragmentStartLazy2();
            } else {
                lazyStarted = false;
                onFragmentStopLazy2();
            }
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // A content view with a parent means the placeholder is in place: earlier children are
        // removed, and the layout is inflated with the container as parent for its layout params
        // before being added.
        if (lazyLoadEnabled && getContentView() != null && getContentView().getParent() != null) {
            container.removeAllViews();
            View inflate = inflater.inflate(layoutResId, container, false);
            container.addView(inflate);
        } else
            super.setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        if (lazyLoadEnabled && getContentView() != null && getContentView().getParent() != null) {
            container.removeAllViews();
            container.addView(view);
        } else
            super.setContentView(view);
    }

    @Deprecated
    @Override
    public final void onStart() {
        Logger.info(tag, "onStart() : getUserVisibleHint():" + getUserVisibleHint());
        super.onStart();

        // Hidden pages are not started here; setUserVisibleHint starts them when they become
        // visible.
        if (lazyLoaded && !lazyStarted && getUserVisibleHint()) {
            lazyStarted = true;
            onFragmentStartLazy2();
        }

    }

    @Deprecated
    @Override
    public final void onStop() {
        super.onStop();
        Logger.info(tag, "onStop() called: " + "" + "getUserVisibleHint():" + getUserVisibleHint());

        // Stops only a page that was started and is still visible, which mirrors the check in
        // onStart.
        if (lazyLoaded && lazyStarted && getUserVisibleHint()) {
            lazyStarted = false;
            onFragmentStopLazy2();
        }
    }

    protected void onFragmentStartLazy2() {
        Logger.info(tag, "onFragmentStartLazy() called with: " + "");
    }

    protected void onFragmentStopLazy2() {
        Logger.info(tag, "onFragmentStopLazy() called with: " + "");
    }

    /**
     * see {@link #prepareLazyView(Bundle)} and {@link #setUserVisibleHint(boolean)}
     */
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        Logger.info(tag, "onCreateViewLazy() called with: " + "savedInstanceState = [" + savedInstanceState + "]");
    }

    @Deprecated
    @Override
    public final void onResume() {
        Logger.info(tag, "onResume() : getUserVisibleHint():" + getUserVisibleHint());
        super.onResume();
        // The resume hook runs only after lazy content exists.
        if (lazyLoaded)
            onResumeLazy2();
    }

    protected void onResumeLazy2() {
        Logger.info(tag, "onResumeLazy() called with: " + "");
    }

    @Deprecated
    @Override
    public final void onPause() {
        Logger.info(tag, "onPause() : getUserVisibleHint():" + getUserVisibleHint());
        super.onPause();
        if (lazyLoaded)
            onPauseLazy2();
    }

    protected void onPauseLazy2() {
        Logger.info(tag, "onPauseLazy() called with: " + "");
    }

    protected void onDestroyViewLazy() {

    }

    @Deprecated
    @Override
    public final void onDestroyView() {
        Logger.info(tag, "onDestroyView() : getUserVisibleHint():" + getUserVisibleHint());
        super.onDestroyView();
        // The hook runs only if content was built for this view.
        if (lazyLoaded)
            onDestroyViewLazy();
        // Reset so a rebuilt view goes through the lazy decision again.
        lazyLoaded = false;
    }
}
