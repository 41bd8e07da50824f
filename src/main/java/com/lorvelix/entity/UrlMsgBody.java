package com.lorvelix.entity;

/**
 * The page a web view shows: its url and title.
 */
public class UrlMsgBody {
    public String title;
    public String url;
}
