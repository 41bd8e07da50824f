package com.lorvelix.message.model.content;

/**
 * The content of a message in its two forms: the body sent to the server and the JSON or text
 * stored in the message's content column.
 */
public interface IMsgContent {

    byte[] toBytes();

    String toContent();
}
