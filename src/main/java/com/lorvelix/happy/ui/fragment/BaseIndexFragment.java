/*
 * Loads paged ware lists for a home index fragment and feeds them to a WareListAdapter. loadData
 * picks a source and then resets or advances that source's page before sending the request. The
 * source is a group's wares when a Group came in through the arguments, and otherwise the selected
 * home tab (4, 5 or any other). The callbacks store the results and advance the page. Each source
 * keeps its own cache, so refreshList can redraw a tab from memory: wares for the group and tab 4,
 * one HomeIndexInfo per company for tab 5, and homeWares for the rest. One loading flag lets only
 * one request run at a time.
 */
package com.lorvelix.happy.ui.fragment;

import com.lorvelix.common.prefs.UserPrefs;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.engine.WareManager;
import com.lorvelix.session.UserSession;
import com.lorvelix.happy.adapter.WareListAdapter;
import com.lorvelix.network.http.data.WareApi;
import com.lorvelix.network.http.data.result.BannerInfo;
import com.lorvelix.network.http.data.result.BaseWareResult;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupWareResult;
import com.lorvelix.network.http.data.result.HomeIndexInfo;
import com.lorvelix.network.http.data.result.WareBuildResult;
import com.lorvelix.network.http.data.result.WareCompanyResult;
import com.lorvelix.network.http.data.result.WareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 首页Fragment基类
 */
public abstract class BaseIndexFragment extends BaseFragment {
    String TAG = BaseIndexFragment.class.getSimpleName();
    public WareListAdapter adapter;
    public Group group;
    /**
     * Set when a request starts and cleared by every callback; while it is set, loadData returns
     * at once, so calls made during a load are dropped rather than queued.
     */
    private boolean loading;
    public ArrayList<WareInfo> wares = new ArrayList<>();//用于类型4及小组的物品
    public ArrayList<WareInfo> homeWares = new ArrayList<>();//用于其余榜单的物品
    public HashMap<Integer, HomeIndexInfo> companyInfos = new HashMap<>();//用于存放各个公司的商品和分页信息
    /**
     * Next page to request for wares and homeWares. 1 means only the first page has been wanted or
     * loaded; later pages are advanced by the success callbacks.
     */
    public int groupPage = 1;
    public int homePage = 1;

    /**
     * 加载数据
     *
     * @param addDressId 收货地址ID
     * @param isRefresh  是否加载下一页
     */
    public void loadData(int addDressId, boolean isRefresh) {
        // isRefresh is true when loading the next page and false when reloading from page 1. The
        // flag check comes first, so a second call made while a request is pending changes no page
        // and no list.
        if (!loading) {
            loading = true;
        } else {
            return;
        }
        if (group != null) {
            loadGroup(addDressId, isRefresh);
        } else {
            // The tab number selects the list: 4 uses the user's build_id as type, 5 uses the
            // selected company id, and any other tab uses type 0 with homePage.
            int homeSelect = WareManager.getInstance().getSelectedHomeTab();
            int page = 1;
            int type = 0;
            if (homeSelect == 4) {
                // The tab 4 header shows only while build_valid is 0.
                adapter.setType4HeaderEnabled(UserSession.getUserInfo().build_valid == 0);
                if (!isRefresh) {
                    groupPage = 1;
                    wares.clear();
                } else {
                    // Moving from 1 to 2 here, with the success callback then adding one, gives
                    // this sequence: a reload asks for page 1 and leaves groupPage at 1, the next
                    // call asks for 2 and leaves 3, and the call after that asks for 3. A failed
                    // request does not advance the page, so the same page is asked for again.
                    if (groupPage == 1) {
                        groupPage = 2;
                    }
                }
                page = groupPage;
                type = userInfo.build_id;
            } else if (homeSelect == 5) {
                //公司tab：按选中的公司分别保存商品和分页
                int companyId = UserPrefs.getInstance().getInt("home_tab_company_id_selected");
                // Each company keeps its own page and list, so switching between companies does
                // not mix their wares. The entry made here is what the company branch of the
                // callback later reads by id.
                if (companyInfos.containsKey(companyId)) {
                    HomeIndexInfo company = companyInfos.get(companyId);
                    if (!isRefresh) {
                        company.page = 1;
                        company.list.clear();
                    } else {
                        if (companyInfos.get(companyId).page == 1) {
                            companyInfos.get(companyId).page = 2;
                        }
                    }
                } else {
                    //该公司第一次出现
                    HomeIndexInfo company = new HomeIndexInfo();
                    company.page = 1;
                    company.list = new ArrayList<>();
                    companyInfos.put(companyId, company);
                }
                // The tab 5 header can show only for the user's own company, and then only while
                // company_valid is 0.
                if (companyId != userInfo.company_id) {
                    adapter.setType5HeaderEnabled(false);
                } else {
                    adapter.setType5HeaderEnabled(UserSession.getUserInfo().company_valid == 0);
                }
                page = companyInfos.get(companyId).page;
                type = companyId;
            } else {
                // Same page rule as tab 4, applied to homePage and homeWares.
                if (!isRefresh) {
                    homePage = 1;
                    homeWares.clear();
                } else {
                    if (homePage == 1) {
                        homePage = 2;
                    }
                }
                page = homePage;
                type = 0;
            }
            requestWares(homeSelect, type, addDressId, page, isRefresh);
        }
    }


