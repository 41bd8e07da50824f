/*
 * Base for outgoing messages that holds a mailer type, serial and sender JID, and wraps an already
 * serialized payload in one of three frames. addMagic adds a 10-byte header (the "qd" flag, the
 * protocol version and six reserved bytes) followed by a 4-byte total length. addLen adds only the
 * length, and encodeGpData adds "gp", the version and the length. With isPing set, the getters
 * report zero and addMagic and addLen return the payload unchanged.
 */
package com.lorvelix.protocol.base;

import com.lorvelix.protocol.util.IntPacket;
import com.lorvelix.protocol.util.ShortEncoder;

/**
 * 每个请求都拥有自己独立的mail type.
 */
public abstract class MsgPacket implements Packet {
    public static final String SERVICE_TYPE = "service";

    /**
     * Public and mutable; the ping constructor sets it and leaves type, serial and senderJid at 0,
     * 0 and null.
     */
    public boolean isPing = false;
    protected int mailerType;
    protected long mailerSerial;
    protected String senderJid;

    public MsgPacket(int mailerType, long mailerSerial, String senderJid) {
        this.mailerType = mailerType;
        this.mailerSerial = mailerSerial;
        this.senderJid = senderJid;
    }

    public MsgPacket(boolean isPing) {
        this.isPing = isPing;
    }

    public Long getMailerSerial() {
        if (isPing) return 0l;
        return mailerSerial;
    }

    public int getMailerType() {
        if (isPing) return 0;
        return mailerType;
    }

    public String getSenderJid() {
        return senderJid;
    }

    public byte[] addMagic(byte[] data) {
        if (data == null) return null;
        if (isPing) return data;

        byte[] header = new byte[10];
        byte[] flag = Protocol.FLAG.getBytes();
        header[0] = flag[0];
        header[1] = flag[1];
        byte[] version = ShortEncoder.encode(Protocol.getPVersion());
        header[2] = version[0];
        header[3] = version[1];
        for (int i = 0; i < 6; ++i) {
            header[4 + i] = Protocol.reserved[i];
        }

        // The length counts the whole frame, header and length field included: a 20-byte payload
        // gives 4 + 6 + 4 + 20 = 34, and the length bytes go at offset 10, right after the header.
        byte[] mlen = (new IntPacket(4 + 6 + 4 + data.length*1)).toBytes();
        byte[] requestData = new byte[4 + 6 + 4 + data.length*1];
        System.arraycopy(header, 0, requestData, 0, header.length);
        System.arraycopy(mlen, 0, requestData, 4+6, mlen.length);
        System.arraycopy(data, 0, requestData, 4+6+4, data.length);
        return requestData;
    }

    public byte[] addLen(byte[] data) {
        if (data == null) return null;
        if (isPing) return data;
        // The length includes its own four bytes, so 20 payload bytes give 24.
        byte[] mlen = (new IntPacket(4 + data.length*1)).toBytes();
        byte[] requestData = new byte[4 + data.length*1];
        System.arraycopy(mlen, 0, requestData, 0, mlen.length);
        System.arraycopy(data, 0, requestData, 4, data.length);
        return requestData;
    }

    public byte[] encodeGpData(byte[] data) {
        if (data == null) return null;
        byte[] header = new byte[4];
        byte[] flag = Protocol.GROUP_FLAG.getBytes();
        header[0] = flag[0];
        header[1] = flag[1];
        byte[] version = ShortEncoder.encode(Protocol.getPVersion());
        header[2] = version[0];
        header[3] = version[1];

        // Eight header and length bytes come before the payload, so 20 bytes give a length of 28;
        // isPing is not checked here.
        byte[] mlen = (new IntPacket(4 + 4 + data.length)).toBytes();
        byte[] requestData = new byte[4 + 4 + data.length];
        System.arraycopy(header, 0, requestData, 0, header.length);
        System.arraycopy(mlen, 0, requestData, 4, mlen.length);
        System.arraycopy(data, 0, requestData, 8, data.length);
        return requestData;
    }
}
