/*
 * Holds a user's login account, keeping the password in userPwd in encoded form and converting it
 * in its setter and getter.
 */
package com.lorvelix.db.bean;

import android.text.TextUtils;

import com.lorvelix.common.db.base.BaseBean;
import com.lorvelix.util.Base64Util;
import com.lorvelix.util.Rc4Cipher;
import com.lorvelix.util.StringCodec;

public class User extends BaseBean {

    public final static String PWD_KEY = "would_not_tell";
    
    public String username;
    
    public String userPwd;
    
    public String pwd;
    
    public String jid;

    public String deviceId;
    
    public String sessionKey;
    
    public int account_type;
    
    public String third_uuid;
    
    public String third_avatar;
    
    public String mobile;
    
    public String expire_date;
    
    public String status;
    
    public String ctime;
    
    public String login_time;
    
    public String game_token;

    public final static String KEY = "queen_user";
    public String getPwd() {
        return pwd;
    }

    /**
     * After this setter userPwd holds the encoded form, not the text passed in.
     */
    public void setUserPwd(String pwd){
        this.userPwd = encodePwd(pwd);
    }
    
    /**
     * An empty or null stored value gives null instead of being decoded.
     */
    public String getUserPwd() {
    	return TextUtils.isEmpty(userPwd) ? null : decodePwd(userPwd);
    }
    
    /**
     * Turns the text into bytes, RC4-encrypts them with a fixed key and Base64-encodes the result;
     * decodePwd runs the same steps in reverse.
     */
    public static String encodePwd(String str) {
    	return Base64Util.encode(Rc4Cipher.encrypt(StringCodec.toBytes(str), "pwd"));
    }
    
    /**
     * IllegalArgumentException is declared here and not caught by getUserPwd, so it reaches that
     * method's caller.
     */
    public static String decodePwd(String str) throws IllegalArgumentException {
    	return StringCodec.toText(Rc4Cipher.decrypt(Base64Util.decode(str), "pwd"));
    }
    
    public String getMobileNoRegion() {
    	if (!TextUtils.isEmpty(mobile)) {
    		// Strips a leading 0086 or 86: 0086123 and 86123 both give 123, other numbers come
    		// back as they are, and an empty or null mobile gives null.
    		if (mobile.startsWith("0086")) {
    			return mobile.substring(4, mobile.length());
    		} else if (mobile.startsWith("86")) {
    			return mobile.substring(2, mobile.length());
    		} else {
    			return mobile;
    		}
    	}
    	return null;
    }

    @Override
    public String toString() {
        return "User [mobile=" + mobile
                + ", pwd=" + pwd
                + ", jid=" + jid + ", deviceId=" + deviceId
                + ", sessionKey=" + sessionKey + "]";
    }

}
