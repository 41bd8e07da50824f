/*
 * Renders a chat conversation in a RecyclerView by turning each ChatShowMsg into one of twelve row
 * layouts chosen by its mShowType: text, image, audio, gift and photo-comment rows in send and
 * receive forms, plus a goods card and a time tip. getItemViewType returns mShowType,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder routes the same value to a
 * bind method that parses the message content (with Gson, org.json or the content parsers) and
 * fills the holder. Sent rows take the avatar from UserSession, while received rows, and the names
 * on sent group text and image rows, come from groupMembers keyed by jid, so setGroupMembers must
 * run before those rows bind. Taps open profiles, web links, game rooms, goods pages or an image
 * pager built from every image message in the list, and long presses go to an optional
 * ItemLongClickListener. Audio rows keep their play state on the message itself and call
 * notifyItemChanged, so a fresh bind swaps the play and playing icons.
 */
package com.lorvelix.happy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.session.UserSession;
import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.ChatShowMsg;
import com.lorvelix.entity.FinalPage;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.happy.R;
import com.lorvelix.happy.presenter.AudioPlayer;
import com.lorvelix.happy.ui.activity.BaseChatActivity;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;
import com.lorvelix.happy.ui.tools.EmojiManager;
import com.lorvelix.message.content.entity.AudioContent;
import com.lorvelix.message.content.entity.ImageContent;
import com.lorvelix.message.model.reserve.ReserveInfo;
import com.lorvelix.util.JsonUtil;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TimeUtil;
import com.lorvelix.util.image.AvatarLoader;
import com.lorvelix.network.http.data.result.GiftWrapper;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.network.http.data.result.MomentMsgComment;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WareInfoWrap;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.ui.activity.ImagePagerActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.adapter.ClickableLinkMovementMethod;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Host activity, used as the Context for inflation and emoji lookup and for starting other
     * activities. The retry clicks on fail layouts cast it to BaseChatActivity, so that cast must
     * hold for any row whose fail layout can be tapped.
     */
    private QDActivity activity;
    /**
     * The caller's list itself, not a copy. getItemCount, getItemViewType, onBindViewHolder and
     * openImagePager all read it live, so any change to it must be followed by the matching notify
     * call to keep positions and rows consistent.
     */
    private ArrayList<ChatShowMsg> msgs;

    /**
     * Optional callback; every long-press handler checks it for null first, so rows bind and
     * behave normally when none is set.
     */
    private ItemLongClickListener itemLongClickListener;
    /**
     * Sender lookup keyed by jid. The binders call get on it without a null check, so it must be
     * set before any received row, or any sent text or image row of a group message, is bound. A
     * jid missing from the map gives the default avatar in received rows, and group rows then fall
     * back to the raw jid as the name.
     */
    private HashMap<String, GroupMember> groupMembers;

    /**
     * Stores both references as given. Group members are not known yet and arrive later through
     * setGroupMembers.
     */
    public ChatAdapter(QDActivity activity, ArrayList<ChatShowMsg> nmsgs) {
        this.activity = activity;
        this.msgs = nmsgs;
    }

    /**
     * Replaces the lookup map without notifying the adapter, so rows already on screen keep their
     * old names and avatars until they are bound again.
     */
    public void setGroupMembers(HashMap<String, GroupMember> members) {
        groupMembers = members;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the message's mShowType, returned by getItemViewType, so these cases must
        // stay in step with the switch in onBindViewHolder. A value with no case here leaves
        // holder null.
        RecyclerView.ViewHolder holder = null;
        // attachToRoot is false in every inflate call because RecyclerView attaches each item view
        // itself; the parent is passed only so that the root layout parameters resolve against it.
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case 1:
                holder = new SysTipViewHolder(inflater.inflate(R.layout.item_chat_sys_tip, parent, false));
                break;
            case 4:
                holder = new TxtViewHolder(inflater.inflate(R.layout.item_chat_txt_recieve, parent, false));
                break;

            case 3:
                holder = new TxtSendViewHolder(inflater.inflate(R.layout.item_chat_txt_send, parent, false));
                break;

            case 6:
                holder = new ImgViewHolder(inflater.inflate(R.layout.item_chat_img_recieve, parent, false));
                break;
            case 5:
                holder = new ImgSendViewHolder(inflater.inflate(R.layout.item_chat_img_send, parent, false));
                break;

            case 10:
                holder = new AudioViewHolder(inflater.inflate(R.layout.item_chat_audio_recieve, parent, false));
                break;
            case 9:
                holder = new AudioSendViewHolder(inflater.inflate(R.layout.item_chat_audio_send, parent, false));
                break;

            case 2:
                holder = new GoodsViewHolder(inflater.inflate(R.layout.item_chat_goods, parent, false));
                break;

            case 13:
                holder = new GiftSendViewHolder(inflater.inflate(R.layout.item_chat_gift_send, parent, false));
                break;
            case 14:
                holder = new GiftViewHolder(inflater.inflate(R.layout.item_chat_gift_recieve, parent, false));
                break;

            case 12:
                holder = new PicCommentViewHolder(inflater.inflate(R.layout.item_chat_pic_comment_recieve, parent, false));
                break;

            case 11:
                holder = new PicCommentSendViewHolder(inflater.inflate(R.layout.item_chat_pic_comment_send, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is again by mShowType rather than by the holder's class. Each binder then
        // re-checks the holder with instanceof and leaves the row untouched if the types do not
        // match.
        final ChatShowMsg msg = msgs.get(position);
        switch (msg.mShowType) {
            case 4:
                bindTxtRecv(msg, holder);
                break;

            case 3:
                bindTxtSend(msg, holder);
                break;

            // Image and audio binders also take the adapter position. Their click handlers capture
            // it, either to open the image pager at that row or to redraw the row after a change
            // in play state.
            case 6:
                bindImgRecv(msg, holder, position);
                break;

            case 5:
                bindImgSend(msg, holder, position);
                break;

            case 10:
                bindAudioRecv(msg, holder, position);
                break;

            case 9:
                bindAudioSend(msg, holder, position);
                break;

            case 2:
                bindGoods(msg, holder);
                break;

            case 14:
                bindGiftRecv(msg, holder);
                break;

            case 13:
                bindGiftSend(msg, holder);
                break;

            case 11:
                bindPicCommentSend(msg, holder);
                break;

            case 12:
                bindPicCommentRecv(msg, holder);
                break;

            case 1:
                bindSysTip(msg, holder);
                break;
        }
    }

    /**
     * Binds a photo comment or photo like that the local user sent. The comment JSON is read from
     * the message's reserve field, while the receive binder reads it from content. The photo
     * thumbnail is shown, and the text is either the comment with emoji and clickable links or,
     * for any other message type, a fixed sentence. A null mQdMsg returns before any view is
     * touched.
     */
    private void bindPicCommentSend(final ChatShowMsg msg, final RecyclerView.ViewHolder holder) {
        if (holder instanceof PicCommentSendViewHolder) {
            if (msg.mQdMsg == null)
                return;
            PicCommentSendViewHolder tholder = (PicCommentSendViewHolder) holder;
            AvatarLoader.displayAvatar(tholder.avatarView, UserSession.getUserInfo());
            try {
                // Any failure while parsing or reading the comment, including a null result from
                // Gson for null input, lands in the catch below, which logs it and skips the rest
                // of the picture and text setup.
                MomentMsgComment comment = new Gson().fromJson(msg.mQdMsg.reserve, MomentMsgComment.class);
                if(comment.moment != null) {
                    if(!TextUtils.isEmpty(comment.thumbPath)) {
                        ImageLoader.getInstance().displayImage("file://" + comment.thumbPath, tholder.picView);
                    } else {
                        ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(TextUtils.isEmpty(comment.moment.thumbnail) ? comment.moment.res : comment.moment.thumbnail, "moment"), tholder.picView);
                    }
                }
                // Only MSG_PIC_COMMENT shows the user's own comment text; every other type that
                // reaches this row gets the fixed sentence instead.
                if (msg.mQdMsg.msgtype == MsgType.MSG_PIC_COMMENT) {
                    setEmojiText(activity,tholder.commentText, comment.comment);
                    // A new movement method is built on each bind, so links in the comment open in
                    // WebViewActivity through this adapter's activity; the text view's current
                    // colour is handed to it as well.
                    ClickableLinkMovementMethod movementMethod = new ClickableLinkMovementMethod(activity, new ClickableLinkMovementMethod.OnLinkClickListener() {
                        @Override
                        public void onLinkClick(String url) {
                            WebViewActivity.start(activity, url);
                        }
                    }, tholder.commentText.getCurrentTextColor());
                    tholder.commentText.setMovementMethod(movementMethod);
                } else {
                    tholder.commentText.setText("这张照片真赞，给你送1朵玫瑰");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("ChatAdapter", "解析照片评论／赞失败："+e.getMessage());
            }

            // 不用显示的
            tholder.nameText.setVisibility(View.GONE);
            tholder.statusText.setVisibility(View.GONE);
            tholder.statusIcon.setVisibility(View.GONE);

            // The fail layout shows only when stat is 2 and is hidden otherwise. Both branches are
            // needed because holders are recycled and may still carry the visibility left by
            // another message.
            if(msg.mQdMsg.stat == 2) {
                tholder.failLayout.setVisibility(View.VISIBLE);
            } else {
                tholder.failLayout.setVisibility(View.GONE);
            }
            // Tapping the fail layout hands the same stored message back to
            // BaseChatActivity.addMessage. The listener is attached on every bind, but a GONE view
            // receives no clicks, so it can only fire while the layout is shown.
            tholder.failLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseChatActivity)activity).addMessage(msg.mQdMsg);
                }
            });

            // The own avatar opens the current user's profile, passing the session's user info
            // together with the current user's jid.
            tholder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(activity, UserSession.getUserInfo(), UserSession.getCurrentUser().jid);
                }
            });

            tholder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Returning false leaves the long press unconsumed, so Android may still treat the
            // touch as a click when the finger lifts. The listener is only informed and does not
            // swallow the gesture.
            tholder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder, msg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Binds a photo comment or like received from another user. The sender's avatar comes from
     * groupMembers, the comment JSON is read from content, and the picture and text follow the
     * same rules as on the send side. There is no fail or status view, and the name is always
     * hidden. A null mQdMsg returns before any view is touched.
     */
    private void bindPicCommentRecv(final ChatShowMsg msg, final RecyclerView.ViewHolder holder) {
        // PicCommentSendViewHolder extends PicCommentViewHolder, so this check alone would also
        // accept a send holder; the show-type dispatch in onBindViewHolder is what keeps the two
        // apart.
        if (holder instanceof PicCommentViewHolder) {
            if (msg.mQdMsg == null)
                return;

            PicCommentViewHolder tholder = (PicCommentViewHolder) holder;
            // A sender missing from groupMembers gets the default avatar. The avatar listener
            // below is still attached, but it re-checks the captured member and does nothing when
            // it is null.
            final GroupMember groupMember = groupMembers.get(msg.mQdMsg.jid);
            if (groupMember != null) {
                AvatarLoader.displayAvatar(tholder.avatarView, groupMember);
            } else {
                tholder.avatarView.setImageResource(R.drawable.avatar_normal);
            }
            tholder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupMember != null) {
                        ProfileActivity.start(activity, null, groupMember.jid);
                    }
                }
            });

            try {
                // Unlike the send side, the comment JSON comes from content. A null result or a
                // null moment is handled as on the send side: the catch logs it, or the picture
                // step is skipped.
                MomentMsgComment comment = new Gson().fromJson(msg.mQdMsg.content, MomentMsgComment.class);
                if(comment.moment != null) {
                    if(!TextUtils.isEmpty(comment.thumbPath)) {
                        ImageLoader.getInstance().displayImage("file://" + comment.thumbPath, tholder.picView);
                    } else {
                        ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(TextUtils.isEmpty(comment.moment.thumbnail)?comment.moment.res:comment.moment.thumbnail, "moment"), tholder.picView);
                    }
                }
                if (msg.mQdMsg.msgtype == MsgType.MSG_PIC_COMMENT) {
                    setEmojiText(activity,tholder.commentText, comment.comment);
                    ClickableLinkMovementMethod movementMethod = new ClickableLinkMovementMethod(activity, new ClickableLinkMovementMethod.OnLinkClickListener() {
                        @Override
                        public void onLinkClick(String url) {
                            WebViewActivity.start(activity, url);
                        }
                    }, tholder.commentText.getCurrentTextColor());
                    tholder.commentText.setMovementMethod(movementMethod);
                } else {
                    tholder.commentText.setText("这张照片真赞，给你送1朵玫瑰");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("ChatAdapter", "解析照片评论／赞失败："+e.getMessage());
            }

            // 不用显示的
            tholder.nameText.setVisibility(View.GONE);

            tholder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            tholder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder, msg);
                    }
                    return false;
                }
            });

        }

    }

    /**
     * Binds a gift that the local user sent. The gift JSON in content gives a count, a gift name
     * and an icon URL. If parsing fails or any part is missing, the text falls back to a fixed
     * generic line.
     */
    private void bindGiftSend(final ChatShowMsg msg, final RecyclerView.ViewHolder holder) {
        if (holder instanceof GiftSendViewHolder) {
            if (msg.mQdMsg == null)
                return;
            GiftSendViewHolder tholder = (GiftSendViewHolder) holder;
            AvatarLoader.displayAvatar(tholder.avatarView, UserSession.getUserInfo());
            try {
                GiftWrapper gift = new Gson().fromJson(msg.mQdMsg.content, GiftWrapper.class);
                // The line is built from a fixed prefix, gift.number, a measure word and
                // gift.gift.name, so a number of 3 appears as 3 between the two fixed pieces. A
                // null gift or a null inner gift throws here and takes the fallback.
                tholder.giftContent.setText("送你" + gift.number + "朵" + gift.gift.name);
                ImageLoader.getInstance().displayImage(gift.gift.icon, tholder.giftIcon);
            } catch (Exception e) {
                e.printStackTrace();
                tholder.giftContent.setText("送你一份礼物");
            }

            // 礼物不用显示的
            tholder.nameText.setVisibility(View.GONE);
            tholder.statusText.setVisibility(View.GONE);
            tholder.statusIcon.setVisibility(View.GONE);

            // Same stat rule as the other send rows: the fail layout is visible only for stat 2
            // and is explicitly hidden otherwise, to reset recycled holders.
            if(msg.mQdMsg.stat == 2) {
                tholder.failLayout.setVisibility(View.VISIBLE);
            } else {
                tholder.failLayout.setVisibility(View.GONE);
            }
            tholder.failLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseChatActivity)activity).addMessage(msg.mQdMsg);
                }
            });

            tholder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(activity, UserSession.getUserInfo(), UserSession.getCurrentUser().jid);
                }
            });

            tholder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder, msg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Binds a gift received from another user. The avatar and, for group messages, the name come
     * from groupMembers, and the gift line is built exactly as on the send side, with the same
     * fallback text when parsing fails. A null mQdMsg returns before any view is touched.
     */
    private void bindGiftRecv(final ChatShowMsg msg, final RecyclerView.ViewHolder holder) {
        if (holder instanceof GiftViewHolder) {
            if (msg.mQdMsg == null)
                return;
            GiftViewHolder tholder = (GiftViewHolder) holder;
            final GroupMember groupMember = groupMembers.get(msg.mQdMsg.jid);
            // When the member is known, the avatar click opens that member's profile. Otherwise
            // the listener is cleared, so a recycled holder cannot keep opening the profile of the
            // sender it showed before.
            if (groupMember != null) {
                AvatarLoader.displayAvatar(tholder.avatarView, groupMember);
                tholder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupMember != null) {
                            ProfileActivity.start(activity, null, groupMember.jid);
                        }
                    }
                });
            } else {
                tholder.avatarView.setImageResource(R.drawable.avatar_normal);
                tholder.avatarView.setOnClickListener(null);
            }

            // Only group messages show a name: the member's getName when it is non-empty,
            // otherwise the raw jid. One-to-one gifts hide the name view.
            if (msg.mQdMsg instanceof QdGroupMsg) {
                tholder.nameText.setVisibility(View.VISIBLE);
                tholder.nameText.setText((groupMember != null && !TextUtils.isEmpty(groupMember.getName())) ? groupMember.getName() : msg.mQdMsg.jid);
            } else {
                tholder.nameText.setVisibility(View.GONE);
            }

            // Gson throws on malformed JSON, and a null result fails on the first field access;
            // both cases end in the catch, which sets the generic gift line.
            Gson gson = new Gson();
            try {
                GiftWrapper gift = gson.fromJson(msg.mQdMsg.content, GiftWrapper.class);
                tholder.giftContent.setText("送你" + gift.number + "朵" + gift.gift.name);
                ImageLoader.getInstance().displayImage(gift.gift.icon, tholder.giftIcon);
            } catch (Exception e) {
                e.printStackTrace();
                tholder.giftContent.setText("送你一份礼物");
            }

            tholder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder, msg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Binds a voice message the local user sent. AudioContent.parse gives the duration and the
     * local path. mPlayState on the ChatShowMsg decides whether the play icon or the animated
     * playing icon is shown, and both click handlers change that state and call notifyItemChanged,
     * so a fresh bind redraws the row. A null mQdMsg returns early.
     */
    private void bindAudioSend(final ChatShowMsg msg, final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AudioSendViewHolder) {
            if (msg.mQdMsg == null)
                return;
            AudioSendViewHolder tholder = (AudioSendViewHolder) holder;
            AvatarLoader.displayAvatar(tholder.avatarView, UserSession.getUserInfo());
            tholder.nameText.setVisibility(View.GONE);

            final AudioContent audioBody = AudioContent.parse(msg.mQdMsg.content);
            // The duration is followed by two apostrophes, so a duration of 12 shows as 12''.
            tholder.durationText.setText(audioBody.duration + "''");
            // Zero shows the play icon. Any other value counts as playing and starts the
            // animation; for that cast to succeed, the playing icon's drawable must be an
            // AnimationDrawable.
            if (msg.mPlayState == 0) {
                tholder.playView.setVisibility(View.VISIBLE);
                tholder.playingView.setVisibility(View.GONE);
            } else {
                tholder.playView.setVisibility(View.GONE);
                tholder.playingView.setVisibility(View.VISIBLE);
                ((AnimationDrawable) tholder.playingView.getDrawable()).start();
            }

            // 不用显示的
            tholder.nameText.setVisibility(View.GONE);
            tholder.statusText.setVisibility(View.GONE);
            tholder.statusIcon.setVisibility(View.GONE);

            // The fail layout is visible only for stat 2, and the retry click re-adds the stored
            // message through the host BaseChatActivity.
            if(msg.mQdMsg.stat == 2) {
                tholder.failLayout.setVisibility(View.VISIBLE);
            } else {
                tholder.failLayout.setVisibility(View.GONE);
            }
            tholder.failLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseChatActivity)activity).addMessage(msg.mQdMsg);
                }
            });


            tholder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(activity, UserSession.getUserInfo(), UserSession.getCurrentUser().jid);
                }
            });

            tholder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            tholder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder, msg);
                    }
                    return false;
                }
            });

            // Playback starts first, and only then is the row marked as playing and redrawn. Each
            // of the three player callbacks resets the state to 0 and redraws, so the icon goes
            // back to play whether playback completes, is stopped or fails. The position used is
            // the one captured when this row was bound.
            tholder.playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AudioPlayer.getInstance().play(audioBody.path, new AudioPlayer.CompletionListener() {
                        @Override
                        public void onComplete() {
                            msg.mPlayState = 0;
                            notifyItemChanged(position);
                        }

                        @Override
                        public void onStop() {
                            msg.mPlayState = 0;
                            notifyItemChanged(position);
                        }

                        @Override
                        public void onError() {
                            msg.mPlayState = 0;
                            notifyItemChanged(position);
                        }
                    });

                    msg.mPlayState = 1;
                    notifyItemChanged(position);
                }
            });

            // Tapping the playing icon stops every player through stopAll and resets only this
            // message's state directly, then redraws the row.
            tholder.playingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance().stopAll();
                    msg.mPlayState = 0;
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Receive-side version of bindAudioSend. The avatar comes from groupMembers, there is no fail
     * or status view, and the name is always hidden. Play state is handled the same way: it is
     * stored on the message and redrawn through notifyItemChanged. A null mQdMsg returns early.
     */
    private void bindAudioRecv(final ChatShowMsg msg, final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AudioViewHolder) {
            if (msg.mQdMsg == null)
                return;
            AudioViewHolder tholder = (AudioViewHolder) holder;
            final GroupMember groupMember = groupMembers.get(msg.mQdMsg.jid);
            if (groupMember != null) {
                AvatarLoader.displayAvatar(tholder.avatarView, groupMember);
            } else {
                tholder.avatarView.setImageResource(R.drawable.avatar_normal);
            }
            tholder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupMember != null) {
                        ProfileActivity.start(activity, null, groupMember.jid);
                    }
                }
            });

            tholder.nameText.setVisibility(View.GONE);
            // The parsed content supplies both the shown duration and the path that the play click
            // passes to AudioPlayer, so that click always plays the file named in this message.
            final AudioContent audioBody = AudioContent.parse(msg.mQdMsg.content);
            tholder.durationText.setText(audioBody.duration + "''");
            if (msg.mPlayState == 0) {
                tholder.playView.setVisibility(View.VISIBLE);
                tholder.playingView.setVisibility(View.GONE);
            } else {
                tholder.playView.setVisibility(View.GONE);
                tholder.playingView.setVisibility(View.VISIBLE);
                ((AnimationDrawable) tholder.playingView.getDrawable()).start();
            }

            // 不用显示的
            tholder.nameText.setVisibility(View.GONE);

            tholder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            tholder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder, msg);
                    }
                    return false;
                }
            });


            // This works like the send row. The player is started with the parsed path, the
            // message is marked as playing, and any completion, stop or error callback marks it
            // idle again and redraws the captured position.
            tholder.playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AudioPlayer.getInstance().play(audioBody.path, new AudioPlayer.CompletionListener() {
                        @Override
                        public void onComplete() {
                            msg.mPlayState = 0;
                            notifyItemChanged(position);
                        }

                        @Override
                        public void onStop() {
                            msg.mPlayState = 0;
                            notifyItemChanged(position);
                        }

                        @Override
                        public void onError() {
                            msg.mPlayState = 0;
                            notifyItemChanged(position);
                        }
                    });

                    msg.mPlayState = 1;
                    notifyItemChanged(position);
                }
            });

            tholder.playingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance().stopAll();
                    msg.mPlayState = 0;
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Binds an image the local user sent. The picture is loaded from the local path in the parsed
     * content, and a tap opens the image pager at this row. The fail, status and name views are
     * set from the message class and stat.
     */
    private void bindImgSend(final ChatShowMsg msg, final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImgSendViewHolder) {
            ImgSendViewHolder tholder = (ImgSendViewHolder) holder;
            AvatarLoader.displayAvatar(tholder.avatarView, UserSession.getUserInfo());
            ImageContent contentInfo = ImageContent.parse(msg.mQdMsg.content);
            if (contentInfo != null && !TextUtils.isEmpty(contentInfo.path)) {
                ImageLoader.getInstance().displayImage("file://" + contentInfo.path, tholder.imageContent);
            }

            tholder.imageContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImagePager(position);
                }
            });

            // The long press on the picture is forwarded to the optional listener and left
            // unconsumed, like every other row.
            tholder.imageContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder, msg);
                    }
                    return false;
                }
            });

            tholder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(activity, UserSession.getUserInfo(), UserSession.getCurrentUser().jid);
                }
            });

            // Only one-to-one messages can show the fail layout, and only when stat is 2. Group
            // messages and every other case hide it, and the status icon and status text are
            // hidden in all three branches.
            if (msg.mQdMsg instanceof QdOneMsg) {
                if (msg.mQdMsg.stat == 2) {
                    tholder.failLayout.setVisibility(View.VISIBLE);
                    tholder.statusIcon.setVisibility(View.GONE);
                    tholder.statusText.setVisibility(View.GONE);
                } else {
                    tholder.failLayout.setVisibility(View.GONE);
                    tholder.statusIcon.setVisibility(View.GONE);
                    tholder.statusText.setVisibility(View.GONE);
                }
            } else {
                tholder.failLayout.setVisibility(View.GONE);
                tholder.statusIcon.setVisibility(View.GONE);
                tholder.statusText.setVisibility(View.GONE);
            }

            tholder.failLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseChatActivity)activity).addMessage(msg.mQdMsg);
                }
            });

            // For group messages the name is the user's own group nickname, or the session
            // username when that nickname is empty. If the user is not in groupMembers at all, the
            // session profile nickname is used instead.
            if (msg.mQdMsg instanceof QdGroupMsg) {
                tholder.nameText.setVisibility(View.VISIBLE);
                GroupMember member = groupMembers.get(UserSession.getCurrentUser().jid);
                if (member != null) {
                    tholder.nameText.setText(!TextUtils.isEmpty(member.nickname) ? member.nickname : UserSession.getCurrentUser().username);
                } else {
                    tholder.nameText.setText(UserSession.getUserInfo().nickname);
                }
            } else {
                tholder.nameText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds an image received from another user. The avatar and click come from groupMembers, the
     * name shows only for group messages, and the picture comes from the local path in the parsed
     * content. mQdMsg is read before any check, so every row of this type must carry a message.
     */
    private void bindImgRecv(final ChatShowMsg msg, final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImgViewHolder) {
            final GroupMember groupMember = groupMembers.get(msg.mQdMsg.jid);
            ImgViewHolder tholder = (ImgViewHolder) holder;
            if (groupMember != null) {
                AvatarLoader.displayAvatar(tholder.avatarView, groupMember);
                tholder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupMember != null) {
                            ProfileActivity.start(activity, null, groupMember.jid);
                        }
                    }
                });
            } else {
                tholder.avatarView.setImageResource(R.drawable.avatar_normal);
                tholder.avatarView.setOnClickListener(null);
            }
            // The name for group messages is the member's nickname when it is non-empty, and
            // otherwise the raw jid. This binder uses the nickname field directly, while the gift
            // and buddy-request rows use getName.
            if (msg.mQdMsg instanceof QdGroupMsg) {
                tholder.nameText.setVisibility(View.VISIBLE);
                tholder.nameText.setText((groupMember != null && !TextUtils.isEmpty(groupMember.nickname)) ? groupMember.nickname : msg.mQdMsg.jid);
            } else {
                tholder.nameText.setVisibility(View.GONE);
            }

            ImageContent contentInfo = ImageContent.parse(msg.mQdMsg.content);
            // When there is no local path, the pending load is cancelled and the image is cleared,
            // so a recycled holder neither keeps nor later receives another message's picture.
            if (contentInfo != null && !TextUtils.isEmpty(contentInfo.path)) {
                ImageLoader.getInstance().displayImage("file://" + contentInfo.path, tholder.imageContent);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(tholder.imageContent);
                tholder.imageContent.setImageDrawable(null);
            }

            tholder.imageContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImagePager(position);
                }
            });

            tholder.imageContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder, msg);
                    }
                    return false;
                }
            });
        }
    }


    // 打开图片浏览器
    private void openImagePager(int position) {
        // Builds the pager from every image message in the list, P2P or group, in list order. Only
        // an image row can open it; any other clicked row, or one with no message, returns at
        // once.
        ChatShowMsg msg = msgs.get(position);
        if (msg.mQdMsg == null || (msg.mQdMsg.msgtype != MsgType.MSG_P2P_IMAGE && msg.mQdMsg.msgtype != MsgType.MSG_GROUP_IMAGE))
            return;
        ArrayList<FinalPage> pages = new ArrayList<FinalPage>();
        int i = 0;
        int p = 0;
        // i counts the image messages seen so far, and p records the index, among them, of the one
        // whose rowid matches the clicked message. Example: images with rowids 7, 9 and 12 at list
        // positions 1, 3 and 6; clicking position 3 gives three pages and p = 1. If two messages
        // share a rowid, the later one wins.
        for (ChatShowMsg m : msgs) {
            if (m.mQdMsg != null && (m.mQdMsg.msgtype == MsgType.MSG_P2P_IMAGE || m.mQdMsg.msgtype == MsgType.MSG_GROUP_IMAGE)) {

                if (msg.mQdMsg.rowid == m.mQdMsg.rowid)
                    p = i;

                pages.add(toFinalPage(m.mQdMsg));
                i++;
            }
        }

        if (pages.size() == 0)
            return;

        // The pager receives the page list, the starting index and a from value of 1, then opens
        // with the zoom-in and zoom-out transition pair.
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putParcelableArrayListExtra("images", pages);
        intent.putExtra("position", p);
        intent.putExtra("from", 1);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }


    /**
     * Converts a stored image message into a FinalPage for the pager. Flags come from the reserve
     * string through ReserveInfo, the URL and thumbnail path from the parsed content, and any
     * comments as their JSON text. Read-destroy and mode are always set to 0.
     */
    private FinalPage toFinalPage(QdBaseMsg msg) {
        FinalPage fp = new FinalPage();
        ReserveInfo resMap = new ReserveInfo(msg.reserve);
        fp.setJid(msg.jid);
        // isMySelf is 1 for any non-zero direct and 0 otherwise. mailType is 0 for P2P images and
        // 1 for anything else, which here means group images, because openImagePager only passes
        // those two types.
        fp.setIsMySelf(msg.direct != 0 ? 1 : 0);
        fp.setMsgRid(msg.rowid);
        fp.setMailType(msg.msgtype == MsgType.MSG_P2P_IMAGE ? 0 : 1);
        fp.setReadDestory(0);
        fp.setIsThum(resMap.isThumb ? 1 : 0);
        fp.setIsPrivate(resMap.isPrivate ? 1 : 0);

        // The content's url becomes the page URL, and its local path becomes the thumbnail URL.
        ImageContent contentInfo = ImageContent.parse(msg.content);
        fp.setUrl(contentInfo.url);
        fp.setThumbUrl(contentInfo.path);

        // Comments are passed as the JSON array's text with isComment set to 1. When there is no
        // array, the flag is 0 and no JSON string is set.
        JSONArray mArr = contentInfo.comments;
        if (mArr != null) {
            fp.setJsonStr(mArr.toString());
            fp.setIsComment(1);
        } else {
            fp.setIsComment(0);
        }
        fp.setMode(0);

        return fp;
    }

    /**
     * Binds a text row the local user sent. Three content kinds are handled: a buddy request shows
     * a fixed greeting, a room invite shows a sentence built from the roomid in the JSON content,
     * and anything else shows the text with emoji and clickable links. A tap opens the game room
     * only for room invites.
     */
    private void bindTxtSend(final ChatShowMsg msg, final RecyclerView.ViewHolder holder) {
        if (holder instanceof TxtSendViewHolder) {
            TxtSendViewHolder tholder = (TxtSendViewHolder) holder;
            AvatarLoader.displayAvatar(tholder.avatarView, UserSession.getUserInfo());
            if (msg.mQdMsg.msgtype == MsgType.MSG_P2P_BUDDY_REQUEST) {
                JsonUtil.parseObject(msg.mQdMsg.content);
                tholder.contentText.setText("Hi，咱们是好友啦！");
            } else if (msg.mQdMsg.msgtype == MsgType.MSG_INVOKE_ROOM) {
                try {
                    // A JSON error is only logged, and in that case the text is not set on this
                    // bind.
                    JSONObject jsonObject = new JSONObject(msg.mQdMsg.content);
                    tholder.contentText.setText("我在" + jsonObject.optString("roomid") + "房间，来一起玩吧！点击进入");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                setEmojiText(activity,tholder.contentText, msg.mQdMsg.content);
                ClickableLinkMovementMethod movementMethod = new ClickableLinkMovementMethod(activity, new ClickableLinkMovementMethod.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(String url) {
                        WebViewActivity.start(activity, url);
                    }
                }, tholder.contentText.getCurrentTextColor());
                tholder.contentText.setMovementMethod(movementMethod);
            }
            // The type is checked at click time, so the listener does nothing for rows that are
            // not invites. roomid is read with optString and parsed as a long, so a missing or
            // non-numeric roomid throws and is caught here.
            tholder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msg.mQdMsg.msgtype == MsgType.MSG_INVOKE_ROOM) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.mQdMsg.content);
                            GameRoomActivity.start(activity, Long.parseLong(jsonObject.optString("roomid")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            tholder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder, msg);
                    }
                    return false;
                }
            });

            // As for sent images, the fail layout can appear only for one-to-one messages with
            // stat 2, and the status icon and status text stay hidden in every branch.
            if (msg.mQdMsg instanceof QdOneMsg) {
                if (msg.mQdMsg.stat == 2) {
                    tholder.failLayout.setVisibility(View.VISIBLE);
                    tholder.statusIcon.setVisibility(View.GONE);
                    tholder.statusText.setVisibility(View.GONE);
                } else {
                    tholder.failLayout.setVisibility(View.GONE);
                    tholder.statusIcon.setVisibility(View.GONE);
                    tholder.statusText.setVisibility(View.GONE);
                }
            } else {
                tholder.failLayout.setVisibility(View.GONE);
                tholder.statusIcon.setVisibility(View.GONE);
                tholder.statusText.setVisibility(View.GONE);
            }

            tholder.failLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseChatActivity)activity).addMessage(msg.mQdMsg);
                }
            });


            tholder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(activity, UserSession.getUserInfo(), UserSession.getCurrentUser().jid);
                }
            });

            // The group name follows the same fallback order as sent images: group nickname, then
            // session username, then session profile nickname when the user is missing from
            // groupMembers.
            if (msg.mQdMsg instanceof QdGroupMsg) {
                tholder.nameText.setVisibility(View.VISIBLE);
                GroupMember member = groupMembers.get(UserSession.getCurrentUser().jid);
                if (member != null) {
                    tholder.nameText.setText(!TextUtils.isEmpty(member.nickname) ? member.nickname : UserSession.getCurrentUser().username);
                } else {
                    tholder.nameText.setText(UserSession.getUserInfo().nickname);
                }
            } else {
                tholder.nameText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces emoticon codes in str with images sized to the view's current text size. An empty
     * or null result from the manager clears the view rather than leaving the old text. It is
     * static, so it needs only a Context and the target view.
     */
    public static void setEmojiText(Context context, TextView textView, String str) {
        EmojiManager manager = EmojiManager.getInstance(context);
        float size = textView.getTextSize();
        CharSequence sequence = manager.replaceWithEmoticons(str, size);
        if (!TextUtils.isEmpty(sequence)) {
            // The SpannableString copies the characters and any spans of the manager's result into
            // a new styled string before it is set on the view.
            SpannableString spannableString = new SpannableString(sequence);
            textView.setText(spannableString);
        } else {
            textView.setText("");
        }
    }

    // 绑定接收文字消息
    private void bindTxtRecv(final ChatShowMsg msg, final RecyclerView.ViewHolder holder) {
        // The content is chosen by msgtype in this order: buddy request, room invite, any type in
        // the half-open range from 100132000 to 100135000, and then plain text with emoji and
        // links. The avatar and name rules match those of received images.
        if (holder instanceof TxtViewHolder) {
            TxtViewHolder tholder = (TxtViewHolder) holder;
            final GroupMember groupMember = groupMembers.get(msg.mQdMsg.jid);
            if (groupMember != null) {
                AvatarLoader.displayAvatar(tholder.avatarView, groupMember);
                tholder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupMember != null) {
                            ProfileActivity.start(activity, null, groupMember.jid);
                        }
                    }
                });
            } else {
                tholder.avatarView.setImageResource(R.drawable.avatar_normal);
                tholder.avatarView.setOnClickListener(null);
            }
            if (msg.mQdMsg instanceof QdGroupMsg) {
                tholder.nameText.setVisibility(View.VISIBLE);
                tholder.nameText.setText((groupMember != null && !TextUtils.isEmpty(groupMember.nickname)) ? groupMember.nickname : msg.mQdMsg.jid);
            } else {
                tholder.nameText.setVisibility(View.GONE);
            }

            // A buddy request names the sender, using the member's getName or else the raw jid,
            // and reads spend from the content JSON. optString returns an empty string when spend
            // is absent; that is not "0", so it takes the second branch with an empty count.
            if (msg.mQdMsg.msgtype == MsgType.MSG_P2P_BUDDY_REQUEST) {
                try {
                    JSONObject object = new JSONObject(msg.mQdMsg.content);
                    String spend = object.optString("spend");
                    String senderName = groupMember != null ? groupMember.getName() : msg.mQdMsg.jid;
                    if (spend.equals("0")) {
                        tholder.contentText.setText(senderName + "加你好友了");
                    } else {
                        tholder.contentText.setText(senderName + "送你" + spend + "朵玫瑰花，加你好友了");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.mQdMsg.msgtype == MsgType.MSG_INVOKE_ROOM) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.mQdMsg.content);
                    String text = "我在" + jsonObject.optString("roomid") + "房间，来一起玩吧！点击进入";
                    SpannableString ss = new SpannableString(text);
                    // The last four characters of the fixed sentence are coloured. For a text of
                    // 20 characters, the span covers indices 16 to 20, end exclusive.
                    ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_fd4c67)), text.length() - 4, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tholder.contentText.setText(ss);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(msg.mQdMsg.msgtype >= 100132000 && msg.mQdMsg.msgtype < 100135000){
                Gson gson = new Gson();
                String content = msg.mQdMsg.content;
                try {
                    GoodsMsg goodsMsg = gson.fromJson(content, GoodsMsg.class);
                    if(goodsMsg != null){
                        // For the flower-list and MSG_DALAO_LIST types, the text is content
                        // followed by urlkey, and only the urlkey part is coloured: content "abc"
                        // and urlkey "xy" give "abcxy", with the span over indices 3 to 5. Other
                        // types in the range show content alone.
                        if (msg.mQdMsg.msgtype == MsgType.MSG_RECIEVE_FLOWER_LIST
                                || msg.mQdMsg.msgtype == MsgType.MSG_DALAO_LIST) {
                            String text = goodsMsg.content + goodsMsg.urlkey;
                            SpannableString ss = new SpannableString(text);
                            ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_fd4c67)), goodsMsg.content.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tholder.contentText.setText(ss);
                        }else{
                            tholder.contentText.setText(goodsMsg.content);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                setEmojiText(activity,tholder.contentText, msg.mQdMsg.content);
                ClickableLinkMovementMethod movementMethod = new ClickableLinkMovementMethod(activity, new ClickableLinkMovementMethod.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(String url) {
                        WebViewActivity.start(activity, url);
                    }
                }, tholder.contentText.getCurrentTextColor());
                tholder.contentText.setMovementMethod(movementMethod);
            }
            tholder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder, msg);
                    }
                    return false;
                }
            });
            // At click time, room invites open the game room, and the two list types open
            // GoodsMsg.url in the web view. Every other type does nothing here; links in plain
            // text are handled by the movement method instead.
            tholder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msg.mQdMsg.msgtype == MsgType.MSG_INVOKE_ROOM) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.mQdMsg.content);
                            GameRoomActivity.start(activity, Long.parseLong(jsonObject.optString("roomid")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(msg.mQdMsg.msgtype == MsgType.MSG_RECIEVE_FLOWER_LIST
                            || msg.mQdMsg.msgtype == MsgType.MSG_DALAO_LIST){
                        try {
                            Gson gson = new Gson();
                            GoodsMsg goodsMsg = gson.fromJson(msg.mQdMsg.content, GoodsMsg.class);
                            if(goodsMsg != null){
                                WebViewActivity.start(activity, goodsMsg.url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds a goods card from a WareInfoWrap in content. It shows the thumbnail, the title and
     * intro joined by a space, and the start price, and a tap opens WareFinalActivity with the
     * goods id and the owner's jid.
     */
    private void bindGoods(final ChatShowMsg msg, final RecyclerView.ViewHolder holder) {
        if (holder instanceof GoodsViewHolder) {
            GoodsViewHolder tholder = (GoodsViewHolder) holder;

            // 不用显示的
            tholder.closeView.setVisibility(View.GONE);

            try {
                Gson gson = new Gson();
                // A null or malformed wrap, or a null shop, throws inside the try and takes the
                // blanking path below.
                WareInfoWrap wrap = gson.fromJson(msg.mQdMsg.content, WareInfoWrap.class);
                final WareInfo wareInfo = wrap.shop;
                // The thumbnail key is resolved into a download URL in the moment category, just
                // as photo-comment thumbnails are.
                ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(wareInfo.thumbnail, "moment"), tholder.goodsIcon);
                tholder.goodsContent.setText(wareInfo.title + " " + wareInfo.intro);
                tholder.goodsMoney.setText(String.valueOf(wareInfo.set_start_price));
                tholder.goodsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WareFinalActivity.start(activity, wareInfo.goods_id, wareInfo.jid);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("ChatAdapter", "解析商品失败："+e.getMessage());
                // The failure path cancels any pending icon load and blanks every field and the
                // click listener, so a recycled card shows nothing from an earlier message.
                ImageLoader.getInstance().cancelDisplayTask(tholder.goodsIcon);
                tholder.goodsIcon.setImageDrawable(null);
                tholder.goodsContent.setText("");
                tholder.goodsMoney.setText("");
                tholder.goodsLayout.setOnClickListener(null);
            }

            // The long press is attached outside the try, so it works even when parsing failed.
            tholder.goodsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(holder, msg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * System tip rows show only the message time, formatted by TimeUtil.formatRelativeTime from
     * mTime; no other field of the message is read.
     */
    private void bindSysTip(ChatShowMsg msg, RecyclerView.ViewHolder holder) {
        if (holder instanceof SysTipViewHolder) {
            SysTipViewHolder tholder = (SysTipViewHolder) holder;
            String strTime = TimeUtil.formatRelativeTime(activity, msg.mTime);
            tholder.tipText.setText(strTime);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the live size of the shared list, so it changes as soon as the caller edits
        // that list.
        return msgs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is mShowType returned directly, so every value it can take must have a
        // case in onCreateViewHolder.
        ChatShowMsg msg = msgs.get(position);
        return msg.mShowType;
    }

    /**
     * The listener can be set or replaced at any time; handlers read the field when the long press
     * happens, not when the row was bound.
     */
    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Receives the long-pressed holder together with the ChatShowMsg bound to it, typed as Object.
     */
    public interface ItemLongClickListener {
        void onItemLongClick(RecyclerView.ViewHolder holder, Object object);
    }

    /**
     * Views shared by both text layouts. They are looked up once per holder, so each bind only
     * sets values and listeners.
     */
    public class TxtViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView contentText;
        public TextView nameText;

        public TxtViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            contentText = (TextView) itemView.findViewById(R.id.tv_txt_content);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Send layouts add a status icon, a status text and a fail layout on top of the receive views;
     * every send holder in this adapter follows this pattern.
     */
    class TxtSendViewHolder extends TxtViewHolder {
        public ImageView statusIcon;
        public TextView statusText;
        public View failLayout;

        public TxtSendViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_st_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_msg_status);
            failLayout = itemView.findViewById(R.id.layout_fail);
        }
    }

    /**
     * Because ImgSendViewHolder extends this class, an instanceof check against it also matches
     * send holders.
     */
    class ImgViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView imageContent;
        TextView nameText;

        public ImgViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            imageContent = (ImageView) itemView.findViewById(R.id.iv_img_content);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    class ImgSendViewHolder extends ImgViewHolder {
        ImageView statusIcon;
        TextView statusText;
        View failLayout;

        public ImgSendViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_st_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_msg_status);
            failLayout = itemView.findViewById(R.id.layout_fail);
        }
    }

    /**
     * closeView exists in the layout, but every bind hides it.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        ImageView goodsIcon;
        TextView goodsContent;
        TextView goodsMoney;
        ImageView closeView;
        View goodsLayout;


        public GoodsViewHolder(View itemView) {
            super(itemView);
            goodsIcon = (ImageView) itemView.findViewById(R.id.iv_goods_icon);
            goodsContent = (TextView) itemView.findViewById(R.id.tv_goods_content);
            goodsMoney = (TextView) itemView.findViewById(R.id.tv_goods_money);
            closeView = (ImageView) itemView.findViewById(R.id.iv_close);
            goodsLayout = itemView.findViewById(R.id.goods_layout);
        }
    }

    /**
     * playView and playingView are alternatives; each bind shows exactly one of them according to
     * mPlayState.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameText;
        ImageView playView;
        ImageView playingView;
        TextView durationText;
        View contentLayout;

        public AudioViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);

            playView = (ImageView) itemView.findViewById(R.id.iv_play);
            playingView = (ImageView) itemView.findViewById(R.id.iv_playing);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);

            contentLayout = itemView.findViewById(R.id.layout_content);
        }
    }

    class AudioSendViewHolder extends AudioViewHolder {
        ImageView statusIcon;
        TextView statusText;
        View failLayout;

        public AudioSendViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_st_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_msg_status);
            failLayout = itemView.findViewById(R.id.layout_fail);
        }
    }

    /**
     * contentLayout carries the long-press listener for gift rows, and the avatar and name views
     * are filled only by the receive binder.
     */
    class GiftViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView giftIcon;
        TextView nameText;
        TextView giftContent;
        TextView getGiftText;
        View contentLayout;

        public GiftViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            giftContent = (TextView) itemView.findViewById(R.id.tv_gift_content);
            getGiftText = (TextView) itemView.findViewById(R.id.tv_get_gift);
            contentLayout = itemView.findViewById(R.id.layout_content);
            giftIcon = (ImageView) itemView.findViewById(R.id.iv_gift);

        }
    }

    class GiftSendViewHolder extends GiftViewHolder {
        ImageView statusIcon;
        TextView statusText;
        View failLayout;

        public GiftSendViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_st_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_msg_status);
            failLayout = itemView.findViewById(R.id.layout_fail);
        }
    }

    /**
     * Holds the single text view that the system tip binder fills with the formatted time.
     */
    class SysTipViewHolder extends RecyclerView.ViewHolder {
        TextView tipText;

        public SysTipViewHolder(View itemView) {
            super(itemView);
            tipText = (TextView) itemView.findViewById(R.id.tv_tip);
        }
    }

    /**
     * picView shows the commented photo's thumbnail, and commentText shows either the comment with
     * links or the fixed sentence.
     */
    class PicCommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameText;
        TextView commentText;
        ImageView picView;
        View contentLayout;

        public PicCommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            commentText = (TextView) itemView.findViewById(R.id.tv_pic_content);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            contentLayout = itemView.findViewById(R.id.layout_content);
        }
    }

    class PicCommentSendViewHolder extends PicCommentViewHolder {
        ImageView statusIcon;
        TextView statusText;
        View failLayout;

        public PicCommentSendViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_st_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_msg_status);
            failLayout = itemView.findViewById(R.id.layout_fail);
        }
    }
}
