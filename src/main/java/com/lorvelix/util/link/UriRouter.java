/*
 * Maps app links to screens by the qd_type query parameter. handleUri starts the matching activity
 * directly. resolveIntent builds the same destination as an Intent and returns it, or returns null
 * when the type is missing or unknown or the link has no usable url. The two methods repeat the
 * same branches, so a new type or parameter must be added to both.
 */
package com.lorvelix.util.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvelix.happy.ui.activity.BindMobileActivity;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.PublishGoodsActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;
import com.lorvelix.ui.activity.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UriRouter implements UrlRouter.UriHandler {

    @Override
    public void handleUri(Uri uri, Context context) {
        // Types are compared case-sensitively, and an unknown value does nothing.
        String type = uri.getQueryParameter("qd_type");
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("bind_page")) {
                context.startActivity(new Intent(context, BindMobileActivity.class));
            }else if(type.equals("goods_page")){
                // goods_id and jid are passed on as null when they are absent.
                String goodId = uri.getQueryParameter("goods_id");
                String jid = uri.getQueryParameter("jid");
                WareFinalActivity.start(context, goodId, jid);
            }else if(type.equals("publish_goods")){
                PublishGoodsActivity.start(context);
            }else if(type.equals("user_page")){
                String jid = uri.getQueryParameter("jid");
                ProfileActivity.start(context, null, jid);
            }else if(type.equals("link")){
                try {
                    // getQueryParameter already decodes once and URLDecoder decodes again, so a
                    // url sent as %253A arrives as ':', and any '+' becomes a space.
                    String url = uri.getQueryParameter("url");
                    if (url == null) {
                        return;
                    }
                    String link = URLDecoder.decode(url, "UTF-8");
                    String unKeep = uri.getQueryParameter("unkeep");
                    // Only unkeep=1 sets the flag; a missing or different value passes false.
                    WebViewActivity.startWithNotKeep(context, link, "1".equals(unKeep) );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else if(type.equals("room_page")){
                try {
                    // A missing room_id makes decode throw, and a non-numeric one makes
                    // Long.parseLong throw. The catch prints the error and no screen opens.
                    String room = URLDecoder.decode(uri.getQueryParameter("room_id"), "UTF-8");
                    if(!TextUtils.isEmpty(room)){
                        GameRoomActivity.start(context, Long.parseLong(room));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Intent resolveIntent(Uri uri, Context context) {
        Intent intent = null;
        String type = uri.getQueryParameter("qd_type");
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("bind_page")) {
                intent = new Intent(context, BindMobileActivity.class);
            }else if(type.equals("goods_page")){
                String goodId = uri.getQueryParameter("goods_id");
                String jid = uri.getQueryParameter("jid");
                intent = WareFinalActivity.createIntent(context, goodId, jid, null, false);
            }else if(type.equals("publish_goods")){
                intent = new Intent(context, PublishGoodsActivity.class);
            }else if(type.equals("user_page")){
                intent = new Intent(context, ProfileActivity.class);
                String jid = uri.getQueryParameter("jid");
                intent.putExtra("jid", jid);
            }else if(type.equals("link")){
                try {
                    String url = uri.getQueryParameter("url");
                    // Returns null here just as for unknown types, so callers must handle a null
                    // result.
                    if (url == null) {
                        return null;
                    }
                    String link = URLDecoder.decode(url, "UTF-8");
                    String unKeep = uri.getQueryParameter("unkeep");
                    intent = WebViewActivity.createIntent(context, link, "1".equals(unKeep) );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else if(type.equals("room_page")){
                try {
                    // A parse failure here leaves intent null, as the same case does in handleUri.
                    String room = URLDecoder.decode(uri.getQueryParameter("room_id"), "UTF-8");
                    if(!TextUtils.isEmpty(room)){
                        intent = GameRoomActivity.createIntent(context, Long.parseLong(room));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return intent;
    }
}
