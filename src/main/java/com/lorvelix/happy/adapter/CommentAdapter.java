/*
 * Adapts a list of CommentInfo entries into ListView rows, each showing the author's avatar and
 * nickname, the comment text with emoticons and a relative time. Rows are recycled through a
 * CommentViewHolder kept in the view's tag, so every bind resets the visibility, text and click
 * listeners it uses. A delete button appears only on the signed-in user's own comments and opens a
 * two-item dialog; confirming calls WareApi, and on success the panel listener is told, the entry
 * is removed and the list is refreshed. Callers fill the list with addComment (newest first),
 * addComments (append) or clear.
 */
package com.lorvelix.happy.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.tools.EmojiManager;
import com.lorvelix.network.http.data.WareApi;
import com.lorvelix.network.http.data.result.CommentInfo;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.base.WareCommentListPanel;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.TimeUtil;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter{
    private Context context;
    private List<CommentInfo> comments = new ArrayList<CommentInfo>();
    /**
     * Holds the most recently built delete dialog, so its item listener can dismiss whichever
     * dialog is current when an item is clicked.
     */
    private Dialog dialog;
    /**
     * Told after a deletion succeeds on the server; it may be null, in which case only the local
     * list is updated.
     */
    private WareCommentListPanel listener;
    public CommentAdapter(Context context, WareCommentListPanel listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public CommentInfo getComment(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id changes whenever a comment is inserted at the front or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_ware_comment, null);
        }
        CommentViewHolder vh;
        // A freshly inflated row has no tag, so its child views are looked up once and cached; a
        // recycled row reuses the cached holder.
        if (convertView.getTag() == null) {
            vh = new CommentViewHolder();

            vh.avatar       = (ImageView)convertView.findViewById(R.id.avatar);
            vh.nick         = (TextView)convertView.findViewById(R.id.nick);
            vh.comment      = (TextView)convertView.findViewById(R.id.comment);
            vh.time         = (TextView)convertView.findViewById(R.id.time);
            vh.deleteView   = convertView.findViewById(R.id.delete);
            vh.divider      = convertView.findViewById(R.id.divider);
            vh.viewAt       = convertView.findViewById(R.id.view_at);
            vh.replyName    = (TextView) convertView.findViewById(R.id.tv_reply_name);
            vh.tagIcon      = (ImageView)convertView.findViewById(R.id.iv_tag);

            convertView.setTag(vh);
        } else {
            vh = (CommentViewHolder)convertView.getTag();
        }

        final CommentInfo info = getComment(position);
        if (info != null) {
            // 头像
            vh.avatar.setImageDrawable(null);
            boolean isMyComment = false;
            // 昵称
            if(info.userInfo != null){
                // Own comments are found by comparing the signed-in user's jid with the author's
                // jid; with no author info the flag stays false.
                isMyComment = UserSession.getCurrentUser().jid.equals(info.userInfo.jid);
                vh.nick.setText(info.userInfo.nickname);
                AvatarLoader.display(vh.avatar, info.userInfo);
            }else{
                vh.nick.setText("");
                vh.deleteView.setVisibility(View.GONE);
            }

            // The tag icon is shown only when the comment's fjid and jid are equal.
            vh.tagIcon.setVisibility(info.fjid.equals(info.jid)?View.VISIBLE:View.GONE);
            // 评论内容
            vh.comment.setText(EmojiManager.getInstance(context).replaceWithEmoticons(info.comment, vh.comment.getTextSize()));
            vh.comment.setVisibility(View.VISIBLE);

            /** 是否要显示删除按钮 */
            if(isMyComment) {
                vh.deleteView.setVisibility(View.VISIBLE);
            } else {
                vh.deleteView.setVisibility(View.GONE);
            }

            /** 头像，点击后拉用户资料 */
            ((View)vh.avatar.getParent()).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    ProfileActivity.start(context,info.userInfo,info.jid);
                }
            });

            /** 昵称，点击后拉用户资料 */
            vh.nick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ProfileActivity.start(context,info.userInfo,info.jid);
                }
            });

            // 删除按钮
            vh.deleteView.setTag(info);
            vh.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CommentInfo ci = (CommentInfo)arg0.getTag();
                    showDeleteDialog(ci);
                }
            });

            // 时间
            vh.time.setText(TimeUtil.formatRelativeTimeText(context, info.ctime));
        }

        return convertView;
    }

    /**
     * Item 0 deletes and item 1 cancels; the dialog is dismissed before either is handled, so
     * cancel needs no case of its own.
     */
    public void showDeleteDialog(final CommentInfo info) {
        final ArrayList<String> items = new ArrayList<>(2);
        items.add("删除这条评论");
        items.add("取消");
        dialog = DialogUtils.generateListDialog(context, items,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        switch (position){
                            case 0:
                                WareApi api = new WareApi();
                                // The server call identifies the comment by its jid, good_id and
                                // comment_id together.
                                api.deleteWareComment(info.jid, info.good_id, info.comment_id, new UICallBack() {
                                    @Override
                                    public void onUICallBack(Object response) {
                                        handleDeleteResult((Boolean) response);
                                    }

                                    public void handleDeleteResult(Boolean result) {
                                        // A null or false response both count as failure and leave
                                        // the list unchanged.
                                        if (result != null && result) {
                                            if(listener != null) {
                                                listener.onCommentDeleted();
                                            }
                                            removeComment(info);
                                            notifyDataSetChanged();
                                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                break;
                        }
                    }
                });

        if(!dialog.isShowing())
            dialog.show();
    }

    private void removeComment(CommentInfo info) {
        if(comments != null) {
            // Removal relies on CommentInfo equality and takes out only the first matching entry.
            comments.remove(info);
        }
    }

    public void addComment(CommentInfo comment){
        // New comments go to the top, so positions of all existing rows shift by one.
        comments.add(0, comment);
        notifyDataSetChanged();
    }

    public void addComments(List<CommentInfo> list){
        // Appends after the current entries, keeping their positions.
        comments.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // The list view is notified at once so it never asks for rows that no longer exist.
        comments.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views, found once when the row is first inflated.
     */
    public class CommentViewHolder {
        ImageView avatar;
        ImageView tagIcon;
        TextView nick;
        TextView comment;
        TextView time;
        View deleteView;
        View divider;
        View viewAt;

        TextView replyName;
    }

}
