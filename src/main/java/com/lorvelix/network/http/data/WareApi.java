/*
 * Wraps the trade endpoints of the HTTP service for ware lists, details, publishing, editing,
 * bidding, comments and per-ware actions. Every public method follows one path: build a Retrofit
 * Call from the shared TradeApi service, register a listener on this request object through
 * setOnNetworkListener, pass this object and the Call to the NetworkManager singleton, then return
 * the Call so the caller can hold or cancel it. The Call's inputs come as plain arguments, a
 * LinkedHashMap of parameters, or a JSON RequestBody. CommonNetWorkListener pairs the callback
 * with a result class and an error class, while BooleanNetWorkListener reports a Boolean.
 */
package com.lorvelix.network.http.data;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.lorvelix.components.common.network.BooleanNetWorkListener;
import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.api.HttpApis;
import com.lorvelix.network.http.data.result.BaseWareResult;
import com.lorvelix.network.http.data.result.GroupWareResult;
import com.lorvelix.network.http.data.result.WareAddCommentResult;
import com.lorvelix.network.http.data.result.WareAuctionResult;
import com.lorvelix.network.http.data.result.WareBuildResult;
import com.lorvelix.network.http.data.result.WareChannelsResult;
import com.lorvelix.network.http.data.result.WareCommentResult;
import com.lorvelix.network.http.data.result.WareCompanyResult;
import com.lorvelix.network.http.data.result.WareDetailResult;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WarePublishResult;
import com.lorvelix.urls.UrlConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 商品
 */
public class WareApi extends BaseRequest{

    /**
     * One TradeApi proxy is built per WareApi instance when this field initializes, bound to
     * whatever UrlConfig.getMainUrl() returns at that moment, and every method in the class sends
     * through it.
     */
    HttpApis.TradeApi wareApi = RestClient.createService(UrlConfig.getMainUrl(),HttpApis.TradeApi.class);

    /**
     * 按照类别查找商品
     * @param category
     * @param lastWid
     * @param cnt
     * @param listener
     * @return
     */
    public Call getWaresByCategory(String category,int lastWid,int cnt,NetCallback<BaseWareResult,String> listener){
        // Goes to the favouriteList endpoint with category, lastWid and cnt in that order.
        Call<ResponseBody> baseWareResultCall = wareApi.favouriteList(category,lastWid,cnt);
        // The listener is registered on this object before the object is handed to NetworkManager,
        // pairing the callback with BaseWareResult as the success type and String as the error
        // type; every method here keeps that set-then-execute order.
        setOnNetworkListener(new CommonNetWorkListener(listener,BaseWareResult.class,String.class));
        NetworkManager.getInstance().execute(this, baseWareResultCall);
        return baseWareResultCall;
    }

    /**
     * 获取用户的拍卖商品
     * @param jid
     * @param status
     * @param time
     * @param listener
     * @return
     */
    public Call getWaresByUser(String jid,String status,int time,NetCallback<BaseWareResult,String> listener){
        // jid, status and time are passed positionally to userGoodsList, so their order must match
        // that method's declaration.
        Call<ResponseBody> baseWareResultCall = wareApi.userGoodsList(jid,status,time);
        setOnNetworkListener(new CommonNetWorkListener(listener,BaseWareResult.class,String.class));
        NetworkManager.getInstance().execute(this, baseWareResultCall);
        return baseWareResultCall;
    }

    /**
     * 获取某个聊天组的拍卖商品
     * @param groupId
     * @param status
     * @param time
     * @param listener
     * @return
     */
    public Call getWaresByGroup(String groupId,int status,int time,NetCallback<BaseWareResult,String> listener){
        // status is an int here, whereas getWaresByUser takes it as a String; groupId, status and
        // time go positionally to auctionGoodsList.
        Call<ResponseBody> baseWareResultCall = wareApi.auctionGoodsList(groupId, status, time);
        setOnNetworkListener(new CommonNetWorkListener(listener,BaseWareResult.class,String.class));
        NetworkManager.getInstance().execute(this, baseWareResultCall);
        return baseWareResultCall;
    }

