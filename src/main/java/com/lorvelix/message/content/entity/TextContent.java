package com.lorvelix.message.content.entity;

import com.lorvelix.message.model.content.IMsgContent;
import com.lorvelix.protocol.util.TextCodec;

/**
 * Content sent as its UTF-8 text: plain text, or a JSON body such as a gift or a room invite.
 */
public class TextContent implements IMsgContent {

    public String text;

    public TextContent(String text) {
        this.text = text;
    }

    public static TextContent parse(String value) {
        return new TextContent(value);
    }

    @Override
    public byte[] toBytes() {
        return TextCodec.encode(text);
    }

    @Override
    public String toContent() {
        return text;
    }
}
