/*
 * Shows moments as photo cards with author, relative time, comment count and flower count.
 * bindMomentHolder fills the card from the Moment and fetches the author's UserInfo asynchronously
 * from UserInfoCache, tagging the row with the jid so a late answer for a recycled row is dropped.
 * Flower taps run sendFlower, which first shares the moment through MessageEngine, then records
 * the value change with UserDataClient, and only after both succeed toggles doGood and good_num
 * and rebinds the row. Network callbacks post UI work through runOnUiThread.
 */
package com.lorvelix.happy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.entity.Moment;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.FriendsPhotoActivity;
import com.lorvelix.happy.ui.activity.MomentListActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.session.GroupCache;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.TimeUtil;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MomentsAdapter extends RecyclerView.Adapter<MomentsAdapter.MomentViewHolder> {
    /**
     * Set by setMoments; null makes getItemCount return 0.
     */
    private List<Moment> moments;
    private QDActivity activity;

    @Override
    public void onBindViewHolder(MomentViewHolder holder, int position) {
        bindMomentHolder(holder, position);
    }

    @Override
    public MomentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMomentHolder(parent, viewType);
    }

    public MomentsAdapter(QDActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the reference only; no notify call is made here.
     */
    public void setMoments(List<Moment> moments) {
        this.moments = moments;
    }

    public MomentViewHolder createMomentHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(R.layout.item_friends_photo, parent, false);
        return new MomentViewHolder(convertView);
    }

    public void bindMomentHolder(final MomentViewHolder holder, final int position) {
        if (holder != null && moments != null && position <= moments.size() - 1) {
            final Moment moment = moments.get(position);
            // The tag records which author this row now shows; the user-info callback compares
            // against it.
            holder.itemView.setTag(moment.jid);
            // The photo URL is built from moment.res with the "avatar" kind.
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(moment.res, "avatar"), holder.photoView);

            UserInfoCache.getInstance().fetchUserInfo(moment.jid, new GroupCache.Callback2() {
                @Override
                public void onGet(final Object o) {
                    handleUserInfo((UserInfo) o);
                }

                // A failed lookup leaves the avatar and name as they were.
                @Override
                public void onFail(String reason) {

                }

                public void handleUserInfo(final UserInfo user) {
                    // Ignores a user whose jid differs from the author now bound to this row. UI
                    // updates are posted with runOnUiThread because the callback may run off the
                    // main thread.
                    if (user != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!user.jid.equals(holder.itemView.getTag())) {
                                    return;
                                }
                                AvatarLoader.displayAvatar(holder.avatarView, user);
                                holder.nameView.setText(user.getName());
                            }
                        });
                    }
                }
            });

            // ctime is formatted relative to now by TimeUtil.
            holder.timeView.setText(TimeUtil.formatRelativeTimeText(activity, moment.ctime));
            holder.commentView.setText("" + moment.comment_num);
            holder.flowerView.setText("" + moment.good_num);
            // The flower view is selected exactly when doGood is 1.
            if (moment.doGood == 1) {
                holder.flowerView.setSelected(true);
            } else {
                holder.flowerView.setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return moments == null ? 0 : moments.size();
    }

    /**
     * Acts only for an in-range position; out of range it shows "数据错误". When doGood is already 1
     * it returns without any message.
     */
    private void sendFlower(final int position) {
        if (moments != null && position <= moments.size() - 1) {
            final Moment moment = moments.get(position);
            // 是否赠送过
            if (moment.doGood != 1) {
                // The progress dialog spans both network steps; each success and failure path
                // below dismisses it.
                activity.showProgressDialog("");
                MessageEngine.getInstance().shareMoment(moment, new ResultListener() {
                    @Override
                    public void onSuccess(final Object o) {
                        UserDataClient userDataClient = new UserDataClient();
                        // Sends -1 when doGood is 1 at callback time and +1 otherwise; the entry
                        // check ensured doGood was not 1 when the share started.
                        userDataClient.updateUserValue(moment.jid, moment.moment_id,
                                moment.doGood == 1 ? -1 : 1,
                                new NetCallback() {
                                    @Override
                                    public void onSuccess(final Object o) {
                                        onSubmitSuccess((BaseResult) o);
                                    }

                                    @Override
                                    public void onFailed(final Object o) {
                                        onSubmitFailure((String) o);
                                    }

                                    public void onSubmitSuccess(BaseResult baseResult) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.dismissProgressDialog();
                                                // Toggles local state to match: doGood 0 with
                                                // good_num 5 becomes 1 and 6, while doGood 1 becomes
                                                // 0 and good_num drops by one; notifyItemChanged
                                                // then rebinds the counts.
                                                if (moment.doGood == 0) {
                                                    moment.doGood = 1;
                                                    moment.good_num += 1;
                                                } else {
                                                    moment.doGood = 0;
                                                    moment.good_num -= 1;
                                                }
                                                notifyItemChanged(position);
                                            }
                                        });
                                    }

                                    public void onSubmitFailure(String errorInfo) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The value update failed after the share succeeded;
                                                // local counts are left unchanged.
                                                activity.dismissProgressDialog();
                                                activity.showToast("数据提交失败");
                                            }
                                        });
                                    }
                                });
                    }

                    @Override
                    public void onFailure(final Object o) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The share failed, so no value update was sent.
                                activity.dismissProgressDialog();
                                activity.showToast("消息发送失败");
                            }
                        });
                    }
                });
            }
        } else {
            activity.showToast("数据错误");
        }
    }

    /**
     * Holds the card views and routes clicks on avatar, photo, comment and flower to one handler.
     */
    class MomentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photoView;
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView commentView;
        TextView flowerView;

        public MomentViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            commentView = (TextView) itemView.findViewById(R.id.tv_send_comment);
            flowerView = (TextView) itemView.findViewById(R.id.tv_send_flower);
            avatarView.setOnClickListener(this);
            commentView.setOnClickListener(this);
            flowerView.setOnClickListener(this);
            photoView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            int position = getAdapterPosition();
            // A row being removed or not yet laid out has no position; returning avoids indexing
            // the list with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Moment moment = moments.get(position);
            switch (id) {
                case R.id.iv_avatar:
                    ProfileActivity.start(activity, null, moment.jid);
                    break;
                case R.id.iv_photo:
                    // Passes the whole list and this index to MomentListActivity; the cast
                    // requires moments to be an ArrayList.
                    MomentListActivity.launch(activity, 202, (ArrayList<Moment>) moments, position,true);
                    break;
                case R.id.tv_send_comment:
                    // Only moments by other users react; the activity is cast to
                    // FriendsPhotoActivity, so this click requires the adapter to be hosted there.
                    if (!moment.jid.equals(UserSession.getCurrentUser().jid)) {
                        ((FriendsPhotoActivity) activity).scrollToMoment(moment, position);
                    }
                    break;
                case R.id.tv_send_flower:
                    sendFlower(position);
                    break;
            }
        }
    }
}
