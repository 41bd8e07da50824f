/*
 * Holds a view that is built only when first shown, inside a container given by attach. attach
 * must be called before show2 because inflation uses the stored context and container. The first
 * show2 creates and adds the view, then posts itself so the show step runs on a later message.
 * show2 and hide flip the inflated flag and report each change to the optional callback.
 */
package com.lorvelix.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.callback.ItemListener;

import java.util.ArrayList;

public abstract class LazyInflateView<T extends ItemListener> implements View.OnClickListener {
    protected Context context;
    protected View contentView;
    protected boolean inflated;
    protected T callback;
    /**
     * Tasks queued here run once, right after onViewCreated, and the list is then cleared.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<>(1);
    private ViewGroup container;
    private boolean clickEnabled = true;

    /**
     * When enabled, a tap on the container calls hide; when disabled, the container is also made
     * unclickable. The flag is stored even without a container, so show2 can reapply it.
     */
    public void setClickEnabled(boolean enabled) {
        if (!enabled) {
            if (container != null) {
                container.setOnClickListener(null);
                container.setClickable(false);
            }
        } else {
            if (container != null) {
                container.setOnClickListener(clickListener);
            }
        }
        clickEnabled = enabled;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };

    public void attach(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onViewCreated();

    /**
     * On the first call contentView is null, so the view is inflated and this method reposts
     * itself. The posted run finds contentView set and performs the show. Calls made while already
     * shown do nothing.
     */
    public final void show2() {
        if (!inflated) {
            if (contentView == null) {
                inflate2();
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        show2();
                    }
                });
            } else {
                setClickEnabled(clickEnabled);
                onShow();
                if (callback != null) {
                    // Showing reports onItemRemoved, while hide reports onItemAdded.
                    callback.onItemRemoved(this);
                }
                inflated = true;
            }
        }
    }

    private void inflate2() {
        contentView = createView(LayoutInflater.from(context), container);
        onViewCreated();
        for (int i = 0; i < pendingTasks.size(); ++i) {
            pendingTasks.get(i).run();
        }
        pendingTasks.clear();
        // The view is added only when createView returned it without a parent. It starts
        // INVISIBLE, leaving visibility to onShow.
        if (contentView.getParent() == null) {
            container.addView(contentView);
            contentView.requestLayout();
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    public final void hide() {
        // Does nothing before the first show or when already hidden.
        if (inflated && contentView != null) {
            container.setOnClickListener(null);
            container.setClickable(false);
            onHide();
            inflated = false;
            if (callback != null) {
                callback.onItemAdded(this);
            }
        }
    }

    protected abstract void onShow();

    protected abstract void onHide();

    public final void setCallback(T callback) {
        this.callback = callback;
    }

    public View getContentView() {
        return contentView;
    }
}
