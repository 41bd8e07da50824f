/*
 * Request for a keepalive ping: encode() writes a debug log line and returns the bytes from
 * Protocol.getPingData() unchanged.
 */
package com.lorvelix.protocol.model;

import com.lorvelix.protocol.base.MsgReq;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.util.DebugLog;

public class PingReq extends MsgReq {
    private static final String TAG = PingReq.class.getSimpleName();

    public PingReq() {
        super(true);
    }

    @Override
    public byte[] encode() {
        DebugLog.debug(TAG, "[ping data]");
        return Protocol.getPingData();
    }
}
