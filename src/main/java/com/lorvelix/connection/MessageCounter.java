/*
 * Holds one process-wide unread message count, clamped at zero when reduced. The unread badge
 * handler is refreshed after reduceNum, and after addNum when the count is not negative; setMsgNum
 * changes the count without a refresh.
 */
package com.lorvelix.connection;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.util.Logger;

public class MessageCounter {
    private static MessageCounter instance;
    private int msgNum;
    private int badgeCount;

    public static MessageCounter getInstance() {
        synchronized (MessageCounter.class) {
            if (instance == null) {
                instance = new MessageCounter();
            }
            return instance;
        }
    }

    private MessageCounter() {

    }

    public void addNum(int num) {
        Logger.info("IMConst","updateNum num:"+num);
        // A negative count, which only setMsgNum can set, blocks adding, and the badge is then not
        // refreshed.
        if (msgNum >= 0) {
            msgNum += num;
            ProtocolHandlers.getInstance().unreadCountHandler.updateBadge();
        }
    }

    public void reduceNum(int num) {
        Logger.info("IMConst","reduceNum num:"+num);
        // Reducing by as much as the count or more sets it to 0: for example, 3 minus 5 gives 0,
        // not -2.
        if (msgNum > num) {
            msgNum -= num;
        } else {
            msgNum = 0;
        }
        ProtocolHandlers.getInstance().unreadCountHandler.updateBadge();
    }

    public void setMsgNum(int num) {
        Logger.info("IMConst","setMsgNum num:"+num);
        msgNum = num;
    }

    public void setBadgeCount(int badge) {
        badgeCount = badge;
    }

}
