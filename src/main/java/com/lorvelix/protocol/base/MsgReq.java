/*
 * Adds a queueing priority, PRIORITY_NORMAL unless one is passed in, to MsgPacket and draws each
 * non-ping request's serial from SequenceGenerator.nextId(); dumpReqStr logs a request string
 * between fixed marker lines.
 */
package com.lorvelix.protocol.base;

import com.lorvelix.protocol.util.DebugLog;
import com.lorvelix.protocol.util.SequenceGenerator;

public abstract class MsgReq extends MsgPacket implements Comparable<MsgReq> {
    private static final String TAG = MsgReq.class.getSimpleName();

    public static final int PRIORITY_HIGH = 4;
    public static final int PRIORITY_NORMAL = 2;
    public static final int PRIORITY_LOW = 1;

    protected int priority = PRIORITY_NORMAL; // 请求优先级

    public MsgReq(int mailerType, String senderJid) {
        super(mailerType, SequenceGenerator.nextId(), senderJid);
    }

    /**
     * Ping requests skip SequenceGenerator, so mailerSerial stays 0 and priority stays
     * PRIORITY_NORMAL.
     */
    public MsgReq(boolean isPing) {
        super(isPing);
    }

    public MsgReq(int priority, int mailerType, String senderJid) {
        super(mailerType, SequenceGenerator.nextId(), senderJid);
        this.priority = priority;
    }

    /**
     * Ascending order puts higher priority first, then lower serial. Against a PRIORITY_HIGH (4)
     * request, a PRIORITY_LOW (1) one returns 1 and sorts after it; at equal priority, serial 7
     * against serial 5 returns 1, 5 against 7 returns -1, and equal serials return 0.
     */
    public int compareTo(MsgReq another) {
        boolean samePer = false, ret = false, comPare = true;
        if (another.priority == priority) {
            samePer = true;
        } else {
            samePer = false;
        }
        comPare = another.priority > priority;
        if (samePer) {
            ret = another.mailerSerial < mailerSerial;
        } else if (comPare) {
            ret = true;
        } else {
            ret = false;
        }

        return ret ? 1 : (samePer && another.mailerSerial == mailerSerial ? 0 : -1);
    }

    protected void dumpReqStr(String TAG, String req) {
        DebugLog.debug(TAG, "--------------Req BEGIN---------------");
        DebugLog.debug(TAG, req);
        DebugLog.debug(TAG, "--------------Req END-----------------");
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
