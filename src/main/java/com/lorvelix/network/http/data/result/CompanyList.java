/*
 * BaseResult carrying CompanyInfo entries, read from the key named by the field.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

import java.util.ArrayList;

public class CompanyList extends BaseResult {
    public ArrayList<CompanyInfo> list;
}