    /**
     * 获取楼盘模块的商品
     * @param buildId
     * @param lastId
     * @param cnt
     * @param listener
     * @return
     */
    public Call getBuildWares(int buildId,int lastId,int cnt,NetCallback<WareBuildResult,String> listener){
        // A LinkedHashMap keeps insertion order, so the parameters are built as build_id, type,
        // page. lastId is sent under type and cnt under page: buildId 7, lastId 2, cnt 1 gives
        // {build_id=7, type=2, page=1}.
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("build_id",String.valueOf(buildId));
        params.put("type",String.valueOf(lastId));
        params.put("page",String.valueOf(cnt));
        Call<ResponseBody> baseWareResultCall = wareApi.buildGoodsList(params);
        setOnNetworkListener(new CommonNetWorkListener(listener,WareBuildResult.class,String.class));
        NetworkManager.getInstance().execute(this, baseWareResultCall);
        return baseWareResultCall;
    }

    /**
     * 获取公司的商品
     * @param companyId
     * @param lastId
     * @param cnt
     * @param listener
     * @return
     */
    public Call getCompanyWares(int companyId,int lastId,int cnt,NetCallback<WareCompanyResult,String> listener){
        // Same mapping as getBuildWares with company_id first: lastId is stored under type and cnt
        // under page, each as its decimal string.
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("company_id",String.valueOf(companyId));
        params.put("type",String.valueOf(lastId));
        params.put("page",String.valueOf(cnt));
        Call<ResponseBody> baseWareResultCall = wareApi.companyGoodsList(params);
        setOnNetworkListener(new CommonNetWorkListener(listener,WareCompanyResult.class,String.class));
        NetworkManager.getInstance().execute(this, baseWareResultCall);
        return baseWareResultCall;
    }


    /**
     * 搜索全部商品
     * @param cnt
     * @param listener
     * @return
     */
    public Call getAllWares(int cnt,NetCallback<BaseWareResult,String> listener){
        // Delegates with category 0, so no type key is sent, and cnt arrives in getWaresByType as
        // lastId and is sent as page.
        return getWaresByType(0,cnt,listener);
    }

    /**
     * 搜索某种分类的商品列表信息
     * @param category 商品分类ID,0表示全部
     * @param lastId
     * @param listener
     * @return
     */
    public Call getWaresByType(int category,int lastId,NetCallback<BaseWareResult,String> listener){
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Category 0 leaves the type key out entirely instead of sending 0: category 0 with lastId
        // 3 gives {page=3}, while category 5 with lastId 3 gives {type=5, page=3}.
        if(category != 0)
            params.put("type",String.valueOf(category));
        params.put("page",String.valueOf(lastId));
        Call<ResponseBody> baseWareResultCall = wareApi.friendGoodsList(params);
        setOnNetworkListener(new CommonNetWorkListener(listener,BaseWareResult.class,String.class));
        NetworkManager.getInstance().execute(this, baseWareResultCall);
        return baseWareResultCall;
    }

    /**
     * 获取商品详细信息
     * @param goodsId
     * @param creator
     * @param userJid
     * @param listener
     * @return
     */
    public Call getWareDetail(String goodsId,String creator,String userJid,NetCallback<WareDetailResult,String> listener){
        // goodsId, creator and userJid are passed positionally to goodsDetail, and the response is
        // paired with WareDetailResult.
        Call<ResponseBody> wareDetailResultCall = wareApi.goodsDetail(goodsId,creator,userJid);
        setOnNetworkListener(new CommonNetWorkListener(listener,WareDetailResult.class,String.class));
        NetworkManager.getInstance().execute(this, wareDetailResultCall);
        return wareDetailResultCall;
    }

    /**
     * 删除商品
     * @param goodsId
     * @param userJid
     * @param listener
     * @return
     */
    public Call setWareState(String goodsId,String userJid,NetCallback<Boolean,String> listener){
        // Calls goodsDelete. The callback receives a Boolean rather than a parsed result object.
        Call<ResponseBody> baseResultCall = wareApi.goodsDelete(goodsId, userJid);
        setOnNetworkListener(new BooleanNetWorkListener(listener));
        NetworkManager.getInstance().execute(this, baseResultCall);
        return baseResultCall;
    }

