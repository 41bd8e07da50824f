/*
 * Groups friends under one index character, in both a UserInfo list and a ContactPerson list;
 * count is a separate field, not derived from either list.
 */
package com.lorvelix.entity;

import com.lorvelix.db.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人索引条的每行数据结构
 */
public class BuddyLabel {
    public int count; //拥有好友的数量
    public char index; //索引文字,比如A,B,C...
    public List<UserInfo> persons = new ArrayList<UserInfo>();
    public List<ContactPerson> person = new ArrayList<ContactPerson>(); //好友的情况
}
