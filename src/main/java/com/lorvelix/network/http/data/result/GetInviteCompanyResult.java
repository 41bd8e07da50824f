/*
 * BaseResult carrying InviteCompany entries, read from the key named by the field.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

import java.util.ArrayList;

public class GetInviteCompanyResult extends BaseResult {

    public ArrayList<InviteCompany> list;
}
