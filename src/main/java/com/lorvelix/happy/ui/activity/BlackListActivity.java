/*
 * Shows the user's blacklist, lets them search it by nickname, and stages removals that reach the
 * server only after confirmation. onCreate builds the views and starts the load; when the result
 * arrives, allBlacklist holds the full list and filteredList holds the rows the adapter draws.
 * filterList rebuilds filteredList from allBlacklist and the search text on each edit. A row's
 * delete button drops that user from both lists and queues it in pendingRemoval. The done button
 * then opens a confirm dialog whose first item calls saveBlacklist, which posts the queued jids
 * and closes the screen on success.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.BlackListResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends QDActivity {

    private ListView listView;
    private View searchView;
    private EditText searchInput;

    /**
     * Full list from the server, null until the load succeeds. Removed users are taken out of it
     * so a later search no longer shows them.
     */
    private List<UserInfo> allBlacklist;
    /**
     * Rows the adapter shows; it is created only once the list loads, and filterList treats null
     * as "not loaded".
     */
    private List<UserInfo> filteredList;
    private BlackListAdapter adapter;
    private TextView saveButton;
    /**
     * Users removed since the screen opened, created on the first removal. saveBlacklist reads it,
     * so the done button stays disabled until it exists.
     */
    private List<UserInfo> pendingRemoval;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(Color.WHITE);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_black_list);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("黑名单");

        View back = findViewById(R.id.iv_left);

        back.setOnClickListener(clickListener);
        saveButton = (TextView) findViewById(R.id.tv_right);
        saveButton.setText("完成");
        // Disabled until a removal is queued, which keeps saveBlacklist from running while
        // pendingRemoval is still null.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(clickListener);
        saveButton.setVisibility(View.VISIBLE);

        searchInput = (EditText) findViewById(R.id.et);

        listView = (ListView) findViewById(R.id.list_view);
        searchView = findViewById(R.id.view_search);

        adapter = new BlackListAdapter();
        listView.setAdapter(adapter);

        // Every edit re-filters; before the list loads, filterList returns early, and the typed
        // text is applied once the data arrives.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                filterList();
            }
        });


        UserDataClient api = new UserDataClient();
        api.getBlackList(false, new UICallBack() {
            @Override
            public void onUICallBack(Object data) {
                handleBlackListResult((BlackListResult) data);
            }

            public void handleBlackListResult(BlackListResult result) {
                // On failure nothing changes: filteredList stays null and the adapter reports zero
                // rows.
                if (null != result && result.isSuccess()) {
                    allBlacklist = result.blacklists;
                    // Sized to the full list, then filled by filterList, which applies any search
                    // text typed while the load was running.
                    filteredList = new ArrayList<UserInfo>(allBlacklist.size());
                    filterList();
                }
            }
        });
    }


    // removes the row's user locally; the change is sent when the user confirms
    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View parent = (View) v.getParent();
            // The row's position is looked up from the delete button's parent view, then mapped to
            // a user in filteredList.
            int position = listView.getPositionForView(parent);
            UserInfo user = adapter.getUserAt(position);
            if (null == pendingRemoval) {
                pendingRemoval = new ArrayList<UserInfo>();
            }

            // Removal uses equals on both lists, so the row disappears now and stays gone when the
            // search text changes later.
            filteredList.remove(user);
            allBlacklist.remove(user);
            pendingRemoval.add(user);
            // The first removal enables the done button; the queue only grows, because nothing on
            // this screen takes a user back out.
            saveButton.setEnabled(true);
            adapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    ArrayList<String> menu = new ArrayList<String>(2);
                    menu.add("确认移除");
                    menu.add("取消");
                    dialog = DialogUtils.generateListDialog(BlackListActivity.this, menu, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only item 0 saves; item 1 does nothing here, and the queued removals
                            // stay pending.
                            if (position == 0) {
                                saveBlacklist();
                            }
                        }
                    });
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    };


    private void saveBlacklist() {
        // Collects the jid of each queued user, in queue order; for example two removed users give
        // a two-element array.
        String[] remove = new String[pendingRemoval.size()];
        for (int i = 0; i < pendingRemoval.size(); i ++) {
            remove[i] = pendingRemoval.get(i).jid;
        }

        // The progress dialog stays up until handleBaseResult dismisses it.
        showProgressDialog("同步中...");
        UserDataClient api = new UserDataClient();
        api.removeFromBlacklist(remove, new UICallBack() {
            @Override
            public void onUICallBack(Object data) {
                handleBaseResult((BaseResult) data);
            }

            public void handleBaseResult(BaseResult result) {
                dismissProgressDialog();
                // On a failed result the dialog is dismissed and the screen stays open with its
                // local removals still applied.
                if (null != result && result.isSuccess()) {
                    finish();
                    ToastHelper.showSuccessToast(BlackListActivity.this, "已保存", Toast.LENGTH_SHORT);

                }
            }

            @Override
            protected void onTipError(String msg) {
                // The message received by onTipError is shown as an error toast.
                ToastHelper.showErrorToast(BlackListActivity.this, msg, Toast.LENGTH_SHORT);
            }
        });
    }

    private void filterList() {
        // the list is not loaded yet
        if (null == filteredList) {
            return;
        }
        filteredList.clear();
        // The match is a case-sensitive substring test on nickname; for example the keyword "an"
        // keeps "Dan" but not "AN".
        if (searchInput.getText().length() > 0) {
            if (null != allBlacklist) {
                String keyword = searchInput.getText().toString();
                for (int i = 0; i < allBlacklist.size(); i ++) {
                    UserInfo user = allBlacklist.get(i);
                    if (user.nickname.contains(keyword)) {
                        filteredList.add(user);
                    }
                }
            }
        } else {
            // With empty search text every remaining user is listed; allBlacklist is set together
            // with filteredList, so it is non-null here.
            filteredList.addAll(allBlacklist);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Reads filteredList directly, so every change to that list has to be followed by
     * notifyDataSetChanged.
     */
    private class BlackListAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getUserAt(position);
        }

        @Override
        public int getCount() {
            return null == filteredList ? 0 : filteredList.size();
        }

        public UserInfo getUserAt(int position) {
            return null == filteredList ? null : filteredList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlackListHolder holder;
            // New rows are inflated once and carry a holder in their tag; recycled rows reuse that
            // holder instead of looking up the views again.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist, parent, false);
                holder = new BlackListHolder();
                holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.btn_avatar);
                holder.deleteView = convertView.findViewById(R.id.btn_delete);
                convertView.setTag(holder);
            } else {
                holder = (BlackListHolder) convertView.getTag();
            }


            UserInfo user = getUserAt(position);
            // Clears the recycled image before AvatarLoader sets the new one, so a reused row
            // starts without the previous user's avatar.
            holder.avatarView.setImageDrawable(null);
            AvatarLoader.loadAvatar(holder.avatarView, user);
            holder.nicknameView.setText(user.nickname);

            // Every row shares one removeListener, which works out the user from the clicked
            // view's position rather than from state captured here.
            holder.deleteView.setOnClickListener(removeListener);

            return convertView;
        }
    }

    private class BlackListHolder {
        ImageView avatarView;
        TextView nicknameView;
        View deleteView;
    }
}
