/*
 * Serializable holder that wraps one WareInfo under the field name shop.
 */
package com.lorvelix.network.http.data.result;

import java.io.Serializable;

public class WareInfoWrap implements Serializable {

    public WareInfo shop;
}
