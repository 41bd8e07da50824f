/*
 * Singleton that holds the latest VersionInfo. It is restored from ObjectCache when the instance
 * is built and replaced whenever checkUpdate gets a successful reply. checkUpdate sends the
 * version request from a background task, stores the result in the cache, and posts a notice only
 * when hasNewVersion is true. The other public methods read the same versionInfo, and
 * showUpdateDialog builds its dialog from it.
 */
package com.lorvelix.happy.ui.model;

import android.app.Dialog;
import android.content.Context;

import com.lorvelix.common.prefs.ObjectCache;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.VersionInfo;
import com.lorvelix.network.http.data.result.VersionResult;
import com.lorvelix.protocol.model.QdError;
import com.lorvelix.ui.view.DialogUtils;

public class VersionUpdateManager {
    private static volatile VersionUpdateManager instance;
    private VersionInfo versionInfo;
    private Dialog updateDialog;

    private VersionUpdateManager() {
        // Can be null before any version has been cached, and every reader handles null.
        versionInfo = ObjectCache.getInstance().get(VersionInfo.class);
    }

    public static VersionUpdateManager getInstance() {
        if (instance == null) {
            synchronized (VersionUpdateManager.class) {
                if (instance == null) {
                    instance = new VersionUpdateManager();
                }
            }
        }
        return instance;
    }

    public boolean hasNewVersion() {
        // Compared by string equality, not by order. Any appVer other than "1.1.0" returns true,
        // for example "1.0.9".
        return versionInfo != null && !"1.1.0".equals(versionInfo.appVer);
    }

    public boolean isForceUpdate() {
        // Only the value 1 forces an update.
        return versionInfo != null && versionInfo.isForceUpdate == 1;
    }

    public String getDownloadUrl() {
        return versionInfo == null ? null : versionInfo.downloadUrl;
    }

    public void checkUpdate() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                new UserDataClient().getVersion(new UICallBack<VersionResult>() {
                    @Override
                    public void onUICallBack(VersionResult result) {
                        if (result != null && result.isSuccess()) {
                            versionInfo = result.versionInfo;
                            // Stored so that the next construction of this manager starts from
                            // this version info.
                            ObjectCache.getInstance().put(result.versionInfo);
                            // Checked on the new value, so an unchanged or matching version posts
                            // nothing.
                            if (hasNewVersion()) {
                                // A forced update is posted to forceUpdateHandler as a QdError; an
                                // optional one goes to optionalUpdateHandler with the version info.
                                if (isForceUpdate()) {
                                    QdError error = new QdError();
                                    ProtocolHandlers.getInstance().forceUpdateHandler.post(error);
                                } else {
                                    ProtocolHandlers.getInstance().optionalUpdateHandler.post(versionInfo);
                                }
                            }

                        }
                    }
                });
            }
        }.submit();
    }

    public void showUpdateDialog(Context context) {
        if (versionInfo != null) {
            // Does nothing until a version is known, and the dialog is kept in updateDialog.
            updateDialog = DialogUtils.generateUpdateDialog(context, versionInfo);
            updateDialog.show();
        }
    }
}
