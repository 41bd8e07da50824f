package com.lorvelix.entity;

/**
 * One row of the hometown picker. hasSub means the row opens a list of its own cities.
 */
public class City {
    public String name;
    public boolean hasSub;
}
