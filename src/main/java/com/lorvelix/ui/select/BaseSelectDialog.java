/*
 * Presents a full-screen dialog that slides in from the bottom, lists the user's friends for
 * picking, and reports the picks to a listener. onCreate builds the shared views and lets a
 * subclass add its own through onInitView. It then fetches friends, turns each one that is not
 * excluded into a UGCSender, and hands that list and the subclass's preselections to the adapter
 * from an AsyncTask. Adapter check events go through select and deselect, which call subclass
 * hooks before updating the selected list. confirmSelection reports RESULT_OK with that list,
 * while dismiss reports RESULT_CANCELED with null.
 */
package com.lorvelix.ui.select;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.db.bean.UGCSender;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.session.GroupCache;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.adapter.UgcSelectAdapter;
import com.lorvelix.ui.view.SideBar;
import com.statusbar.StatusBarTintHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseSelectDialog extends Dialog {

    protected ImageView leftButton, rightButton;
    protected TextView titleView, rightText, hintView;

    protected ListView listView;
    /**
     * Notified when the dialog closes; if it is null, results are simply not delivered.
     */
    private ResultListener resultListener;
    protected UgcSelectAdapter adapter;

    //待加载数据
    protected List<UGCSender> contacts;
    // 默认选中项
    protected List<UGCSender> preselected;
    // 排除选项
    protected List<String> excludedJids;
    // 已选择项
    protected List<UGCSender> selected = new LinkedList<>();
    protected SideBar sideBar;

    private boolean loaded = false;

    private StatusBarTintHelper statusBar;

    public BaseSelectDialog(Context context) {
        super(context, R.style.TransStatusTheme_BottomIn);
    }

    public void setExcludedJids(List<String> excludedJids) {
        this.excludedJids = excludedJids;
    }

    /**
     * A linear scan; returns false for a null or empty exclusion list, and for a null jid, since
     * equals is called on the list entry.
     */
    private boolean isExcluded(String jid) {
        if (excludedJids == null || excludedJids.size() == 0) {
            return false;
        }
        for (String ex : excludedJids) {
            if (ex.equals(jid)) {
                return true;
            }
        }
        return false;
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusBar = new StatusBarTintHelper(getWindow(), true, false);
        statusBar.setTintEnabled(true);
        // A tint colour of 0 is fully transparent ARGB, so the window background shows through the
        // status bar.
        statusBar.setTintColor(0);

        QDActivity.setStatusBarWhiteMode(getWindow());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_select_buddy_new, null);

        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        sideBar = (SideBar) findViewById(R.id.side_bar);
        listView = (ListView) findViewById(R.id.listview);

        leftButton = (ImageView) findViewById(R.id.imbtn_actionbar_left);
        rightButton = (ImageView) findViewById(R.id.imbtn_actionbar_right);
        titleView = (TextView) findViewById(R.id.tv_actionbar_title);
        rightText = (TextView) findViewById(R.id.btn_actionbar_right);
        hintView = (TextView) findViewById(R.id.display_zm);

        // Runs before the adapter is created and before the listeners below are set, so a subclass
        // sees adapter as null here.
        onInitView(view);

        hintView.setVisibility(View.INVISIBLE);
        // The side bar is handed this view to drive; it starts invisible.
        sideBar.setTextView(hintView);

        leftButton.setOnClickListener(leftClickListener);
        // Starts with no data; it is filled once the friend list and preselections are ready.
        adapter = new UgcSelectAdapter(null, null, itemListener);
        listView.setAdapter(adapter);
        sideBar.setListView(listView, adapter);

        if (!loaded) {
            // The callback can arrive after onCreate returns; until then contacts stays null.
            UserInfoCache.getInstance().fetchFriends(new GroupCache.Callback2() {
                @Override
                public void onGet(Object object) {
                    List<UserInfo> cts = (List<UserInfo>) object;
                    contacts = new ArrayList<>();

                    for (int i = 0; i < cts.size(); i++) {
                        UserInfo contact = cts.get(i);
                        // Excluded jids are dropped before the adapter sees them, so they can
                        // neither be selected nor found by search.
                        if (isExcluded(contact.jid)) {
                            continue;
                        }
                        UGCSender contactSender = new UGCSender();
                        contactSender.uicon = contact.avatar;
                        contactSender.uid = contact.jid;
                        contactSender.uname = contact.getName();
                        // utype 0 marks a person; CreateGroupDialog uses it to choose a circular
                        // avatar loaded from the contact's icon.
                        contactSender.utype = 0;
                        contactSender.uischecked = false;
                        contactSender.uisrecent = false;

                        contacts.add(contactSender);
                    }

                    // Preselections are loaded off the main thread only after contacts is
                    // complete, so both reach the adapter together in onPostExecute.
                    new LoadContactsTask().execute();
                }

                @Override
                public void onFail(String s) {
                    // An empty list gives filterContacts nothing to match instead of a null list;
                    // the adapter is left unchanged.
                    contacts = new ArrayList<>();
                }
            });
        }

    }

    protected void onInitView(View v) {

    }

    /**
     * 确认选择
     */
    protected void confirmSelection() {
        if (resultListener != null) {
            resultListener.onResult(Activity.RESULT_OK, selected);
        }
        // Calls Dialog.dismiss directly, so the overridden dismiss below does not also send
        // RESULT_CANCELED.
        super.dismiss();
    }

    @Override
    public void dismiss() {
        if (resultListener != null) {
            resultListener.onResult(Activity.RESULT_CANCELED, null);
        }
        super.dismiss();
    }

    /**
     * The hook runs before the list changes; for example, checking the first contact calls
     * onSenderAdded while selected.size() is still 0.
     */
    protected void select(UGCSender ugcSender) {
        onSenderAdded(ugcSender);
        selected.add(ugcSender);
    }

    protected void deselect(UGCSender ugcSender) {
        onSenderRemoved(ugcSender);
        // LinkedList.remove uses equals and drops only the first matching entry.
        selected.remove(ugcSender);
    }

    protected void onSenderAdded(UGCSender sender) {
    }

    protected void onSenderRemoved(UGCSender sender) {

    }

    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imbtn_actionbar_left:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private UgcSelectAdapter.SelectListener itemListener = new UgcSelectAdapter.SelectListener() {
        @Override
        public void onSenderChecked(UGCSender sender) {
            select(sender);
        }

        @Override
        public void onSenderUnchecked(UGCSender sender) {
            deselect(sender);
        }
    };


    /**
     * An empty or null search pushes the full list and returns it. Otherwise it keeps senders
     * whose uname contains the text, case-sensitively: "li" matches "Alice" but not "ALICE". In
     * both cases it pushes the result with no preselection.
     */
    public List<UGCSender> filterContacts(String search) {
        List<UGCSender> filtered = null;
        if (!TextUtils.isEmpty(search)) {
            filtered = new ArrayList<>();
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).uname.contains(search)) {
                    filtered.add(contacts.get(i));
                }
            }
            adapter.updateData(filtered, null);
        } else {
            adapter.updateData(contacts, null);
            filtered = contacts;
        }
        return filtered;
    }

    class LoadContactsTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a worker thread, so a subclass implementation must not touch views.
            preselected = loadPreselectedSenders();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            //更新联系人列表
            if (result) {
                adapter.updateData(contacts, preselected);
            }

        }
    }

    // 加载默认选中项
    protected abstract List<UGCSender> loadPreselectedSenders();

    /**
     * resultCode is Activity.RESULT_OK together with the selected senders, or
     * Activity.RESULT_CANCELED together with null.
     */
    public interface ResultListener {
        void onResult(int resultCode, List<UGCSender> result);
    }

}
