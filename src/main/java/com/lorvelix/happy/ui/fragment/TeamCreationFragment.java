/*
 * Create-group screen built on the shared cover and name flow. initData defaults the cover to the
 * first preset and initViews shows it. The action button uploads the chosen local image and then
 * sends an add-group request. On success it notifies group-add listeners, opens the new group and
 * closes the activity.
 */
package com.lorvelix.happy.ui.fragment;

import android.view.View;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GroupActivity;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.req.GroupAddReq;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupAddResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 群组创建.
 */
public class TeamCreationFragment extends TeamBaseFragment {

    public TeamCreationFragment() {
        super();
    }

    @Override
    protected void initViews() {
        super.initViews();

        coverPanel.setVisibility(View.GONE);

        titleView.setText("创建圈子");
        rightTextView.setText(getString(R.string.str_create));

        // The preview starts on the first preset, matching the default team.cover set in initData.
        if (coverUrls != null && coverUrls.length > 0) {
            ImageLoader.getInstance().displayImage(coverUrls[0], coverImageView, displayOptions);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                team.name = nameEditText.getText().toString();
                showProgressDialog("创建中...");
                final String avatarPath = StorageUtils.getAvatarPath(UserSession.getCurrentUser().jid);
                MediaFileEngine.getInstance().uploadImage(avatarPath, team.cover.replace("file://", ""), "avatar", new ResultListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // Once the upload succeeds, the add request is sent from the activity
                        // thread; a failed upload only closes the progress dialog and shows an
                        // error toast.
                        runOnActivityThread(new Runnable() {
                            @Override
                            public void run() {
                                createTeam(avatarPath);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Object data) {
                        runOnActivityThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastHelper.showErrorToast(getSafeContext(), "图片上传失败", 0);
                            }
                        });
                    }
                }, null);
            }
        });
    }

    protected void createTeam(final String cover) {
        GroupAddReq req = new GroupAddReq();
        // clientId is the current time in milliseconds as text, for example "1700000000000".
        req.clientId = System.currentTimeMillis() + "";

        req.cover = cover;
        req.name = team.name;
        getRequester().addGroup(req, new UICallBack<GroupAddResult>() {
            @Override
            public void onUICallBack(GroupAddResult result) {
                dismissProgressDialog();
                // On a null or unsuccessful result the dialog closes with no further action;
                // onTipError shows the server's message instead.
                if (result != null && result.isSuccess()) {
                    ProtocolHandlers.getInstance().groupAddHandler.notifyGroupAdded();
                    openGroup(result.info);
                    getActivity().finish();
                    ToastHelper.showSuccessToast(getSafeContext(), "创建成功", 0);
                }
            }

            @Override
            protected void onTipError(String msg) {
                ToastHelper.showErrorToast(getSafeContext(), msg, 0);
            }
        });
    }

    @Override
    protected boolean initData() {
        super.initData();

        if (coverUrls != null && coverUrls.length > 0) {
            // Always returns true, even when the base could not read the preset folder.
            team.cover = coverUrls[0];
        }

        return true;
    }

    @Override
    protected void initTeamData() {

    }

    @Override
    protected void openGroup(Group groupInfo) {
        // Opens the group screen for the newly created group with index 3.
        GroupActivity.startWithIndex(getActivity(), groupInfo, 3);
    }

}
