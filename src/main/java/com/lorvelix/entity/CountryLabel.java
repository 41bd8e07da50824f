package com.lorvelix.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家索引条的每行数据结构
 */
public class CountryLabel {
    public int count; //该索引下国家的数量
    public char index; //索引文字,比如A,B,C...
    public List<Country> persons = new ArrayList<Country>();
}
