/*
 * Base fragment that links to its host activity, manages one progress dialog and cancels Retrofit
 * calls. onCreate keeps the activity as listener when it implements FragmentCallback, and onStart
 * reports the fragment to it on every start. Subclasses add calls to pendingCalls; onDestroy
 * cancels any not yet cancelled and drops a non-empty list.
 */
package com.lorvelix.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.lorvelix.ui.callback.FragmentCallback;
import com.lorvelix.ui.view.QdProgressDialog;
import com.lorvelix.util.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class QDFragment extends Fragment {
    protected FragmentCallback listener;
    /**
     * Runtime subclass's simple name, used as the log tag.
     */
    public String tag = this.getClass().getSimpleName();
    protected QdProgressDialog progressDialog;

    protected List<Call<?>> pendingCalls = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Otherwise listener stays null and onStart skips the callback.
        if (getActivity() instanceof FragmentCallback) {
            listener = (FragmentCallback) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.handleFragment(this);
        }
    }

    protected void showProgressDialog(String message){
        // Any showing dialog is dismissed first, so one reference is kept at a time.
        dismissProgressDialog();
        progressDialog = QdProgressDialog.createLoadingDialog(getContext(), message);
        // The dialog is created either way but shown only while attached and the activity is not
        // finishing.
        if (isAdded() && !getActivity().isFinishing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog(){
       // The reference is cleared only if the dialog was showing.
       if(progressDialog != null && progressDialog.isShowing()){
           progressDialog.dismiss();
           progressDialog = null;
       }
    }

    protected void removeSelf() {
        FragmentActivity activity = getActivity();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        // Removal is allowed after state is saved; executePendingTransactions applies it now so
        // the count below no longer includes this fragment.
        transaction.commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();
        if (activity.getSupportFragmentManager().getFragments().size() == 0) {
            activity.finish();
        }
    }

    protected void runOnActivityThread(Runnable r) {
        // When detached, the runnable is dropped after a warning.
        Activity activity = getNonNullActivity("runOnUiThread");
        if (activity != null) activity.runOnUiThread(r);
    }

    protected Activity getNonNullActivity(String caller) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Logger.warn(tag, caller + ", null activity");
        }
        return activity;
    }

    protected Intent getActivityIntent() {
        Activity activity = getActivity();
        if (activity == null) return null;
        return activity.getIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(pendingCalls != null && !pendingCalls.isEmpty()){
            for(Call<?> call : pendingCalls){
                if(call != null && !call.isCanceled()){
                    call.cancel();
                }
            }
            pendingCalls.clear();
            pendingCalls = null;
        }
    }
}
