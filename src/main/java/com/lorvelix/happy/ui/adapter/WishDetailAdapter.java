/*
 * Drives a RecyclerView for one wish's detail screen, which stacks in order a wish header row, one
 * row per wish post, a comment-count row and one row per comment. getItemViewType, getComment and
 * the position-based notify calls all work from that layout, so wishPosts.size() shifts every row
 * after the posts. Data arrive through setWishInfo, setWishPosts, addWish, addComment and
 * appendComments. The two delete dialogs call WishApi and, on a true result, remove the row and
 * adjust the counts. Click listeners are rebound on each bind to open profile or publish screens,
 * and comment taps go to an optional OnCommentClickListener.
 */
package com.lorvelix.happy.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.Role;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.PublishWishActivity;
import com.lorvelix.happy.ui.activity.WishDetailActivity;
import com.lorvelix.happy.ui.tools.EmojiManager;
import com.lorvelix.network.http.data.WishApi;
import com.lorvelix.network.http.data.result.CommentInfo;
import com.lorvelix.network.http.data.result.WishInfo;
import com.lorvelix.network.http.data.result.WishPostInfo;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TimeUtil;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WishDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private WishInfo wishInfo;
    /**
     * Kept apart from comments.size(): setWishInfo seeds it from wishInfo.comment_count and
     * updateCommentCount moves it by one, so it can count comments that have not been loaded into
     * rows.
     */
    private int commentCount;
    /**
     * Read once in the constructor and used to decide which wish posts show a delete control;
     * comment rows instead read the session user on each bind.
     */
    private String currentJid;
    private List<WishPostInfo> wishPosts = new ArrayList<>();
    private List<CommentInfo> comments = new ArrayList<>();
    private OnCommentClickListener commentClickListener;
    /**
     * Shared by both delete dialogs; each show call overwrites it, and the item listener dismisses
     * whatever dialog the field holds at click time.
     */
    private Dialog dialog;


    public WishDetailAdapter(Context context) {
        this.context = context;
        currentJid = UserSession.getCurrentUser().jid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 2 (comments) has no branch of its own and falls through to the final else.
        if (viewType == 0) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.view_wish_header_item, parent, false);
            holder = new WishHeaderViewHolder(headerView);
        } else if (viewType == 1) {
            View wishView = LayoutInflater.from(context).inflate(R.layout.view_wish_item, parent, false);
            holder = new WishPostViewHolder(wishView);
        } else if (viewType == 3) {
            View commentHeaderView = LayoutInflater.from(context).inflate(R.layout.view_comment_header_item, parent, false);
            holder = new CommentCountViewHolder(commentHeaderView);
        } else {
            View commentView = LayoutInflater.from(context).inflate(R.layout.view_item_ware_comment, parent, false);
            holder = new CommentViewHolder(commentView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            final CommentInfo comment = getComment(position);
            if (comment != null) {
                // Clears the recycled holder's previous image first, since no avatar is loaded
                // when the comment has no userInfo.
                commentHolder.avatar.setImageDrawable(null);
                boolean isMine = false;
                if (comment.userInfo != null) {
                    // Only a comment written by the current session user gets a visible delete
                    // button; without userInfo it stays false and the button is hidden.
                    isMine = UserSession.getCurrentUser().jid.equals(comment.userInfo.jid);
                    commentHolder.nickText.setText(comment.userInfo.nickname);
                    AvatarLoader.displayAvatar(commentHolder.avatar, comment.userInfo);
                }else{
                    commentHolder.deleteButton.setVisibility(View.GONE);
                }
                // The tag icon shows only when the comment's fjid equals its jid.
                commentHolder.tagIcon.setVisibility(comment.fjid.equals(comment.jid) ? View.VISIBLE : View.GONE);

                commentHolder.commentText.setText(EmojiManager.getInstance(context).replaceWithEmoticons(comment.comment,  commentHolder.commentText.getTextSize()));
                commentHolder.commentText.setVisibility(View.VISIBLE);
                if (isMine) {
                    commentHolder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    commentHolder.deleteButton.setVisibility(View.GONE);
                }
                ((View)commentHolder.avatar.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileActivity.start(context, comment.userInfo, comment.jid);

                    }
                });
                commentHolder.nickText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProfileActivity.start(context, comment.userInfo, comment.jid);
                    }
                });
                commentHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteCommentDialog(comment);
                    }
                });
                commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentClickListener != null)
                            commentClickListener.onCommentClick(comment);

                    }
                });
                commentHolder.timeText.setText(TimeUtil.formatRelativeTimeText(context, comment.ctime));
            }
        } else if (holder instanceof WishPostViewHolder) {
            WishPostViewHolder wishHolder = (WishPostViewHolder) holder;
            // Post rows start at position 1, so position p maps to wishPosts index p - 1.
            final WishPostInfo wishPost = wishPosts.get(position - 1);
            // With 3 posts the last post sits at position 3, which equals wishPosts.size(), so
            // only that row hides its divider.
            wishHolder.divider.setVisibility(position == wishPosts.size() ? View.GONE : View.VISIBLE);
            wishHolder.deleteText.setVisibility(wishPost.jid.equals(currentJid) ? View.VISIBLE : View.GONE);
            wishHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteWishDialog(wishPost);
                }
            });

            boolean isGirl = UserInfo.isGirl(wishPost.userInfo.gender);
            wishHolder.sexIcon.setImageResource(isGirl ? R.drawable.my_icon_girl : R.drawable.my_icon_boy);
            // anonymous 0 shows the poster's avatar and nickname; any other value shows a
            // gender-based default avatar and the anonymous label.
            if (wishPost.anonymous == 0) {
                AvatarLoader.displayAvatar(wishHolder.avatar, wishPost.userInfo);
                wishHolder.nameText.setText(wishPost.userInfo.nickname);
            } else {
                wishHolder.avatar.setImageResource(isGirl ? R.drawable.wish_avatar_normal_g : R.drawable.wish_avatar_normal_b);
                wishHolder.nameText.setText(R.string.wish_anonymous);
            }
            wishHolder.wishText.setText(wishPost.intro);
            wishHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only posts whose anonymous value is not 1 open the poster's profile, so
                    // anonymous posters are not revealed.
                    if (wishPost.anonymous != 1)
                        ProfileActivity.start(context, wishPost.userInfo, wishPost.jid);

                }
            });
            wishHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (wishPost.anonymous != 1)
                        ProfileActivity.start(context, wishPost.userInfo, wishPost.jid);
                }
            });

        } else if (holder instanceof WishHeaderViewHolder) {
            WishHeaderViewHolder headerViewHolder = (WishHeaderViewHolder) holder;
            if (wishInfo != null) {
                // Requests a thumbnail sized to 42dp in pixels for the header avatar.
                ImageLoader.getInstance().displayImage(MediaFileEngine.getThumbnailUrl(wishInfo.avatar, DisplayUtils.dpToPx(context, 42f), "avatar"), headerViewHolder.avatar);
                headerViewHolder.nameText.setText(wishInfo.title);
                headerViewHolder.begCountText.setText(String.valueOf(wishInfo.good_count));
            }

            headerViewHolder.inputText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a Role from the current wishInfo so the publish screen opens for this
                    // same wish.
                    Role role  = new Role();
                    role.goodsId = Integer.valueOf(wishInfo.goods_id);
                    role.icon = wishInfo.avatar;
                    role.name = wishInfo.title;
                    role.jid = wishInfo.user_jid;
                    PublishWishActivity.start(context, role);
                }
            });

            headerViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A user_jid of "0" opens no profile; any other value opens it with no
                    // UserInfo, only the jid.
                    if(!wishInfo.user_jid.equals("0")){
                        ProfileActivity.start(context,null,wishInfo.user_jid);
                    }
                }
            });

            headerViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!wishInfo.user_jid.equals("0")){
                        ProfileActivity.start(context,null,wishInfo.user_jid);
                    }
                }
            });
        } else if (holder instanceof CommentCountViewHolder) {
            ((CommentCountViewHolder) holder).countText.setText(commentCount + "条评论");
        }
    }

    /**
     * Item 0 runs the delete and item 1 (cancel) only dismisses, since the switch has no case for
     * it.
     */
    public void showDeleteCommentDialog( final CommentInfo comment){
        ArrayList<String> stringList = new ArrayList<>(2);
        stringList.add("删除这条评论");
        stringList.add("取消");

        dialog = DialogUtils.generateListDialog(context, stringList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();

                switch (i) {

                    case 0:
                        WishApi wishApi = new WishApi();
                        // A Boolean true result counts as a deleted comment; false or null shows
                        // the failure toast and leaves the list as it is.
                        wishApi.updateWishState(comment.jid, comment.good_id, comment.comment_id, new UICallBack() {
                            @Override
                            public void onUICallBack(Object result) {
                                handleDeleteResult((Boolean) result);
                            }
                            private void handleDeleteResult(Boolean deleteResult){
                                if (deleteResult != null && deleteResult) {
                                    // Lowers commentCount and updates the count row before the
                                    // comment row is removed.
                                    updateCommentCount(false);
                                    removeComment(comment);
                                    Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;


                }
            }
        });

        if(!dialog.isShowing()) {
            dialog.show();
        }
    }
    /**
     * Works like showDeleteCommentDialog but removes a wish post through WishApi.removeWish with
     * the post's goods_id and post_id.
     */
    public void showDeleteWishDialog( final WishPostInfo wish){
        ArrayList<String> stringList = new ArrayList<>(2);
        stringList.add("删除这条心愿");
        stringList.add("取消");

        dialog = DialogUtils.generateListDialog(context, stringList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();

                switch (i) {

                    case 0:
                        WishApi wishApi = new WishApi();
                        wishApi.removeWish(wish.goods_id, wish.post_id, new UICallBack() {
                            @Override
                            public void onUICallBack(Object result) {
                                handleDeleteResult((Boolean) result);
                            }
                            private void handleDeleteResult(Boolean deleteResult){
                                if (deleteResult != null && deleteResult) {
                                    removeWish(wish);
                                    Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;


                }
            }
        });

        if(!dialog.isShowing()) {
            dialog.show();
        }



    }

    /**
     * Comment index i sits at adapter position i + wishPosts.size() + 2; with 3 posts, index 1 is
     * position 6. An unknown comment does nothing.
     */
    private void removeComment(CommentInfo comment) {
        if (comments != null) {
            int index = comments.indexOf(comment);
            if (index < 0) {
                return;
            }
            comments.remove(index);
            notifyItemRemoved(index+ wishPosts.size()+2);
        }

    }

    /**
     * Post index i sits at position i + 1 because the wish header takes position 0.
     */
    private void removeWish(WishPostInfo wish){
        if (wishPosts.contains(wish)) {
            int index = wishPosts.indexOf(wish);
            wishPosts.remove(index);
            notifyItemRemoved(index+1);
        }

            // The header's count drops and position 0 is refreshed whether or not the post was
            // found in the list.
            wishInfo.good_count--;
            notifyItemChanged(0);

    }

    /**
     * New posts go to the front, which is position 1, and the header count at position 0 goes up
     * by one to match.
     */
    public void addWish(WishPostInfo wishPostInfo) {
        if (wishPosts != null) {
            wishPosts.add(0, wishPostInfo);
        }
            notifyItemInserted(1);
            wishInfo.good_count++;
            notifyItemChanged(0);
    }

    /**
     * Turns an adapter position into a comments index: with 3 posts, position 5 becomes 5 - 3 - 2
     * = 0. Past the end it returns null.
     */
    public CommentInfo getComment(int pos) {
        pos = pos - wishPosts.size() - 2;
        if (pos >= comments.size())
            return null;
        return comments.get(pos);
    }

    /**
     * Replaces the posts without notifying; the rows change on the next notification, such as the
     * full refresh in setWishInfo.
     */
    public void setWishPosts(List<WishPostInfo> list) {
        wishPosts.clear();
        wishPosts.addAll(list);

    }

    /**
     * Also resets commentCount from the wish's comment_count and redraws every row.
     */
    public void setWishInfo(WishInfo wishInfo) {
        this.wishInfo = wishInfo;
        this.commentCount = wishInfo.comment_count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The 2 extra rows are the wish header and the comment-count row, so 3 posts and 4
        // comments give 9 rows.
        return wishPosts.size() + comments.size() + 2;
    }

    /**
     * Empties the list without notifying, so the rows change only on a later notification.
     */
    public void clearComments() {
        if (comments != null)
            comments.clear();
    }

    /**
     * Number of rows before the first comment: the wish header, every post and the count row.
     */
    public int getHeaderCount() {
        return wishPosts.size() + 2;
    }

    public void addComment(CommentInfo comment) {
        comments.add(0, comment);
        // The newest comment takes the first comment slot, right after the count row.
        notifyItemInserted( wishPosts.size() + 2);
    }

    public void appendComments(List<CommentInfo> comments) {
        // The row count before adding is where the new comments start: with 2 posts and 5 comments
        // they begin at position 9.
        int pos = getItemCount();
        this.comments.addAll(comments);
        notifyItemRangeInserted(pos, comments.size());
    }

    /**
     * Requires the context to be a WishDetailActivity, because the new count is pushed to it
     * directly.
     */
    public void updateCommentCount(boolean isAdd) {
        if (isAdd) {
            commentCount++;
        } else {
            commentCount--;
        }
        Logger.info("updateCommentCount====》"+isAdd+"===="+commentCount);
        ((WishDetailActivity) context).setCommentCount(commentCount);
        // The count row sits right after the last post, at position wishPosts.size() + 1.
        notifyItemChanged(wishPosts.size() + 1);
    }

    // 0: wish header, 1: wish posts, 3: comment count header, 2: comments
    @Override
    public int getItemViewType(int position) {
        // With 2 posts, position 0 is the header, 1 and 2 are posts, 3 is the count row and 4 on
        // are comments.
        if (position == 0)
            return 0;
        else if (position <= wishPosts.size()) {
            return 1;
        } else if (position == wishPosts.size() + 1) {
            return 3;
        }else {
            return 2;
        }

    }

    public void setOnCommentClickListener(OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Holds the views of one comment row; atView, replyNameText and divider are looked up but not
     * set in onBindViewHolder.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nickText, commentText, timeText;
        View deleteButton, divider;

        View atView;

        TextView replyNameText;
        ImageView tagIcon;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            nickText = (TextView) itemView.findViewById(R.id.nick);
            commentText = (TextView) itemView.findViewById(R.id.comment);
            timeText = (TextView) itemView.findViewById(R.id.time);
            deleteButton = itemView.findViewById(R.id.delete);
            divider = itemView.findViewById(R.id.divider);

            atView = itemView.findViewById(R.id.view_at);
            replyNameText = (TextView) itemView.findViewById(R.id.tv_reply_name);
            tagIcon = (ImageView) itemView.findViewById(R.id.iv_tag);
        }
    }

    class CommentCountViewHolder extends RecyclerView.ViewHolder {
        TextView countText;

        public CommentCountViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.tv_comment_count);
        }
    }

    class WishPostViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar, sexIcon;
        TextView nameText, deleteText, wishText;
        View divider;

        public WishPostViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            sexIcon = (ImageView) itemView.findViewById(R.id.iv_sex);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            wishText = (TextView) itemView.findViewById(R.id.tv_wish);
            divider = itemView.findViewById(R.id.view_line);
        }
    }

    class WishHeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nameText, begCountText, inputText;

        public WishHeaderViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            begCountText = (TextView) itemView.findViewById(R.id.tv_beg_num);
            inputText = (TextView) itemView.findViewById(R.id.tv_input);
        }
    }

    /**
     * Set through setOnCommentClickListener; a tap anywhere on a comment row calls it with that
     * row's comment when a listener is set.
     */
    public interface OnCommentClickListener {
        void onCommentClick(CommentInfo commentInfo);
    }
}
