package com.lorvelix.protocol.base;

/**
 * A frame that can be written to the socket as it is.
 */
public interface Packet {

    byte[] encode();
}
