/*
 * Holds the module switch configuration as a lazily created singleton. The constructor seeds it
 * from the object cache. loadModules fetches a fresh ModuleResult in the background and, on
 * success, replaces the in-memory copy and writes it back to the cache. The is...Open checks
 * tolerate missing data and treat isOpen 0 as closed. The get...Url methods dereference without
 * checks, so they assume the matching is...Open already returned true.
 */
package com.lorvelix.happy.ui.model;

import com.lorvelix.common.prefs.ObjectCache;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.ModuleResult;
import com.lorvelix.job.BackgroundTask;

/**
 * 跳转配置管理
 */
public class ModuleConfigManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ModuleConfigManager instance;

    private ModuleResult moduleResult;

    private ModuleConfigManager() {
        moduleResult = ObjectCache.getInstance().get(ModuleResult.class);
    }

    /**
     * The unsynchronized first check avoids locking once created; the second check inside the lock
     * stops two threads that both saw null from each constructing one.
     */
    public static ModuleConfigManager getInstance() {
        if (instance == null) {
            synchronized (ModuleConfigManager.class) {
                if (instance == null) {
                    instance = new ModuleConfigManager();
                }
            }
        }
        return instance;
    }

    public void loadModules() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                new UserDataClient().getModules(new UICallBack<ModuleResult>() {
                    @Override
                    public void onUICallBack(ModuleResult moduleResult) {
                        // A null or unsuccessful result is ignored, so the cached or earlier
                        // configuration stays in effect.
                        if (moduleResult != null && moduleResult.isSuccess()) {
                            ModuleConfigManager.this.moduleResult = moduleResult;
                            ObjectCache.getInstance().put(ModuleConfigManager.this.moduleResult);
                        }
                    }
                });
            }
        }.submit();
    }

    /**
     * False until some configuration is cached or loaded, and false when the module entry is
     * missing.
     */
    public boolean isBorrowBeanModuleOpen() {
        return moduleResult != null &&
                moduleResult.moduleList != null &&
                moduleResult.moduleList.borrowBeanModule != null &&
                moduleResult.moduleList.borrowBeanModule.isOpen != 0;
    }

    public boolean isAccountFlowModuleOpen() {
        return moduleResult != null &&
                moduleResult.moduleList != null &&
                moduleResult.moduleList.accountFlowModule != null &&
                moduleResult.moduleList.accountFlowModule.isOpen != 0;
    }

    /**
     * Throws NullPointerException when no configuration or no borrow-bean entry exists.
     */
    public String getBorrowBeanUrl() {
        return moduleResult.moduleList.borrowBeanModule.url;
    }

    public String getAccountFlowUrl() {
        return moduleResult.moduleList.accountFlowModule.url;
    }

    public boolean isUserOfferSubjectModuleOpen() {
        return moduleResult != null &&
                moduleResult.moduleList != null &&
                moduleResult.moduleList.userOfferSubjectModule != null &&
                moduleResult.moduleList.userOfferSubjectModule.isOpen != 0;
    }

    public String getUserOfferSubjectUrl() {
        return moduleResult.moduleList.userOfferSubjectModule.url;
    }
}
