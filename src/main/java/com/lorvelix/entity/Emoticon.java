package com.lorvelix.entity;

/**
 * An emoticon from the assets list; its image is emoticon/parent/filename, and tag is the text
 * that stands for it in a message.
 */
public class Emoticon {
    public String id;
    public String tag;
    public String parent;
    public String filename;
}
