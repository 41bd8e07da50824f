/*
 * Controls a chat input bar made of an EditText, a send button and a checkbox that switches
 * between the soft keyboard and an emoji panel. A global layout listener measures the keyboard as
 * the root view height minus the visible frame bottom. It stores the latest large value in
 * HyConfigPrefs and resizes or closes the emoji panel when the height changes, so the panel can
 * take the keyboard's place. Pressing the send button or the IME send/enter action calls the
 * single SendListener. The constructor looks up every view and wires all listeners, so the content
 * view must contain each id it uses.
 */
package com.lorvelix.happy.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.EmojiManager;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.lorvelix.common.prefs.HyConfigPrefs;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.ui.view.EmoGridView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 轻聊输入框控制器
 *
 */
public class InputViewController {
    /**
     * Preference key for the measured keyboard height, which lets a new controller size the emoji
     * panel from the last value saved.
     */
    private final String keyboardKey = "keyboard";
    private boolean keyboardShown = false;
    private EditText inputEdit;
    private View inputLayout;
    private SystemBarTintManager.SystemBarConfig systemBarConfig;
    private CheckBox faceOrKeyButton;
    private RelativeLayout emoTypeLayout;
    private View rootView;
    private EmoGridView emojiGrid;
    private LinearLayout emojiPanel;
    private Window window;
    private Activity activity;
    private TextView sendButton;
    @SuppressLint("NewApi")
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_send:
                    if (sendListener != null) {
                        sendListener.onSend();
                    }
                    break;
                case R.id.input_edit:
                    faceOrKeyButton.setChecked(false);
                    break;
                case R.id.emo_default: {
                    emojiGrid.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    };