    /**
     * 编辑商品
     * @param wareInfo
     * @param listener
     * @return
     */
    public Call updateWare(WareInfo wareInfo,NetCallback<BaseResult,String> listener){

        //httpparams
        JSONObject jsonObject = new JSONObject();
        // A JSONException is printed and swallowed, so the request still goes out with whatever
        // keys were added before the failure. A null channel_ids or pics throws
        // NullPointerException from its loop, which this handler does not catch, so the method
        // exits before any request is made.
        try {
            jsonObject.put("goods_id",wareInfo.goods_id);
            jsonObject.put("title",wareInfo.title);
            jsonObject.put("thumbnail",wareInfo.thumbnail);
            // start_price is sent as the string form of set_start_price, whereas publishWare sends
            // its price as a JSON number.
            jsonObject.put("start_price",String.valueOf(wareInfo.set_start_price));
            jsonObject.put("expire_days",wareInfo.set_expire_days);
            jsonObject.put("intro",wareInfo.intro);
            JSONArray idsArray = new JSONArray();
            for(String id:wareInfo.channel_ids)
                idsArray.put(id);
            jsonObject.put("channel_ids",idsArray);
            JSONArray commentArray = new JSONArray();
            for(String comment:wareInfo.pics)
                commentArray.put(comment);
            jsonObject.put("pics",commentArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getBytes() with no argument encodes using the platform default charset, and the body is
        // labelled application/json with no charset parameter.
        byte[] data = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);

        // The whole edited ware travels in the body; goodsUpdate receives no separate id argument,
        // so goods_id inside the JSON is the only identifier sent.
        Call<ResponseBody> baseResultCall = wareApi.goodsUpdate(body);
        setOnNetworkListener(new CommonNetWorkListener(listener,BaseResult.class,String.class));
        NetworkManager.getInstance().execute(this, baseResultCall);

        return baseResultCall;
    }

    /**
     * 获取商品分类信息
     * @param listener
     * @return
     */
    public Call getWareChannels(NetCallback<WareChannelsResult,String> listener){
        Call<ResponseBody> wareChannelsResultCall = wareApi.channelList();
        setOnNetworkListener(new CommonNetWorkListener(listener,WareChannelsResult.class,String.class));
        NetworkManager.getInstance().execute(this, wareChannelsResultCall);
        return wareChannelsResultCall;
    }

    /**
     * 发布新商品
     * @param title
     * @param thumbnail
     * @param set_start_price
     * @param set_expire_days
     * @param intro
     * @param channel_ids
     * @param pics
     * @param client_sn
     * @param groupids
     * @param companyids
     * @param listener
     * @return
     */
    public Call publishWare(String title,String thumbnail,int set_start_price,int set_expire_days,String intro,String[] channel_ids,String[] pics,String client_sn,ArrayList<String> groupids,ArrayList<String> companyids,NetCallback<WarePublishResult,String> listener){
        //httpparams
        JSONObject jsonObject = new JSONObject();
        // Same print-and-continue handling as updateWare. channel_ids, pics, companyids and
        // groupids are each iterated, so none may be null; an empty one yields an empty JSON array
        // rather than a missing key.
        try {
            jsonObject.put("title",title);
            jsonObject.put("thumbnail",thumbnail);
            // Here start_price and expire_days go in as JSON numbers taken directly from the int
            // arguments.
            jsonObject.put("start_price",set_start_price);
            jsonObject.put("expire_days",set_expire_days);
            jsonObject.put("intro",intro);
            JSONArray idsArray = new JSONArray();
            for(String id:channel_ids)
                idsArray.put(id);
            jsonObject.put("channel_ids",idsArray);
            JSONArray commentArray = new JSONArray();
            for(String comment:pics)
                commentArray.put(comment);
            jsonObject.put("pics",commentArray);
            JSONArray comanyArray = new JSONArray();
            for(String comany:companyids)
                comanyArray.put(comany);
            jsonObject.put("company_ids",comanyArray);
            JSONArray groupsArray = new JSONArray();
            for(String group:groupids)
                groupsArray.put(group);
            jsonObject.put("group_ids",groupsArray);
            // client_sn is written last and passed through exactly as the caller supplied it.
            jsonObject.put("client_sn",client_sn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] data = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);

        Call<ResponseBody> warePublishResult = wareApi.goodsPublish(body);
        setOnNetworkListener(new CommonNetWorkListener(listener,WarePublishResult.class,String.class));
        NetworkManager.getInstance().execute(this, warePublishResult);
        return warePublishResult;
    }

    /**
     * 获取拍卖列表
     * @param partnumberGid
     * @param lastWid
     * @param cnt
     * @param listener
     * @return
     */
    public Call getWareAuction(String partnumberGid,String lastWid,String cnt,NetCallback<WareAuctionResult,String> listener){
        // All three paging values are Strings here and are forwarded unchanged to auctionList.
        Call<ResponseBody> wareAuctionResultCall =  wareApi.auctionList(partnumberGid,lastWid,cnt);
        setOnNetworkListener(new CommonNetWorkListener(listener,WareAuctionResult.class,String.class));
        NetworkManager.getInstance().execute(this, wareAuctionResultCall);
        return wareAuctionResultCall;
    }

    /**
     * 设置出价
     * @param goodid
     * @param userjid
     * @param price
     * @param listener
     * @return
     */
    public Call setWarePrice(String goodid,String userjid,float price,NetCallback<BaseResult,BaseResult> listener){
        //httpparams
        JSONObject jsonObject = new JSONObject();
        // The float price widens to double before JSONObject stores it, so 12.5f is sent as 12.5
        // but 0.1f becomes 0.10000000149011612. org.json rejects NaN and infinity with a
        // JSONException, which is caught here, so such a price sends an empty object {}.
        try {
            jsonObject.put("price",price);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] data = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);

        // goodid and userjid go as positional arguments and the price travels only in the JSON
        // body.
        Call<ResponseBody> addAuction = wareApi.auctionAdd(goodid,userjid,body);
        // Unlike the other methods, both type parameters are BaseResult, matching
        // NetCallback<BaseResult,BaseResult>, so the error side is typed as BaseResult rather than
        // String.
        setOnNetworkListener(new CommonNetWorkListener(listener,BaseResult.class,BaseResult.class));
        NetworkManager.getInstance().execute(this, addAuction);
        return addAuction;
    }

