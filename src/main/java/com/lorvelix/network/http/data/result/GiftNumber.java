/*
 * Serializable gift entry with a gift_kind_id link to GiftKind, price, num count and sort order,
 * each mapped by field name.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;

public class GiftNumber implements Serializable {
    public long id;
    public int type;
    public long gift_kind_id;
    public String name;
    public String icon;
    public int price;
    public int num;
    public int show_sort;
    public String ctime;
}
