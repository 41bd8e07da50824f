/*
 * Serializable Gson model of one activity entry, listed by BaseActivityResult; every field, ids,
 * order, flags and times included, is kept as the raw string the server sends.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityInfo implements Serializable {

  @SerializedName("act_id")
  public String act_id;

  @SerializedName("name")
  public String name;

  @SerializedName("intro")
  public String intro;

  @SerializedName("icon")
  public String icon;

  /**
   * goto_bauth and goto_type are strings here, while BannerInfo parses the same keys as ints.
   */
  @SerializedName("goto_bauth")
  public String goto_bauth;

  @SerializedName("goto_type")
  public String goto_type;

  @SerializedName("goto_data")
  public String goto_data;

  @SerializedName("show_order")
  public String show_order;

  @SerializedName("is_use")
  public String is_use;

  @SerializedName("start_time")
  public String start_time;

  @SerializedName("stop_time")
  public String stop_time;

}
