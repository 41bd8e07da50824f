/*
 * Lets the user pick a gift from a server-loaded grid, enter a count and send it to a chosen
 * target user. onCreate inflates the layout, wires the views in initViews, reapplies any target
 * set earlier through setTarget and starts loadGifts, which fills the gifts list and selects its
 * first entry. The confirm button, the keyboard's send action and the Enter key all run sendGift,
 * which checks target, gift and count before calling GameRequest. Failures show a toast or a tip
 * dialog held in tipDialog. On success the code may broadcast an add-friend intent and then tells
 * SendFlowerListener.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.GameRequest;
import com.lorvelix.network.http.data.result.GiftInfoResult;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.SendGiftResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SendFlowerDialog extends Dialog {

    private static final String TAG = SendFlowerDialog.class.getSimpleName();

    public interface SendFlowerListener {
        void onSelectTarget();

        void onGiftSent(UserInfo user, SendGiftResult result);
    }

    /**
     * Filled only by loadGifts; selectedIndex indexes into it and is checked against its size
     * before use in sendGift.
     */
    private List<GiftKind> gifts = new ArrayList<GiftKind>();

    private GiftAdapter adapter;
    private GridView giftGrid;

    /**
     * Index of the highlighted gift; it starts at 0 and is reset to 0 once the list arrives.
     */
    private int selectedIndex;

    private SendFlowerListener listener;

    private UserInfo target;

    private ImageView avatarView;

    private TextView targetNameView;

    private ImageView moreButton;

    private EditText numberInput;

    private Button confirmButton;

    private QDActivity activity;

    /**
     * Passed unchanged to sendGiftInGame with each request.
     */
    private String source;

    /**
     * Only one tip dialog is kept; a new one cancels the previous one if it is still showing.
     */
    private Dialog tipDialog;

    public SendFlowerDialog(Context context, String source, SendFlowerListener listener) {
        super(context, R.style.FullScreenDialog_ScaleIn);
        this.listener = listener;
        // The context must be a QDActivity, or this cast throws ClassCastException.
        activity = (QDActivity) context;
        this.source = source;
        // findViewById creates the window's decor, so the content frame exists before
        // setContentView; a tap on it that no child handles dismisses the dialog.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_flower);
        initViews();
        // setTarget may have been called before onCreate, while the views were still null; calling
        // it again with the stored target fills in the avatar and name now.
        setTarget(target);
        loadGifts();
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        targetNameView = (TextView) findViewById(R.id.tv_target_username);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        numberInput = (EditText) findViewById(R.id.et_flower_number);
        giftGrid = (GridView) findViewById(R.id.grid_view);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(clickListener);
        findViewById(R.id.ll_send_target).setOnClickListener(clickListener);
        findViewById(R.id.root_view).setOnClickListener(clickListener);
        adapter = new GiftAdapter();
        giftGrid.setAdapter(adapter);
        giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GiftKind kind = (GiftKind) adapter.getItem(position);
                if (kind != null) {
                    // A gift whose min_vip exceeds the user's vip level shows a tip, yet the
                    // tapped gift is still selected below.
                    if (UserSession.getUserInfo().vip < kind.min_vip) {
                        if (tipDialog != null && tipDialog.isShowing()) {
                            tipDialog.cancel();
                        }
                        tipDialog = DialogUtils.generalSendGiftDialog(activity, "你的等级不够，请升级VIP等级", "知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        });
                        tipDialog.show();
                    }
                    selectedIndex = position;
                    // Redraws the grid so the selection marker moves to the tapped cell.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text disables the confirm button; non-empty text that is not a valid count
                // still enables it and is rejected in sendGift.
                if (numberInput.getText().length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the keyboard's send action or an Enter key-down from a hardware keyboard
                // triggers a send; returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    sendGift();
                    return true;
                }
                return false;
            }
        });
        // Posted to the field's message queue so the keyboard request runs after the current setup
        // finishes rather than inside onCreate.
        numberInput.post(new Runnable() {
            @Override
            public void run() {
                SoftInputUtil.showSoftInput3(numberInput);
            }
        });
    }

    public void setTarget(UserInfo target) {
        // A null target is ignored and the previous one is kept. The views are updated only after
        // initViews, since targetNameView is null before that; onCreate then applies the stored
        // target.
        if (target != null) {
            this.target = target;
            if (targetNameView != null) {
                AvatarLoader.loadAvatar(avatarView, this.target);
                targetNameView.setText(this.target.getName());
            }
        }
    }

    private void loadGifts() {
        new GameRequest().fetchGiftList(new UICallBack<GiftInfoResult>() {
            @Override
            public void onUICallBack(GiftInfoResult result) {
                // On missing data only a toast is shown; the list stays empty, so sendGift finds
                // no gift and reports invalid input.
                if (result == null || result.list == null) {
                    ToastHelper.showErrorToast(activity, "数据错误，即将关闭页面", Toast.LENGTH_SHORT);
                    return;
                }
                // Appends rather than replaces, which holds up because loadGifts runs once, from
                // onCreate.
                gifts.addAll(result.list.kind_list);
                selectedIndex = 0;
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onTipError(String msg) {
                super.onTipError(msg);
                ToastHelper.showErrorToast(activity, "数据错误，即将关闭页面", Toast.LENGTH_SHORT);
            }
        });
    }

    private class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gifts != null ? gifts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return gifts != null ? gifts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_grid_small, parent, false);
            }
            GiftViewHolder holder = null;
            if (convertView.getTag() != null) {
                holder = (GiftViewHolder) convertView.getTag();
            } else {
                holder = new GiftViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
            }
            GiftKind kind = (GiftKind) getItem(position);
            // Icons whose value contains "http" are used as full URLs; any other value, such as a
            // bare file name, is turned into a download URL through MediaFileEngine with the
            // "moment" argument.
            ImageLoader.getInstance().displayImage((kind.icon.contains("http") ? kind.icon : MediaFileEngine.getDownloadUrl(kind.icon, "moment")), holder.iconView);
            // INVISIBLE, unlike GONE, keeps the marker's space, so cells stay the same size
            // whether selected or not.
            if (selectedIndex == position) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.INVISIBLE);
            }
            // A click listener makes the icon consume its own taps, so each tap is forwarded to
            // the grid's item click listener to run the VIP check and the selection.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    giftGrid.performItemClick(v, position, position);
                }
            });
            return convertView;
        }
    }

    class GiftViewHolder {
        ImageView iconView;
        ImageView selectedView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // root_view is registered as well but matches no case, so a tap on it is consumed and
            // does nothing instead of reaching the content frame's dismiss listener.
            switch (view.getId()) {
                case R.id.btn_confirm:
                    sendGift();
                    break;

                case R.id.ll_send_target:
                    // listener must be non-null here, unlike in the success path, where it is
                    // checked first.
                    listener.onSelectTarget();
                    break;
            }

        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp : keyCode=" + keyCode + "\tevent=" + event);
        // Enter and numpad Enter run sendGift and the method still returns false; every other key
        // goes to the default Dialog handling.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                sendGift();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void sendGift() {
        // Checks run in order: target, then gift and count, then self-gift, so the first failing
        // check decides which toast the user sees.
        if (target == null) {
            ToastHelper.showErrorToast(getContext(), "请选择送给谁", Toast.LENGTH_SHORT);
            return;
        }

        GiftKind kind = null;
        // kind stays null when the gift list has not loaded or failed to load, which leads to the
        // invalid-input toast at the end.
        if (gifts != null && gifts.size() > 0 && selectedIndex < gifts.size()) {
            kind = gifts.get(selectedIndex);
        }

        String number = String.valueOf(numberInput.getText());

        int giftNumber = 0;
        if (number != null && number.length() > 0) {
            // Text that doesn't parse as an int, such as "3000000000" which overflows, leaves
            // giftNumber at 0.
            try {
                giftNumber = Integer.parseInt(number);
            } catch (NumberFormatException e) {
                giftNumber = 0;
            }
        }
        Log.d(TAG, "sendFlower: gift number = " + giftNumber);
        if (target != null && kind != null) {
            // A count of 0 or less, including any text that failed to parse, is rejected before
            // any request is made.
            if (giftNumber <= 0) {
                ToastHelper.showErrorToast(activity, "请输入正确的数目!", Toast.LENGTH_SHORT);
            } else if (target.jid.equals(UserSession.getUserInfo().jid)) {
                ToastHelper.showErrorToast(activity, "不能送给自己!", Toast.LENGTH_SHORT);
            } else {
                // The raw input text is sent, not giftNumber; for input "05" the check sees 5 but
                // the request carries "05".
                new GameRequest().sendGiftInGame(target.jid, number, kind.kind_id, source, new NetCallback<SendGiftResult, BaseResult>() {
                    @Override
                    public void onFailed(final BaseResult error) {
                        // runOnUiThread makes sure the tip dialogs and the toast are built on the
                        // UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 40322: not enough gold, 40323: VIP level too low
                                if (error.errorCode == 40322) {
                                    // Cancels a tip still on screen so only one is shown at a
                                    // time.
                                    if (tipDialog != null && tipDialog.isShowing()) {
                                        tipDialog.cancel();
                                    }
                                    // The balance in the message is the session's cached gold_num,
                                    // not a value taken from the error.
                                    tipDialog = DialogUtils.generalSendGiftDialog(activity, "你的金币余额（" + UserSession.getUserInfo().gold_num + "金币）不足，请充值", "知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tipDialog.dismiss();
                                        }
                                    });
                                    tipDialog.show();
                                } else if (error.errorCode == 40323) {
                                    if (tipDialog != null && tipDialog.isShowing()) {
                                        tipDialog.cancel();
                                    }
                                    tipDialog = DialogUtils.generalSendGiftDialog(activity, "你的等级不够，请升级VIP等级", "知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tipDialog.dismiss();
                                        }
                                    });
                                    tipDialog.show();
                                } else {
                                    ToastHelper.showErrorToast(activity, "数据错误", Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(SendGiftResult result) {
                        // A result flagged unsuccessful is logged and shown to the user as a toast.
                        if (!result.isSuccess()) {
                            Log.d(TAG, "onSuccess: send flower failed: " + result.errorMessage);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showErrorToast(activity, "数据错误", Toast.LENGTH_SHORT);
                                }
                            });
                        } else {
                            Log.d(TAG, "onSuccess: send flower done.");
                            // Only addfriend equal to 1 sends the broadcast; receivers find the
                            // target user under the "user_info" extra.
                            if (result.addfriend == 1) {
                                Intent intent = new Intent("add_friend_msg");
                                intent.putExtra("user_info", target);
                                getContext().sendBroadcast(intent);
                            }
                            // Unlike the failure paths, this call is not posted to the UI thread,
                            // so onGiftSent runs on whichever thread delivers onSuccess.
                            if (listener != null) {
                                listener.onGiftSent(target, result);
                            }
                        }
                    }
                });
            }
        } else {
            // Reached when the gift list is empty or selectedIndex is outside it.
            Log.e(TAG, "sendFlower: invalidate params.");
            ToastHelper.showErrorToast(activity, "输入有误!", Toast.LENGTH_SHORT);
        }
    }
}
