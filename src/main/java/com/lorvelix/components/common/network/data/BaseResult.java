/*
 * Holds the fields shared by every server reply, read from the JSON keys message, code and ret,
 * and judges success from ret alone.
 */
package com.lorvelix.components.common.network.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 基础返回结果
 */
public class BaseResult implements Serializable
{
    @SerializedName("message")
    public String errorMessage;
    @SerializedName("code")
    public int errorCode;
    @SerializedName("ret")
    public String ret; // fail, or other

    public BaseResult()
    {
        // 默认请求成功
        this.errorMessage = "";
        this.errorCode = 0;
    }

    @Override
    public String toString()
    {
        return "BaseResult [errorMessage=" + errorMessage + ", errorCode=" + errorCode + ", ret=" + ret + "]";
    }

    /**
     * Only the exact lowercase string fail counts as failure; a null or any other ret reads as
     * success, whatever errorCode holds.
     */
    public boolean isSuccess()
    {
        return !"fail".equals(ret);
    }

}
