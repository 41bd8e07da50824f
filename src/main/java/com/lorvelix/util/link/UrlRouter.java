package com.lorvelix.util.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Decides whether a link from a web page is a web page or a page of the app, and hands the
 * app's links to the registered UriHandler (the application registers a UriRouter at start).
 * A link to the app carries its target in the query parameter "qd_type".
 */
public class UrlRouter {
    private static UrlRouter instance;
    private UriHandler handler;

    public interface UriHandler {
        void handleUri(Uri uri, Context context);

        Intent resolveIntent(Uri uri, Context context);
    }

    private UrlRouter() {
    }

    public static synchronized UrlRouter getInstance() {
        if (instance == null) {
            instance = new UrlRouter();
        }
        return instance;
    }

    public void register(UriHandler handler) {
        this.handler = handler;
    }

    /**
     * True for a link that names an app page in "qd_type", whatever its scheme.
     */
    public boolean isNativeUrl(Uri uri) {
        return uri != null && uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("qd_type"));
    }

    /**
     * True for an http or https link.
     */
    public boolean isH5Url(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme().toLowerCase();
        return scheme.equals("http") || scheme.equals("https");
    }

    /**
     * Opens the app page; nothing happens while no handler is registered.
     */
    public void openNativeUrl(Uri uri, Context context) {
        if (handler != null) {
            handler.handleUri(uri, context);
        }
    }

    /**
     * The intent of the app page, or null when the link names no page or no handler is
     * registered.
     */
    public Intent createNativeIntent(Uri uri, Context context) {
        return handler != null ? handler.resolveIntent(uri, context) : null;
    }
}
