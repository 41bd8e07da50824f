/*
 * Drives the chat input bar: a text box with emoji, image and voice-recording panels that take the
 * place of the soft keyboard. onViewCreated binds views and listeners, onShow resets the bar and
 * opens the keyboard, and onClick switches between keyboard, voice button, emoji grid and image
 * panel. A global layout listener measures how far the visible window shrinks when the keyboard
 * opens and stores that in keyboardHeight, which then sizes the emoji and image panels. Recording
 * levels reach the level view through voiceHandler, and typed text, finished recordings and
 * mentions go out through the InputListener callback.
 */
package com.lorvelix.happy.ui.chat;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvelix.callback.ItemListener;
import com.lorvelix.common.prefs.AnimationUtil;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.tools.EmojiManager;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.RecordVoiceButton;
import com.lorvelix.happy.ui.view.RecordVoiceView;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.base.LazyInflateView;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.ui.view.EmoGridView;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;

public class CommonInputViewController extends LazyInflateView<CommonInputViewController.InputListener> {

    private ImageView takeVoiceIcon, takeKeyboardIcon, takeImgIcon, takeEmojIcon, sendIcon,
            pictureIcon, photoIcon;
    private EditText inputText;
    private View cannotSpeakView;
    private RecordVoiceView recordVoiceView;
    private RecordVoiceButton recordVoiceButton;
    private EmoGridView emojiGrid;
    private View emojiMainLayout;
    private View imageArea;
    private View mainLayout;
    private View emptyView;

    private String logTag = "CommonInputMsgViewController";

    private boolean keyboardState;
    /**
     * Height given to the emoji and image panels; starts at 220 dp in onViewCreated and is
     * replaced by the measured keyboard height once the layout listener sees the keyboard open.
     */
    private int keyboardHeight;
    /**
     * Visible window height from the previous layout pass; 0 means no pass has been seen yet, so
     * the layout listener skips measuring on its first call.
     */
    int lastWindowHeight;

