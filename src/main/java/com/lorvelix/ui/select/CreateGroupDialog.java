/*
 * Specializes the selection dialog for starting a group chat. It adds a search field to the action
 * bar, a header above the list, and a bottom bar holding one avatar per chosen contact plus a send
 * button. The onSenderAdded and onSenderRemoved hooks keep selectedList and the avatar row in
 * step, index for index, so tapping an avatar finds its sender by position. A single click
 * listener handles opening search, cancelling search and sending. Each change in the search text
 * refilters the base contact list, and send confirms only when something is chosen, otherwise it
 * shows a toast.
 */
package com.lorvelix.ui.select;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.db.bean.UGCSender;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.session.MailBoxCache;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.ui.view.circleimage.CircularImageView;
import com.lorvelix.util.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupDialog extends BaseSelectDialog {

    private static final String TAG = CreateGroupDialog.class.getSimpleName();
    private EditText searchEdit;

    //底部选择pannel
    private ViewGroup bottomBar;
    private View wxItem, qqItem, pyqItem, burnItem, allItem;
    private TextView wxText, qqText, pyqText, allText;
    private View allCheckMark, storyItem;
    private ImageView allCheckBox;
    private LinearLayout resultContainer;
    private View sendButton;
    private HorizontalScrollView resultScroller;
    private ViewGroup headerView;

    public boolean multiSelect;
    private int maxCount = 2;

    private int burnSeconds;
    private UGCSender pendingSender;

    /**
     * Mirrors the children of resultContainer in the same order; every add or remove must touch
     * both, or avatar taps will map to the wrong sender.
     */
    private ArrayList<UGCSender> selectedList = new ArrayList<>();

    public CreateGroupDialog(Context context) {
        super(context);
        // Replaces the field's initial value of 2 with 150.
        maxCount = 150;
    }

    @Override
    protected void onInitView(View v) {
        super.onInitView(v);
        // Clears earlier selection state: the checked flag on each selected sender, the adapter's
        // checked sets when an adapter already exists, and both selection lists.
        selectedList.clear();
        for (int i = 0; i < selected.size(); i++) {
            selected.get(i).uischecked = false;
        }
        if (adapter != null) {
            adapter.checkedSenders.clear();
            adapter.checkedIds.clear();
        }
        selected.clear();
        rightButton.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
        initSearchBox();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        initBottomBar(v, inflater);
        initHeader();
        // Added here, before the base class calls setAdapter; older Android versions accept a
        // header only before the adapter is set.
        listView.addHeaderView(headerView);

        rightText.setOnClickListener(actionListener);
        rightButton.setOnClickListener(actionListener);
        rightButton.setVisibility(View.INVISIBLE);
        listView.setOnTouchListener(hideKeyboardListener);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Concatenating with "" turns the CharSequence into a String; every keystroke
                // refilters the full list, so clearing the field restores all contacts.
                filterContacts(s + "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initSearchBox() {
        titleView.setText("创建群聊");
        // Built in code and placed in the action bar FrameLayout 47dp from its left edge; it stays
        // gone until search mode is entered.
        searchEdit = new EditText(getContext());
        searchEdit.setBackgroundDrawable(null);
        searchEdit.setPadding(0, 0, 0, 0);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        searchEdit.setHint("搜索");
        searchEdit.setHighlightColor(getContext().getResources().getColor(R.color.color_4c333333));
        searchEdit.setTextColor(getContext().getResources().getColor(R.color.c333333));
        searchEdit.setSingleLine(true);
        searchEdit.setEms(10);
        searchEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        FrameLayout actionBar = (FrameLayout) findViewById(R.id.actionbar);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        lp.leftMargin = DisplayUtils.dip2px(getContext(), 47);
        searchEdit.setLayoutParams(lp);
        actionBar.addView(searchEdit);

        searchEdit.setVisibility(View.GONE);

    }

    private void initBottomBar(View v, LayoutInflater inflater) {
        // Inflated against the root only for its layout params, then added by hand; the
        // dialog-wide lookups below find the bar's views only after this addView.
        bottomBar = (ViewGroup) inflater.inflate(R.layout.layout_ugc_select_bottom, (ViewGroup) v, false);
        ((ViewGroup)v).addView(bottomBar);

        resultContainer = (LinearLayout) findViewById(R.id.select_result_container);
        sendButton = findViewById(R.id.select_btn_send);
        resultScroller = (HorizontalScrollView) findViewById(R.id.h_scrollerview);
        sendButton.setOnClickListener(actionListener);
        // Each avatar in the result row is a fixed 31dp square.
        avatarSize = DisplayUtils.dip2px(getContext(), 31);
        // init visibility
        bottomBar.setVisibility(View.GONE);
    }

    private void focusSearch() {
        searchEdit.requestFocus();
        // The keyboard is shown from a posted runnable, so it runs after the focus request has
        // been handled.
        searchEdit.post(new Runnable() {
            @Override
            public void run() {
                SoftInputUtil.showSoftInput3(searchEdit);
            }
        });
    }

    private void hideKeyboard() {
        SoftInputUtil.hideSoftInput(getContext(), searchEdit);
    }

    private View.OnTouchListener hideKeyboardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hides the keyboard on the first touch of the list; returning false lets the list
            // still scroll and handle taps.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboard();
            }
            return false;
        }
    };

    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Entering search moves the right icon to the left and shows the cancel text and
                // the field. It hides the back button and title and removes the header, so only
                // matching contacts are listed.
                case R.id.imbtn_actionbar_right:
                    // search
                    if (searchEdit.getVisibility() != View.VISIBLE) {
                        ((FrameLayout.LayoutParams) rightButton.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        rightText.setVisibility(View.VISIBLE);
                        searchEdit.setVisibility(View.VISIBLE);
                        leftButton.setVisibility(View.GONE);
                        titleView.setVisibility(View.GONE);
                        listView.removeHeaderView(headerView);

                        focusSearch();
                    }
                    break;
                // Leaves search by undoing each change above, then restores the header and the
                // full list through an empty filter.
                case R.id.btn_actionbar_right:
                    ((FrameLayout.LayoutParams) rightButton.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    rightText.setVisibility(View.GONE);
                    searchEdit.setVisibility(View.GONE);
                    leftButton.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    hideKeyboard();

                    listView.addHeaderView(headerView);

                    filterContacts("");
                    break;
                case R.id.select_btn_send:
                    // Goes ahead when the base selection is non-empty or the pending sender is
                    // among the chosen ones.
                    if((selected != null && selected.size() > 0) || hasPendingSender()) {
                        confirmSelection();
                    } else {
                        Toast.makeText(getContext(), "请选择发送人", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initHeader() {
        // Inflated with the list as parent only for its layout params; it is attached later
        // through addHeaderView.
        headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_header_ugc_select, listView, false);

        allItem = headerView.findViewById(R.id.item_all);
        burnItem = headerView.findViewById(R.id.item_burn);
        storyItem = headerView.findViewById(R.id.item_story);
        wxItem = headerView.findViewById(R.id.item_wx);
        qqItem = headerView.findViewById(R.id.item_qq);
        pyqItem = headerView.findViewById(R.id.item_pyq);

        allText = (TextView) headerView.findViewById(R.id.tv_all);
        pyqText = (TextView) headerView.findViewById(R.id.tv_pyq);
        qqText = (TextView) headerView.findViewById(R.id.tv_qq);
        wxText = (TextView) headerView.findViewById(R.id.tv_wx);

        allCheckBox = (ImageView) headerView.findViewById(R.id.ck_all);
        allCheckMark = headerView.findViewById(R.id.s_all);
        allItem.setOnClickListener(actionListener);
        burnItem.setOnClickListener(actionListener);
        storyItem.setOnClickListener(actionListener);
        wxItem.setOnClickListener(actionListener);
        qqItem.setOnClickListener(actionListener);
        pyqItem.setOnClickListener(actionListener);
        updateBurnText();
        allCheckMark.setVisibility(View.GONE);
        // The all item and its check mark start hidden, and pendingSender is reset each time the
        // header is built.
        allItem.setVisibility(View.GONE); // hidden
        pendingSender = null;
    }

    private void updateBurnText() {
        // With burnSeconds at 0, the three labels read "(0秒自毁)", which means zero seconds until
        // self-destruct.
        String burn = "(" + burnSeconds + "秒自毁)";
        // The null checks let this run before the header text views are bound.
        if (qqText != null) {
            qqText.setText(burn);
        }
        if (pyqText != null) {
            pyqText.setText(burn);
        }
        if (wxText != null) {
            wxText.setText(burn);
        }
    }

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An avatar's position in the row is also its index in selectedList; for example,
            // tapping the third avatar has the adapter uncheck selectedList.get(2).
            int idx = resultContainer.indexOfChild(v);
            if (idx >= 0) {
                UGCSender sender = selectedList.get(idx);
                adapter.uncheckSender(sender);
            }
        }
    };

    private int avatarSize;

    private void setBottomBarVisible(boolean added) {
        // Shows the bar on any addition, but hides it only once the last avatar is gone.
        if (added) {
            if (bottomBar.getVisibility() != View.VISIBLE) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (resultContainer.getChildCount() == 0) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSenderAdded(UGCSender ugcSender) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        // Only avatars after the first get a 10dp left gap, so the row starts flush.
        if (resultContainer.getChildCount() > 0) {
            // margin
            layoutParams.leftMargin = DisplayUtils.dip2px(getContext(), 10);
        }
        ImageView imageView;
        // utype 1 shows a group icon, 0 loads the contact's avatar download URL into a circular
        // view, and any other value shows a camera icon.
        if (ugcSender.utype == 1) {
            imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.usend_group);
        } else if (ugcSender.utype == 0) {
            CircularImageView circularImageView = new CircularImageView(getContext());
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(ugcSender.uicon, "avatar"), circularImageView);
            imageView = circularImageView;
        } else {
            imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.camera_send_icon);
        }
        selectedList.add(ugcSender);
        imageView.setLayoutParams(layoutParams);
        setBottomBarVisible(true);
        imageView.setOnClickListener(avatarClickListener);
        resultContainer.addView(imageView);
        // scroll to the new view
        resultScroller.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultScroller.fullScroll(View.FOCUS_RIGHT);
            }
        }, 10);
    }

    public boolean hasPendingSender() {
        // True only when a pending sender is set and is still in the chosen list.
        return pendingSender != null && selectedList.indexOf(pendingSender) >= 0;
    }

    @Override
    protected void onSenderRemoved(UGCSender sender) {
        // The index is read before removal, so the avatar at that same position is removed;
        // senders that were never added are ignored.
        int idx = selectedList.indexOf(sender);
        if (idx >= 0) {
            selectedList.remove(sender);
            if (resultContainer.getChildCount() > idx) {
                resultContainer.removeViewAt(idx);
            }
            setBottomBarVisible(false);
        }

    }

    @Override
    protected List<UGCSender> loadPreselectedSenders() {
        // Called on the AsyncTask's worker thread; it returns an empty list, so no contact starts
        // checked.
        List<UGCSender> senders = new ArrayList<>();
        MailBoxCache.getInstance().getMailBoxes();

        return senders;
    }
}
