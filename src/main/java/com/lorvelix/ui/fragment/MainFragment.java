package com.lorvelix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab fragments: the content view is set from prepareLazyView through setContentView
 * and returned by onCreateView.
 */
public abstract class MainFragment extends QDFragment {
    protected LayoutInflater inflater;
    private ViewGroup container;
    private View contentView;
    private Context appContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        prepareLazyView(savedInstanceState);
        return contentView;
    }

    /**
     * Called from onCreateView; subclasses set their content here.
     */
    protected void prepareLazyView(Bundle savedInstanceState) {
    }

    public void setContentView(int layoutResId) {
        setContentView(inflater.inflate(layoutResId, container, false));
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * The activity while attached, otherwise the application context of the last attach.
     */
    public Context getSafeContext() {
        Context context = getActivity();
        return context != null ? context : appContext;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view starts without content.
        contentView = null;
        container = null;
    }
}