    /**
     * Mirrors the toggle's checked state. The layout listener reads it so that it does not close
     * the emoji panel while the user has chosen it.
     */
    private boolean faceBtnClicked;

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            faceBtnClicked = isChecked;
            handleKeyOrEmoToggle(isChecked);
        }
    };
    /**
     * Latest keyboard height above the threshold. It starts at 0 in each instance and is not
     * loaded from preferences, so until the keyboard has been measured, toggle calls pass 0 and
     * leave the panel at its initial size.
     */
    private int maxKeyboardHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // r will be populated with the coordinates of your view that area
            // still visible.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            // Height covered by the keyboard. For example, a root height of 1920 and a visible
            // bottom of 1100 give 820.
            int heightDiff = activity.getWindow().getDecorView().getRootView()
                    .getHeight()
                    - r.bottom;
            Logger.info("InputViewController", "Keyboard Height: "
                    + heightDiff);
            // Only differences above 200 dp count as a shown keyboard; anything smaller takes the
            // hidden branch.
            if (heightDiff > DisplayUtils.dipToPx(context, 200.0F)) {
                Logger.info("InputViewController", "mMaxKeyboardHeight: " + maxKeyboardHeight);
                // The first measurement, or one equal to the stored height, needs no adjustment.
                if (maxKeyboardHeight == 0 || maxKeyboardHeight == heightDiff) {

                } else {
                    //高度不等
                    if (maxKeyboardHeight > heightDiff) {
                        //说明当前手机键盘区域与记录不符，需要修改
                        adjustEmoPanelHeight(heightDiff);
                    } else {
                        //说明当前手机需要调更高的键盘，但却使用了表情面板，需要收回
                        hideInputMethod();
                        ViewUtils.hide(emojiPanel);
                    }
                }
                // Saved even on the first measurement, so later controllers start the panel at
                // this height.
                maxKeyboardHeight = heightDiff;
                HyConfigPrefs.getInstance().putInt(keyboardKey, maxKeyboardHeight);
            } else {
                Logger.info("InputViewController", "mIsFaceBtnClicked:" + faceBtnClicked);
                if (!faceBtnClicked){
                    //  处于不显示键盘或着表情面板的状态
                    if (ViewUtils.isVisible(emojiPanel)) {
                        // When the toggle is off and the keyboard is down, a visible emoji panel
                        // is closed and resize mode is restored.
                        hideInputMethod();
                        ViewUtils.hide(emojiPanel);
                    }
                }
                // keyboard probably just became hidden
            }
        }
    };

    private Context context;


    /**
     * contentView supplies both the view lookups and the context. window may be null, in which
     * case input mode changes go through the context instead.
     */
    public InputViewController(Activity activity, View contentView, SystemBarTintManager.SystemBarConfig systemBarConfig, Window window) {
        this.activity = activity;
        this.context = contentView.getContext();
        this.rootView = contentView;
        this.window = window;
        inputEdit = (EditText) contentView.findViewById(R.id.input_edit);
        faceOrKeyButton = (CheckBox) contentView.findViewById(R.id.face_or_key_btn);
        emoTypeLayout = (RelativeLayout) contentView.findViewById(R.id.emo_type_layout);
        emojiGrid = (EmoGridView) contentView.findViewById(R.id.emoji_layout);
        emojiPanel = (LinearLayout) contentView.findViewById(R.id.emoji_main_layout);
        inputLayout = contentView.findViewById(R.id.input_layout);
        sendButton = (TextView) contentView.findViewById(R.id.tv_send);
        sendButton.setOnClickListener(clickListener);
        // Starts disabled; afterTextChanged enables it once the field holds text.
        sendButton.setEnabled(false);
        this.systemBarConfig = systemBarConfig;

        initListeners();
    }


    /**
     * 重置输入框
     */
    public void reset() {
        // The checked listener is detached around setChecked(false), so the reset does not run
        // handleKeyOrEmoToggle, which could raise the keyboard again. It is reattached at the end.
        hideSoftInput(context);
        faceOrKeyButton.setOnCheckedChangeListener(null);
        faceOrKeyButton.setChecked(false);
        inputEdit.clearFocus();
        ViewUtils.hide(emojiPanel);
        hideInputMethod();
        faceOrKeyButton.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Only sets the soft input mode to adjust-resize, on the window if one was given, otherwise
     * through the context. It does not close the keyboard itself.
     */
    private void hideInputMethod() {
        if (window == null)
            SoftInputUtil.setAdjustResize(context);
        else
            SoftInputUtil.setAdjustResize(window);
    }

    /**
     * Counterpart of hideInputMethod that sets adjust-pan mode instead.
     */
    private void showInputMethod() {
        if (window == null)
            SoftInputUtil.setAdjustPan(context);
        else
            SoftInputUtil.setAdjustPan(window);
    }

    /**
     * Used once during initialisation, to set resize mode with the keyboard initially hidden.
     */
    private void setInputModeAdjust() {
        if (window == null)
            SoftInputUtil.setAdjustResizeAlwaysHidden(context);
        else
            SoftInputUtil.setAdjustResizeAlwaysHidden(window);
    }

    /**
     * 初始化轻聊输入框的各种监听器
     */
    private void initListeners() {
        // The input mode is set and the layout listener registered before the panel is first
        // sized.
        setInputModeAdjust();
        registerLayoutListener();

        // The panel starts at the stored keyboard height, or at 324 dp when nothing has been saved
        // yet.
        int exceptHeight = HyConfigPrefs.getInstance().getInt(keyboardKey, DisplayUtils.dipToPx(context, 324.0F));
        adjustEmoPanelHeight(exceptHeight);

        inputEdit.setOnClickListener(clickListener);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each callback is forwarded to extraTextWatcher only when it is non-null.
                if (extraTextWatcher != null)
                    extraTextWatcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (extraTextWatcher != null)
                    extraTextWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (extraTextWatcher != null)
                    extraTextWatcher.afterTextChanged(s);

                // Send is enabled only while the field holds text. Deleting the last character
                // disables it again.
                sendButton.setEnabled(s.length() > 0);
            }

        });
        emojiGrid.setOnEmoGridViewItemClick(emoItemClickListener);
        emojiGrid.setAdapter();
        faceOrKeyButton.setOnCheckedChangeListener(checkedListener);


        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // 判断是否是“发送”键或回车键
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        if (sendListener != null) {
                            sendListener.onSend();
                        }
                        // Returning true marks the action as handled; other actions return false
                        // and get default handling.
                        flag = true;
                    }
                }

                return flag;
            }
        });
    }

    /**
     * 切换表情或键盘面板
     *
     * @param isToEmo 是否切成表情面板
     */
    private void handleKeyOrEmoToggle(boolean isToEmo) {
        Logger.info("InputViewController", "handleKeyOrEmo_isChecked:" + isToEmo);
        // Switching to emoji sets pan mode, drops focus, hides the keyboard and shows the panel,
        // then restores focus so inserted emoticons land at the cursor.
        if (isToEmo) {
            SoftInputUtil.setAdjustPan(context);
            inputEdit.clearFocus();
            hideSoftInput(context);
            showEmoPanel();
            inputEdit.requestFocus();
            // If no keyboard height has been measured in this instance, 0 is passed here and the
            // panel keeps its size from initialisation.
            adjustEmoPanelHeight(maxKeyboardHeight);
        } else {
            // If the panel is hidden, unchecking only restores resize mode. If it is visible, it
            // stays at keyboard height while the keyboard is requested in pan mode.
            if (!ViewUtils.isVisible(emojiPanel)) {
                hideInputMethod();
            } else {
                adjustEmoPanelHeight(maxKeyboardHeight);
                showInputMethod();
                inputEdit.requestFocus();
                showSoftInput2(context);
            }
        }
    }

    /**
     * 获取输入框中的文本
     */
    public String getText() {
        return inputEdit.getText().toString();
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    /**
     * 清除输入框中的内容
     */
    public void clearText() {
        inputEdit.setText("");
    }

    /**
     * 注册布局监听器
     */
    @SuppressLint("NewApi")
    private void registerLayoutListener() {
        // The listener is removed before it is added, so repeated calls never register it twice.
        // The removal method was renamed at API 16, hence the version check.
        if (DisplayUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * 显示系统键盘
     */
    public void showSoftInput2(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Callers request focus on inputEdit before this call, because the request targets that
        // view.
        imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏系统键盘
     */
    public void hideSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示表情面板
     */
    private void showEmoPanel() {
        ViewUtils.show(emojiPanel);
        emojiGrid.setVisibility(View.VISIBLE);
    }


    /**
     * 轻聊聊天区域：表情输入区
     */
    private void adjustEmoPanelHeight(int beginHeight) {
        // Zero stands for an unknown height and leaves the panel size unchanged. Otherwise the
        // width is reset to match parent on every call.
        if (beginHeight != 0) {
            int navigationBarHeight = systemBarConfig.getNavigationBarHeight();
            int emoHeight;
            // The value from systemBarConfig.getNavigationBarHeight() is subtracted unless Build.MODEL
            // equals "MX4" or the value is 0, e.g. 900 minus 126 gives 774.
            if (!Build.MODEL.equals("MX4") && navigationBarHeight != 0) {// meizu4比较坑爹
                emoHeight = beginHeight - navigationBarHeight;
            } else if (!Build.MODEL.equals("MX4") && navigationBarHeight == 0) {
                emoHeight = beginHeight;
            } else {
                emoHeight = beginHeight;
            }
            ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
            layoutParams.height = emoHeight;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            emojiPanel.setLayoutParams(layoutParams);
            emojiPanel.invalidate();
        }
    }

    private EmoGridView.OnEmoGridViewItemClick emoItemClickListener = new EmoGridView.OnEmoGridViewItemClick() {

        @Override
        public void onItemClick(int position, int page) {
            // maxPageNum is the total emoticon count. A position equal to (page+1)*pageItemCount
            // or to that total takes the delete branch; for example, if pageItemCount were 20,
            // position 40 on page 1 would.
            int maxPageNum = EmojiManager.getInstance(context.getApplicationContext()).getCount();
            //直接删除
            if (position == ((page + 1) * EmoGridView.pageItemCount) || position == maxPageNum) {
                int cursor = inputEdit.getSelectionStart();
                String editContent = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(editContent)) {
                    // The text is trimmed at the cursor and rendered again with emoticon spans,
                    // and the cursor moves back by the number of characters removed. For example,
                    // cursor 10 and a 4-character trim leave it at 6.
                    String editContentTrimed = EmojiManager.getInstance(context.getApplicationContext()).trimPartialEmoticon(editContent, cursor);
                    inputEdit.setText(EmojiManager.getInstance(context.getApplicationContext()).replaceWithEmoticons(editContentTrimed, inputEdit.getTextSize()));
                    Selection.setSelection(inputEdit.getText(), cursor - (editContent.length() - editContentTrimed.length()));
                }
            } else {
                String emoKey = EmojiManager.getInstance(context.getApplicationContext()).emoticons.get(position).tag;
                //实际插入文字内容
                int cursor = inputEdit.getSelectionStart();
                // A negative cursor, or one at or past the end, appends the emoticon; otherwise it
                // is inserted at the cursor.
                if (cursor < 0 || cursor >= inputEdit.getEditableText().length()) { // 光标可能为0
                    if (emoKey != null) {
                        inputEdit.getEditableText().append(EmojiManager.getInstance(context.getApplicationContext()).replaceWithEmoticons(emoKey, inputEdit.getTextSize()));
                    }
                } else {
                    if (emoKey != null) {
                        inputEdit.getEditableText().insert(cursor, EmojiManager.getInstance(context.getApplicationContext()).replaceWithEmoticons(emoKey, inputEdit.getTextSize()));
                    }
                }
                // The cursor moves forward by the length of the tag text, not by the length of the
                // rendered span.
                Selection.setSelection(inputEdit.getText(), cursor + emoKey.length());
            }
        }
    };


    public interface SendListener {
        void onSend();
    }

    /**
     * One listener serves both the send button and the IME action. While it is null, both are
     * ignored.
     */
    private SendListener sendListener;
    private TextWatcher extraTextWatcher;

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }
}
