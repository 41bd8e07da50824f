package com.lorvelix.entity;

/**
 * Width and height of an image, in pixels.
 */
public class QdSize {
    public int width;
    public int height;
}
