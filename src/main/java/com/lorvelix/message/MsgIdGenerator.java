/*
 * Hands out local message ids as decreasing negative numbers, saved under key_self_msg_id in the
 * config table so the sequence continues across restarts. There is one shared instance, and
 * nextMsgId is synchronized while loadMsgId is not.
 */
package com.lorvelix.message;

import com.lorvelix.db.bean.ConfigData;
import com.lorvelix.db.dao.ConfigDataDAO;
import com.lorvelix.util.Logger;

public class MsgIdGenerator {

    private static MsgIdGenerator instance = new MsgIdGenerator();

    public static MsgIdGenerator getInstance(){
        return  instance;
    }

    private long msgId = 0;

    private MsgIdGenerator(){
    }

    public void loadMsgId(){
        ConfigData configData = ConfigDataDAO.querySingle("key_self_msg_id");
        if(configData == null){
            msgId = 0;
        }else {
            String value = configData.value;
            msgId = Long.parseLong(value);
        }
        Logger.info("WLTest","loadFromDb id:" + msgId);
    }



    public synchronized String nextMsgId(){
        // Any non-negative cached value, including the initial 0, forces a reload from storage
        // first; once the value is negative, memory is trusted. Example: a stored -5 yields -6,
        // and a missing row yields -1.
        if(msgId >= 0){
            loadMsgId();
        }

        msgId--;

        ConfigData configData = new ConfigData();
        configData.key = "key_self_msg_id";
        configData.value = String.valueOf(msgId);
        ConfigDataDAO.saveOrUpdate(configData);


        Logger.info("WLTest","generNewMsgId id:" + msgId);

        return String.valueOf(msgId);
    }
}