    /**
     * 发货
     * @param goodid
     * @param userjid
     * @param listener
     * @return
     */
    public Call removeWare(String goodid,String userjid,NetCallback<Boolean,String> listener){
        // Calls auctionComplete with goodid and userjid.
        Call<ResponseBody> complete = wareApi.auctionComplete(goodid,userjid);
        // No result class is given; BooleanNetWorkListener produces the Boolean the callback
        // receives.
        setOnNetworkListener(new BooleanNetWorkListener(listener));
        NetworkManager.getInstance().execute(this, complete);
        return complete;
    }

    /**
     * Same shape as removeWare: goodid then userjid as positional arguments, no request body,
     * Boolean result.
     */
    public Call cancelWare(String goodid,String userjid,NetCallback<Boolean,String> listener){
        // Calls auctionApply with goodid and userjid.
        Call<ResponseBody> apply = wareApi.auctionApply(goodid,userjid);
        setOnNetworkListener(new BooleanNetWorkListener(listener));
        NetworkManager.getInstance().execute(this, apply);
        return apply;
    }

    /**
     * Same goodid, userjid, Boolean pattern as removeWare and cancelWare.
     */
    public Call hideWare(String goodid,String userjid,NetCallback<Boolean,String> listener){
        // Calls auctionRefund with goodid and userjid.
        Call<ResponseBody> refund = wareApi.auctionRefund(goodid,userjid);
        setOnNetworkListener(new BooleanNetWorkListener(listener));
        NetworkManager.getInstance().execute(this, refund);
        return refund;
    }

