/*
 * Serializable gift kind with price, vip and level minimums, sort order and ctime, each mapped by
 * its field name.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;

public class GiftKind implements Serializable {
    public int kind_id;
    public int type;
    public String icon;
    public String name;
    public int price;
    public int min_vip;
    public int min_level;
    public int show_sort;
    public String ctime;
    /**
     * A boolean flag that is false unless it is set.
     */
    public boolean selected;
}