    /**
     * Inserts the tapped emoji at the cursor, or acts as backspace when the tapped cell is a
     * delete key.
     */
    private EmoGridView.OnEmoGridViewItemClick emojiItemClickListener = new EmoGridView.OnEmoGridViewItemClick() {

        @Override
        public void onItemClick(int position, int page) {
            int i = position;
            int j = page;
            // Total emoticon count; a position equal to it is the delete key after the last emoji,
            // while (page + 1) * pageItemCount is the delete key closing each full page.
            int maxEmoticonPageCount = EmojiManager.getInstance(context
                    .getApplicationContext()).getCount();

            // The last cell of a page (or of the whole set) is the delete key
            if (i == (j + 1) * EmoGridView.pageItemCount
                    || i == maxEmoticonPageCount) {
                // Cursor position before the edit, used to put the cursor back after the text is
                // rebuilt.
                int index = inputText.getSelectionStart();
                String str = inputText.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    // The trimmed text from trimPartialEmoticon is re-rendered with emoticon
                    // images and replaces the whole content of the box.
                    String value = EmojiManager.getInstance(
                            context.getApplicationContext())
                            .trimPartialEmoticon(str, index);
                    inputText.setText(EmojiManager.getInstance(
                            context.getApplicationContext()).replaceWithEmoticons(
                            value, inputText.getTextSize()));
                    // Moves the cursor back by the number of removed characters: with 10
                    // characters, the cursor at 10 and a result of 6 characters, it lands at 10 -
                    // (10 - 6) = 6.
                    Selection.setSelection(inputText.getText(),
                            (index - (str.length() - value.length())));
                }
            } else {
                // The emoticon's tag is the text inserted; replaceWithEmoticons turns it into an
                // image span at the input's text size.
                String key = EmojiManager.getInstance(
                        context.getApplicationContext()).emoticons
                        .get(i).tag;
                int index = inputText.getSelectionStart();

                Editable editable = inputText.getEditableText();
                // A cursor of -1 or one at or past the end appends the emoji; otherwise it is
                // inserted at the cursor.
                if (index < 0 || index >= editable.length()) {
                    if (key != null)
                        editable.append(EmojiManager.getInstance(
                                context.getApplicationContext())
                                .replaceWithEmoticons(key, inputText.getTextSize()));
                } else {
                    if (key != null)
                        editable.insert(index, EmojiManager.getInstance(
                                context.getApplicationContext())
                                .replaceWithEmoticons(key, inputText.getTextSize()));
                }
                // Places the cursor after the inserted tag, counted by the tag's character length.
                if (key != null)
                    Selection.setSelection(inputText.getText(),
                            index + key.length());
            }
        }

    };

    /**
     * Handles recording levels posted by the amplitude listener: message 201 shows the level view
     * and passes the level in arg1, and any other message is ignored.
     */
    private Handler voiceHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    return;
                case 201:
                    recordVoiceView.setVisibility(View.VISIBLE);
                    recordVoiceView.setLevel(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Receives the bar's output: sendVoice gets the path of a finished recording, sendText the
     * typed text.
     */
    public interface InputListener extends ItemListener{
        void sendVoice(String path);
        void sendText(String text);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_common_input_msg, parent, false);
    }

    @Override
    protected void onViewCreated() {

        // The listener needs a previous window height to measure the keyboard from, so it starts
        // watching as soon as the view exists and is registered again in onShow.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Fallback panel height until a real keyboard height is measured.
        keyboardHeight = DisplayUtils.dpToPx(context, 220);

        takeVoiceIcon = (ImageView)contentView.findViewById(R.id.iv_take_voice);
        takeKeyboardIcon = (ImageView) contentView.findViewById(R.id.iv_take_keyboard);
        takeImgIcon = (ImageView) contentView.findViewById(R.id.iv_take_img);
        takeEmojIcon = (ImageView) contentView.findViewById(R.id.iv_take_emoj);
        sendIcon = (ImageView) contentView.findViewById(R.id.iv_send);
        inputText = (EditText) contentView.findViewById(R.id.et_input);
        recordVoiceView = (RecordVoiceView) contentView.findViewById(R.id.view_voice);
        recordVoiceButton = (RecordVoiceButton) contentView.findViewById(R.id.btn_voice);
        emojiGrid = (EmoGridView) contentView.findViewById(R.id.emoji_layout);
        emojiMainLayout = contentView.findViewById(R.id.emoji_main_layout);
        cannotSpeakView = contentView.findViewById(R.id.tv_cannot_speak);
        imageArea = contentView.findViewById(R.id.image_area);
        pictureIcon = (ImageView) contentView.findViewById(R.id.iv_picture);
        photoIcon = (ImageView) contentView.findViewById(R.id.iv_photo);
        mainLayout = contentView.findViewById(R.id.main_layout);
        emptyView = contentView.findViewById(R.id.view_empty);

        // Starts in text mode: voice toggle gone, image button invisible but still taking its
        // space, send button shown.
        takeVoiceIcon.setVisibility(View.GONE);
        takeImgIcon.setVisibility(View.INVISIBLE);
        sendIcon.setVisibility(View.VISIBLE);
        keyboardState = false;



        takeVoiceIcon.setOnClickListener(this);
        takeKeyboardIcon.setOnClickListener(this);
        takeEmojIcon.setOnClickListener(this);
        emojiGrid.setOnEmoGridViewItemClick(emojiItemClickListener);
        emojiGrid.setAdapter();
        sendIcon.setOnClickListener(this);
        inputText.setOnClickListener(this);
        takeImgIcon.setOnClickListener(this);
        pictureIcon.setOnClickListener(this);
        photoIcon.setOnClickListener(this);
        cannotSpeakView.setOnClickListener(this);
        contentView.findViewById(R.id.input_area).setOnClickListener(this);
        // A non-empty audio path is sent through the callback and an empty one counts as a cancel;
        // errors and ticks are ignored.
        recordVoiceButton.setCallBack(new RecordVoiceButton.RecordCallback() {

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onFinished(int duration, String audio) {
                recordVoiceView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(audio)) {
                    Logger.info(logTag, "record_voice finished!");
                    callback.sendVoice(audio);
                } else {
                    Logger.info(logTag, "record_voice canceled!");
                }
            }

            @Override
            public void onTick(int duration) {
            }

        }, new RecordVoiceButton.AmplitudeListener() {

            @Override
            public void onAmplitude(int amplitude) {
                // Clamp to 50..90 and map onto levels 1..8
                int level = amplitude >= 50 ? amplitude : 50;
                level = level <= 90 ? level : 90;
                level = level - 50;
                // Example: amplitude 70 gives 70 - 50 = 20, then 20 / 40 * 7 = 3.5, truncated to
                // 3, plus 1 gives level 4; 50 or less gives 1 and 90 or more gives 8.
                level = (int)(level * 1.0f/ 40 * 7) + 1;
                // Sent through voiceHandler so the level view is updated on the handler's thread,
                // not inside the recorder callback.
                Message msg = voiceHandler.obtainMessage();
                msg.what = 201;
                msg.arg1 = level;
                voiceHandler.sendMessage(msg);
            }

        });

    }

    // Whether the soft keyboard currently covers part of the window
    private boolean inflate2() {
        Rect r = new Rect();
        ((QDActivity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int screenHeight = ((QDActivity)context).getWindow().getDecorView().getRootView().getHeight();
        // Pixels of the root view below the visible frame; more than 100 dp counts as the keyboard
        // being open, e.g. a 1920 px root with the frame ending at 1100 px leaves 820 px.
        int heightDifference = screenHeight - r.bottom;

        if (heightDifference > DisplayUtils.dpToPx(context, 100))
            return true;
        else
            return false;
    }

    // Remembers the keyboard height from how much the visible frame shrinks
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            ((QDActivity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            // Only a drop of more than 100 dp from a known previous height counts as the keyboard
            // opening: going from 1800 px to 1000 px stores 800 px. Growth and small changes only
            // update lastWindowHeight.
            if (lastWindowHeight != 0
                    && visibleHeight - lastWindowHeight <= DisplayUtils.dpToPx(context, 100)
                    && lastWindowHeight - visibleHeight > DisplayUtils.dpToPx(context, 100)) {
                keyboardHeight = lastWindowHeight - visibleHeight;
                if(keyboardHeight <= 0)
                    keyboardHeight = DisplayUtils.dpToPx(context, 220);
            }
            lastWindowHeight = visibleHeight;
        }
    };

    @Override
    protected void onShow() {
        // Removed first so repeated shows do not register the same listener twice.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        contentView.setVisibility(View.VISIBLE);

        // Each show starts with an empty box and the emoji panel closed.
        inputText.setText("");
        takeEmojIcon.setSelected(false);
        emojiMainLayout.setVisibility(View.GONE);
        // Focus and the keyboard are requested 200 ms later, after the bar has been made visible.
        inputText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputText.requestFocus();
                SoftInputUtil.showSoftInput3(inputText);
            }
        }, 200);
    }

    @Override
    protected void onHide() {
        // Slides the bar out to the bottom over 200 ms and closes the keyboard.
        AnimationUtil.hideToBottom(contentView, 200, 0);
        SoftInputUtil.hideSoftInput(getContentView().getContext(), inputText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Voice mode: hides the keyboard, text box and emoji panel and shows the record
            // button; the keyboard icon is then offered to switch back.
            case R.id.iv_take_voice:
                SoftInputUtil.hideSoftInput(getContentView().getContext(), inputText);

                takeVoiceIcon.setVisibility(View.GONE);
                takeKeyboardIcon.setVisibility(View.VISIBLE);
                inputText.setVisibility(View.GONE);
                recordVoiceButton.setVisibility(View.VISIBLE);
                takeEmojIcon.setSelected(false);
                emojiMainLayout.setVisibility(View.GONE);


                break;

            // Text mode: restores the text box and opens the keyboard on it.
            case R.id.iv_take_keyboard:
                takeKeyboardIcon.setVisibility(View.GONE);
                takeVoiceIcon.setVisibility(View.VISIBLE);

                recordVoiceButton.setVisibility(View.GONE);
                inputText.setVisibility(View.VISIBLE);
                inputText.requestFocus();
                SoftInputUtil.showSoftInput3(inputText);
                break;

            // Tapping the box brings the keyboard back; the panels are hidden only 100 ms later,
            // so until then they keep their space while the keyboard opens.
            case R.id.et_input:
                SoftInputUtil.showSoftInput3(inputText);
                takeEmojIcon.setSelected(false);
                SoftInputUtil.showSoftInput3(inputText);
                takeEmojIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emojiMainLayout.setVisibility(View.GONE);
                        imageArea.setVisibility(View.GONE);
                    }
                },100);
                break;

            // With the image panel closed and no keyboard up, the panel opens at keyboardHeight;
            // with the keyboard up the tap only closes the keyboard, so a second tap opens the
            // panel. With the panel open, the tap reopens the keyboard and does not hide the
            // panel.
            case R.id.iv_take_img:
                if(imageArea.getVisibility() == View.GONE){
                    if(!inflate2()){
                        imageArea.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = imageArea.getLayoutParams();
                        params.height = keyboardHeight;
                        imageArea.setLayoutParams(params);
                    }else{
                        SoftInputUtil.hideSoftInput(context, inputText);
                    }
                }else{
                    SoftInputUtil.showSoftInput3(inputText);
                }
                break;

            // Opens the emoji panel in place of the keyboard, or closes it and brings the keyboard
            // back.
            case R.id.iv_take_emoj:
                if (emojiMainLayout.getVisibility() == View.GONE) {
                    takeEmojIcon.setSelected(true);

                    if(!inflate2()){
                        emojiMainLayout.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = emojiMainLayout.getLayoutParams();
                        params.height = keyboardHeight;
                        emojiMainLayout.setLayoutParams(params);
                    }else{
                        // Keyboard up: before it closes, the bar is pinned below emptyView, which
                        // is fixed at its current visible height, so the bar stays where it is
                        // while the window resizes.
                        emojiMainLayout.getLayoutParams().height = keyboardHeight;
                        Rect rect = new Rect();
                        emptyView.getLocalVisibleRect(rect);
                        float tranY = rect.height();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
                        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        RelativeLayout.LayoutParams emptyParams = (RelativeLayout.LayoutParams)emptyView.getLayoutParams();
                        emptyParams.removeRule(RelativeLayout.ABOVE);

                        params.addRule(RelativeLayout.BELOW, R.id.view_empty);

                        emptyParams.height = (int)tranY;
                        emptyView.requestLayout();
                        mainLayout.requestLayout();
                        // After 250 ms the normal rules return: the bar aligned to the parent
                        // bottom and emptyView filling the space above it.
                        voiceHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
                                mainParams.removeRule(RelativeLayout.BELOW);
                                mainParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                RelativeLayout.LayoutParams emptyParams = (RelativeLayout.LayoutParams)emptyView.getLayoutParams();
                                emptyParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                emptyParams.addRule(RelativeLayout.ABOVE, R.id.main_layout);
                                emptyView.requestLayout();
                                mainLayout.requestLayout();
                            }
                        },250);

                        // The keyboard is closed and the panel shown only after the bar has been
                        // pinned.
                        SoftInputUtil.hideSoftInput(context, inputText);
                        emojiMainLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Closing the panel: the keyboard is requested first and both panels are
                    // hidden 100 ms later.
                    takeEmojIcon.setSelected(false);
                    SoftInputUtil.showSoftInput3(inputText);
                    takeEmojIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiMainLayout.setVisibility(View.GONE);
                            imageArea.setVisibility(View.GONE);
                        }
                    },100);
                }
                break;

            // Both icons open the picture picker; its result goes back to the hosting QDActivity
            // under request code 101.
            case R.id.iv_photo:
            case R.id.iv_picture:
                Intent intent = new Intent(context,
                        SelectPicturesActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("title", "相册");
                ((QDActivity) context).startActivityForResult(intent, 101);
                break;

            // Empty text is refused with an error toast; the box is cleared only when a listener
            // has received the text.
            case R.id.iv_send:
                if (inputText.getText().length() == 0) {
                    ToastHelper.showErrorToast(context,
                            "不允许发送空消息", 0);
                    return;
                }

                if(callback != null){
                    callback.sendText(inputText.getText().toString());
                    inputText.setText("");
                }

                break;

            default:
                break;
        }
    }

    public void mentionUser(final UserInfo userInfo){
        // Posted to the input's queue so the edit runs on the UI thread whatever thread calls
        // this.
        inputText.post(new Runnable() {
            @Override
            public void run() {
                String val;
                if(inputText.getText().length() == 0){
                    val = "@" + userInfo.getName() + " ";
                }else{
                    val = inputText.getText().toString() + " @" + userInfo.getName() + " ";
                }

                inputText.setText(val);
                // Moves the cursor to the end, after the trailing space.
                inputText.setSelection(inputText.getText().length());
                SoftInputUtil.showSoftInput3(inputText);
                takeEmojIcon.setSelected(false);
            }
        });
    }
}
