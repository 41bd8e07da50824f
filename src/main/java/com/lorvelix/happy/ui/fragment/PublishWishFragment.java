/*
 * Builds the screen for writing a wish addressed to a chosen role. The role comes either from the
 * hosting activity's intent or from SelectWishPersionActivity via onActivityResult, and showRole
 * stores and displays it. The publish button is enabled only while a role is set and the text is
 * non-empty. Publishing sends the role, the anonymous toggle and the text through WishApi. On
 * success, the fragment either shows a share dialog or finishes, and then it notifies
 * wishPublishNotifier.
 */
package com.lorvelix.happy.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.Role;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.SelectWishPersionActivity;
import com.lorvelix.happy.ui.activity.ShareDialog;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.WishApi;
import com.lorvelix.network.http.data.result.PublishWishResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.fragment.QDFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PublishWishFragment extends QDFragment {

    private TextView nameView;
    private TextView descriptionView;
    private View anonymousButton;
    private ImageView avatarView;

    private TextView publishView;
    private EditText contentInput;

    /**
     * True only when the activity's intent carried a role; a role picked later does not set it. It
     * decides whether success closes the screen at once or shows the share dialog first.
     */
    private boolean hasRole;

    /**
     * Set only by showRole. publishWish reads its goodsId, jid and name, so publishing relies on
     * it being non-null, which updatePublishButton enforces through the button's enabled state.
     */
    private Role role;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_left:
                    getActivity().finish();
                    break;
                case R.id.ll_name:
                    selectPerson();
                    break;
                case R.id.btn_anonymous:
                    // The selected state is the anonymous flag that publishWish reads when it
                    // sends the wish.
                    v.setSelected(!v.isSelected());
                    break;
                case R.id.tv_right_red:
                    publishWish();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_publish_wish, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameView = (TextView) view.findViewById(R.id.tv_name);
        descriptionView = (TextView) view.findViewById(R.id.tv_des);
        anonymousButton = view.findViewById(R.id.btn_anonymous);
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        publishView = (TextView) view.findViewById(R.id.tv_right_red);
        contentInput = (EditText) view.findViewById(R.id.et);

        ((TextView) view.findViewById(R.id.tv_title)).setText("心愿");
        ImageView backButton = (ImageView) view.findViewById(R.id.iv_left);
        backButton.setImageResource(R.drawable.global_nav_btn_close_selector);

        // This local shadows the field; showRole is what copies it into this.role.
        Role role = (Role) getActivityIntent().getSerializableExtra("role");
        if (role != null) {
            hasRole = true;
            showRole(role);
        }

        publishView.setText("发布");
        publishView.setVisibility(View.VISIBLE);
        // Starts disabled because there is no text yet; the text watcher and updatePublishButton
        // enable it later.
        publishView.setEnabled(false);

        view.findViewById(R.id.ll_name).setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        publishView.setOnClickListener(clickListener);
        anonymousButton.setOnClickListener(clickListener);
        contentInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables the button at once; otherwise updatePublishButton also
                // requires a role.
                if (s.length() > 0) {
                    updatePublishButton();
                } else {
                    publishView.setEnabled(false);
                }
            }
        });
    }

    private void selectPerson() {
        Intent intent = new Intent(getContext(), SelectWishPersionActivity.class);
        startActivityForResult(intent, 0x01);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, and the request code is not compared, so the returned role
        // replaces any current one.
        if (resultCode == Activity.RESULT_OK) {
            Role role = (Role) data.getSerializableExtra("role");
            showRole(role);
        }
    }

    private void showRole(Role role) {
        this.role = role;
        nameView.setText(role.name);

        descriptionView.setVisibility(View.GONE);

        ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(role.icon, "avatar"), avatarView);

        // Re-checks the button, since a role may now sit alongside text that was typed earlier.
        updatePublishButton();
    }

    private void showPublishSuccess(PublishWishResult result) {
        ShareDialog shareDialog = new ShareDialog(getContext());
        shareDialog.setContentText("心愿发布成功!\n让同事帮你一起来跪求吧");
        shareDialog.setShareInfo(result.wishInfo.goods_id, UserSession.getCurrentUser().jid, "有" + result.wishInfo.good_count + "人在跪求" + result.wishInfo.title + "来小豆换物里拍东西，速来围观～", result.postInfo.intro,
                MediaFileEngine.getDownloadUrl(result.wishInfo.avatar, "avatar"), null,
                getActivity());
        // The activity finishes, and closeScreensHandler and tabSelectHandler fire, only once the
        // share dialog is dismissed.
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getActivity().finish();
                ProtocolHandlers.getInstance().closeScreensHandler.trigger();
                ProtocolHandlers.getInstance().tabSelectHandler.dispatch(0);
            }
        });
        shareDialog.show();
    }

    private void publishWish() {
        // This dialog is dismissed in handleResult, which is reached through onUICallBack.
        showProgressDialog("");
        WishApi wishApi = new WishApi();
        wishApi.publishWish(role.goodsId, role.jid, anonymousButton.isSelected(),
                role.name, contentInput.getText().toString(), new UICallBack() {
                    @Override
                    public void onUICallBack(Object data) {
                        handleResult((PublishWishResult) data);
                    }

                    @Override
                    protected void onTipError(String errmsg) {
                        ToastHelper.showErrorToast(getContext(), errmsg, Toast.LENGTH_SHORT);
                    }

                    public void handleResult(PublishWishResult result) {
                        // Dismissal comes first, so the dialog closes even when the result is null
                        // or unsuccessful, in which case nothing else happens.
                        dismissProgressDialog();
                        if (result != null && result.isSuccess()) {
                            // With a role from the intent the screen simply closes; otherwise the
                            // share dialog is shown, and the screen closes when that dialog is
                            // dismissed.
                            if (!hasRole) {
                                showPublishSuccess(result);
                            } else {
                                getActivity().finish();
                            }
                            // Runs after either branch, so listeners hear of every successful
                            // publish.
                            ProtocolHandlers.getInstance().wishPublishNotifier.dispatch(result);
                        }
                    }
                });
    }

    private void updatePublishButton() {
        // Both conditions must hold: text present but no role keeps the button disabled, and so
        // does a role with an empty field.
        publishView.setEnabled(role != null && contentInput.length() > 0);
    }
}
