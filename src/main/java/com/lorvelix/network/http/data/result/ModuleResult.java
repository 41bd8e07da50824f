/*
 * Response holding a list of H5 modules, read from "h5_module_list". ModuleList maps three named
 * keys to Module entries. Each Module carries a target URL, read from "goto_data", and an is_open
 * flag kept as an int.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class ModuleResult extends BaseResult {


    @SerializedName("h5_module_list")
    public ModuleList moduleList;

    public class ModuleList {

        @SerializedName("account_flow_center")
        public Module accountFlowModule;

        @SerializedName("user_offer_subject")
        public Module userOfferSubjectModule;

        @SerializedName("borrow_bean_center")
        public Module borrowBeanModule;
    }

    public class Module {

        @SerializedName("goto_data")
        public String url;

        @SerializedName("is_open")
        public int isOpen;
    }
}
