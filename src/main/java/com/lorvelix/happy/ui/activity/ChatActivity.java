/*
 * Runs a one-to-one chat screen. It takes the peer's jid from the launching intent, builds a
 * ChatSessionPresenter, and shows rows from the shared messages list through ChatAdapter; every
 * change to that list is followed by an adapter notification. Protocol events reach the screen
 * through mHandler and are routed in handleContextMessage. The friend handlers stay registered
 * from onCreate to onDestroy, while the message, receipt and background handlers are registered
 * only between onResume and onPause. The bottom input area switches between text, voice, emoji and
 * picture modes, and the keyboard's measured height sizes the emoji panel. Results from the
 * gallery, gift, camera and picture screens are turned into presenter send calls.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.common.prefs.AnimationUtil;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.ChatBg;
import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.ChatShowMsg;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.entity.ReceiptNotify;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.ChatAdapter;
import com.lorvelix.happy.presenter.ChatPresenterContract;
import com.lorvelix.happy.messages.presenter.ChatSessionPresenter;
import com.lorvelix.happy.ui.tools.EmojiManager;
import com.lorvelix.happy.ui.view.RecordVoiceButton;
import com.lorvelix.happy.ui.view.RecordVoiceView;
import com.lorvelix.network.http.data.GameRequest;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.network.http.data.result.SendGiftResult;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.EmoGridView;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.NotificationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Chat screen for a single peer; it is its own click listener for every toolbar and input-area
 * view registered in initViews.
 */
public class ChatActivity extends BaseChatActivity implements View.OnClickListener {
    /**
     * Replaced with a new ChatSessionPresenter whenever onNewIntent opens a different chat.
     */
    private ChatPresenterContract presenter;
    /**
     * Set only through setUserInfo. Menu, gift, settings and several handler paths read
     * userInfo.jid or userInfo.nickname directly, so those paths assume a non-null user has
     * already been set.
     */
    private UserInfo userInfo;
    /**
     * Peer id from the intent. onResume parses it with Integer.parseInt for the notification id,
     * so it must be a decimal integer there or a NumberFormatException is thrown.
     */
    private String peerJid;
    /**
     * Goods attached by startWithGoods. While the goods bar is visible, sending text first sends a
     * shop message built from this value.
     */
    private WareInfo ware_info;
    /**
     * Kept in a field so the item listener created inside showMessageMenu can dismiss the same
     * dialog.
     */
    private Dialog menuDialog;

    /**
     * Every AndroidView field is filled when onCreate calls AndroidAutowire.autowire after
     * setContentView. initViews uses these fields, so it has to run after that call.
     */
    @AndroidView(R.id.iv_back)
    private ImageView backIcon;
    @AndroidView(R.id.tv_title)
    private TextView titleView;
    @AndroidView(R.id.iv_right)
    private ImageView rightIcon;
    @AndroidView(R.id.chat_recyclerview)
    private RecyclerView recyclerView;
    @AndroidView(R.id.iv_take_voice)
    private ImageView takeVoiceIcon;
    @AndroidView(R.id.et_input)
    private EditText inputEdit;
    @AndroidView(R.id.iv_take_keyboard)
    private ImageView takeKeyboardIcon;
    @AndroidView(R.id.iv_take_img)
    private ImageView takeImgIcon;
    @AndroidView(R.id.iv_take_emoj)
    private ImageView takeEmojiIcon;
    @AndroidView(R.id.btn_voice)
    RecordVoiceButton voiceButton;
    @AndroidView(R.id.goods_view)
    private View goodsView;
    @AndroidView(R.id.iv_goods_icon)
    private ImageView goodsIconView;
    @AndroidView(R.id.iv_close)
    private ImageView goodsCloseIcon;
    @AndroidView(R.id.tv_goods_content)
    private TextView goodsContentView;
    @AndroidView(R.id.tv_goods_money)
    private TextView goodsMoneyView;
    @AndroidView(R.id.emoji_layout)
    private EmoGridView emojiLayout;
    @AndroidView(R.id.emoji_main_layout)
    private View emojiMainLayout;
    @AndroidView(R.id.pic_layout)
    private View picLayout;
    @AndroidView(R.id.bottom_area)
    private View bottomArea;
    @AndroidView(R.id.view_voice)
    RecordVoiceView voiceView;
    @AndroidView(R.id.iv_gallery)
    private View galleryIcon;
    @AndroidView(R.id.iv_camera)
    private View cameraIcon;
    @AndroidView(R.id.tv_send)
    private TextView sendView;
    @AndroidView(R.id.bg_view)
    private ImageView bgView;
    @AndroidView(R.id.bg_mask)
    private View bgMaskView;
    @AndroidView(R.id.iv_gift)
    private ImageView giftIcon;

    /**
     * Kept in a field so the button listener passed to generalSendGiftDialog can dismiss the
     * dialog it belongs to.
     */
    private Dialog giftDialog;

