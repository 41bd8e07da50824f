package com.lorvelix.happy.ui.fragment;

import android.util.Log;
import android.view.View;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.req.GroupUpdateReq;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 修改群组资料.
 */
public class TeamEditorFragment extends TeamBaseFragment {

    private volatile boolean saving = false;

    public TeamEditorFragment() {
        super();
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView.setText("修改圈子");
        rightTextView.setText(getString(R.string.str_save));

        // Falls back to the first preset when the intent gave no cover; the value is resolved
        // through getDownloadUrl with the avatar type before display.
        String coverUrl = team.cover;
        if (coverUrl == null) {
            if (coverUrls != null && coverUrls.length > 0) {
                coverUrl = coverUrls[0];
            } else {
                coverUrl = null;
            }
        }
        if (coverUrl != null) {
            ImageLoader.getInstance().displayImage(
                    MediaFileEngine.getDownloadUrl(coverUrl, "avatar"),
                    coverImageView,
                    displayOptions
            );
        }
        // Setting the text triggers the base text watcher, which enables the save button.
        if (team.name != null) {
            nameEditText.setText(team.name);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                team.name = nameEditText.getText().toString();
                if (team.cover.startsWith("file://")) {
                    showProgressDialog("修改中...");
                    final String avatarPath = StorageUtils.getAvatarPath(UserSession.getCurrentUser().jid);
                    MediaFileEngine.getInstance().uploadImage(avatarPath, team.cover.replace("file://", ""), "avatar", new ResultListener() {
                        @Override
                        public void onSuccess(Object data) {
                            // The uploaded avatar path replaces the cover sent in the update
                            // request.
                            updateTeam(avatarPath, "修改成功");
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
                } else {
                    // The update is sent only when a download URL resolves for the cover;
                    // otherwise the click only logs an error and no dialog is shown.
                    String filename = MediaFileEngine.getDownloadUrl(team.cover, "avatar");
                    if (filename != null) {
                        updateTeam(team.cover, "修改成功");
                    } else {
                        Log.e("TeamEditorFragment", "onClick: invalid team cover path.");
                    }
                }

            }
        });
    }

    @Override
    protected boolean initData() {
        super.initData();

        if (getActivityIntent() != null) {
            // Missing extras leave groupId at -1 and name or cover null.
            team.groupId = getActivityIntent().getLongExtra("team_id", -1L);
            team.name = getActivityIntent().getStringExtra("team_name");
            team.cover = getActivityIntent().getStringExtra("cover_url");
        }

        boolean isSuccess = false;
        // Returns true only when the id, cover and name are all present.
        if (team.groupId != -1L && team.cover != null && team.name != null) {
            isSuccess = true;
        } else {
            Log.e("TeamEditorFragment", "initData: Get team info from intent failed.");
        }

        return isSuccess;
    }

    @Override
    protected void initTeamData() {

    }

    @Override
    protected void openGroup(Group team) {
    }

    /**
     * Sends the group id, current name and the given cover; on success the edited team is passed
     * to update listeners, the activity closes and msg is shown as a toast.
     */
    protected void updateTeam(String cover, final String msg) {
        GroupUpdateReq req = new GroupUpdateReq();
        req.groupId = team.groupId;
        req.cover = cover;
        req.name = team.name;
        getRequester().updateGroup(req, new UICallBack<BaseResult>() {
            @Override
            public void onUICallBack(BaseResult result) {
                dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    ProtocolHandlers.getInstance().groupUpdateHandler.notifyGroupUpdated(team);
                    getActivity().finish();
                    ToastHelper.showSuccessToast(getSafeContext(), msg, 0);
                }
            }

            @Override
            protected void onTipError(String msg) {
                ToastHelper.showErrorToast(getSafeContext(), msg, 0);
            }
        });
    }

}
