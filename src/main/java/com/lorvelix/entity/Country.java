package com.lorvelix.entity;

/**
 * One row of the country code list: Chinese and English names, phone code and the length of a
 * local number.
 */
public class Country {
    public String cname;
    public String ename;
    public String phoneCode;
    public int numberLen;
}
