package com.lorvelix.server;

import com.google.gson.JsonObject;
import com.lorvelix.util.PercentEncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * A replacement of the app's backend for this machine: media storage. A signed
 * POST uploads/&lt;id&gt;?file_type=.. (with Content-MD5, X-Qudian-Acl, X-Qudian-Content-Type)
 * answers {"upload_url": ".../blobs/&lt;id&gt;?token=.."}; a PUT of the file there with that
 * one-time token stores it (checked against the Content-MD5). GET downloads/&lt;id&gt;[@!style]
 * answers 302 to blobs/&lt;id&gt;, which returns the stored bytes.
 */
public class Storage {

    private final LocalServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Blob> pending = new HashMap<String, Blob>();
    private final Map<String, Blob> blobs = new HashMap<String, Blob>();

    Storage(LocalServer server) {
        this.server = server;
    }

    public static class Blob {
        String objectId;
        String owner;
        String fileType;
        String contentType;
        String md5;
        String acl;
        byte[] bytes;
    }

    void register() {
        server.route("POST", "uploads/**", false, this::upload);
        server.route("PUT", "blobs/**", true, this::put);
        server.route("GET", "downloads/**", true, this::download);
        server.route("GET", "blobs/**", true, this::blob);
    }

    private LocalServer.Reply upload(LocalServer.Call call) {
        Blob blob = new Blob();
        blob.objectId = call.var("**");
        blob.owner = call.jid;
        blob.fileType = call.query("file_type");
        blob.contentType = call.header("X-Qudian-Content-Type");
        blob.md5 = call.header("Content-MD5");
        blob.acl = call.header("X-Qudian-Acl");
        byte[] t = new byte[16];
        random.nextBytes(t);
        String token = Accounts.hex(t);
        synchronized (this) {
            pending.put(token, blob);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("upload_url", server.getBaseUrl() + "blobs/" + PercentEncoder.encode(blob.objectId, true) + "?token=" + token);
        return server.ok(payload);
    }

    private LocalServer.Reply put(LocalServer.Call call) throws LocalServer.ApiError {
        String token = call.query("token");
        Blob blob;
        synchronized (this) {
            blob = token == null ? null : pending.get(token);
            if (blob == null || !blob.objectId.equals(call.var("**"))) {
                throw new LocalServer.ApiError(40303, "no upload under this token");
            }
            pending.remove(token);
        }
        if (blob.md5 != null && !blob.md5.isEmpty() && !blob.md5.equals(Base64.getEncoder().encodeToString(md5(call.body)))) {
            throw new LocalServer.ApiError(40001, "content does not match Content-MD5");
        }
        if (blob.contentType == null) {
            blob.contentType = call.header("Content-Type");
        }
        blob.bytes = call.body;
        synchronized (this) {
            blobs.put(blob.objectId, blob);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("object_id", blob.objectId);
        return server.ok(payload);
    }

    private LocalServer.Reply download(LocalServer.Call call) throws LocalServer.ApiError {
        String id = call.var("**");
        int style = id.indexOf("@!");
        if (style >= 0) {
            id = id.substring(0, style);
        }
        if (find(id) == null) {
            throw new LocalServer.ApiError(40401, "no such file");
        }
        return LocalServer.Reply.redirect(server.getBaseUrl() + "blobs/" + PercentEncoder.encode(id, true));
    }

    private LocalServer.Reply blob(LocalServer.Call call) throws LocalServer.ApiError {
        Blob blob = find(call.var("**"));
        if (blob == null) {
            throw new LocalServer.ApiError(40401, "no such file");
        }
        return new LocalServer.Reply(200, blob.contentType == null ? "application/octet-stream" : blob.contentType, blob.bytes, null);
    }

    /** Stores a file under objectId on the server object, as a finished upload by owner would. */
    public synchronized void store(String objectId, String owner, String contentType, byte[] bytes) {
        Blob blob = new Blob();
        blob.objectId = objectId;
        blob.owner = owner;
        blob.contentType = contentType;
        blob.bytes = bytes;
        blobs.put(objectId, blob);
    }

    /** The stored file under objectId, or null. */
    public synchronized Blob find(String objectId) {
        return blobs.get(objectId);
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
