/*
 * Pairs a GiftKind with a number count; it has no serialization annotations.
 */
package com.lorvelix.network.http.data.result;

public class GiftWrapper {

    public GiftKind gift;
    public int number;
}
