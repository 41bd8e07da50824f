/*
 * Drives the bottom action bar and the bid-price panel of a ware detail screen. The constructor
 * inflates the bar into the container and looks up the price-panel views inside rootView. setWare
 * stores the ware and buyer and calls refreshState, which picks button text, icons and enabled
 * states from the current user's role and the trade status. Clicks go to WareApi requests whose
 * callbacks update the views or reload the screen. setWare must run before any click, since every
 * handler reads ware. The context is cast to WareFinalActivity and QDActivity, so it must be an
 * activity of both kinds.
 */
package com.lorvelix.ui.base;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.EarnBeanActivity;
import com.lorvelix.happy.ui.activity.PublishGoodsActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.WareApi;
import com.lorvelix.network.http.data.result.CompanyInfo;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WarePublishResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.MainThreadUtil;
import com.lorvelix.ui.view.DialogUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WareBottomBar implements View.OnClickListener {
    public static final String TAG = WareBottomBar.class.getSimpleName();
    private Context context;
    private View rootView;
    private View bottomView;

    /**
     * Null until setWare; most methods dereference it without a check.
     */
    private WareInfo ware;
    private UserInfo currentUser;
    private UserInfo buyer;
    /**
     * Assigned only on refreshState's normal-status path.
     */
    private boolean isOwner;
    /**
     * Rebuilt on every showActionDialog call; the item listener dismisses whichever dialog is
     * current.
     */
    Dialog listDialog;

    private View normalView;
    private ImageView commentIcon;
    private ImageView chatIcon;
    private View collectView;
    private ImageView collectIcon;
    private View bidView;
    private ImageView bidIcon;
    private TextView bidText;
    private TextView refundText;
    private TextView commentText;

    private View applyBackView;

    /**
     * Shown in place of normalView when the ware is restricted or deleted.
     */
    private TextView wareLimitText;

    // 买家出价状态
    private TextView earnBeanText;
    private TextView priceTip;
    private TextView priceText;
    private TextView yourPriceText;
    private EditText priceInput;
    private TextView bidButton;

    private TextView agreeText;

    /**
     * Created in the constructor with digit grouping turned off.
     */
    private NumberFormat priceFormat;
    private Dialog messageDialog;
    private Dialog confirmDialog;

    public boolean isNormalShown(){
        return ViewUtils.isVisible(normalView);
    }

    /**
     * The bar is inflated without attaching and then added explicitly, so the inflated bar itself
     * is stored in bottomView. currentUser is read once here, so a later session change is not
     * seen.
     */
    public WareBottomBar(ViewGroup container, View rootView) {
        this.context = container.getContext();
        this.rootView = rootView;

        bottomView = LayoutInflater.from(context).inflate(R.layout.view_ware_bottom, container, false);
        container.addView(bottomView);
        commentIcon = (ImageView) bottomView.findViewById(R.id.iv_comment);
        chatIcon = (ImageView) bottomView.findViewById(R.id.iv_chat);
        collectIcon = (ImageView) bottomView.findViewById(R.id.iv_collect);
        bidView = bottomView.findViewById(R.id.view_bid);
        bidText = (TextView) bottomView.findViewById(R.id.tv_bid);
        bidIcon = (ImageView) bottomView.findViewById(R.id.iv_bid_left);
        applyBackView = bottomView.findViewById(R.id.view_apply_back);
        wareLimitText = (TextView) bottomView.findViewById(R.id.tv_ware_limit);
        agreeText = (TextView) bottomView.findViewById(R.id.tv_agree);
        normalView = bottomView.findViewById(R.id.view_ware_nomal);
        collectView = bottomView.findViewById(R.id.view_collect);
        refundText = (TextView) bottomView.findViewById(R.id.tv_refund);
        commentText = (TextView) bottomView.findViewById(R.id.tv_comment);

        bindViews();
        bindListeners();

        currentUser = UserSession.getUserInfo();
        priceFormat = NumberFormat.getInstance();
        priceFormat.setGroupingUsed(false);
    }

    /**
     * These views come from rootView, the price-input panel, not from the inflated bar.
     */
    private void bindViews() {
        priceTip = (TextView) rootView.findViewById(R.id.tv_price_tip);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        yourPriceText = (TextView) rootView.findViewById(R.id.tv_you_price);
        priceInput = (EditText) rootView.findViewById(R.id.et_price_input);
        bidButton = (TextView) rootView.findViewById(R.id.btn_bid);
        earnBeanText = (TextView) rootView.findViewById(R.id.tv_earn_bean);
    }

    private void bindListeners() {
        rootView.setOnClickListener(this);
        bidView.setOnClickListener(this);

        refundText.setOnClickListener(this);
        agreeText.setOnClickListener(this);

        collectView.setOnClickListener(this);
        bidButton.setOnClickListener(this);
        earnBeanText.setOnClickListener(this);

        bottomView.findViewById(R.id.view_commnet).setOnClickListener(this);
        bottomView.findViewById(R.id.view_chat).setOnClickListener(this);


        // 买家出价状态
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        // Enables the bid button only for a price of at least 1 and at least the start price. For
        // example, with a start price of 5, typing "3" disables it and "6" enables it. Empty text
        // leaves the button state unchanged, and text that fails to parse is ignored.
        priceInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    try {
                        float curPrice = Float.valueOf(s.toString());
                        boolean enabled = curPrice >= 1 && curPrice >= ware.set_start_price;
                        bidButton.setEnabled(enabled);
                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    public void setWare(WareInfo ware, UserInfo buyer) {
        this.ware = ware;
        this.buyer = buyer;

        refreshState();
    }

    /**
     * Counts above 99 are capped, so 150 shows "评论(99)"; 0 shows the label without a count.
     */
    public void setCommentCount(int count) {
        count = count > 99 ? 99 : count;
        if (commentText != null) {
            commentText.setText(count == 0 ? "评论" : "评论(" + count + ")");
        }
    }

    /**
     * Both statuses at -1 or above count as normal. Lower values switch to the limit notice.
     */
    private void refreshState() {
        collectIcon.setSelected(ware.is_collect == 1);
        setCommentCount(ware.comment_count);
        if (ware.trade_status >= -1 && ware.show_trade_status >= -1) {
            isOwner = currentUser.jid.equals(ware.jid);
            // The owner always gets the edit icon and label first; the status branches below may
            // then override them.
            if (isOwner) {
                bidIcon.setImageResource(R.drawable.commodity_icon_edit);
                bidText.setEnabled(true);
                bidText.setText(R.string.edit);
                bidView.setBackgroundColor(context.getResources().getColor(R.color.color_f48f19));
            }
            // Status 0 keeps whatever the collect, comment and owner steps already set.
            if (ware.show_trade_status == 0) {
                return;

            } else if (ware.show_trade_status == -1) {
                bidView.setEnabled(isOwner);
                if (!isOwner)
                    bidView.setBackgroundColor(context.getResources().getColor(R.color.color_b2b2b2));
                return;

            } else if (isOwner) {
                ViewUtils.hide(applyBackView);
                if (ware.show_trade_status == 1) {
                    setBidButton(false, false, R.string.wait_confirm, getColor2(R.color.white), R.drawable.commodity_icon_wait);
                } else if (ware.show_trade_status == 2) {
                    setBidButton(false, true, R.string.confirm, getColor2(R.color.white), R.drawable.commodity_icon_finish);
                } else if (ware.show_trade_status == 3) {
                    setBidButton(false, true, R.string.wait_confirm, getColor2(R.color.white), R.drawable.commodity_icon_wait);
                    ViewUtils.show(applyBackView);
                } else if (ware.show_trade_status == 4) {
                    setBidButton(false, false, R.string.confirm_back, getColor2(R.color.white), R.drawable.commodity_icon_accept);
                }

            } else if (buyer != null && currentUser.jid.equals(buyer.jid)) {
                if (ware.show_trade_status == 1) {
                    ViewUtils.hide(collectView);
                    setRefundButton(true, true);
                    setBidButton(true, false, R.string.confirm_get, R.color.ware_detail_bid_bg_color, -1);
                } else if (ware.show_trade_status == 2) {
                    ViewUtils.hide(collectView);
                    setRefundButton(false, false);
                    setBidButton(false, true, R.string.confirm_other, getColor2(R.color.white), R.drawable.commodity_icon_finish);
                } else if (ware.show_trade_status == 3) {
                    ViewUtils.hide(collectView);
                    setRefundButton(true, false);
                    setBidButton(true, false, R.string.confirm_get, R.color.ware_detail_bid_bg_color, -1);
                } else if (ware.show_trade_status == 4) {
                    ViewUtils.hide(collectView);
                    setRefundButton(false, false);
                    setBidButton(false, false, R.string.confirm_back_other, getColor2(R.color.white), R.drawable.commodity_icon_accept);
                }

            } else {
                setBidButton(false, false, R.string.bid_now, getColor2(R.color.color_b2b2b2), R.drawable.commodity_icon_auction);
                bidText.setEnabled(true);
            }

        } else {
            // The checks run in order, so a show_trade_status of -2 replaces any message chosen
            // from trade_status.
            normalView.setVisibility(View.GONE);
            wareLimitText.setVisibility(View.VISIBLE);
            if (ware.trade_status == -4) {
                wareLimitText.setText(R.string.ware_limit_floor);
            }
            if (ware.trade_status == -3) {
                wareLimitText.setText(R.string.ware_limit_privacy);
            }
            if (ware.show_trade_status == -2) {
                wareLimitText.setText(R.string.ware_limit_delete);
            }
        }
    }

    private int getColor2(int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * bgId is first tried as a resource id. If that throws, it is used as a raw color, so callers
     * can pass either a resource id or a value from getColor2. A leftIconId of -1 hides the icon;
     * any other value shows it and sets that drawable.
     */
    private void setBidButton(boolean enabled, boolean selected, int textId, int bgId, int leftIconId) {
        bidView.setEnabled(enabled);
        try {
            bidView.setBackgroundResource(bgId);
        } catch (Exception e) {
            bidView.setBackgroundColor(bgId);
        }
        bidText.setEnabled(enabled);
        bidText.setSelected(selected);
        bidText.setText(textId);
        if (leftIconId == -1) {
            if (ViewUtils.isVisible(bidIcon))
                ViewUtils.hide(bidIcon);
        } else {
            if (!ViewUtils.isVisible(bidIcon))
                ViewUtils.show(bidIcon);
            bidIcon.setImageResource(leftIconId);
        }
    }

    /**
     * When visible, the label tracks the enabled state: enabled shows the apply-refund text,
     * disabled shows the refunded text.
     */
    private void setRefundButton(boolean visible, boolean enabled) {
        if (visible) {
            ViewUtils.show(refundText);
            refundText.setEnabled(enabled);
            refundText.setText(enabled ? R.string.apply_refund : R.string.refunded);
        } else {
            ViewUtils.hide(refundText);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tap on comment, chat or collect also plays the bounce animation on its icon.
        switch (view.getId()) {
            case R.id.view_commnet:
                if (context != null)
                    ((WareFinalActivity) context).refreshComments();
                bounceView(commentIcon);
                break;
            case R.id.view_chat:
                // The chat is opened with the ware's own userinfo as the other party.
                ChatActivity.startWithGoods(context, ware, ware.userinfo);
                bounceView(chatIcon);
                break;
            case R.id.view_collect:
                toggleCollect();
                bounceView(collectIcon);
                break;
            case R.id.tv_refund:
                showConfirm(context.getResources().getString(R.string.tip_apply_back), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyRefund();
                    }
                });
                break;
            case R.id.view_bid:
                handleBidClick();
                break;
            case R.id.tv_agree:
                showConfirm(context.getString(R.string.tip_pay_back), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payBack();
                    }
                });
                break;
            // 买家出价状态
            case R.id.btn_bid:
                submitBid();
                break;
            case R.id.iv_close:
                hideInput();
                break;
            case R.id.tv_earn_bean:
                hideInput();
                // EarnBeanActivity opens 300 ms after the panel and keyboard start hiding.
                MainThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EarnBeanActivity.start(context);
                    }
                }, 300);
                break;

        }

    }

    /**
     * On a true result, the status is set to 4 locally and refreshState re-renders the
     * confirm-back state without a reload. A false or null result only clears the progress dialog.
     */
    private void payBack() {
        showProgress();
        new WareApi().hideWare(ware.jid, ware.goods_id, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {
                hideProgress();
                if (result != null && result) {
                    ware.show_trade_status = 4;
                    refreshState();
                    showMessage(context.getString(R.string.tip_payed_back));
                }
            }
        });
    }

    /**
     * On success only the refund text changes, to its disabled refunded label; the trade status
     * and the bid button stay as they were.
     */
    private void applyRefund() {
        showProgress();
        new WareApi().cancelWare(ware.jid, ware.goods_id, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {
                hideProgress();
                if (result != null && result) {
                    setRefundButton(true, false);
                    showMessage(context.getResources().getString(R.string.tip_applyed_back));
                }else {
                    ToastHelper.showErrorToast(context,"申请退款失败",1000);
                }
            }
        });
    }

    /**
     * Text that fails to parse is sent as 0. The NetCallback results are posted to the main thread
     * before touching views.
     */
    private void submitBid() {
        float newPrice = 0;
        try {
            newPrice = Float.valueOf(priceInput.getText().toString());
        } catch (Exception e) {
        }
        showProgress();
        new WareApi().setWarePrice(ware.jid, ware.goods_id, newPrice, new NetCallback() {
            @Override
            public void onFailed(Object failedRet) {
                handleFailure((BaseResult) failedRet);
            }

            @Override
            public void onSuccess(Object successRet) {
                handleSuccess((BaseResult) successRet);
            }

            public void handleSuccess(final BaseResult result) {
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        hideInput();
                        // On success, the bought-wares listeners are notified and the detail
                        // screen reloads, which refreshes this bar through setWare.
                        if (result != null && result.isSuccess()) {
                            showMessage("恭喜！你已成功出价");
                            hideInput();
                            ProtocolHandlers.getInstance().boughtWaresNotifier.notifyChange();
                            ((WareFinalActivity) context).loadWareDetail();
                        }
                    }
                });
            }

            public void handleFailure(final BaseResult result) {
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        hideInput();
                        hideProgress();
                        // Only error code 40199 shows the server's own message; every other
                        // failure shows a generic one.
                        if (result.errorCode == 40199) {
                            showMessage("出价失败!\n" + result.errorMessage);
                        } else {
                            showMessage("出价失败!");
                        }
                    }
                });
            }

        });
    }

    /**
     * A selected collect icon means collected. The icon flips only after the server returns true,
     * so a failed or null result leaves it as it was and sends no notification.
     */
    private void toggleCollect() {
        if (collectIcon.isSelected()) {
            new WareApi().openWare(ware.jid, ware.goods_id, new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleResult((Boolean) o);
                }

                public void handleResult(Boolean result) {
                    if (result != null && result) {
                        collectIcon.setSelected(false);
                        ProtocolHandlers.getInstance().collectedWaresNotifier.notifyChange();
                    }
                }

            });

        } else {
            new WareApi().closeWare(ware.jid, ware.goods_id, new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleResult((Boolean) o);
                }

                public void handleResult(Boolean result) {
                    if (result != null && result) {
                        collectIcon.setSelected(true);
                        ProtocolHandlers.getInstance().collectedWaresNotifier.notifyChange();
                    }
                }
            });
        }
    }

    /**
     * Ownership is checked here against ware.jid directly, not through the isOwner field. A buyer
     * in status 1 or 3 is asked to confirm receipt. Other buyer states and strangers get the price
     * panel.
     */
    private void handleBidClick() {
        if (currentUser.jid.equals(ware.jid)) { // 商品主人
            showActionDialog(Arrays.asList(context.getResources().getStringArray(
                    ware.show_trade_status == -1 ? R.array.ware_repeat_arr : R.array.ware_edit_arr)));
        } else if (buyer != null && buyer.jid.equals(currentUser.jid)) { // 买家
            if (ware.show_trade_status == 1 || ware.show_trade_status == 3) {
                showConfirm(context.getString(R.string.tip_confirm_get_ware), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmReceipt();
                    }
                });
            } else {
                refreshPriceInput();
            }
        } else // 陌生人
            refreshPriceInput();
    }

    /**
     * Position 0 reposts when the status is -1 and opens the editor otherwise. Position 1 deletes.
     * The string arrays must list their items in that order.
     */
    private void showActionDialog(List<String> items) {
        listDialog = DialogUtils.generateListDialog(
                context, items, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                switch (position) {
                                    case 0:
                                        if (ware.show_trade_status == -1) {
                                            repostWare();
                                        } else {
                                            PublishGoodsActivity.startEdit(context, ware);
                                        }
                                        break;
                                    case 1:
                                        deleteWare();
                                        break;
                                }
                                if (listDialog.isShowing()) {
                                    listDialog.dismiss();
                                }
                            }
                        }
        );
        if (!listDialog.isShowing()) {
            listDialog.show();
        }
    }

    /**
     * A true result shows a success toast and closes the detail activity; anything else shows an
     * error toast.
     */
    private void deleteWare() {
        showProgress();
        new WareApi().setWareState(ware.jid, ware.goods_id, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {
                hideProgress();
                if (result != null && result) {
                    ToastHelper.showSuccessToast(context, "商品删除成功!", 1000);
                    ((WareFinalActivity) context).finish();
                }else {
                    ToastHelper.showErrorToast(context, "商品删除失败！", 1000);
                }
            }
        });
    }

    private void repostWare() {
        // The request id is the current user's jid followed by the epoch milliseconds. For
        // example, jid "u1" at time 1000 gives "u11000".
        String uuid = UserSession.getCurrentUser().jid + (new Date()).getTime();
        showProgress();
        ArrayList<String> companyIds = new ArrayList<String>();
        ArrayList<String> groupIds = new ArrayList<String>();
        // Company and group ids are sent as strings. A null list simply adds none.
        if (ware.companyList != null) {
            for (CompanyInfo companyInfo : ware.companyList) {
                companyIds.add(companyInfo.company_id + "");
            }
        }
        if (ware.groupList != null) {
            for (Group group : ware.groupList) {
                groupIds.add(group.groupId + "");
            }
        }
        // set_expire_days is parsed with Integer.valueOf, so it must hold a decimal integer or a
        // NumberFormatException is thrown after the progress dialog has appeared.
        new WareApi().publishWare(ware.title, ware.thumbnail, ware.set_start_price, Integer.valueOf(ware.set_expire_days),
                ware.intro, ware.channel_ids, ware.pics, uuid, groupIds, companyIds, new NetCallback() {
                    @Override
                    public void onFailed(Object failedRet) {
                        // Failure delivers a String here, unlike submitBid, whose failure delivers
                        // a BaseResult.
                        handleFailure((String) failedRet);
                    }

                    @Override
                    public void onSuccess(Object successRet) {
                        handleSuccess((WarePublishResult) successRet);
                    }

                    public void handleSuccess(WarePublishResult result) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                ProtocolHandlers.getInstance().warePublishHandler.notifyChange();
                                ToastHelper.showSuccessToast(context, "重新发布成功！", 1000);
                                ((WareFinalActivity) context).finish();
                            }
                        });
                    }

                    public void handleFailure(final String result) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                showMessage("重新发布失败!");
                            }
                        });
                    }
                }
        );
    }

    /**
     * A true result reloads the detail, shows the received-ware message and notifies the
     * bought-wares listeners. Otherwise a failure message is shown.
     */
    private void confirmReceipt() {
        showProgress();
        new WareApi().removeWare(ware.jid, ware.goods_id, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {
                hideProgress();
                if (result != null && result) {
                    ((WareFinalActivity) context).loadWareDetail();
                    showMessage(context.getString(R.string.tip_get_ware));
                    ProtocolHandlers.getInstance().boughtWaresNotifier.notifyChange();
                }else {
                    showMessage("确认收货失败！");
                }
            }
        });
    }

    /**
     * With bids, the panel shows the current highest price and pre-fills one more. With no bids,
     * both show the start price. For example, buy_count 3 and price 20 show 20 and pre-fill 21.
     * The cursor is then moved to the end of the input.
     */
    private void refreshPriceInput() {
        priceTip.setText(ware.buy_count > 0 ? R.string.cur_highest_price : R.string.start_price);
        priceText.setText(String.valueOf(ware.buy_count > 0 ? ware.price : ware.set_start_price));
        priceInput.setText(String.valueOf(ware.buy_count > 0 ? ware.price + 1 : ware.set_start_price));
        priceInput.setSelection(priceInput.getText().length());
        showInput();
    }

    /**
     * The input is focused before the keyboard request, so the soft input targets priceInput.
     */
    public void showInput() {
        ViewUtils.show(rootView);
        priceInput.requestFocus();
        showKeyboard(context);
    }

    private void hideInput() {
        ViewUtils.hide(rootView);
        hideKeyboard(context);
    }

    public void showKeyboard(Context context) { // 显示软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(priceInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses priceInput's window token, so it works only while that view is attached to a window.
     */
    public void hideKeyboard(Context context) { // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(priceInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Null or empty text shows nothing. Each call builds a new dialog and replaces the field, and
     * an exception from show is printed instead of being thrown.
     */
    public void showMessage(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            messageDialog = DialogUtils.generateDialog(context, msg, context.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (messageDialog.isShowing()) {
                                messageDialog.dismiss();
                            }
                        }
                    });
            if (messageDialog != null) {
                try {
                    messageDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both progress helpers cast the context to QDActivity. They are used as pairs around every
     * WareApi request that shows progress.
     */
    public void showProgress() {
        if (context != null) {
            ((QDActivity) context).showProgressDialog("");
        }
    }

    public void hideProgress() {
        if (context != null) {
            ((QDActivity) context).dismissProgressDialog();
        }
    }

    /**
     * The "是" button dismisses the dialog before running the given listener; "否" only dismisses
     * it.
     */
    public void showConfirm(final String msg, final View.OnClickListener listener) {
        confirmDialog = DialogUtils.generateDialog(
                context, msg, "是", "否", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        listener.onClick(view);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Scales both axes through 1.0, 0.8, 1.1, 0.96 and back to 1.0 over 400 ms, so the view ends
     * at its normal size.
     */
    public void bounceView(View view) {
        PropertyValuesHolder pvhX =
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.8f, 1.1f, 0.96f, 1.0f);
        PropertyValuesHolder pvhY =
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.8f, 1.1f, 0.96f, 1.0f);
        ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY)
                .setDuration(400).start();
    }

    public void release() {
    }
}
