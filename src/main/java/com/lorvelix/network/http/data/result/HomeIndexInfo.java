/*
 * Holder pairing a WareInfo list with a BannerInfo and an int page number.
 */
package com.lorvelix.network.http.data.result;

import java.util.ArrayList;

public class HomeIndexInfo {
    public ArrayList<WareInfo> list;
    public BannerInfo bannerInfo;
    public int page;
}
