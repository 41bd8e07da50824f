/*
 * Verification code response; the code string comes from the key "cksn".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

/**
 * 验证码返回
 *
 */
//CHECKSTYLE IGNORE 1 LINE
public class VerCodeResult extends BaseResult{

    @SerializedName("cksn")
    public String verCode;
}
