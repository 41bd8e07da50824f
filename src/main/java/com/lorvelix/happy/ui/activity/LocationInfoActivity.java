/*
 * Shows and edits a user's office-building and company details on top of BaseLocationInfoActivity
 * and drives their verification. loadInfo binds the UserInfo passed in the "user" extra at once,
 * then binds again when a fresh copy arrives from the server. bindUser recomputes whether the page
 * shows the signed-in user, and from that decides which verify buttons, tip and witness avatars
 * are visible. Clicks go through one shared listener that starts verification, opens the report
 * menu or joins the chosen building and company. Each successful server reply calls bindUser
 * again, and for the signed-in user it also writes the new data into UserSession.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.GetInviteCompanyResult;
import com.lorvelix.network.http.data.result.SimpleUserInfo;
import com.lorvelix.network.http.data.result.UserDetailResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.util.DisplayUtils;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LocationInfoActivity extends BaseLocationInfoActivity {
    /**
     * True when the bound user's jid equals the session user's jid. bindUser sets it again on
     * every call, so callbacks that read it after a rebind see the new value.
     */
    private boolean self = false;
    private TextView buildingConfirmButton;
    private TextView companyConfirmButton;
    private ViewGroup witnessContainer;
    private TextView confirmTipView;
    private ImageView rightIcon;
    /**
     * Kept in a field so the item-click listener can dismiss the dialog it belongs to. The field
     * is cleared to null after dismissal.
     */
    private Dialog listDialog;

    /**
     * Looks up the extra views and wires them to clickListener3. The right-hand button stays
     * disabled until the base class enables it.
     */
    @Override
    protected void loadInfo() {
        buildingConfirmButton = (TextView) findViewById(R.id.btn_confirm_building);
        companyConfirmButton = (TextView) findViewById(R.id.btn_confirm_company);
        witnessContainer = (ViewGroup) findViewById(R.id.ll_confrim_persion);
        confirmTipView = (TextView) findViewById(R.id.tv_confirm_tip);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightView.setText("保存");
        rightView.setEnabled(false);

        findViewById(R.id.iv_left).setOnClickListener(clickListener3);
        rightIcon.setOnClickListener(clickListener3);
        rightView.setOnClickListener(clickListener3);
        buildingConfirmButton.setOnClickListener(clickListener3);
        companyConfirmButton.setOnClickListener(clickListener3);

        // The extra is written by start or startForResult under the same key.
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user");

        bindUser(userInfo);
        // Uses a client of its own rather than getUserApi. When the server copy arrives it
        // replaces the data bound from the extra, and for the signed-in user it is also stored in
        // the session.
        new UserDataClient().getUserDetail(user.jid, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                onUserDetail((UserDetailResult) o);
            }

            public void onUserDetail(UserDetailResult result) {
                if (result != null && result.isSuccess()) {
                    bindUser(result.userInfo);
                    if (self) {
                        UserSession.setUserInfo(result.userInfo);
                    }
                }
            }
        });
    }

    /**
     * Every call first hides all optional views, then shows only what applies. Calling it again
     * with newer data therefore never leaves views visible from the previous state.
     */
    @Override
    protected void bindUser(UserInfo info) {
        super.bindUser(info);

        confirmTipView.setVisibility(View.GONE);
        buildingConfirmButton.setVisibility(View.GONE);
        companyConfirmButton.setVisibility(View.GONE);
        witnessContainer.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);

        // Compared against the session user, so a stale intent extra still ends up in the right
        // branch once the server copy is bound.
        self = info.jid.equals(UserSession.getCurrentUser().jid);

        if (self) {
            companyView.setEnabled(true);
            buildingView.setEnabled(true);

            companyConfirmButton.setText("立即认证");
            buildingConfirmButton.setText("立即认证");
            // For the signed-in user, buildValid and companyValid come from the base class. An
            // unverified field shows its verify button; a verified company shows its witnesses
            // instead.
            if (!buildValid) {
                buildingConfirmButton.setVisibility(View.VISIBLE);
            }
            if (!companyValid) {
                companyConfirmButton.setVisibility(View.VISIBLE);
            } else {
                showWitnesses(info);
            }
        } else {
            // Both checks compare the viewed user with the session user. The report icon appears
            // if the two share a company or building that the session user has verified.
            if (updateCompanyState() || updateBuildState()) {
                rightIcon.setVisibility(View.VISIBLE);
            }
            companyView.setEnabled(false);
            buildingView.setEnabled(false);

            // The help-verify label follows the viewed user's gender. Further down, the button is
            // only offered when the session user's company is verified, the viewed user's company
            // is not yet verified, this user has not already helped, and both share a company_id.
            String txt = UserInfo.isGirl(info.gender) ? "帮她认证" : "帮他认证";
            companyConfirmButton.setText(txt);

            //仅当用户公司认证通过后，帮他认证功能才可用
            if (UserSession.getUserInfo().company_valid == 1) {
                //对方公司已认证时，显示认证人头像
                if (companyValid) {
                    showWitnesses(info);
                } else {
                    //已帮他认证时显示提示，否则视情况显示帮他认证
                    if (info.is_auth_relation == 1) {
                        confirmTipView.setText("已帮" + info.nickname + "认证了公司信息");
                        confirmTipView.setVisibility(View.VISIBLE);
                    } else {
                        //在同一个公司时可认证
                        if (info.company_id == UserSession.getUserInfo().company_id) {
                            companyConfirmButton.setVisibility(View.VISIBLE);
                        } else {
                            companyConfirmButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Child 0 of the container is kept, and one avatar is appended per witness after it. Child
     * index n therefore maps to witness n - 1. With an empty or null witness list nothing changes,
     * and the container keeps its earlier visibility.
     */
    private void showWitnesses(final UserInfo userInfo) {
        if (userInfo.witness != null && userInfo.witness.size() > 0) {
            //保留第一个子View，清除已添加的头像，防止重复添加
            if (witnessContainer.getChildCount() > 1) {
                while (witnessContainer.getChildCount() > 1) {
                    witnessContainer.removeViewAt(witnessContainer.getChildCount() - 1);
                }
            }
            witnessContainer.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams lp;
            PorterShapeImageView imageView;
            // Each avatar is 42dp square with a 15dp left margin. The values are converted to
            // pixels for the current density.
            int size = DisplayUtils.dpToPx(currentContext(), 42.0F);
            for (int i = 0; i < userInfo.witness.size(); i++) {
                final SimpleUserInfo simpleUserInfo = userInfo.witness.get(i);

                imageView = new PorterShapeImageView(currentContext());
                imageView.setSiShape(R.drawable.avatar_mask_list);
                imageView.setSquare(false);
                witnessContainer.addView(imageView);
                // The params are read after addView because the container creates them while
                // adding the view. The cast assumes the container supplies margin-capable params.
                lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                lp.width = size;
                lp.height = size;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                lp.setMargins(DisplayUtils.dpToPx(currentContext(), 15.0F), 0, 0, 0);

                imageView.setImageResource(R.drawable.avatar_normal);
                ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(simpleUserInfo.avatar, "avatar"), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is read from the view at click time, not captured in the loop.
                        // The offset of one skips the retained child 0, so the third avatar (child
                        // 3) opens witness 2.
                        int index = witnessContainer.indexOfChild(v);
                        ProfileActivity.start(currentContext(), null, userInfo.witness.get(index - 1).jid);
                    }
                });
            }
        }
    }

    /**
     * A hook called when the building changes. It reveals the save button and hides the building
     * verify button, since verifying an unsaved building would not apply.
     */
    @Override
    protected void onBuildChanged() {
        rightView.setVisibility(View.VISIBLE);
        buildingConfirmButton.setVisibility(View.GONE);
    }

    /**
     * The same for a company change. The witnesses and verify button belong to the old company, so
     * both are hidden.
     */
    @Override
    protected void onCompanyChanged() {
        rightView.setVisibility(View.VISIBLE);
        witnessContainer.setVisibility(View.GONE);
        companyConfirmButton.setVisibility(View.GONE);
    }

    /**
     * Only when viewing another user, the possibly refreshed user is returned as "info" with
     * RESULT_OK. A caller that used startForResult can then update its copy.
     */
    @Override
    public void finish() {
        if (!self) {
            Intent intent = new Intent();
            intent.putExtra("info", user);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_location_info;
    }

    /**
     * One listener serves the back arrow, the report icon, the save button and both verify
     * buttons, switching on view id.
     */
    private View.OnClickListener clickListener3 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The signed-in user is sent to the web verification page. For another user,
                // requesting detail with auth type 1 is what performs the help-verify, and the
                // reply is rebound so the tip or the witnesses replace the button.
                case R.id.btn_confirm_company:
                    if (self) {
                        WebViewActivity.start(currentContext(), UrlConfig.getTradeAuthUrl());
                    } else {
                        showProgressDialog("");
                        getUserApi().getUserDetailByAuthType(user.jid, 1, new UICallBack() {
                            @Override
                            public void onUICallBack(Object o) {
                                onUserDetail((UserDetailResult) o);
                            }

                            public void onUserDetail(UserDetailResult result) {
                                dismissProgressDialog();
                                if (result != null && result.isSuccess()) {
                                    bindUser(result.userInfo);
                                    // By now bindUser has recomputed self from the returned user,
                                    // so this check uses the fresh value.
                                    if (self) {
                                        UserSession.setUserInfo(result.userInfo);
                                    }
                                }
                            }

                            @Override
                            protected void onTipError(String errorMsg) {
                                ToastHelper.showErrorToast(currentContext(), errorMsg, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                    break;
                // Building verification needs location, so updateSubmitState runs the location
                // checks and confirmation dialogs first.
                case R.id.btn_confirm_building:
                    updateSubmitState();
                    break;
                case R.id.iv_left:
                    finish();
                    break;
                // The menu always ends with a cancel entry, so it is never empty. updateBuildState
                // adds the company-report entry and updateCompanyState adds the building-report
                // entry.
                case R.id.iv_right:
                    final List<String> items = new ArrayList<>();
                    if (updateBuildState()) {
                        items.add("举报对方公司信息虚假");
                    }
                    if (updateCompanyState()) {
                        items.add("举报对方写字楼信息虚假");
                    }
                    items.add("取消");
                    listDialog =
                            DialogUtils.generateListDialog(currentContext(),
                                    items, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    // The dialog is dismissed on any choice, including cancel.
                                    // Only the two report entries, matched by text rather than
                                    // position, send a report.
                                    if (listDialog != null) {
                                        listDialog.dismiss();
                                        listDialog = null;
                                    }
                                    // Company reports use resource type 6 with the viewed user's
                                    // company_id; building reports use type 7 with build_id.
                                    if (items.get(position).equals("举报对方公司信息虚假")) {
                                        reportInfo(user.company_id, 6);
                                    } else if (items.get(position).equals("举报对方写字楼信息虚假")) {
                                        reportInfo(user.build_id, 7);
                                    }
                                }
                            });
                    listDialog.show();
                    break;
                // Joins the selected building and company from the base class. The progress dialog
                // stays up through both requests and is dismissed either in the invite-company
                // callback or in the failure branch below.
                case R.id.tv_right:
                    showProgressDialog("");
                    getUserApi().joinBuilding(buildInfo.build_id, companyInfo.company_id, new UICallBack() {
                        @Override
                        public void onUICallBack(Object o) {
                            onAccountInfo((AccountInfoResult) o);
                        }

                        public void onAccountInfo(AccountInfoResult result) {
                            if (result != null && result.isSuccess()) {
                                // The server result becomes the session user and is bound back
                                // from the session, so page and session agree before invite
                                // companies are fetched.
                                rightView.setVisibility(View.GONE);
                                UserSession.setUserInfo(result.userInfo);
                                bindUser(UserSession.getUserInfo());
                                // The nested request runs only after a successful join. If it
                                // fails, refreshing buildingInfoHandler is the fallback instead of
                                // storing a list.
                                getUserApi().getInviteCompany(new UICallBack() {
                                    @Override
                                    public void onUICallBack(Object o) {
                                        onInviteCompanyResult((GetInviteCompanyResult) o);
                                    }

                                    public void onInviteCompanyResult(GetInviteCompanyResult result) {
                                        dismissProgressDialog();
                                        if (result != null && result.isSuccess()) {
                                            UserSession.setInviteCompanies(result.list);
                                        } else {
                                            // If the invite list cannot be fetched,
                                            // buildingInfoHandler is refreshed instead.
                                            ProtocolHandlers.getInstance().buildingInfoHandler.refresh();
                                        }
                                    }
                                });
                            } else {
                                // Dismissed here because the nested request never starts on
                                // failure.
                                dismissProgressDialog();
                            }
                        }

                        @Override
                        protected void onTipError(String errorMsg) {
                            ToastHelper.showErrorToast(currentContext(), errorMsg, Toast.LENGTH_SHORT);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True when the viewed user's company_id equals the session user's and the session user's
     * company is verified.
     */
    private boolean updateBuildState() {
        return user.company_id == UserSession.getUserInfo().company_id && UserSession.getUserInfo().company_valid == 1;
    }

    /**
     * True when the viewed user's build_id equals the session user's and the session user's
     * building is verified.
     */
    private boolean updateCompanyState() {
        return user.build_id == UserSession.getUserInfo().build_id && UserSession.getUserInfo().build_valid == 1;
    }

    /**
     * Runs in two steps. Without location services or a latitude, it offers the settings page and
     * stops. Otherwise it asks the user to confirm being within 500 metres of the building, and
     * only then requests verification for buildInfo.build_id.
     */
    private void updateSubmitState() {
        // A null latitude means no fix yet, even if services are on. Either case blocks
        // verification.
        if (!LocationEngine.getInstance().isLocationEnabled() || LocationEngine.getInstance().latitude == null) {
            DialogUtils.generalDialogWithTwoLinearBtn(
                    currentContext(),
                    "认证失败！\n无法获取你现在的位置\n请开启定位服\n务并允许爱豆访问",
                    "去开启",
                    "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LocationEngine.getInstance().openLocationSettings(currentContext());
                        }
                    }, null).show();
            return;
        }

        // Built first and handed to the confirmation dialog below, so the request only fires from
        // its start button. The cancel button has no listener.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgressDialog("");
                // A client of its own: the page's shared one may still be waiting on another reply,
                // whose listener this call would replace.
                new UserDataClient().getBuildingInfo(buildInfo.build_id,
                        new UICallBack() {
                            @Override
                            public void onUICallBack(Object o) {
                                onAccountInfo((AccountInfoResult) o);
                            }

                            public void onAccountInfo(AccountInfoResult result) {
                                dismissProgressDialog();
                                if (result != null && result.isSuccess()) {
                                    // A successful reply can still report the building as
                                    // unverified, which shows the failure dialog. Only build_valid
                                    // == 1 marks the page user verified and rebinds.
                                    if (result.userInfo.build_valid == 1) {
                                        user.build_valid = 1;
                                        bindUser(user);
                                        if (self) {
                                            // The session copy is changed in place and then saved
                                            // again with setUserInfo. buildingInfoHandler is
                                            // refreshed after that.
                                            UserSession.getUserInfo().build_valid = 1;
                                            UserSession.setUserInfo(UserSession.getUserInfo());
                                            ProtocolHandlers.getInstance().buildingInfoHandler.refresh();
                                        }
                                        DialogUtils.generateDialog(currentContext(), "恭喜!\n你的写字楼信息已经通过认证", "确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                    } else {
                                        DialogUtils.generateDialog(currentContext(), "认证失败", "确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                    }

                                }
                            }

                            @Override
                            protected void onTipError(String errorMsg) {
                                DialogUtils.generateDialog(currentContext(), errorMsg, "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                        }
                );
            }
        };

        // Clicking cancel runs no code, so nothing is sent.
        DialogUtils.generalDialogWithTwoLinearBtn(
                currentContext(),
                "请确保你现在\n位于写字楼附近500米内\n并开启了定位服务",
                "开始认证",
                "取消",
                listener, null).show();
    }

    /**
     * Sends a report about the viewed user's resource, where resource_type 6 means company and 7
     * means building per the menu above. A success toast appears only for a successful result;
     * errors go to an error toast.
     */
    private void reportInfo(int resource_id, int resource_type) {
        getUserApi().sendResourceMessage(user.jid, resource_id, resource_type, 0, null, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                onBaseResult((BaseResult) o);
            }

            public void onBaseResult(BaseResult result) {
                if (result != null && result.isSuccess()) {
                    ToastHelper.showSuccessToast(currentContext(), "已举报", Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void onTipError(String errorMsg) {
                ToastHelper.showErrorToast(currentContext(), errorMsg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * A lazily created client shared by the click actions. It is created on first use by
     * getUserApi.
     */
    private UserDataClient userApi;

    private UserDataClient getUserApi() {
        if (userApi == null) {
            userApi = new UserDataClient();
        }
        return userApi;
    }

    /**
     * Puts the user under the "user" key that loadInfo reads, with no result expected.
     */
    public static void start(Context context, UserInfo userInfo) {
        Intent i = new Intent(context, LocationInfoActivity.class);
        i.putExtra("user", userInfo);
        context.startActivity(i);
    }

    /**
     * The same extra, started from a fragment so that the "info" result set in finish reaches it.
     */
    public static void startForResult(Fragment fragment, int requestCode, UserInfo userInfo) {
        Intent i = new Intent(fragment.getActivity(), LocationInfoActivity.class);
        i.putExtra("user", userInfo);
        fragment.startActivityForResult(i, requestCode);
    }
}
