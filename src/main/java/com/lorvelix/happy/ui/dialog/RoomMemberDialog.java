/*
 * Shows a list of room members in a grid dialog and reports which member the user taps. The
 * constructor copies the given members into the dialog's own list. onCreate inflates the layout,
 * and initViews wires the grid, the title and the click listener. updateMembers later replaces the
 * list contents in place. MemberAdapter and the item click listener both read that one list, so a
 * grid position maps straight to the member passed to OnMemberClickListener, and setTitleText
 * works before or after onCreate.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomMemberDialog extends Dialog {

    private GridView gridView;
    private TextView titleView;


    private QDActivity activity;
    private OnMemberClickListener listener;
    private MemberAdapter adapter;

    private List<UserInfo> members = new ArrayList<>();
    private int dialogType = 4097;
    private String title;

    public RoomMemberDialog(Context context, int type, List<UserInfo> members, OnMemberClickListener listener) {
        super(context, R.style.FullScreenDialog_BottomIn);
        // The members are copied, so later changes to the caller's list are not seen until
        // updateMembers; a null list makes addAll throw NullPointerException.
        this.members.addAll(members);
        // The context must be a QDActivity, or this cast throws ClassCastException.
        activity = (QDActivity) context;
        adapter = new MemberAdapter();
        this.listener = listener;

        // only the types 4097 and 4098 are supported, anything else falls back to 4097
        if (type == 4097 || type == 4098) {
            dialogType = type;
        } else {
            Log.e("RoomMemberDialog", "RoomMemberDialog: invalidate type: " + type);
            dialogType = 4097;
        }

        // Calling findViewById on a dialog creates its window's decor, so the content frame
        // already exists here before setContentView; a tap on it that no child view handles
        // dismisses the dialog.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Clears and refills the same list object instead of assigning a new one, because the adapter
     * reads the field on every call. Before onCreate the notified adapter is the constructor's
     * one, but the adapter made in initViews reads the same list, so the update still shows.
     */
    public void updateMembers(List<UserInfo> members) {
        if (this.members == null) {
            this.members = new ArrayList<UserInfo>();
        }
        this.members.clear();
        this.members.addAll(members);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controller_room_member);
        initViews();
    }

    public void setTitleText(String txt)
    {
        // Kept in the field so initViews can apply a title set before onCreate; after that the
        // view is updated at once.
        title = txt;
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(itemClickListener);
        // Replaces the adapter made in the constructor; both read the shared members list, so
        // nothing shown is lost by the swap.
        adapter = new MemberAdapter();
        gridView.setAdapter(adapter);
        titleView.setText(title);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // The size check drops a tap whose position is past the end of the list, and with no
              // listener taps are ignored.
              if (members != null && position < members.size() && listener != null) {
                  listener.onMemberClick(members.get(position), position);
              }
        }
    };

    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return members != null ? members.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_member, parent, false);
            }
            MemberViewHolder holder = null;

            // A recycled row carries its holder in its tag, so the four child lookups run only
            // once per inflated row.
            if (convertView.getTag() != null) {
                holder = (MemberViewHolder) convertView.getTag();
            } else {
                holder = new MemberViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.crownView = (ImageView) convertView.findViewById(R.id.iv_avatar_crown);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.spectatorView = (TextView) convertView.findViewById(R.id.tv_spectator);
                convertView.setTag(holder);
            }

            UserInfo user = (UserInfo) getItem(position);
            holder.nameView.setText(user.getName());
            if (UserInfo.isGirl(user.gender)) {
                holder.nameView.setBackgroundResource(R.drawable.room_girl_bg);
            } else {
                holder.nameView.setBackgroundResource(R.drawable.room_boy_bg);
            }
            // Only isPlayer equal to 1 hides the spectator label; any other value, such as 0,
            // shows it.
            if (user.isPlayer == 1) {
                holder.spectatorView.setVisibility(View.GONE);
            } else {
                holder.spectatorView.setVisibility(View.VISIBLE);
            }
            AvatarLoader.loadAvatar(holder.avatarView,user);
            user.displayVipFrame(holder.crownView);
            return convertView;
        }
    }

    private class MemberViewHolder {
        ImageView avatarView;

        ImageView crownView;

        TextView nameView;

        TextView spectatorView;
    }

    public interface OnMemberClickListener {
        void onMemberClick(UserInfo userInfo, int position);
    }
}
