/*
 * Wraps one int for the wire format and leaves byte order to IntBytes, so readFrom and toBytes
 * round-trip the same big-endian layout. readFrom overwrites the held value and returns 4, the
 * number of bytes used, so a caller can advance its read position. decode is a shortcut for the
 * first four bytes of a buffer.
 */
package com.lorvelix.protocol.util;

public class IntPacket {
    private int value;
    
    /**
     * The value stays 0 until readFrom sets it.
     */
    public IntPacket()
    {
    }
    
    public IntPacket(int value)
    {
        this.value=value;
    }
    
    public int readFrom(byte[] buffer, int beginPosition)
    {
        int length = 4;
        value = IntBytes.readInt(buffer, beginPosition);
        return length;
    }
    
    public byte[] toBytes()
    {
        byte[] data = new byte[4];
        IntBytes.writeInt(data, 0, getValue());
        return data;
    }
    
    @Override
    public String toString()
    {
        return Integer.valueOf(getValue()).toString();
    }
    
    public int getValue()
    {
        return value;
    }
    
    public static int decode(byte[] buffer)
    {
        IntPacket packet=new IntPacket();
        packet.readFrom(buffer, 0);
        return packet.getValue();
    }
}