    /**
     * Same two-argument, no-body, Boolean pattern as the methods above.
     */
    public Call closeWare(String goodid,String userjid,NetCallback<Boolean,String> listener){
        // Calls favouriteAdd with goodid and userjid.
        Call<ResponseBody> add = wareApi.favouriteAdd(goodid,userjid);
        setOnNetworkListener(new BooleanNetWorkListener(listener));
        NetworkManager.getInstance().execute(this, add);
        return add;
    }

    /**
     * Same two-argument, no-body, Boolean pattern as closeWare.
     */
    public Call openWare(String goodid,String userjid,NetCallback<Boolean,String> listener){
        // Calls favouriteDelete with goodid and userjid.
        Call<ResponseBody> delete = wareApi.favouriteDelete(goodid,userjid);
        setOnNetworkListener(new BooleanNetWorkListener(listener));
        NetworkManager.getInstance().execute(this, delete);
        return delete;
    }

    /**
     * 发布评论
     * @param goodid
     * @param userjid
     * @param comment
     * @param jids
     * @param listener
     * @return
     */
    public Call addWareComment(String goodid,String userjid,String comment,List<String> jids,final NetCallback<WareAddCommentResult,String> listener){
        // at_jids is always written, as [] when jids is empty; a null jids throws
        // NullPointerException out of the method before the request is built.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comment",comment);
            JSONArray jsonArray = new JSONArray();
            for(String jid:jids)
                jsonArray.put(jid);
            jsonObject.put("at_jids",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] data = jsonObject.toString().getBytes();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);

        // goodid and userjid go positionally and the comment JSON travels as the body; the reply
        // is paired with WareAddCommentResult.
        Call<ResponseBody> addComment = wareApi.commentAdd(goodid,userjid,body);
        setOnNetworkListener(new CommonNetWorkListener(listener,WareAddCommentResult.class,String.class));
        NetworkManager.getInstance().execute(this, addComment);
        return addComment;
    }

    /**
     * 删除评论
     * @param goodid
     * @param userjid
     * @param cmid
     * @param listener
     * @return
     */
    public Call deleteWareComment(String goodid,String userjid,String cmid,NetCallback<Boolean,String> listener){
        // cmid selects the comment, passed after goodid and userjid, and the outcome reaches the
        // callback as a Boolean.
        Call<ResponseBody> delete = wareApi.commentDelete(goodid,userjid,cmid);
        setOnNetworkListener(new BooleanNetWorkListener(listener));
        NetworkManager.getInstance().execute(this, delete);
        return delete;
    }

    /**
     * 获取评论
     * @param goodid
     * @param last_cmid
     * @param cnt
     * @param listener
     * @return
     */
    public Call getWareComments(String goodid,String last_cmid,String cnt,NetCallback<WareCommentResult,String> listener){
        // goodid, last_cmid and cnt are forwarded as given to commentList, with the reply paired
        // with WareCommentResult.
        Call<ResponseBody> commentList = wareApi.commentList(goodid,last_cmid,cnt);
        setOnNetworkListener(new CommonNetWorkListener(listener,WareCommentResult.class,String.class));
        NetworkManager.getInstance().execute(this, commentList);
        return commentList;
    }

    /**
     * 群组商品
     * @param gid
     * @param lastWid
     * @param cnt
     * @param listener
     * @return
     */
    public Call getGroupWares(long gid,int lastWid,int cnt,NetCallback<GroupWareResult,String> listener){
        // gid is a long here, unlike the String group id in getWaresByGroup, and is forwarded to
        // groupGoodsList together with lastWid and cnt.
        Call<ResponseBody> goodsGroup = wareApi.groupGoodsList(gid,lastWid,cnt);
        setOnNetworkListener(new CommonNetWorkListener(listener,GroupWareResult.class,String.class));
        NetworkManager.getInstance().execute(this, goodsGroup);
        return goodsGroup;
    }
}
