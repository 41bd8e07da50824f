package com.lorvelix.campus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lorvelix.image.ContextImageDownloader;
import com.lorvelix.service.IMService;
import com.lorvelix.session.NetworkState;
import com.lorvelix.util.Logger;
import com.lorvelix.util.NotificationHelper;
import com.lorvelix.util.link.UriRouter;
import com.lorvelix.util.link.UrlRouter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;

public class QDApplication extends Application {
    private static QDApplication instance;

    public static QDApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new ContextImageDownloader(this))
                .build());
        NotificationHelper.getInstance().setContext(this);
        // Without a first reading, isNetworkAvailable stays false until the connectivity
        // receiver fires, so auto-login would not run and sends would fail.
        NetworkState.getInstance().refreshState(this);
        UrlRouter.getInstance().register(new UriRouter());
        TCAgent.init(this);
        startIMService();
    }

    /**
     * Starts the connection service the way WatchReceiver does. A start refused while the app
     * is in the background is left to the receivers and alarms.
     */
    private void startIMService() {
        Intent intent = new Intent(this, IMService.class);
        intent.setAction("com.lorvelix.START");
        try {
            startService(intent);
        } catch (IllegalStateException e) {
            Logger.warn("QDApplication", "IMService not started: " + e.getMessage());
        }
    }
}