    private ChatAdapter chatAdapter;
    /**
     * Backing list shared with ChatAdapter, which receives this same reference in initViews. Rows
     * come in two kinds: time rows built from a timestamp and message rows built from a QdOneMsg.
     * Code that checks gaps between messages treats a row with a null mQdMsg as a non-message row.
     */
    private ArrayList<ChatShowMsg> messages = new ArrayList<ChatShowMsg>();
    /**
     * Asked for the first and last visible positions, which drive history paging and the first
     * scroll to the bottom.
     */
    private ScrollableLinearLayoutManager layoutManager;
    /**
     * Created once and re-attached by initViews with a remove-then-add pair, so repeated initViews
     * calls never stack two copies.
     */
    private MessageSpacingDecoration timeDividerDecoration = new MessageSpacingDecoration();
    /**
     * Stays true from the start of a history request until prependMessages has inserted the page.
     */
    private boolean loadingHistory;

    /**
     * Opens the chat by jid string alone. onCreate prefers this extra over user_info when both are
     * present.
     */
    public static void startWithJid(Context context, String jid) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("user_jid", jid);
        context.startActivity(intent);
    }

    /**
     * Puts the goods extra only when it is non-null, so its absence means the goods bar stays
     * hidden. onCreate reads the peer jid from the user_info extra.
     */
    public static void startWithGoods(Context context, WareInfo wareInfo, UserInfo userInfo) {
        Intent intent = new Intent(context, ChatActivity.class);
        if (wareInfo != null) {
            intent.putExtra("goods_info", wareInfo);
        }
        intent.putExtra("user_info", userInfo);
        context.startActivity(intent);
    }

    /**
     * The emoji grid reports an absolute position. The slot just past the current page, at (page +
     * 1) * pageItemCount, and the slot equal to the total emoji count both act as delete. For
     * example, with 20 items per page, position 40 on page 1 deletes.
     */
    private EmoGridView.OnEmoGridViewItemClick emojiItemClickListener = new EmoGridView.OnEmoGridViewItemClick() {

        @Override
        public void onItemClick(int position, int currentFocusIndex) {
            int emoji_count = EmojiManager.getInstance(getApplicationContext()).getCount();
            if (position == (currentFocusIndex + 1) * EmoGridView.pageItemCount
                    || position == emoji_count) {
                // 删除事件
                int code = inputEdit.getSelectionStart();
                String text = inputEdit.getText().toString();
                // An empty field has nothing to delete, so the handler returns without changing
                // anything.
                if (!TextUtils.isEmpty(text)) {
                    // trimPartialEmoticon returns the text with a trimmed piece at the caret. The
                    // whole field is then rebuilt through replaceWithEmoticons at the field's text
                    // size, so the emoticon tags that remain render again.
                    String s = EmojiManager.getInstance(getApplicationContext()).trimPartialEmoticon(text, code);
                    inputEdit.setText(EmojiManager
                            .getInstance(getApplicationContext()).replaceWithEmoticons(s, inputEdit.getTextSize()));
                    // The caret moves back by however many characters trimPartialEmoticon removed. For
                    // example, a caret at 10 in a 12-character text that shrinks to 10 characters
                    // lands at 8.
                    Selection.setSelection(inputEdit.getText(), code - (text.length() - s.length()));
                }
                return;
            }
            // An emoticon whose tag is null inserts nothing and leaves the caret where it was.
            String key = EmojiManager.getInstance(getApplicationContext()).emoticons.get(position).tag;
            int index = inputEdit.getSelectionStart();
            Editable editable = inputEdit.getEditableText();
            // A caret of -1 (no selection) or one at the end appends; any other caret inserts the
            // rendered tag at that point.
            if (index < 0 || index >= editable.length()) {
                if(key!=null){
                    editable.append(EmojiManager.getInstance(getApplicationContext())
                            .replaceWithEmoticons(key, inputEdit.getTextSize()));
                }
            } else {
                if(key!=null){
                    editable.insert(index,
                            EmojiManager.getInstance(getApplicationContext())
                                    .replaceWithEmoticons(key, inputEdit.getTextSize()));
                }
            }
            // The caret is placed after the inserted tag, counted in characters of the tag string.
            // For example, a caret at 3 and a 4-character tag give a caret of 7.
            if (key != null) {
                Selection.setSelection(inputEdit.getText(), index + key.length());
            }
        }
    };


    /**
     * Watches the list's on-screen height. When it shrinks by more than 100dp, which happens when
     * a keyboard or panel opens, the list jumps to the last message. For example, at 3x density
     * the threshold is 300px, so a drop from 1500px to 900px scrolls.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // While the message menu is open this check is off, so the layout changes caused by
            // the dialog neither scroll the list nor update lastLayoutHeight.
            if (scrollToBottomEnabled) {
                Rect outRect = new Rect();
                recyclerView.getGlobalVisibleRect(outRect);
                int height = outRect.bottom - outRect.top;
                // A lastLayoutHeight of 0 marks the first measurement, which only records a
                // baseline and does not scroll.
                if(lastLayoutHeight != 0 && lastLayoutHeight - height > DisplayUtils.dpToPx(ChatActivity.this, 100.0F)) {
                    // Posted so the scroll runs after the current layout pass has settled on the
                    // new height.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(messages.size() - 1);
                        }
                    });
                }
                lastLayoutHeight = height;
            }
        }
    };

    /**
     * Height of the window's visible frame at the previous global layout; 0 until the first pass.
     */
    private int lastWindowHeight;
    /**
     * Visible height of the list at the previous layout change; 0 means nothing has been measured
     * yet.
     */
    int lastLayoutHeight = 0;
    /**
     * Cleared by showMessageMenu and set again 300ms after a menu item is chosen.
     */
    boolean scrollToBottomEnabled = true;
    /**
     * Detects the soft keyboard from changes in the visible display frame height, using a 100dp
     * threshold in both directions. Growth means the keyboard closed. A shrink means it opened;
     * the drop is recorded as keyboardHeight and copied to the emoji panel so the panel can take
     * the keyboard's place at the same height. For example, a frame going from 2000px to 1200px
     * records 800px.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            int height = r.height();
            // The first pass has nothing to compare with, so it only stores the height.
            if (lastWindowHeight != 0) {
                if (height - lastWindowHeight > DisplayUtils.dpToPx(getApplicationContext(), 100.0F)) {
                    keyboardShown = false;
                    Logger.info(TAG, "===========收起键盘=========,mKeyboardShow:" + keyboardShown);
                } else if (lastWindowHeight - height > DisplayUtils.dpToPx(getApplicationContext(), 100.0F)) {
                    keyboardHeight = lastWindowHeight - height;
                    keyboardShown = true;
                    Logger.info(TAG, "===========弹出键盘=========,mKeyboardShow:" + keyboardShown);
                    // Only the layout params are changed here; the new height takes effect at the
                    // emoji panel's next layout.
                    emojiMainLayout.getLayoutParams().height = (int) keyboardHeight;
                }
            }


            lastWindowHeight = height;
        }
    };

    /**
     * Starts at 220dp, set in onCreate, until the first measured keyboard opening replaces it.
     */
    private float keyboardHeight;
    /**
     * Read by the emoji toggle to decide whether the list height must be pinned while the keyboard
     * closes.
     */
    private boolean keyboardShown;
    /**
     * Target file for the camera, set in takePicture and read when result 505 arrives.
     */
    private String cameraImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getTintManager().setStatusBarTintResource(R.color.white);
        setStatusBarDarkMode();
        AndroidAutowire.autowire(this, ChatActivity.class);

        ware_info = (WareInfo) getIntent().getSerializableExtra("goods_info");
        initViews();

        presenter = new ChatSessionPresenter(this);
        presenter.loadUser();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("user_jid"))) {
            peerJid = getIntent().getStringExtra("user_jid");
        } else if (getIntent().getSerializableExtra("user_info") != null) {
            peerJid = ((UserInfo) getIntent().getSerializableExtra("user_info")).jid;
        }
        // These two registrations last until onDestroy. The message, receipt and background
        // handlers are registered separately in onResume.
        ProtocolHandlers.getInstance().friendRemoveHandler.register(mHandler);
        ProtocolHandlers.getInstance().friendAliasHandler.register(mHandler);
        // The settings icon is shown only for a jid that passes isValidJid.
        if (isValidJid(peerJid)) {
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
        // Gifts are hidden when the peer is the system jid.
        if(peerJid.equals(UserInfoCache.SYSTEM_JID)){
            giftIcon.setVisibility(View.GONE);
        }else{
            giftIcon.setVisibility(View.VISIBLE);
        }
        keyboardHeight = DisplayUtils.dpToPx(this, 220.0F);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ware_info = (WareInfo) getIntent().getSerializableExtra("goods_info");
        initViews();

        messages.clear();
        presenter = new ChatSessionPresenter(this);
        presenter.loadUser();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("user_jid"))) {
            peerJid = getIntent().getStringExtra("user_jid");
        } else if (getIntent().getSerializableExtra("user_info") != null) {
            peerJid = ((UserInfo) getIntent().getSerializableExtra("user_info")).jid;
        }
        if (isValidJid(peerJid)) {
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
        if(peerJid.equals(UserInfoCache.SYSTEM_JID)){
            giftIcon.setVisibility(View.GONE);
        }else{
            giftIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null user is ignored, so nothing is loaded. Otherwise the title is set and the adapter's
     * member map gets a single entry keyed by the peer's jid, so rows can show the peer's avatar
     * and nickname. Messages and the chat background are then requested from the presenter, the
     * background with a null message.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (this.userInfo != null) {
            titleView.setText(this.userInfo.getName());
            GroupMember chatMember = new GroupMember();
            chatMember.jid = userInfo.jid;
            chatMember.avatar = userInfo.avatar;
            chatMember.nickname = userInfo.nickname;
            HashMap<String, GroupMember> temp = new HashMap<>();
            temp.put(chatMember.jid, chatMember);
            chatAdapter.setGroupMembers(temp);
            presenter.loadMessages();
            presenter.onChatBackground(null);
        }
    }

    /**
     * Runs from both onCreate and onNewIntent. Listener setters simply replace earlier ones, and
     * the explicit remove-then-add pairs keep the layout, global layout and decoration listeners
     * from being added twice.
     */
    private void initViews() {
        backIcon.setOnClickListener(this);
        takeEmojiIcon.setOnClickListener(this);
        takeImgIcon.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        sendView.setOnClickListener(this);
        takeVoiceIcon.setOnClickListener(this);
        takeKeyboardIcon.setOnClickListener(this);
        giftIcon.setOnClickListener(this);
        galleryIcon.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);


        emojiLayout.setOnEmoGridViewItemClick(emojiItemClickListener);
        emojiLayout.setAdapter();

        recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);

        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // When goods are attached, the bar shows the thumbnail, the title and intro joined by a
        // space, and the start price.
        if (ware_info != null) {
            goodsView.setVisibility(View.VISIBLE);
            goodsCloseIcon.setOnClickListener(this);
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(ware_info.thumbnail, "moment"), goodsIconView);
            goodsContentView.setText(ware_info.title + " " + ware_info.intro);
            goodsMoneyView.setText(String.valueOf(ware_info.set_start_price));
        } else {
            goodsView.setVisibility(View.GONE);
        }

        layoutManager = new ScrollableLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        chatAdapter = new ChatAdapter(this, messages);
        // A long press opens the message menu for the row's current adapter position.
        chatAdapter.setItemLongClickListener(new ChatAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, Object item) {
                int viewType = holder.getItemViewType();
                final int position = holder.getAdapterPosition();
                showMessageMenu(position);
            }
        });
        recyclerView.setAdapter(chatAdapter);

        recyclerView.removeItemDecoration(timeDividerDecoration);
        recyclerView.addItemDecoration(timeDividerDecoration);

        // Sends on the keyboard's send action or on an Enter key-down. Empty input only shows a
        // toast. Returning true tells the editor the action was consumed; the field is cleared
        // later, in addOutgoingMessage, and only for text messages.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (inputEdit.getText().length() == 0) {
                        showToast("不允许发送空消息");
                    } else {
                        if (goodsView.getVisibility() == View.VISIBLE) {
                            // add shop message
                            presenter.sendShop(ware_info);
                        }
                        presenter.sendText(inputEdit.getText());

                    }
                    handled = true;
                }
                return handled;
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button fades in over 200ms when the field has text and fades out when
                // it becomes empty.
                if (s.length() > 0) {
                    AnimationUtil.fadeIn(sendView, 200L, 0);
                } else {
                    AnimationUtil.fadeOut(sendView, 200L, 0);
                }
            }
        });

        // A single-finger touch on the list closes the keyboard, emoji panel and picture panel,
        // but only when the IME is active or the emoji panel is showing. Returning false lets the
        // list still scroll on the same touch.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getPointerCount() == 1 && (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive() || emojiMainLayout.getVisibility() == View.VISIBLE)){
                    toggleSoftInput(false);
                    emojiMainLayout.setVisibility(View.GONE);
                    picLayout.setVisibility(View.GONE);
                    takeEmojiIcon.setSelected(false);
                }
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // History is fetched while scrolling upward once the first visible item is item 3 or above,
                // so older messages arrive before the top is reached. loadingHistory stops repeat
                // requests until prependMessages clears it.
                if (dy < 0 && layoutManager.findFirstVisibleItemPosition() <= 3) {
                    if (presenter.hasMore() && !loadingHistory) {
                        loadingHistory = true;
                        // prependMessages dismisses this dialog once the older page has been
                        // inserted.
                        showProgressDialog("");
                        presenter.loadMessages();
                    }
                }
            }
        });

        // A recording of one second or less is rejected with a toast. An empty file path after a
        // longer recording is treated as cancelled and only logged. Every path hides the level
        // view.
        voiceButton.setCallBack(new RecordVoiceButton.RecordCallback() {
            @Override
            public void onTick(int seconds) {
            }

            @Override
            public void onFinished(int seconds, String filepath) {
                voiceView.setVisibility(View.GONE);
                if (seconds <= 1) {
                    showToast("录音长度太短");
                } else {
                    if (!TextUtils.isEmpty(filepath)) {
                        Logger.info(TAG, "record_voice finished!");
                        presenter.sendVoice(filepath);
                    } else {
                        Logger.info(TAG, "record_voice canceled!");
                    }
                }
            }

            @Override
            public void onError(int error) {
                voiceView.setVisibility(View.GONE);

            }
        }, new RecordVoiceButton.AmplitudeListener() {
            @Override
            public void onAmplitude(int amplitude) {
                // map the amplitude range 50..90 to volume levels 1..8
                if (amplitude < 50)
                    amplitude = 50;
                if (amplitude > 90)
                    amplitude = 90;
                amplitude -= 50;
                // For example, an amplitude of 70 becomes 20, then 20 / 40 * 7 = 3.5, which
                // truncates to 3, plus 1 gives level 4; 50 gives 1 and 90 gives 8.
                int index = (int) (amplitude * 1.0f / 40 * 7) + 1;
                // The level goes through mHandler as code 101, and handleContextMessage applies it
                // to voiceView.
                Message msg = mHandler.obtainMessage();
                msg.what = 101;
                msg.arg1 = index;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The position is fixed when the menu opens. Choosing the first item removes that row from the
     * list, notifies the adapter, and asks the presenter to delete the stored message. Any other
     * item only closes the dialog. Both branches turn scrolling to the bottom back on after 300ms,
     * once the layout changes from closing the dialog have passed.
     */
    private void showMessageMenu(final int position) {
        menuDialog = DialogUtils.generateListDialog(ChatActivity.this,
                Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg)), userInfo.nickname,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        if (which == 0) {
                            menuDialog.dismiss();
                            ChatShowMsg item = messages.remove(position);
                            chatAdapter.notifyItemRemoved(position);
                            // Rows after the removed one move up by one, so they are rebound to
                            // pick up any look that depends on position.
                            chatAdapter.notifyItemRangeChanged(position, chatAdapter.getItemCount() - position);
                            presenter.delete(item.mQdMsg);
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToBottomEnabled = true;
                                }
                            }, 300);
                        } else {
                            menuDialog.dismiss();
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToBottomEnabled = true;
                                }
                            }, 300);
                        }
                    }
                });
        menuDialog.show();
        scrollToBottomEnabled = false;// prevent recyclerview scrolling to bottom because of layout changing.
    }

    @Override
    public <T extends QdBaseMsg> void addMessage(T msg) {
        presenter.resend(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationHelper.skipKey = "p2p_" + peerJid;
        NotificationHelper.getInstance().cancelNotification("p2p_" + peerJid, Integer.parseInt(peerJid));

        ProtocolHandlers.getInstance().messageHandler.register(mHandler);
        ProtocolHandlers.getInstance().readReceiptHandler.register(mHandler);
        ProtocolHandlers.getInstance().chatBgHandler.register(mHandler);
        presenter.clearUnread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationHelper.skipKey = null;

        takeKeyboardIcon.setVisibility(View.GONE);
        takeVoiceIcon.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        emojiMainLayout.setVisibility(View.GONE);
        picLayout.setVisibility(View.GONE);
        takeEmojiIcon.setSelected(false);
        SoftInputUtil.hideSoftInput(this, inputEdit);

        ProtocolHandlers.getInstance().messageHandler.unregister(mHandler);
        ProtocolHandlers.getInstance().readReceiptHandler.unregister(mHandler);
        ProtocolHandlers.getInstance().chatBgHandler.unregister(mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProtocolHandlers.getInstance().friendRemoveHandler.unregister(mHandler);
        ProtocolHandlers.getInstance().friendAliasHandler.unregister(mHandler);
    }

    @Override
    protected void handleContextMessage(Message msg) {
        super.handleContextMessage(msg);
        switch (msg.what) {
            case 101: // 录音音量标致位
                voiceView.setVisibility(View.VISIBLE);
                voiceView.setLevel(msg.arg1);
                break;
            case 260:
                presenter.onReceive(msg);
                break;
            case 4208:
                if (userInfo.jid.equals(msg.obj)) {
                    finish();
                }
                break;
            case 4211:
                userInfo.alias = (String) msg.obj;
                titleView.setText(userInfo.getName());
                break;
            case 4165:
                presenter.onChatBackground(msg);
                break;
            // Only receipts for this peer are applied. Each message row with rowid at or below
            // lastRowid, direct 0 and stat 1 is set to stat 4 and refreshed. For example, with
            // lastRowid 50, qualifying rows 48 and 50 change and row 51 does not.
            case 4160:
                if (msg != null && msg.obj != null) {
                    ReceiptNotify receiptNotify = (ReceiptNotify) msg.obj;
                    if (receiptNotify.jid.equals(userInfo.jid)) {
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).mQdMsg != null
                                    && messages.get(i).mQdMsg.rowid <= receiptNotify.lastRowid
                                    && messages.get(i).mQdMsg.direct == 0 && messages.get(i).mQdMsg.stat == 1) {
                                messages.get(i).mQdMsg.stat = 4;
                                chatAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Can be called from any thread, because the work is moved to the UI thread. The page is
     * inserted at the front, then every row is refreshed because all positions have shifted. The
     * posted step runs after that layout: it clears the progress dialog and loadingHistory and,
     * for the first page of an empty chat, scrolls to the newest row once any row is visible.
     */
    public void prependMessages(final ArrayList<ChatShowMsg> msgs) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean first = messages.size() == 0;
                messages.addAll(0, msgs);
                chatAdapter.notifyItemRangeInserted(0, msgs.size());
                chatAdapter.notifyItemRangeChanged(0, chatAdapter.getItemCount());
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        loadingHistory = false;
                        if (first && layoutManager.findLastVisibleItemPosition() != RecyclerView.NO_POSITION) {
                            recyclerView.smoothScrollToPosition(messages.size() - 1);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_close:
                goodsView.setVisibility(View.GONE);
                break;
            // The visibility check uses peerJid, but the settings screen receives userInfo.jid.
            case R.id.iv_right:
                if (peerJid != null) {
                    Intent intent = new Intent(ChatActivity.this, FriendSettingActivity.class);
                    intent.putExtra("jid", userInfo.jid);
                    startActivity(intent);
                }
                break;
            // Voice mode hides the keyboard, the text field and both panels and shows the
            // hold-to-record button.
            case R.id.iv_take_voice:
                toggleSoftInput(false);
                takeVoiceIcon.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
                takeKeyboardIcon.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                takeEmojiIcon.setSelected(false);
                emojiMainLayout.setVisibility(View.GONE);
                break;
            // Text mode shows the field, gives it focus and forces the keyboard open.
            case R.id.iv_take_keyboard:
                takeKeyboardIcon.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
                takeVoiceIcon.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                toggleSoftInput(true);
                break;
            // Tapping the field closes the emoji and picture panels; the field's own focus brings
            // up the keyboard.
            case R.id.et_input:
                if (emojiMainLayout.getVisibility() == View.VISIBLE) {
                    emojiMainLayout.setVisibility(View.GONE);
                }
                picLayout.setVisibility(View.GONE);
                takeEmojiIcon.setSelected(false);
                break;
            // A second tap on the picture icon closes the picture panel and reopens the keyboard.
            // Otherwise the area switches to text mode with the emoji panel closed, hides the
            // keyboard and shows the picture panel.
            case R.id.iv_take_img:
                if (picLayout.getVisibility() == View.VISIBLE) {
                    picLayout.setVisibility(View.GONE);
                    toggleSoftInput(true);
                    break;
                }
                takeKeyboardIcon.setVisibility(View.GONE);
                takeVoiceIcon.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                emojiMainLayout.setVisibility(View.GONE);
                takeEmojiIcon.setSelected(false);

                toggleSoftInput(false);
                picLayout.setVisibility(View.VISIBLE);
                break;
            // Opening emoji while the keyboard is up pins the list at its current visible height
            // and places the bottom area below it. This keeps the list from jumping as the
            // keyboard closes and the panel opens. After 200ms the normal rules return: bottom
            // area at the parent's bottom, list above goods_view at full height. Closing the emoji
            // panel brings the keyboard back.
            case R.id.iv_take_emoj:
                if (emojiMainLayout.getVisibility() == View.GONE) {
                    if (keyboardShown) {
                        Rect outRect = new Rect();
                        recyclerView.getLocalVisibleRect(outRect);
                        RelativeLayout.LayoutParams bottomParam = (RelativeLayout.LayoutParams) bottomArea.getLayoutParams();
                        bottomParam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        RelativeLayout.LayoutParams recyclerParam = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        recyclerParam.removeRule(RelativeLayout.ABOVE);
                        bottomParam.addRule(RelativeLayout.BELOW, R.id.chat_recyclerview);
                        recyclerParam.height = outRect.height();
                        bottomArea.requestLayout();
                        recyclerView.requestLayout();

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams bottomParam = (RelativeLayout.LayoutParams) bottomArea.getLayoutParams();
                                bottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                bottomParam.removeRule(RelativeLayout.BELOW);
                                RelativeLayout.LayoutParams recyclerParam = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                                recyclerParam.addRule(RelativeLayout.ABOVE, R.id.goods_view);
                                recyclerParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                bottomArea.requestLayout();
                                recyclerView.requestLayout();
                            }
                        }, 200);
                        toggleSoftInput(false);
                    }
                    emojiMainLayout.setVisibility(View.VISIBLE);
                    takeKeyboardIcon.setVisibility(View.GONE);
                    picLayout.setVisibility(View.GONE);
                    takeVoiceIcon.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    takeEmojiIcon.setSelected(true);
                } else {
                    emojiMainLayout.setVisibility(View.GONE);
                    takeEmojiIcon.setSelected(false);
                    toggleSoftInput(true);
                }
                break;
            // Same send rules as the keyboard's send action: empty input is refused, and the goods
            // message, if its bar is showing, goes before the text.
            case R.id.tv_send:
                if (inputEdit.getText().length() == 0) {
                    showToast("不允许发送空消息");
                } else {
                    if (goodsView.getVisibility() == View.VISIBLE) {
                        // add shop message
                        presenter.sendShop(ware_info);
                    }
                    presenter.sendText(inputEdit.getText());

                }
                break;
            // Picks pictures in mode 1 under request 502; each returned image is sent in
            // onActivityResult.
            case R.id.iv_gallery: {
                Intent intent = new Intent(this, SelectPicturesActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("title", "相册");
                startActivityForResult(intent, 502);
            }
            break;
            case R.id.iv_camera: {
                takePicture();
            }
            break;
            // Resets the input area to text mode, then opens gift selection under request 504 for
            // the peer.
            case R.id.iv_gift: {
                takeKeyboardIcon.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
                takeVoiceIcon.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                emojiMainLayout.setVisibility(View.GONE);
                takeEmojiIcon.setSelected(false);
                SendGiftActivity.start(this, 504, userInfo.jid);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Records the target path before launching the camera, so result 505 knows where the photo
     * should be. When no file can be created, it only logs and the camera is not started.
     */
    private void takePicture() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = createPictureFile();
        if (file == null) {
            Log.e(TAG, "takePicture: Create file failed.");
        } else {
            cameraImagePath = file.getPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 505);
        }
    }

    /**
     * Prefers the shared pictures folder. If that folder is missing, it falls back to the app's
     * own external pictures folder and creates it, returning null when it is unavailable or cannot
     * be created. The name uses the current time to the second, so two shots in the same second
     * get the same path.
     */
    private File createPictureFile() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!folder.exists()) {
            try {
                folder = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (folder != null) {
                    if (!folder.exists() && !folder.mkdirs()) {
                        Log.e(TAG, "takePicture: Create picture folder failed: "
                                + folder.getAbsolutePath());
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        if (folder == null) {
            return null;
        }
        String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(folder.getPath() + File.separator + "IMG_" + dateStr + ".jpg");
    }

    /**
     * A null bitmap is ignored. Any existing file at the path is deleted first, then the bitmap is
     * written as JPEG at quality 90.
     */
    public void saveBitmap(Bitmap bitmap, String fileName) {
        if (bitmap != null) {
            File f = new File(fileName);
            if (f.exists()) {
                f.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 502) {
            if (resultCode == RESULT_OK) {
                ArrayList<ImageInfo> imageInfoArrayList = data.getParcelableArrayListExtra("imgs");
                if (imageInfoArrayList != null && imageInfoArrayList.size() > 0) {
                    // Each chosen image is sent as its own message, in the order returned.
                    for (ImageInfo path : imageInfoArrayList) {
                        presenter.sendCard(path.mFilename);
                    }
                }
            }
        } else if (requestCode == 504) {
            if (resultCode == RESULT_OK) {
                final String number = (String) data.getSerializableExtra("number");
                final GiftKind kind = (GiftKind) data.getSerializableExtra("kind");
                // A result missing either the gift kind or the count shows a toast and sends
                // nothing.
                if (kind == null || number == null) {
                    showToast("数据错误，请重试");
                    return;
                }

                // The gift is charged through the server first, and the chat message is sent only
                // on success. Both callbacks hand their work to runOnUiThread, so the presenter
                // call and any dialog run on the UI thread whichever thread the callback uses. Two
                // error codes get dialogs, one showing the user's gold balance; any other failure
                // shows a toast.
                new GameRequest().sendGift(userInfo.jid, number, kind.kind_id, new NetCallback() {
                    @Override
                    public void onFailed(Object resultObj) {
                        handleFailure((BaseResult) resultObj);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        handleSuccess((SendGiftResult) resultObj);
                    }

                    public void handleSuccess(SendGiftResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                presenter.sendGift(kind, number);
                            }
                        });
                    }

                    public void handleFailure(final BaseResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.errorCode == 40322) {
                                    //余额不足
                                    giftDialog = DialogUtils.generalSendGiftDialog(ChatActivity.this,
                                            "你的金币余额（" + UserSession.getUserInfo().gold_num + "金币）不足，请充值", "知道了", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    giftDialog.dismiss();
                                                }
                                            });
                                    giftDialog.show();
                                } else if (result.errorCode == 40323) {
                                    giftDialog = DialogUtils.generalSendGiftDialog(ChatActivity.this,
                                            "你的等级不够，请升级VIP等级", "知道了", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    giftDialog.dismiss();
                                                }
                                            });
                                    giftDialog.show();
                                } else {
                                    showToast("数据错误");
                                }
                            }
                        });
                    }
                });
            }
        } else if (requestCode == 505) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 原生拍照暂时使用这种方法保存图片至默认的位置,注意requestCode要与传递给
                    // Camera的是request相同
                    Log.w(TAG, "onActivityResult: takePicture : pic is saved on default position.");
                    // Some camera apps return only a thumbnail in "data". That thumbnail is
                    // written to the expected path only when the camera left no file there.
                    if (data.hasExtra("data") && cameraImagePath != null && !new File(cameraImagePath).exists()) {
                        Bitmap bm = (Bitmap) data.getParcelableExtra("data");
                        Log.d(TAG, String.format(Locale.getDefault(),
                                "onActivityResult: Camera Picture (w, h) = (%d, %d)",
                                bm.getWidth(), bm.getHeight()));
                        saveBitmap(bm, cameraImagePath);
                    }
                }
                // Once the photo file exists, a media scanner broadcast makes it visible to other
                // apps and it is sent as a picture message; a missing file is only logged.
                if (cameraImagePath != null) {
                    File photoFile = new File(cameraImagePath);
                    if (photoFile.exists()) {
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File f = new File(cameraImagePath);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                        presenter.sendCard(cameraImagePath);
                    } else {
                        Log.e(TAG, "onActivityResult: Camera Photo is not exits : "
                                + cameraImagePath);
                    }
                }
            }
        } else if (506 == requestCode) {
            if (resultCode != RESULT_OK) {
                Log.e(TAG, "onActivityResult: crop picture failed: code = " + resultCode);
            } else if (data.hasExtra("path")) {
                ImageInfo file = (ImageInfo) data.getParcelableExtra("path");
                presenter.sendCard(file.mFilename);
            }
        }
    }

    /**
     * Showing uses SHOW_FORCED on the input field; hiding uses the field's window token.
     */
    private void toggleSoftInput(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /**
     * A time row goes in first when the list is empty, when the last row is not a message, or when
     * the gap to the last message's _time is over 300. For example, a last time of 1000 and a new
     * time of 1400 give a gap of 400, which adds both rows; 1200 gives 200, which adds only the
     * message. The row just before the newest one is then rebound. Text messages also clear the
     * input and put the caret at 0.
     */
    public void addOutgoingMessage(QdOneMsg qdOneMsg) {
        if (messages.size() == 0 || (messages.size() > 0 && (messages.get(messages.size() - 1).mQdMsg == null || qdOneMsg._time - messages.get(messages.size() - 1).mQdMsg._time > 300))) {
            messages.add(new ChatShowMsg(qdOneMsg._time));
            messages.add(new ChatShowMsg(qdOneMsg));
            chatAdapter.notifyItemRangeInserted(messages.size() - 2, 2);

        } else {
            messages.add(new ChatShowMsg(qdOneMsg));
            chatAdapter.notifyItemInserted(messages.size() - 1);
        }
        chatAdapter.notifyItemChanged(messages.size() - 2);
        recyclerView.smoothScrollToPosition(messages.size() - 1);

        if(qdOneMsg.msgtype == MsgType.MSG_P2P_TEXT){
            inputEdit.setText("");
            Selection.setSelection(inputEdit.getText(), 0);
        }
    }

    /**
     * Uses the same time-row rule as addOutgoingMessage but does nothing before the adapter
     * exists. Goods messages are also passed to onSpecialMessage.
     */
    public void addIncomingMessage(QdOneMsg msg) {
        if (chatAdapter != null) {
            if (messages.size() == 0 || messages.get(messages.size() - 1).mQdMsg == null || (msg._time - messages.get(messages.size() - 1).mQdMsg._time > 300)) {
                messages.add(new ChatShowMsg(msg._time));
                messages.add(new ChatShowMsg(msg));
                chatAdapter.notifyItemRangeInserted(messages.size() - 2, 2);

            } else {
                messages.add(new ChatShowMsg(msg));
                chatAdapter.notifyItemInserted(messages.size() - 1);
            }
            chatAdapter.notifyItemChanged(messages.size() - 2);
            recyclerView.smoothScrollToPosition(messages.size() - 1);

            if (msg.msgtype == MsgType.MSG_GOODS_CHAT) {
                onSpecialMessage(msg);
            }
        }
    }

    /**
     * Empty hook called for incoming goods messages; a subclass can override it.
     */
    public void onSpecialMessage(QdOneMsg msg) {
    }

    /**
     * Only the first row whose msgid matches is rebound. A second step hides the goods bar when a
     * goods message reaches stat 1 while the bar is still visible. Both steps go through
     * runOnUiThread, in that order.
     */
    public void updateMessageState(final QdOneMsg msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < messages.size(); i++) {
                    ChatShowMsg cmsg = messages.get(i);
                    if (cmsg.mQdMsg != null && cmsg.mQdMsg.msgid.equals(msg.msgid)) {
                        chatAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(msg.msgtype == MsgType.MSG_GOODS_CHAT && msg.stat == 1 && goodsView.getVisibility() == View.VISIBLE){
                    goodsView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A null value restores the plain background color and hides the mask. Otherwise the image is
     * loaded from its download URL with the mask shown over it. An OutOfMemoryError only triggers
     * a garbage collection request and leaves the current background as it is.
     */
    public void setChatBackground(ChatBg chatBgInfo) {
        try {
            if (chatBgInfo != null) {
                ImageLoader.getInstance().displayImage(
                        MediaFileEngine.getDownloadUrl(chatBgInfo.chat_bg, "chatbg"),
                        bgView);
                bgMaskView.setVisibility(View.VISIBLE);
            } else {
                bgView.setImageResource(R.color.color_f5f5f5);
                bgMaskView.setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError error) {
            System.gc();
        }
    }

    /**
     * Returns false for a null or empty jid, for the system jid and for "100000"; only other
     * values count as valid.
     */
    public static boolean isValidJid(String jid) {
        return !TextUtils.isEmpty(jid) && !UserInfoCache.SYSTEM_JID.equals(jid) && !"100000".equals(jid);
    }
}