    /**
     * 加载小组信息
     */
    private void loadGroup(int addDressId, final boolean isRefresh) {
        // Same page rule as in loadData, applied to groupPage and wares and requested by group id.
        if (!isRefresh) {
            groupPage = 1;
            wares.clear();
        } else {
            if (groupPage == 1) {
                groupPage = 2;
            }
        }
        WareApi wareApi = new WareApi();
        wareApi.getGroupWares(group.groupId, addDressId, groupPage, new UICallBack() {
            @Override
            public void onUICallBack(Object obj) {
                onGroupResult((GroupWareResult) obj);
            }

            /**
             * 小组商品
             */
            public void onGroupResult(GroupWareResult result) {
                // Cleared before the result is checked, so a failed or empty result still allows
                // the next load.
                loading = false;
                refreshLayout.finishRefresh();
                if (result != null && result.isSuccess()) {
                    if (!wares.contains(result.list)) {
                        wares.addAll(result.list);
                        // A next-page load hands the adapter only the new page with isRefresh
                        // true, while a reload hands it the whole accumulated list. Group wares
                        // are always passed as list type 4.
                        adapter.updateWares(isRefresh ? (ArrayList) result.list : wares, 4, isRefresh);
                        if (isRefresh) {
                            groupPage++;
                        }
                    }
                }
            }
        });
    }

