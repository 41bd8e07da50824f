/*
 * Reads and writes a binary media frame. It has a 4-byte IntPacket length, then that many bytes of
 * TextCodec-encoded JSON, then raw resource bytes to the end. The constructor splits a received
 * frame into json, len and data. encode builds a frame from a JSONObject and an optional file.
 */
package com.lorvelix.entity;

import android.text.TextUtils;

import com.lorvelix.protocol.util.IntPacket;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QdIMMedia implements Serializable{

	private static final long serialVersionUID = -6708214665637707495L;
	public JSONObject json;
	public byte[] data;

    public int len;
	/**
	 * 构造结构，使用数据buffer去初始化
	 * @param imMedia
	 */
	public QdIMMedia(byte[] imMedia){
		// Inputs shorter than the header leave json and data null and len at 0.
		if (imMedia == null || imMedia.length < 4) {
			json = null;
			return;
		}
		byte[] intBytes = new byte[4];
		System.arraycopy(imMedia, 0, intBytes, 0, 4);
		len = IntPacket.decode(intBytes);
        Logger.info("WLTest","len:" + len);
        // A negative length, one over 1000000, or one longer than the rest of the buffer leaves
        // data null; a 10-byte buffer with len 6 gives 6 JSON bytes and an empty data.
        if(len > 1000000 || len < 0 || len > imMedia.length - 4){
            json = null;
        }else{
            byte[] bJson = new byte[len];
            System.arraycopy(imMedia, 4, bJson, 0, len);
            try {
                json = new JSONObject(TextCodec.decode(bJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data = new byte[imMedia.length - 4 - len];
            System.arraycopy(imMedia, 4 + len, data, 0, imMedia.length - 4 - len);
        }
	}

	
	/**
	 * Works only from its arguments, not from this object's fields; an empty resPath or a null
	 * result from readFileBytes gives a frame of header plus JSON only.
	 */
	public byte[] encode(JSONObject o, String resPath){
		byte[] bEncr = TextCodec.encode(o.toString());
		int len = bEncr.length;
		byte[] resBytes = null;
		if(!TextUtils.isEmpty(resPath)){
			resBytes = StorageUtils.readFileBytes(resPath);
		}
		int resLen = resBytes != null ? resBytes.length:0;

		
		byte[] bLen = new IntPacket(len).toBytes();
		byte[] buffer = new byte[4 + len + resLen];
		System.arraycopy(bLen, 0, buffer, 0, 4);
		System.arraycopy(bEncr, 0, buffer, 4, len);
		if(resLen > 0)
			System.arraycopy(resBytes, 0, buffer, 4 + len, resLen);
		
		return buffer;
	}
    public boolean isJsonEmpty(){
        return json == null || json.length() == 0;
    }

    public boolean isExtraBytesEmpty(){
        return data == null || data.length == 0;
    }
}
