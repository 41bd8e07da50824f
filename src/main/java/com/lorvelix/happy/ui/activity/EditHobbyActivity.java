/*
 * Shows the signed-in user's hobbies as tappable labels in a wrapping container, lets the user
 * delete or add them, and uploads the list on save. Label clicks and the add dialog never change
 * the views directly: they post messages to the activity's handler, which edits the working list
 * and then calls refreshHobbyViews to rebuild every label. Each label carries two view tags, its
 * kind and its list position, and the handler relies on that position to remove the right entry.
 * The list in the session user info changes only when saveHobbies runs.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.QdWrapView;
import com.lorvelix.util.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EditHobbyActivity extends QDActivity {

    QdWrapView hobbyContainer;

    /**
     * Working copy of the hobbies that all edits go to. Positions in this list match the index tag
     * on each label, because refreshHobbyViews assigns those tags from the list order.
     */
    List<String> hobbies = new LinkedList<String>();

    private TextView saveButton;


    /**
     * Receives the messages posted by the labels and the add dialog. It is created without a
     * looper, so it handles them on the thread that builds the activity, and list edits and view
     * rebuilds happen there in the order they were posted.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HobbyLabelView.HOBBY_VIEW_ADD:
                    showAddHobbyDialog();
                    break;
                case HobbyLabelView.HOBBY_VIEW_DELETE:
                    int index = msg.arg1;
                    View v = (View) msg.obj;
                    // Guards against a stale index. For example, a delete for position 3 that
                    // arrives after the list has shrunk to 3 items is only logged.
                    if (index >= 0 && index < hobbies.size()) {
                        hobbies.remove(index);
                        // A full rebuild renumbers the index tags. After position 1 is removed
                        // from [a, b, c], the label for c carries index 1.
                        refreshHobbyViews(hobbies);
                        saveButton.setEnabled(true);
                    } else {
                        Log.e("EditHobbyActivity", "delete hobby: index out of bound, index = " + index);
                    }
                    break;
                // A message with this what value uploads the current list without closing the
                // screen.
                case 65540:
                    saveHobbies();
                    break;
                case HobbyLabelView.HOBBY_VIEW_SHOW_ADD:
                    // Posted by the add dialog after it appends a hobby, so the new label and the
                    // add button are drawn again.
                    refreshHobbyViews(hobbies);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EditHobbyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(0xffffffff);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_edit_hobby);

        ((TextView)findViewById(R.id.tv_title)).setText("爱好");
        saveButton = (TextView) findViewById(R.id.tv_right);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);

        hobbyContainer = (QdWrapView)findViewById(R.id.hobby_container);
        hobbyContainer.setMargin(DisplayUtils.dip2px(getApplicationContext(), 5.0F));

        // Copies the session list instead of sharing it, so leaving through the back icon does not
        // change the session.
        if (UserSession.getUserInfo().hobbies != null) {
            hobbies.addAll(UserSession.getUserInfo().hobbies);
        }

        refreshHobbyViews(hobbies);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                // The screen finishes right after the upload starts. The upload's outcome is
                // reported only through the callback's toast or log.
                case R.id.tv_right:
                    saveHobbies();
                    finish();
                    break;
            }
        }
    };

    /**
     * Replaces the contents of the session's hobby list with the working list, creating that list
     * first when it is null. It then sends the session list to the server through UserDataClient.
     * A successful result is only logged, while a null or unsuccessful result shows a toast.
     */
    private void saveHobbies() {
        if (UserSession.getUserInfo().hobbies == null) {
            UserSession.getUserInfo().hobbies = new ArrayList<String>();
        }
        UserSession.getUserInfo().hobbies.clear();
        UserSession.getUserInfo().hobbies.addAll(hobbies);
        UserDataClient client = new UserDataClient();
        client.setHobbies(UserSession.getUserInfo().hobbies, new UICallBack() {

            @Override
            public void onUICallBack(Object data) {
                handleUploadResult((BaseResult) data);
            }

            @Override
            public void onFailed(Object data) {
                // Casts the payload to String and passes it to the String overload below, which
                // runs the superclass handling before showing the toast.
                onFailed((String) data);
            }

            public void handleUploadResult(BaseResult result) {
                if (result != null && result.isSuccess()) {
                    Log.d("EditHobbyActivity", "onUICallBack: upload hobbies succeed.");
                } else {
                    showToast("更新失败！");
                }
            }

            @Override
            public void onFailed(String failReason) {
                super.onFailed(failReason);
                showToast("更新失败！");
            }
        });
    }

    /**
     * Removes every child and adds one label per hobby, each tagged with its position, then adds
     * an add button tagged with the hobby count. With 3 hobbies the labels get tags 0, 1 and 2,
     * and the add button gets 3.
     */
    private void refreshHobbyViews(List<String> hobbies) {
        hobbyContainer.removeAllViews();
        int hobbyCount = hobbies == null ? 0 : hobbies.size();
        if (hobbyCount > 0) {
            for (int i = 0; i < hobbies.size(); i++) {
                HobbyLabelView label = HobbyLabelView.createLabel(getApplicationContext(), handler, hobbies.get(i));
                label.setTag(R.id.tag_1, i);
                hobbyContainer.addView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        // 总的爱好数不超过20的话，添加一个add标签
        if (hobbyCount < 20) {
            HobbyLabelView label = HobbyLabelView.createAddButton(getApplicationContext(), handler);
            label.setTag(R.id.tag_1, hobbyCount);
            hobbyContainer.addView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void showAddHobbyDialog() {
        final Dialog dialog = new Dialog(EditHobbyActivity.this, R.style.PopDialog);
        dialog.setContentView(R.layout.dialog_add_hobby);

        final EditText editText = (EditText) dialog.findViewById(R.id.et_hobby);
        final Button submitButton = (Button) dialog.findViewById(R.id.btn_submit);
        // Enables submit only while the field holds text.
        editText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() == 0) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the text, enables save and posts a refresh message instead of rebuilding
                // the views here.
                dialog.dismiss();
                String hobby = String.valueOf(editText.getText());
                if (hobby != null && hobby.length() > 0) {
                    saveButton.setEnabled(true);
                    hobbies.add(hobby);
                    handler.sendEmptyMessage(HobbyLabelView.HOBBY_VIEW_SHOW_ADD);
                }
            }
        });
        DialogUtils.processDialogWidth(dialog, this);
        dialog.show();
        // Posted so the soft keyboard request runs after show() has returned.
        editText.post(new Runnable() {
            @Override
            public void run() {
                SoftInputUtil.showSoftInput3(editText);
            }
        });
    }

    /**
     * A hobby chip made of a text label with an icon to its right. A click sends its kind to the
     * handler: tag_0 is 1 for a hobby and 2 for the add button. A delete also carries the position
     * from tag_1.
     */
    private static class HobbyLabelView extends RelativeLayout {

        public static final int HOBBY_VIEW_ADD = 65539;
        public static final int HOBBY_VIEW_DELETE = 65538;
        public static final int HOBBY_VIEW_SHOW_ADD = 65537;

        /**
         * Fixed ids let the icon's RIGHT_OF rule refer to the label inside this RelativeLayout.
         */
        private static final int LABEL_TEXT_ID = 4097;
        private static final int DELETE_ICON_ID = 4098;

        private Handler handler;

        public TextView label;

        public ImageView deleteIcon;

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tags must be set before a click. tag_0 comes from the factory methods and
                // tag_1 from refreshHobbyViews.
                int type = (Integer) v.getTag(R.id.tag_0);
                int index = (Integer) v.getTag(R.id.tag_1);
                if (handler != null) {
                    if (type == 1) {
                        Message message = handler.obtainMessage(HOBBY_VIEW_DELETE);
                        message.arg1 = index;
                        message.obj = v;
                        handler.sendMessage(message);
                    } else if (type == 2) {
                        handler.sendEmptyMessage(HOBBY_VIEW_ADD);
                    }
                }
            }
        };

        public static HobbyLabelView createLabel(Context context, Handler handler, String hobbyString) {
            HobbyLabelView labelView = new HobbyLabelView(context, handler);
            if (hobbyString != null) {
                labelView.label.setTextColor(0xFF222222);
                labelView.label.setText(hobbyString);
                // Padding is in raw pixels.
                labelView.label.setPadding(22, 0, 8, 0);
            }
            labelView.deleteIcon.setImageResource(R.drawable.profile_hobby_label_del);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, LABEL_TEXT_ID);
            labelView.deleteIcon.setLayoutParams(layoutParams);
            labelView.setTag(R.id.tag_0, 1);

            return labelView;
        }

        public static HobbyLabelView createAddButton(Context context, Handler handler) {
            HobbyLabelView labelView = new HobbyLabelView(context, handler);
            labelView.setTag(R.id.tag_0, 2);
            labelView.label.setVisibility(View.GONE);
            labelView.deleteIcon.setImageResource(R.drawable.profile_btn_addhobby_selector);
            // Clears the background so only the add icon shows.
            labelView.setBackground(null);
            return labelView;
        }

        public HobbyLabelView(Context context, Handler handler) {
            super(context);
            this.handler = handler;
            initViews(context);
        }

        /**
         * Builds the shared skeleton: the chip background, a vertically centred 13sp label, the
         * icon, and a click listener on the whole chip.
         */
        private void initViews(Context context) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);

            setBackgroundResource(R.drawable.profile_hobby_label_bottom);

            RelativeLayout.LayoutParams paramsLabel = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            paramsLabel.addRule(RelativeLayout.CENTER_VERTICAL);
            label = new TextView(context);
            label.setId(LABEL_TEXT_ID);
            label.setLayoutParams(paramsLabel);
            label.setTextSize(13);
            label.setGravity(Gravity.CENTER_VERTICAL);
            addView(label);

            deleteIcon = new ImageView(context);
            deleteIcon.setId(DELETE_ICON_ID);
            deleteIcon.setLayoutParams(params);
            addView(deleteIcon);

            setOnClickListener(clickListener);

        }

    }

}
