/*
 * Runs a group chat screen: it shows a message list and lets the user send text, emoticons, voice
 * recordings, gallery or camera photos, and optionally a goods card. The activity owns the views
 * and one ArrayList of ChatShowMsg that the ChatAdapter renders. A GroupChatPresenter, built with
 * this activity, handles loading, sending, deleting and unread state. The public methods
 * updateGroup, prependHistoryMessages, appendMessage and addMessageWhenReady change that shared
 * list and then notify the adapter. Handler messages reach handleContextMessage, which updates the
 * voice level view, forwards to the presenter, refreshes members, or finishes the screen.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.common.prefs.AnimationUtil;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.ChatShowMsg;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.ChatAdapter;
import com.lorvelix.happy.messages.presenter.GroupChatPresenter;
import com.lorvelix.happy.presenter.ChatPresenterContract;
import com.lorvelix.happy.ui.tools.EmojiManager;
import com.lorvelix.happy.ui.view.RecordVoiceButton;
import com.lorvelix.happy.ui.view.RecordVoiceView;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.protocol.base.MsgType;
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
 * Chat screen for one group, identified by the "gid" string extra. It implements OnClickListener
 * so that one onClick switch handles every button registered in setupViews.
 */
public class GroupChatActivity extends BaseChatActivity implements View.OnClickListener {
    /**
     * Launches the screen for a group. The goods extra is added only when goodsInfo is non-null,
     * and that absence is what keeps the goods bar hidden in setupViews.
     */
    public static void start(Context context, WareInfo goodsInfo, String gid) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        if (goodsInfo != null)
            intent.putExtra("goods_info", goodsInfo);
        intent.putExtra("gid", gid);
        context.startActivity(intent);
    }

    /**
     * Autowired by AndroidAutowire in onCreate; setupViews hides it on this screen.
     */
    @AndroidView(R.id.iv_gift) private ImageView giftIcon;

    @AndroidView(R.id.iv_back) private ImageView backIcon;
    @AndroidView(R.id.iv_take_voice) private ImageView takeVoiceIcon;
    @AndroidView(R.id.iv_take_keyboard) private ImageView takeKeyboardIcon;
    @AndroidView(R.id.iv_take_emoj) private ImageView takeEmojiIcon;
    @AndroidView(R.id.iv_take_img) private ImageView takeImageIcon;

    @AndroidView(R.id.tv_send) private TextView sendText;
    /**
     * Held as a field so the dialog's own item listener can dismiss it.
     */
    private Dialog listDialog;

    @AndroidView(R.id.goods_view) private View goodsView;
    @AndroidView(R.id.iv_goods_icon) private ImageView goodsIcon;
    @AndroidView(R.id.iv_close) private ImageView goodsCloseIcon;
    @AndroidView(R.id.tv_goods_content) private TextView goodsContentText;
    @AndroidView(R.id.tv_goods_money) private TextView goodsMoneyText;

    @AndroidView(R.id.emoji_main_layout) private View emojiMainLayout;
    @AndroidView(R.id.emoji_layout) private EmoGridView emojiGrid;


    /**
     * Shown only in voice mode, in place of inputEdit; its callbacks are wired at the end of
     * setupViews.
     */
    @AndroidView(R.id.btn_voice) RecordVoiceButton voiceButton;
    @AndroidView(R.id.view_voice) RecordVoiceView voiceView;

    @AndroidView(R.id.pic_layout) private View picLayout;
    @AndroidView(R.id.iv_gallery) private View galleryIcon;
    @AndroidView(R.id.iv_camera) private View cameraIcon;
    /**
     * Read from the "goods_info" extra in onCreate and onNewIntent. Whenever the goods bar is
     * visible, it is sent ahead of each text message.
     */
    private WareInfo goodsInfo;

    /**
     * Kept as a string, so handler payloads with numeric ids are turned into strings before they
     * are compared with it. onResume also parses it as an int.
     */
    private String groupId;

    private ChatPresenterContract presenter;
    /**
     * The single backing list shared with chatAdapter. Every add or remove here must be followed
     * by the matching notify call on the UI thread, or the RecyclerView falls out of step with the
     * data.
     */
    private ArrayList<ChatShowMsg> chatMessages = new ArrayList<>();

    @AndroidView(R.id.tv_title) private TextView titleText;
    @AndroidView(R.id.iv_right) private ImageView rightIcon;
    @AndroidView(R.id.tv_right_group) private TextView rightGroupText;
    @AndroidView(R.id.group_right_view) private View groupRightView;

    @AndroidView(R.id.chat_recyclerview) private RecyclerView chatRecyclerView;
    @AndroidView(R.id.et_input) private EditText inputEdit;
    /**
     * Stays true from the moment a history request starts until prependHistoryMessages delivers
     * the page, which blocks duplicate requests while scrolling.
     */
    private boolean loadingHistory;
    private ScrollableLinearLayoutManager chatLayoutManager;
    private ChatAdapter chatAdapter;

    /**
     * Set only by updateGroup. showMessageMenu and the group_right_view click read its fields, so
     * those actions depend on a non-null group having arrived first.
     */
    private Group group;

    /**
     * A single instance, so setupViews can remove it and then add it again without stacking
     * spacing each time it runs.
     */
    MessageSpacingDecoration itemDecoration = new MessageSpacingDecoration();

    /**
     * Filled by takePicture before the camera starts, because onActivityResult for request 505
     * finds the photo through this path.
     */
    private String cameraImagePath;

    /**
     * Handles taps on the emoticon grid. The cell at the end of a page, or the cell at index
     * totalCount, works like a backspace; every other cell inserts that emoticon's tag at the
     * cursor.
     */
    private EmoGridView.OnEmoGridViewItemClick emojiItemClickListener = new EmoGridView.OnEmoGridViewItemClick() {

        @Override
        public void onItemClick(int position, int page) {
            int totalCount = EmojiManager.getInstance(getApplicationContext()).getCount();

            // Example of the backspace branch: the text is 10 characters, the cursor is at 10, and
            // trimPartialEmoticon returns 6 characters. The cursor then goes to 10 - (10 - 6) = 6,
            // so it stays at the same logical point after the trim.
            if (position == (page + 1) * EmoGridView.pageItemCount || position == totalCount) {
                int startIndex = inputEdit.getSelectionStart();

                String text = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    String str = EmojiManager.getInstance(getApplicationContext()).trimPartialEmoticon(text, startIndex);
                    // setText with the result of replaceWithEmoticons rebuilds the whole text with
                    // emoticon spans, sized to the current text size.
                    inputEdit.setText(EmojiManager.getInstance(getApplicationContext()).replaceWithEmoticons(str, inputEdit.getTextSize()));
                    Selection.setSelection(inputEdit.getText(), startIndex - (text.length() - str.length()));
                }
            } else {
                String tag = EmojiManager.getInstance(getApplicationContext()).emoticons.get(position).tag;
                int selectionStart = inputEdit.getSelectionStart();
                Editable et = inputEdit.getEditableText();
                // A cursor that is negative or at the end of the text appends the tag; a cursor
                // inside the text inserts it there.
                if (selectionStart < 0 || selectionStart >= et.length()) {
                    if (tag != null) {
                        et.append(EmojiManager.getInstance(getApplicationContext()).replaceWithEmoticons(tag, inputEdit.getTextSize()));
                    }
                } else {
                    if (tag != null) {
                        et.insert(selectionStart, EmojiManager.getInstance(getApplicationContext()).replaceWithEmoticons(tag, inputEdit.getTextSize()));
                    }
                }
                if (tag != null) {
                    // Moves the cursor past the inserted tag, measured by the tag's own character
                    // length.
                    Selection.setSelection(inputEdit.getText(), selectionStart + tag.length());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getTintManager().setStatusBarTintResource(R.color.white);
        setStatusBarDarkMode();
        // Must run before setupViews and before any field access, because every @AndroidView field
        // stays null until autowiring fills it.
        AndroidAutowire.autowire(this, GroupChatActivity.class);
        // Read before setupViews, because setupViews decides from goodsInfo whether the goods bar
        // is shown.
        goodsInfo = (WareInfo) getIntent().getSerializableExtra("goods_info");
        setupViews();
        presenter = new GroupChatPresenter(this);
        presenter.loadUser();
        groupId = getIntent().getStringExtra("gid");
        // Held from here until onDestroy, unlike the registrations made in onResume.
        ProtocolHandlers.getInstance().groupQuitHandler.register(mHandler);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        goodsInfo = (WareInfo) getIntent().getSerializableExtra("goods_info");
        setupViews();
        chatMessages.clear();
        presenter = new GroupChatPresenter(this);
        presenter.loadUser();
        groupId = getIntent().getStringExtra("gid");
    }

    /**
     * Applies loaded group data: the title, the member count, and a jid-to-member map for the
     * adapter, then asks the presenter to reload. When two members share a jid, the later one wins
     * in the map. A null group is stored, but it changes nothing on screen.
     */
    public void updateGroup(Group g) {
        this.group = g;
        if (group != null) {
            titleText.setText(group.name);
            rightGroupText.setText("" + group.members.size());
            HashMap<String, GroupMember> memberHashMap = new HashMap<>();
            for (GroupMember member : group.members) {
                memberHashMap.put(member.jid, member);
            }
            chatAdapter.setGroupMembers(memberHashMap);
            presenter.reload();
        }
    }

    /**
     * Wires listeners and adapters for every input control. Because onNewIntent calls this again,
     * each call creates a new ChatAdapter and layout manager bound to chatMessages.
     */
    private void setupViews() {
        backIcon.setOnClickListener(this);
        takeEmojiIcon.setOnClickListener(this);
        takeImageIcon.setOnClickListener(this);
        inputEdit.setOnClickListener(this);

        rightIcon.setVisibility(View.GONE);
        groupRightView.setVisibility(View.VISIBLE);
        groupRightView.setOnClickListener(this);

        sendText.setOnClickListener(this);

        takeVoiceIcon.setOnClickListener(this);
        takeKeyboardIcon.setOnClickListener(this);

        giftIcon.setVisibility(View.GONE);

        galleryIcon.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);

        emojiGrid.setOnEmoGridViewItemClick(emojiItemClickListener);
        emojiGrid.setAdapter();

        chatRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // While scrollToBottomEnabled is false (a message menu is open),
                // previousViewportHeight is not updated either, so the next comparison uses the
                // height measured before the menu appeared.
                if (scrollToBottomEnabled) {
                    Rect recyclerViewBounds = new Rect();
                    chatRecyclerView.getGlobalVisibleRect(recyclerViewBounds);
                    // bottom - top >>> viewport height of RecyclerView
                    int viewportHeight = recyclerViewBounds.bottom - recyclerViewBounds.top;
                    // Example: the viewport goes from 1600 px to 900 px on a density-3 screen,
                    // where 100 dp equals 300 px. The 700 px drop exceeds 300, so the list
                    // scrolls. Zero marks the first measurement and never triggers a scroll.
                    if (previousViewportHeight != 0 && (previousViewportHeight - viewportHeight) > DisplayUtils.dp2px(GroupChatActivity.this, 100)) {
                        // The viewport shrank noticeably (e.g. the soft keyboard came up): keep the last message in view
                        chatRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                chatRecyclerView.scrollToPosition(chatMessages.size() - 1);
                            }
                        });
                    }
                    previousViewportHeight = viewportHeight;
                }
            }
        });

        // The goods bar shows the ware's thumbnail, its title and intro joined by a space, and its
        // starting price. The thumbnail URL comes from MediaFileEngine.
        if (goodsInfo != null) {
            goodsView.setVisibility(View.VISIBLE);
            goodsCloseIcon.setOnClickListener(this);
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(goodsInfo.thumbnail, "moment"), goodsIcon);
            goodsContentText.setText(goodsInfo.title + " " + goodsInfo.intro);
            goodsMoneyText.setText(String.valueOf(goodsInfo.set_start_price));
        } else {
            goodsView.setVisibility(View.GONE);
        }

        chatLayoutManager = new ScrollableLinearLayoutManager(this);

        // specify the layout manager
        chatRecyclerView.setLayoutManager(chatLayoutManager);

        // specify the adapter
        chatAdapter = new ChatAdapter(this, chatMessages);
        // Looks up the adapter position at the moment of the long click and passes it to the
        // delete menu.
        chatAdapter.setItemLongClickListener(new ChatAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(final RecyclerView.ViewHolder holder, Object item) {
                holder.getItemViewType();
                final int position = holder.getAdapterPosition();
                showMessageMenu(position);
            }
        });
        chatRecyclerView.setAdapter(chatAdapter);
        // Removing the decoration before adding it keeps exactly one instance attached when
        // setupViews runs a second time.
        chatRecyclerView.removeItemDecoration(itemDecoration);
        chatRecyclerView.addItemDecoration(itemDecoration);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME send action or on an Enter key-down. Returning true consumes
                // the event in both cases, even when an empty message is refused with a toast.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (inputEdit.getText().length() == 0) {
                        showToast("不允许发送空消息");
                    } else {
                        if (goodsView.getVisibility() == View.VISIBLE) {
                            // The goods card goes out before the text, and this repeats on every
                            // send until the close icon hides the goods bar.
                            presenter.sendShop(goodsInfo);
                        }
                        presenter.sendText(inputEdit.getText());
                    }
                    return true;
                }
                return false;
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
                // The send button fades in as soon as there is text and fades out when the text is
                // emptied, over 200 ms each way.
                if (s.length() > 0) {
                    AnimationUtil.fadeIn(sendText, 200L, 0);
                } else {
                    AnimationUtil.fadeOut(sendText, 200L, 0);
                }
            }
        });

        chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A single-finger touch on the list closes the keyboard, the emoticon panel and
                // the picture panel. Returning false lets the RecyclerView still receive the touch
                // for scrolling.
                if (event.getPointerCount() == 1) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive() || emojiMainLayout.getVisibility() == View.VISIBLE) {
                        setSoftInputVisible(false);
                        emojiMainLayout.setVisibility(View.GONE);
                        picLayout.setVisibility(View.GONE);
                        takeEmojiIcon.setSelected(false);
                    }
                }
                return false;
            }
        });

        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // History loads only while scrolling up, once the first visible item is the fourth
                // one or above. loadingHistory blocks a second request until
                // prependHistoryMessages clears it.
                if (dy < 0 && chatLayoutManager.findFirstVisibleItemPosition() <= 3) {
                    // Load more messages
                    if (presenter.hasMore() && !loadingHistory) {
                        // The flag and the progress dialog are set before the request starts; both
                        // are cleared in the runnable that prependHistoryMessages posts.
                        loadingHistory = true;
                        showProgressDialog("");
                        presenter.loadMessages();
                    }
                }
            }
        });

        voiceButton.setCallBack(new RecordVoiceButton.RecordCallback() {
            @Override
            public void onTick(int secondsleft) {
            }

            @Override
            public void onFinished(int secondsLeft, String path) {
                voiceView.setVisibility(View.GONE);
                if (secondsLeft <= 1) {
                    showToast("录音长度太短");
                }
                if (!TextUtils.isEmpty(path)) {
                    Logger.info(TAG, "record_voice finished!");
                    presenter.sendVoice(path);
                } else {
                    Logger.info(TAG, "record_voice canceled!");
                }
            }

            @Override
            public void onError(int error) {
            }
        }, new RecordVoiceButton.AmplitudeListener() {
            @Override
            public void onAmplitude(int amplitude) {
                Logger.error(TAG, "OnAudioRecordDBCallBack");
                // Clamps the amplitude to 50–90, then maps it linearly to levels 1–8. Example: 70
                // gives (20/40*7) = 3.5, truncated to 3, plus 1, which is level 4; 90 gives 8;
                // anything at or below 50 gives 1.
                int val = amplitude;
                if (val < 50) {
                    val = 50;
                } else if (val > 90) {
                    val = 90;
                }
                int level = (int) ((val - 50) / (float) 40 * 7) + 1;
                Message m = mHandler.obtainMessage();
                // Posted through mHandler so that case 101 in handleContextMessage updates
                // voiceView on the handler's thread.
                m.what = 101;
                m.arg1 = level;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * The dialog is titled with group.name, so this needs group to be set. The position captured
     * at the long click is the one removed if the first item is chosen.
     */
    private void showMessageMenu(final int position) {
        listDialog = DialogUtils.generateListDialog(this,
                Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg)), group.name,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                        if (position2 == 0) {
                            listDialog.dismiss();
                            // The removal happens locally first and the presenter deletes the
                            // stored message afterwards. The range-changed call rebinds every row
                            // after the removed one, since all their positions shifted by one.
                            final ChatShowMsg msg = chatMessages.remove(position);
                            chatAdapter.notifyItemRemoved(position);
                            chatAdapter.notifyItemRangeChanged(position, chatAdapter.getItemCount() - position);
                            presenter.delete(msg.mQdMsg);
                            // Both menu branches restore bottom-scrolling after 300 ms, so layout
                            // changes caused by the dialog closing do not trigger the keyboard
                            // scroll.
                            chatRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToBottomEnabled = true;
                                }
                            }, 300);
                        } else {
                            listDialog.dismiss();
                            chatRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToBottomEnabled = true;
                                }
                            }, 300);
                        }
                    }
                });
        listDialog.show();
        // Set after show, so the layout listener ignores the viewport changes the dialog causes.
        scrollToBottomEnabled = false;
    }

    @Override
    public <T extends QdBaseMsg> void addMessage(T msg) {
        presenter.resend(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // skipKey marks this group as the one on screen. The cancel call uses the negated group id
        // as the notification id: gid "1234" gives key "group_1234" and id -1234. groupId must be
        // a decimal integer string, or parseInt throws.
        NotificationHelper.skipKey = "group_" + groupId;
        NotificationHelper.getInstance().cancelNotification("group_" + groupId, -Integer.parseInt(groupId));
        // These three registrations are paired with the unregistrations in onPause, so their
        // messages reach this screen only while it is resumed. groupQuitHandler is instead held
        // from onCreate to onDestroy.
        ProtocolHandlers.getInstance().messageNotifier.register(mHandler);
        GoodsMsgEngine.getInstance().register(mHandler);
        ProtocolHandlers.getInstance().notifyHandler.register(mHandler);
        // Runs after the registrations, so unread state is cleared once this screen is receiving
        // live messages.
        presenter.clearUnread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationHelper.skipKey = null;
        // Puts the input bar back into text mode with every panel and the keyboard closed, so the
        // screen reopens in a known state.
        takeKeyboardIcon.setVisibility(View.GONE);
        takeVoiceIcon.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        emojiMainLayout.setVisibility(View.GONE);
        picLayout.setVisibility(View.GONE);
        takeEmojiIcon.setSelected(false);
        SoftInputUtil.hideSoftInput(this, inputEdit);
        // Each of these matches a register call in onResume; an unbalanced pair would leave
        // mHandler receiving messages while paused, or missing them after resume.
        ProtocolHandlers.getInstance().messageNotifier.unregister(mHandler);
        GoodsMsgEngine.getInstance().unregister(mHandler);
        ProtocolHandlers.getInstance().notifyHandler.unregister(mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProtocolHandlers.getInstance().groupQuitHandler.unregister(mHandler);
    }

    @Override
    protected void handleContextMessage(Message message) {
        // The base class handles the message first; the switch below adds this screen's own cases.
        super.handleContextMessage(message);
        switch (message.what) {
            case 101:
                voiceView.setVisibility(View.VISIBLE);
                voiceView.setLevel(message.arg1);
                break;
            case 262:
                // Passed to the presenter unchanged, which decides what to do with it.
                presenter.onReceive(message);
                break;
            case 801:
                // The payload is cast to BaseNotifyMsg. The screen finishes only when the message
                // type is MSG_NOTIFY_DELETED_FROM_GROUP and its goods-message group id, as a
                // string, equals groupId.
                BaseNotifyMsg baseNotifyMsg = (BaseNotifyMsg) message.obj;
                if (baseNotifyMsg.msg_type == MsgType.MSG_NOTIFY_DELETED_FROM_GROUP) {
                    if (baseNotifyMsg.mGoodsMsg != null && baseNotifyMsg.mGoodsMsg.group != null) {
                        if (("" + baseNotifyMsg.mGoodsMsg.group.groupId).equals(groupId)) {
                            showToast("您已被从本群踢出");
                            finish();
                        }
                    }
                }
                break;
            case 4183: // 查询群组信息返回
                // Expects a Group payload. It rebuilds the jid-to-member map just as updateGroup
                // does, but it skips the title, the count and the reload, and it refreshes every
                // row. Any exception from the refresh is logged and does not propagate.
                Group g = (Group) message.obj;
                if (("" + g.groupId).equals(groupId) && chatAdapter != null) {
                    HashMap<String, GroupMember> memberHashMap = new HashMap<>();
                    for (GroupMember member : g.members) {
                        memberHashMap.put(member.jid, member);
                    }
                    chatAdapter.setGroupMembers(memberHashMap);
                    try {
                        chatAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, "mAdapter更新数据异常");
                    }
                }
                break;
            case 4209:
                // Expects a Long payload. The screen finishes when its string form matches
                // groupId.
                long gid = (Long) message.obj;
                if (("" + gid).equals(groupId)) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inserts an older page at the top on the UI thread. Whether the list was empty is recorded
     * before the insert, so only the first page scrolls to the newest message. Example: 20 rows
     * into an empty list scrolls to index 19. An empty page still clears loadingHistory.
     */
    public void prependHistoryMessages(final ArrayList<ChatShowMsg> chatMessagesArg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean bWasEmpty = chatMessages.size() == 0;
                chatMessages.addAll(0, chatMessagesArg);
                chatAdapter.notifyItemRangeInserted(0, chatMessagesArg.size());
                // Rebinds every row after the range insert, because each existing row moved down
                // by the size of the page.
                chatAdapter.notifyItemRangeChanged(0, chatAdapter.getItemCount());
                chatRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        loadingHistory = false;
                        if (bWasEmpty && chatLayoutManager.findLastVisibleItemPosition() != -1) {
                            // Need to scroll to last message if we are in the first request
                            chatRecyclerView.smoothScrollToPosition(chatMessages.size() - 1);
                        }
                    }
                });
            }
        });
    }

    /**
     * The viewport height from the last layout pass with scrolling enabled; zero means nothing has
     * been measured yet.
     */
    int previousViewportHeight = 0;

    /**
     * Turned off while a message menu is open and back on 300 ms after it closes.
     */
    boolean scrollToBottomEnabled = true;

    /**
     * Every view that setupViews registers with this listener is dispatched here by its id.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right: {
                Intent intent = new Intent(this, GroupActivity.class);
                intent.putExtra("group", group);
                startActivity(intent);
                break;
            }
            case R.id.group_right_view: {
                Intent intent = new Intent(this, GroupSettingActivity.class);
                // Reads group.groupId directly, so this click needs updateGroup to have stored a
                // non-null group.
                intent.putExtra("gid", group.groupId);
                startActivity(intent);
                break;
            }
            case R.id.iv_take_voice:
                // Switches to voice mode: the keyboard and both panels close, and the record
                // button takes the place of the text field.
                setSoftInputVisible(false);
                takeVoiceIcon.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
                takeKeyboardIcon.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                takeEmojiIcon.setSelected(false);
                emojiMainLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_take_keyboard:
                takeKeyboardIcon.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
                takeVoiceIcon.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                setSoftInputVisible(true);
                break;
            case R.id.et_input:
                if (emojiMainLayout.getVisibility() == View.VISIBLE) {
                    emojiMainLayout.setVisibility(View.GONE);
                }
                picLayout.setVisibility(View.GONE);
                takeEmojiIcon.setSelected(false);
                break;
            case R.id.iv_take_img:
                // Toggles the picture panel. Opening it forces text mode, closes the emoticon
                // panel and hides the keyboard. Closing it brings the keyboard back.
                if (picLayout.getVisibility() == View.VISIBLE) {
                    picLayout.setVisibility(View.GONE);
                    setSoftInputVisible(true);
                } else {
                    takeKeyboardIcon.setVisibility(View.GONE);
                    takeVoiceIcon.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    emojiMainLayout.setVisibility(View.GONE);
                    takeEmojiIcon.setSelected(false);
                    setSoftInputVisible(false);
                    picLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_take_emoj:
                // Toggles the emoticon panel, using the same rules as the picture panel. The
                // icon's selected state mirrors whether the panel is open.
                if (emojiMainLayout.getVisibility() == View.GONE) {
                    emojiMainLayout.setVisibility(View.VISIBLE);
                    takeKeyboardIcon.setVisibility(View.GONE);
                    picLayout.setVisibility(View.GONE);
                    takeVoiceIcon.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    takeEmojiIcon.setSelected(true);
                    setSoftInputVisible(false);
                } else {
                    emojiMainLayout.setVisibility(View.GONE);
                    takeEmojiIcon.setSelected(false);
                    setSoftInputVisible(true);
                }
                break;
            case R.id.tv_send:
                // Same send rules as the keyboard send action: an empty field is refused, and a
                // visible goods bar sends the goods card first.
                if (inputEdit.getText().length() == 0) {
                    showToast("不允许发送空消息");
                } else {
                    if (goodsView.getVisibility() == View.VISIBLE) {
                        presenter.sendShop(goodsInfo);
                    }
                    presenter.sendText(inputEdit.getText());
                }
                break;
            case R.id.iv_gallery:
                Intent intent = new Intent(this, SelectPicturesActivity.class);
                // Request 502; onActivityResult reads the chosen images from the "imgs" extra.
                intent.putExtra("mode", 1);
                intent.putExtra("title", "相册");
                startActivityForResult(intent, 502);
                break;
            case R.id.iv_camera:
                takePicture();
                break;
            case R.id.iv_close:
                // Hiding the bar is the only switch that stops goodsInfo from being sent with
                // later texts.
                goodsView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts the system camera with an output file. If no file can be created, it only logs and
     * nothing is launched.
     */
    private void takePicture() {
        // Use system camera to take pictures.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = createImageFile();
        if (imageFile == null) {
            Log.e(TAG, "takePicture: Create file failed.");
        } else {
            cameraImagePath = imageFile.getPath();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(cameraIntent, 505);
        }
    }

    /**
     * Prefers the public Pictures directory. If that directory does not exist, it falls back to
     * the app's external Pictures directory and creates it. Returns null when that directory is
     * unavailable, cannot be created, or an exception occurs.
     */
    private File createImageFile() {
        // create file
        File picFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!picFolder.exists()) {
            try {
                picFolder = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (picFolder != null) {
                    if (!picFolder.exists()) {
                        if (!picFolder.mkdirs()) {
                            Log.e(TAG, "takePicture: Create picture folder failed: " + picFolder.getAbsolutePath());
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
        if (picFolder == null) {
            return null;
        }
        // The name has second resolution in the default locale, so two captures within the same
        // second get the same path.
        String s = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(picFolder.getPath() + File.separator + "IMG_" + s + ".jpg");
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to the given path, deleting any existing file
     * there first. A null bitmap does nothing. A FileNotFoundException is dropped without a log
     * entry, and other IO errors are printed.
     */
    public void saveBitmap(Bitmap bitmap, String bitName) {
        if (bitmap != null) {
            File file = new File(bitName);
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream fout = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
                fout.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 502) {
            if (resultCode == RESULT_OK) {
                // Each selected image is sent as its own card, in the order the picker returned
                // them.
                ArrayList<ImageInfo> imgs = data.getParcelableArrayListExtra("imgs");
                if (imgs != null && imgs.size() > 0) {
                    for (ImageInfo imageInfo : imgs) {
                        presenter.sendCard(imageInfo.mFilename);
                    }
                }
            }
        } else if (requestCode == 505) {
            if (resultCode == RESULT_OK) {
                // photo is saved on return Intent data, handle it.
                if (data != null) {
                    Log.w(TAG, "onActivityResult: takePicture : pic is saved on default position.");
                    // When the camera app returned a bitmap in "data" and left no file at
                    // cameraImagePath, the bitmap is written there. The existence check below
                    // then covers both the returned bitmap and a photo saved straight to the path.
                    if (data.hasExtra("data")) {
                        if (cameraImagePath != null && !new File(cameraImagePath).exists()) {
                            Bitmap b = data.getParcelableExtra("data");
                            Log.d(TAG, String.format(Locale.getDefault(), "onActivityResult: Camera Picture (w, h) = (%d, %d)", b.getWidth(), b.getHeight()));
                            saveBitmap(b, cameraImagePath);
                        }
                    }
                }
                // photo is saved on NORMAL position.
                if (cameraImagePath != null) {
                    // Existence is the only success test here, and it covers both a photo the
                    // camera wrote to this path and a bitmap that saveBitmap wrote.
                    boolean success = new File(cameraImagePath).exists();
                    if (success) {
                        // scan image file, so when open the android photo album we can see this pic
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraImagePath))));
                        presenter.sendCard(cameraImagePath);
                    } else {
                        Log.e(TAG, "onActivityResult: Camera Photo is not exits : " + cameraImagePath);
                    }
                }
            }
        } else if (506 == requestCode) {
            // Any code other than RESULT_OK is logged. On success, the ImageInfo in the "path"
            // extra is sent by its file name.
            if (resultCode != RESULT_OK) {
                Log.e(TAG, "onActivityResult: crop picture failed: code = " + resultCode);
            } else {
                if (data.hasExtra("path")) {
                    ImageInfo img = data.getParcelableExtra("path");
                    presenter.sendCard(img.mFilename);
                }
            }
        }
    }

    private void setSoftInputVisible(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Flag 2 is InputMethodManager.SHOW_FORCED. Hiding passes 0 and uses the field's
            // window token.
            imm.showSoftInput(inputEdit, 2);
        } else {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /**
     * Adds a message at the bottom. A time header row goes in first unless the last row holds a
     * message whose _time is within 300 of the new one. Example: last 1000, new 1250 means no
     * header; new 1400 means a header. If the last row is itself a header, a new header is added.
     */
    public void appendMessage(QdGroupMsg qdMessage) {
        if ((chatMessages.size() != 0) && chatMessages.get(chatMessages.size() - 1).mQdMsg != null && (qdMessage._time - chatMessages.get(chatMessages.size() - 1).mQdMsg._time <= 300)) {
            chatMessages.add(new ChatShowMsg(qdMessage));
            chatAdapter.notifyItemInserted(chatMessages.size() - 1);
        } else {
            chatMessages.add(new ChatShowMsg(qdMessage._time));
            chatMessages.add(new ChatShowMsg(qdMessage));
            chatAdapter.notifyItemRangeInserted(chatMessages.size() - 2, 2);
        }
        // With a header added, size-2 is that header; without one, it is the message before the
        // new one.
        chatAdapter.notifyItemChanged(chatMessages.size() - 2);     // Refresh the previous item as well
        chatRecyclerView.smoothScrollToPosition(chatMessages.size() - 1);
        // Only text messages empty the input and reset the cursor, so sending media leaves any
        // typed draft in place.
        if (qdMessage.msgtype == MsgType.MSG_P2P_TEXT || qdMessage.msgtype == MsgType.MSG_GROUP_TEXT) {
            inputEdit.setText("");
            Selection.setSelection(inputEdit.getText(), 0);
        }
    }

    /**
     * Uses the same header grouping and scrolling as appendMessage, but does nothing until
     * setupViews has created the adapter, and it never touches the input field.
     */
    public void addMessageWhenReady(QdGroupMsg qdMessage) {
        if(chatAdapter != null) {
            if ((chatMessages.size() != 0) && chatMessages.get(chatMessages.size() - 1).mQdMsg != null
                    && (qdMessage._time - chatMessages.get(chatMessages.size() - 1).mQdMsg._time <= 300)) {
                chatMessages.add(new ChatShowMsg(qdMessage));
                chatAdapter.notifyItemInserted(chatMessages.size() - 1);
            } else {
                chatMessages.add(new ChatShowMsg(qdMessage._time));
                chatMessages.add(new ChatShowMsg(qdMessage));
                chatAdapter.notifyItemRangeInserted(chatMessages.size() - 2, 2);
            }
            chatAdapter.notifyItemChanged(chatMessages.size() - 2);     // Refresh the previous item as well
            chatRecyclerView.smoothScrollToPosition(chatMessages.size() - 1);
        }
    }

}
