/*
 * Holds the function, label and label color for the right-hand button in the official chat screen.
 */
package com.lorvelix.entity;

/**
 * 官方聊天界面的右栏消息
 */
public class RightBarInfo {
    public String btnFun;//标识右后方按钮的功能
    public String btnTxt;//右侧按钮显示文字
    public String btnTxtColor;
}