    /**
     * 请求对应各个榜单的物品
     *
     * @param listType   榜单类型
     * @param type       小区或公司ID
     * @param addDressId 收货地址ID
     * @param page       页码
     * @param isRefresh  是否加载下一页
     */
    public void requestWares(final int listType, int type, int addDressId, int page, final boolean isRefresh) {
        // The result's class, not listType, decides where wares are stored: build results go to
        // wares, company results to the matching companyInfos entry, and all others to homeWares.
        WareManager.getInstance().queryByType(listType, type, addDressId, page, new NetCallback() {
            @Override
            public void onFailed(Object data) {
                onRequestFailed((String) data);
            }

            @Override
            public void onSuccess(Object data) {
                onWareResult((BaseWareResult) data);
            }

            public void onWareResult(BaseWareResult result) {
                loading = false;
                if (null != result && result.isSuccess()) {
                    if (result instanceof WareBuildResult) {
                        wares.addAll(result.list);
                        //选中小区
                        if (WareManager.getInstance().getSelectedHomeTab() == 4) {
                            adapter.updateWares(isRefresh ? (ArrayList) result.list : wares, listType, isRefresh);
                        }
                        if (isRefresh) {
                            groupPage++;
                        }
                    } else if (result instanceof WareCompanyResult) {
                        WareCompanyResult companyResult = (WareCompanyResult) result;
                        // The entry is looked up by the id in the response, so loadData must have
                        // created it for that company before the request was sent.
                        int companyId = companyResult.company_info.company_id;
                        companyInfos.get(companyId).list.addAll(result.list);
                        // Only a first-page load scans act_list, keeping the first banner whose
                        // ad_type is 1. If none matches, the stored banner stays as it was, and
                        // next-page loads never touch it.
                        if (!isRefresh) {
                            List act_list = companyResult.act_list;
                            if (act_list != null && act_list.size() > 0) {
                                Iterator iterator = act_list.iterator();
                                while (iterator.hasNext()) {
                                    BannerInfo info = (BannerInfo) iterator.next();
                                    if (info.ad_type == 1) {
                                        companyInfos.get(companyId).bannerInfo = info;
                                        break;
                                    }
                                }
                            }
                        } else {
                            companyInfos.get(companyId).page++;
                        }
                        if (WareManager.getInstance().getSelectedHomeTab() == 5) {
                            adapter.setBanner(companyInfos.get(companyId).bannerInfo);
                            adapter.updateWares(isRefresh ? (ArrayList) result.list : companyInfos.get(companyId).list, listType, isRefresh);
                        }
                    } else {
                        homeWares.addAll(result.list);
                        // Here the adapter is redrawn only on tab 6, although homeWares is filled
                        // for every tab other than 4 and 5.
                        if (WareManager.getInstance().getSelectedHomeTab() == 6) {
                            adapter.updateWares(isRefresh ? (ArrayList) result.list : homeWares, listType, isRefresh);
                        }
                        if (isRefresh) {
                            homePage++;
                        }
                    }
                }
                // This runs for any delivered result, successful or not. The failure path also
                // clears loading and finishes the refresh.
                refreshLayout.finishRefresh();
            }

            // A failure leaves the page counters unchanged, so the next call asks for the same
            // page again.
            public void onRequestFailed(String errMsg) {
                loading = false;
                refreshLayout.finishRefresh();
            }
        });
    }


    @Override
    public void setupContent() {
        if (getArguments() != null) {
            // With a group present, loadData always takes the group path and ignores the selected
            // home tab.
            group = (Group) getArguments().getSerializable("extra_group");
        }
    }

    @Override
    protected void onResumeLazy2() {
        super.onResumeLazy2();
    }


    /**
     * 切换tab时用已加载的数据刷新列表，无数据时重新请求
     *
     * @param currentTab 当前tab
     */
    public void refreshList(int currentTab) {
        // Redraws from the cached list of currentTab without a request, and calls refresh() only
        // when that cache is empty. A company seen for the first time gets an empty list shown
        // before refresh().
        if (null != adapter) {
            if (currentTab == 4) {
                adapter.updateWares(wares, currentTab, false);
                if (wares.size() == 0) {
                    refresh();
                }
            } else if (currentTab == 5) {
                int companyId = UserPrefs.getInstance().getInt("home_tab_company_id_selected");
                if (companyId != userInfo.company_id) {
                    adapter.setType5HeaderEnabled(false);
                } else {
                    adapter.setType5HeaderEnabled(UserSession.getUserInfo().company_valid == 0);
                }
                ArrayList<WareInfo> list = null;
                if (null != companyInfos.get(companyId)) {
                    list = companyInfos.get(companyId).list;
                    adapter.updateWares(list, currentTab, false);
                    adapter.setBanner(companyInfos.get(companyId).bannerInfo);
                    if (list.size() == 0) {
                        refresh();
                    }
                } else {
                    list = new ArrayList<>();
                    adapter.updateWares(list, currentTab, false);
                    refresh();
                }
            } else {
                adapter.updateWares(homeWares, currentTab, false);
                if (homeWares.size() == 0) {
                    refresh();
                }
            }
        }
    }

}
