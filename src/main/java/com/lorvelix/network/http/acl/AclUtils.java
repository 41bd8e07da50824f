/*
 * Builds the access-control JSON object and turns it into text. buildAcl and buildAclString apply
 * the same rules: they pick an allow level from the acl type and, for messages, list recipient
 * jids and gids. encryptJson Base64-encodes a finished object's JSON text. The message branch
 * reads the current user from UserSession, so a current user must be set before either builder is
 * called with "message".
 */
package com.lorvelix.network.http.acl;

import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.Base64Util;
import com.lorvelix.util.JsonBuilder;
import com.lorvelix.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AclUtils {
    private static final String TAG = AclUtils.class.getSimpleName();

    /**
     * Returns the Base64 encoding, via Base64Util, of the object's compact JSON text.
     */
    public static String encryptJson(String jid, JSONObject acl){
        String result = acl.toString();
        result = Base64Util.encode(result);
        return result;
    }

    /**
     * Builds the access-control object for the given acl type.
     * For "message" the current user's jid is always included in "jids".
     */
    public static JSONObject buildAcl(String acl, String jids[], String gids[]) {
        JSONObject jsonO = new JSONObject();
        try {
            // A type that MediaFileEngine does not class as message or album gets allow all and no
            // lists. A type it does accept that is neither "message" nor "album" leaves the object
            // empty.
            if (! MediaFileEngine.isMessageOrAlbumType(acl))
                jsonO.put("allow", "all");
            else if ("message".equals(acl)){
                jsonO.put("allow", "private");

                JSONArray jidA = new JSONArray();
                // The current user's jid is appended only when at least one jid is given and it is
                // not already present. For example, [a, b] with current user c gives [a, b, c]. A
                // null or empty array adds no jids key at all. A null element throws
                // NullPointerException at equals, and this method does not catch it.
                if (jids != null && jids.length > 0) {
                    boolean hasMyJid = false;
                    for (int i = 0; i < jids.length; ++i){
                        if(jids[i].equals(UserSession.getCurrentUser().jid)){
                            hasMyJid = true;
                        }
                        jidA.put(jids[i]);
                    }
                    if(!hasMyJid){
                        jidA.put(UserSession.getCurrentUser().jid);
                    }
                    jsonO.put("jids", jidA);
                }

                // gids are copied in order with duplicates kept, and the key is left out when the
                // array is null or empty.
                JSONArray gidA = new JSONArray();
                if (gids != null && gids.length > 0) {
                    for (int i = 0; i < gids.length; ++i)
                        gidA.put(gids[i]);
                    jsonO.put("gids", gidA);
                }
            }else if("album".equals(acl)){
                jsonO.put("allow", "intimate");
            }
            Logger.info(TAG, "acl:"+jsonO.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonO;
    }

    /**
     * Same as {@link #buildAcl(String, String[], String[])}, returned as a string.
     */
    public static String buildAclString(String acl, String jids[], String gids[]) {
        // Repeats the rules of buildAcl but collects the keys in a JsonBuilder, so a change to one
        // builder has to be made in both for the two outputs to agree.
        JsonBuilder jsonO = new JsonBuilder();
        try {
            if (! MediaFileEngine.isMessageOrAlbumType(acl))
                jsonO.put("allow", "all");
            else if ("message".equals(acl)){
                jsonO.put("allow", "private");

                JSONArray jidA = new JSONArray();
                if (jids != null && jids.length > 0) {
                    boolean hasMyJid =false;
                    for (int i = 0; i < jids.length; ++i){
                        if(jids[i].equals(UserSession.getCurrentUser().jid)){
                            hasMyJid = true;
                        }
                        jidA.put(jids[i]);
                    }
                    if(!hasMyJid){
                        jidA.put(UserSession.getCurrentUser().jid);
                    }
                jsonO.put("jids", jidA);
                }

                JSONArray gidA = new JSONArray();
                if (gids != null && gids.length > 0) {
                    for (int i = 0; i < gids.length; ++i)
                        gidA.put(gids[i]);
                    jsonO.put("gids", gidA);
                }
            }else if("album".equals(acl)){
                jsonO.put("allow", "intimate");
            }
            // The logged text is the same string this method returns.
            Logger.info(TAG, "getStringACL:" + jsonO.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonO.toString();
    }
}
