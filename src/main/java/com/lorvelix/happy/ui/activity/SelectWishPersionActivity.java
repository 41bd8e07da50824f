/*
 * Lets the user pick a role to call out to, either from a searchable list or by creating one, and
 * hands it back as the activity result. All roles are fetched once at start. Typing switches the
 * list to server search results for the current text, and emptying the text switches it back to
 * the full list. The adapter always draws shownRoles, so each path that changes what is visible
 * reassigns that field and then notifies the adapter. Picking a row or creating a role in the
 * gender dialog ends the activity with the role in a "role" extra.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Context;
import android.content.Intent;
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

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.Role;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.dialog.CreateWishRoleDialog;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.WishApi;
import com.lorvelix.network.http.data.result.RoleListResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.SoftInputUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SelectWishPersionActivity extends QDActivity {

    private ListView listView;
    /**
     * headView holds the add-man and add-woman buttons and is shown only while the search text is
     * empty; clearView is shown only while it is not.
     */
    private View clearView, headView;
    private EditText inputView;

    private WishApi roleService;
    private RoleListAdapter adapter;
    private CreateWishRoleDialog genderDialog;

    /**
     * allRoles is the full list from the first load, and shownRoles is what the adapter draws,
     * pointing either at allRoles or at the latest search reply. Both stay null until a reply
     * arrives, which the adapter treats as zero rows.
     */
    private ArrayList<Role> allRoles;
    private ArrayList<Role> shownRoles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(0xffffffff);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_wish_persion);

        ((TextView)findViewById(R.id.tv_title)).setText("你想呼喊谁");
        ImageView left = (ImageView) findViewById(R.id.iv_left);
        left.setImageResource(R.drawable.global_nav_btn_close_selector);

        listView = (ListView) findViewById(R.id.list_view);
        inputView = (EditText) findViewById(R.id.et);
        clearView = findViewById(R.id.btn_clear);
        headView = findViewById(R.id.head_view);
        headView.findViewById(R.id.btn_add_man).setOnClickListener(clickListener);
        headView.findViewById(R.id.btn_add_woman).setOnClickListener(clickListener);
        clearView.setOnClickListener(clickListener);
        left.setOnClickListener(clickListener);

        adapter = new RoleListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The role is read from the adapter's current list at click time, so the row maps
                // to the role drawn in it.
                final Role role = adapter.getRole(position);
                finishWithRole(role);
            }
        });

        inputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit sends its own request, and the replies are matched against
                // the text when they return.
                if(s.length() > 0){
                    searchRoles(s);
                    clearView.setVisibility(View.VISIBLE);
                    headView.setVisibility(View.GONE);
                } else {
                    // Going back to empty text restores the full list without a request; if the
                    // first load has not finished, this is still null and the list shows no rows.
                    shownRoles = allRoles;
                    clearView.setVisibility(View.GONE);
                    headView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // load all roles
        getRoleService().getRoles(new UICallBack() {
            @Override
            public void onUICallBack(Object obj) {
                RoleListResult result = (RoleListResult) obj;
                if(result != null && result.isSuccess()){
                    // Stored by reference, so shownRoles and allRoles are the same list until a
                    // search replaces shownRoles.
                    allRoles = result.roles;
                    shownRoles = allRoles;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void searchRoles(Editable text) {
        final String query = text.toString();
        // A client of its own: the shared one hands every reply to the listener set last.
        new WishApi().getRolesByGroup(query, new UICallBack() {
            @Override
            public void onUICallBack(Object obj) {
                RoleListResult result = (RoleListResult) obj;
                // A reply is used only if the text still equals its query, so an answer to an
                // earlier keystroke that arrives late cannot overwrite newer results: after typing
                // "ab" then "abc", only the "abc" reply is kept.
                if(result != null && result.isSuccess()
                        && query.equals(inputView.getText().toString())){
                    shownRoles = result.roles;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Lazily creates the shared client that is used for the full-role load.
     */
    private WishApi getRoleService(){
        if(roleService == null){
            roleService = new WishApi();
        }
        return roleService;
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.btn_clear:
                    // Setting null text fires afterTextChanged with empty input, which already
                    // restores the list and the header; the lines after repeat that and also drop
                    // focus and hide the keyboard.
                    inputView.setText(null);
                    inputView.clearFocus();
                    SoftInputUtil.hideSoftInput(getHostContext(), inputView);
                    shownRoles = allRoles;
                    adapter.notifyDataSetChanged();
                    headView.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_add_man:
                    showGenderDialog(true);
                    break;
                case R.id.btn_add_woman:
                    showGenderDialog(false);
                    break;
                default:
                    break;
            }
        }
    };

    private void showGenderDialog(boolean isMale){
        // The dialog is built once and reused; only the gender flag changes between shows.
        if(genderDialog == null){
            genderDialog = new CreateWishRoleDialog(getHostContext());
            genderDialog.setRoleListener(new CreateWishRoleDialog.OnRoleCreatedListener() {
                @Override
                public void onRoleCreated(Role role) {
                    finishWithRole(role);
                }
            });
        }
        genderDialog.setBoss(isMale);
        genderDialog.show();
    }

    /**
     * Returns the role as a "role" extra with RESULT_OK and closes the screen.
     */
    private void finishWithRole(Role role){
        Intent intent = new Intent();
        intent.putExtra("role", role);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class RoleListAdapter extends BaseAdapter{

        @Override
        public Object getItem(int position) {
            return getRole(position);
        }

        @Override
        public int getCount() {
            return shownRoles == null ? 0 : shownRoles.size();
        }

        public Role getRole(int position){
            // Returns null when nothing has loaded yet; getCount is then 0, so the list asks for
            // no rows.
            return shownRoles == null ? null :  shownRoles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoleViewHolder viewHolder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wish_persion, parent, false);
                viewHolder = new RoleViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RoleViewHolder) convertView.getTag();
            }

            Role role = getRole(position);
            viewHolder.nameView.setText(role.name);
            // The image is cleared before the asynchronous load so that a recycled row does not
            // show the previous role's avatar while the new one loads.
            viewHolder.avatarView.setImageDrawable(null);

            // The icon value is turned into a download URL of the "avatar" type before being
            // handed to ImageLoader.
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(role.icon, "avatar"), viewHolder.avatarView);

            return convertView;
        }
    }

    private class RoleViewHolder{
        TextView nameView;
        ImageView avatarView;
    }

    /**
     * Returns the activity itself, for the places inside listener classes that need a Context.
     */
    private Context getHostContext(){
        return this;
    }
}
