/*
 * Declares the app's HTTP endpoints as Retrofit service interfaces, grouped by area: accounts and
 * moments, trading and auctions, groups, members, rooms, games, wishes, IM dispatch, map geocoding
 * and WeChat OAuth. Calling an interface method only builds a Call, and nothing is sent until the
 * caller runs execute or enqueue on it. Every method returns Call<ResponseBody>, so the raw body
 * comes back unparsed, and the caller chooses how to read it and must close it. Paths without a
 * leading "/" resolve against whatever base URL the Retrofit instance was built with, so one
 * interface can target different hosts.
 */
package com.lorvelix.network.http.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * HttpApis holds no fields or methods of its own and only groups the interfaces. Interfaces
 * declared inside a class are implicitly static, so callers name them as HttpApis.AccountApi
 * without any HttpApis instance.
 */
public class HttpApis {
    /**
     * Account, login, profile, moment and company-invitation calls. The POST methods take a
     * prebuilt RequestBody, so the caller decides the media type and encoding of each payload.
     */
    public interface AccountApi {
        @POST("api/members/reg/step1")
        Call<ResponseBody> registerStep1(@Body RequestBody body);

        @POST("api/members/reg/step2")
        Call<ResponseBody> registerStep2(@Body RequestBody body);

        @POST("api/members/user/update")
        Call<ResponseBody> updateUserInfo(@Body RequestBody body);

        @POST("api/members/user/changepwd")
        Call<ResponseBody> changePassword(@Body RequestBody body);

        @POST("api/members/user/bindmobile")
        Call<ResponseBody> bindMobile(@Body RequestBody body);

        @POST("api/members/user/bindusername")
        Call<ResponseBody> bindUserName(@Body RequestBody body);

        @POST("api/members/user/bindcompany")
        Call<ResponseBody> bindCompany(@Body RequestBody body);

        @POST("api/members/resetpwd/step1")
        Call<ResponseBody> resetPwdStep1(@Body RequestBody body);

        @GET("api/members/user/newlist")
        Call<ResponseBody> getUserNewList();

        @GET("api/members/user/hotlist")
        Call<ResponseBody> getUserHotList();

        @GET("api/members/user/invitecompany")
        Call<ResponseBody> getCompanyInviteList();

        @POST("api/members/company/agree")
        Call<ResponseBody> agreeCompanyInvite(@Body RequestBody body);

        @POST("api/members/company/invite")
        Call<ResponseBody> submitCompanyInvite(@Body RequestBody body);

        @POST("api/members/user/bindweixin")
        Call<ResponseBody> bindWeChat(@Body RequestBody requestData);

        /**
         * groupAdd, groupUpdate and groupQuit post to the same paths as the like-named methods in
         * GroupApi, so either interface reaches the same server endpoint with the same body.
         */
        @POST("api/members/group/add")
        Call<ResponseBody> groupAdd(@Body RequestBody requestData);

        @POST("api/members/group/update")
        Call<ResponseBody> groupUpdate(@Body RequestBody requestData);

        @POST("api/members/group/memberquit")
        Call<ResponseBody> groupQuit(@Body RequestBody requestData);

        @PUT("api/members/moment/publish")
        Call<ResponseBody> momentPublish(@Body RequestBody body);

        @PUT("api/members/moment/delete/{moment_jid}/{moment_id}")
        Call<ResponseBody> momentDelete(@Path("moment_jid") String postJid, @Path("moment_id") String postId);

        @POST("api/members/moment/comment/{moment_jid}/{moment_id}")
        Call<ResponseBody> momentCommentAdd(@Path("moment_jid") String postJid, @Path("moment_id") String postId, @Body RequestBody body);

        @POST("api/members/moment/good/{moment_jid}/{moment_id}")
        Call<ResponseBody> momentPraise(@Path("moment_jid") String postJid, @Path("moment_id") String postId, @Body RequestBody body);

        @POST("api/members/login/login")
        Call<ResponseBody> login(@Body RequestBody body);

        @POST("api/members/login/thirdlogin")
        Call<ResponseBody> thirdLogin(@Body RequestBody body);

        @GET("api/members/friends/momentlist")
        Call<ResponseBody> getMomentFriends();

        /**
         * lat and lng are boxed Doubles. Retrofit leaves out a query parameter whose value is
         * null, so passing null requests the list with no coordinates.
         */
        @GET("api/members/user/nearby/list")
        Call<ResponseBody> getNearlyUserList(@Query("lat") Double lat, @Query("lng") Double lng);

        @GET("api/members/app/version")
        Call<ResponseBody> getAppVersion();

        /**
         * Primitive int and long parameters are always sent. For example, getInviteUrl(1, 42)
         * appends ?share_type=1&group_id=42 to the path.
         */
        @GET("api/web/share/inviteurl")
        Call<ResponseBody> getInviteUrl(@Query("share_type") int type, @Query("group_id") long groupId);

        @GET("api/members/app/h5module")
        Call<ResponseBody> getH5Module();
    }

    //无所谓api，返回什么解析什么
    public interface DynamicGetApi {
        @GET
        Call<ResponseBody> getUrl(@retrofit2.http.Url String path);//全路径
    }

    public interface DynamicUrlApi {
        @GET
        Call<ResponseBody> getByUrl(@retrofit2.http.Url String path);

        /**
         * The body is a String rather than a RequestBody, so the Retrofit instance needs a
         * converter able to serialize String. Without one, Retrofit rejects the method when it
         * first parses it.
         */
        @POST
        Call<ResponseBody> postByUrl(@retrofit2.http.Url String path, @Body String body);

        @PUT
        Call<ResponseBody> putByUrl(@retrofit2.http.Url String path, @Body String body);

        /**
         * This DELETE carries no body, so any data must travel in the URL passed as path.
         */
        @DELETE
        Call<ResponseBody> deleteByUrl(@retrofit2.http.Url String path);
    }

    public interface TradeActApi {
        @GET("api/trade/act/list")
        Call<ResponseBody> getTradeActList();
    }

    /**
     * Trading calls cover channels, goods lists, goods detail, comments, favourites and auction
     * actions. Create and change calls mostly use PUT, and removals use DELETE.
     */
    public interface TradeApi {
        @GET("api/trade/channel/list")
        Call<ResponseBody> channelList();

        /*
        频道商品分组请求
        channelId: 频道id
*/
        @GET("api/trade/goods/group")
        Call<ResponseBody> groupGoodsList(@Query("group_id") long channelId, @Query("type") int type, @Query("page") int page);

        @GET("api/trade/goods/build")
        Call<ResponseBody> buildGoodsList(@QueryMap LinkedHashMap<String, String> map);


        /**
         * A comment is added with PUT and a body, while commentDelete below removes one with
         * DELETE and puts the comment id in the third path segment. That segment's placeholder is
         * named last_commentid, the same name commentList uses as a query key.
         */
        @PUT("api/trade/comment/add/{jid}/{goods_id}")
        Call<ResponseBody> commentAdd(@Path("jid") String owner_jid, @Path("goods_id") String goodsId, @Body RequestBody body);

        /**
         * Mixes path and query values. goodsDetail("a", "7", "3") requests
         * api/trade/goods/detail/a/7?company_id=3, and a null company_id is simply left out.
         */
        @GET("api/trade/goods/detail/{jid}/{goods_id}")
        Call<ResponseBody> goodsDetail(@Path("jid") String owner_jid, @Path("goods_id") String goodsId, @Query("company_id") String company_id);

        /**
         * A null commentId drops last_commentid from the query, so the request carries only the
         * two path segments.
         */
        @GET("api/trade/comment/list/{jid}/{goods_id}")
        Call<ResponseBody> commentList(@Path("jid") String owner_jid, @Path("goods_id") String goodsId, @Query("last_commentid") String commentId);

        @DELETE("api/trade/comment/delete/{jid}/{goods_id}/{last_commentid}")
        Call<ResponseBody> commentDelete(@Path("jid") String owner_jid, @Path("goods_id") String goodsId, @Path("last_commentid") String commentId);

        @GET("api/trade/goods/company")
        Call<ResponseBody> companyGoodsList(@QueryMap LinkedHashMap<String, String> params);

        @PUT("api/trade/goods/publish")
        Call<ResponseBody> goodsPublish(@Body RequestBody body);

        @PUT("api/trade/goods/update")
        Call<ResponseBody> goodsUpdate(@Body RequestBody body);

        @DELETE("api/trade/goods/delete/{jid}/{goods_id}")
        Call<ResponseBody> goodsDelete(@Path("jid") String owner_jid, @Path("goods_id") String goodsId);


        /**
         * Takes a last_goods_id plus a limit. favouriteList and auctionGoodsList instead take a
         * page and a limit as ints, which are always sent.
         */
        @GET("api/trade/goods/user")
        Call<ResponseBody> userGoodsList(@Query("jid") String jid, @Query("last_goods_id") String last_goods_id, @Query("limit") int limit);

        //收藏管理
        @GET("api/trade/favourite/list/{jid}")
        Call<ResponseBody> favouriteList(@Path("jid") String jid, @Query("page") int page, @Query("limit") int limit);

        @PUT("api/trade/favourite/add/{jid}/{goods_id}")
        Call<ResponseBody> favouriteAdd(@Path("jid") String owner_jid, @Path("goods_id") String goods_id);

        @DELETE("api/trade/favourite/delete/{jid}/{goods_id}")
        Call<ResponseBody> favouriteDelete(@Path("jid") String owner_jid, @Path("goods_id") String goods_id);

        /**
         * sn is a String query value, so passing null sends the request without it.
         */
        @GET("api/trade/auction/list/{jid}/{goods_id}")
        Call<ResponseBody> auctionList(@Path("jid") String owner_jid, @Path("goods_id") String goods_id, @Query("sn") String sn);

        //用户已出价商品列表
        @GET("api/trade/goods/userauction")
        Call<ResponseBody> auctionGoodsList(@Query("jid") String jid, @Query("page") int page, @Query("limit") int limit);

        @PUT("api/trade/auction/apply/{jid}/{goods_id}")
        Call<ResponseBody> auctionApply(@Path("jid") String jid, @Path("goods_id") String goods_id);

        @PUT("api/trade/auction/refund/{jid}/{goods_id}")
        Call<ResponseBody> auctionRefund(@Path("jid") String jid, @Path("goods_id") String goods_id);

        //完成交易
        @PUT("api/trade/auction/complete/{jid}/{goods_id}")
        Call<ResponseBody> auctionComplete(@Path("jid") String jid, @Path("goods_id") String goods_id);

        //出价
        @PUT("api/trade/auction/add/{jid}/{goods_id}")
        Call<ResponseBody> auctionAdd(@Path("jid") String jid, @Path("goods_id") String goods_id, @Body RequestBody body);

        @GET("api/trade/goods/friend")
        Call<ResponseBody> friendGoodsList(@QueryMap LinkedHashMap<String, String> params);
    }

    /**
     * Group management. List, info, member and candidate queries pass the group id as a String
     * query value, and every change is a POST with a RequestBody.
     */
    public interface GroupApi {
        @GET("api/members/group/list")
        Call<ResponseBody> groupList();

        @POST("api/members/group/add")
        Call<ResponseBody> groupAdd(@Body RequestBody requestData);

        @GET("api/members/group/info")
        Call<ResponseBody> groupInfo(@Query("group_id") String groupId);

        @POST("api/members/group/update")
        Call<ResponseBody> groupUpdate(@Body RequestBody requestData);

        @GET("api/members/group/memberlist")
        Call<ResponseBody> groupMemberList(@Query("group_id") String groupId);

        @POST("api/members/group/memberadd")
        Call<ResponseBody> groupMemberAdd(@Body RequestBody requestData);

        @GET("api/members/group/candidatelist")
        Call<ResponseBody> groupAvailableMemberList(@Query("group_id") String groupId);

        @POST("api/members/group/memberdelete")
        Call<ResponseBody> groupMemberRemove(@Body RequestBody requestData);

        @POST("api/members/group/memberquit")
        Call<ResponseBody> groupQuit(@Body RequestBody requestData);

        @POST("api/members/group/setpriv")
        Call<ResponseBody> groupSetPrivilege(@Body RequestBody requestData);
    }

    /**
     * Member calls cover friends, followers, searches, builds, companies, user details, reports,
     * blacklist and authentication. The list calls take flag, offset and limit as ints, so these
     * values are always present in the URL.
     */
    public interface MemberApi {
        @GET("api/members/friends/list")
        Call<ResponseBody> friendList(@Query("jid") String jid, @Query("flag") int flag, @Query("offset") int offset, @Query("limit") int limit);

        @GET("api/members/build/search")
        Call<ResponseBody> searchBuild(@Query("query") String name);

        @GET("api/members/user/search")
        Call<ResponseBody> searchUser(@Query("query") String name);

        @GET("api/members/company/search")
        Call<ResponseBody> searchCompany(@Query("query") String name);

        @POST("api/members/build/add")
        Call<ResponseBody> addBuild(@Body RequestBody body);

        @POST("api/members/company/add")
        Call<ResponseBody> addCompany(@Body RequestBody body);

        @POST("api/members/user/infos")
        Call<ResponseBody> getUserInfos(@Body RequestBody body);

        @GET("api/members/user/detail/{jid}")
        Call<ResponseBody> getUserDetail(@Path("jid") String jid);

        @POST("api/members/friends/add")
        Call<ResponseBody> addFriends(@Body RequestBody body);

        @POST("api/members/friends/update")
        Call<ResponseBody> updateFriends(@Body RequestBody body);

        /**
         * All three query values are Strings, and any that is null is omitted. The server then
         * sees only the parameters that were supplied.
         */
        @GET("api/members/reg/authcode")
        Call<ResponseBody> getAuthCode(@Query("mobile") String mobile, @Query("from") String from, @Query("type") String type);

        @POST("api/members/report/add")
        Call<ResponseBody> addReport(@Body RequestBody body);

        //黑名单列表
        @GET("api/members/blacklist/list")
        Call<ResponseBody> blackList(@Query("flag") int flag);

        @GET("api/members/company/near")
        Call<ResponseBody> nearCompanyList();

        @GET("api/members/build/near")
        Call<ResponseBody> nearBuildList(@Query("company_id") int companyId);

        @GET("api/members/followers/list")
        Call<ResponseBody> attentionList(@Query("flag") int flag, @Query("offset") int offset, @Query("limit") int limit);

        @POST("api/members/blacklist/add")
        Call<ResponseBody> addToBlackList(@Body RequestBody data);

        @POST("api/members/blacklist/cancel")
        Call<ResponseBody> removeFromBlackList(@Body RequestBody data);

        @POST("api/members/friends/cancel")
        Call<ResponseBody> removeFriend(@Body RequestBody body);

        @POST("api/members/auth/detail")
        Call<ResponseBody> getAuthenticateDetail(@Body RequestBody body);

        @POST("api/members/auth/authbuild")
        Call<ResponseBody> submitAuthenticateBuild(@Body RequestBody body);

        @POST("api/members/auth/authcompany")
        Call<ResponseBody> submitAuthenticateCompany(@Body RequestBody body);
    }

    public interface DiscoverApi {
        /**
         * Paths in DiscoverApi and RoomApi begin with "/", so like MapApi they resolve from the
         * host root, unlike the relative paths in the other interfaces. Any path prefix in the
         * base URL is not applied to them.
         */
        @GET("/api/happy/discover/rank")
        Call<ResponseBody> getDiscoverRank();
    }

    public interface RoomApi {
        @POST("/api/happy/room/update")
        Call<ResponseBody> updateRoom(@Body RequestBody data);//更新房间

        @GET("/api/happy/room/hot")
        Call<ResponseBody> getHotRooms();//热门房间

        @POST("/api/happy/room/kick")
        Call<ResponseBody> kickManager(@Body RequestBody data);

        /**
         * getGlobalRoomLists and getBroadcastListPage hit the same endpoint. The first sends only
         * nojid; the second adds paging, so ("x", 20, 10) gives ?nojid=x&position=20&limit=10.
         */
        @GET("/api/happy/room/broadCastList")
        Call<ResponseBody> getGlobalRoomLists(@Query("nojid") String nojid);//全服播列表
        @GET("/api/happy/room/broadCastList")
        Call<ResponseBody> getBroadcastListPage(@Query("nojid") String nojid, @Query("position") int position, @Query("limit") int limit);//全服播列表（分页）

        @GET("/api/happy/room/followers")
        Call<ResponseBody> getRoomFollowers(@Query("roomid") long roomId, @Query("offset") int offset, @Query("limit") int limit);//粉丝列表

        @POST("/api/happy/room/focus")
        Call<ResponseBody> focusRoom(@Body RequestBody data);//关注房间

        @POST("/api/happy/room/unfocus")
        Call<ResponseBody> unfocusRoom(@Body RequestBody data);//取消房间关注

        @GET("/api/happy/room/nearby")
        Call<ResponseBody> getNearbyRooms(@Query("lat") Double lat, @Query("lng") Double lng);//周边房间
    }

    public interface ImApi {
        /**
         * One POST carries both URL query values and a body: pt, dt and sv are appended to the
         * path, and data travels as the body. A null String among the three is dropped from the
         * URL.
         */
        @POST("1003/im/dispatch")
        Call<ResponseBody> dispatchIm(@Query("pt") String platform, @Query("dt") String deviceToken, @Query("sv") String version, @Body RequestBody data);
    }

    public interface WeixinApi {
        @GET("oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&grant_type=authorization_code")
        Call<ResponseBody> getAccessToken(@Query("code") String code);

        /**
         * Uses the same merge as getAccessToken: the refresh_token argument is appended after the
         * fixed grant_type parameter.
         */
        @GET("oauth2/refresh_token?appid=YOUR_WECHAT_APP_ID&grant_type=refresh_token")
        Call<ResponseBody> refreshAccessToken(@Query("refresh_token") String refreshToken);
    }

    public interface MapApi {
        /**
         * The leading "/" keeps the host of the base URL and drops its path.
         */
        @GET("/geocoder/v2/")
        Call<ResponseBody> getAddrByLocation(@QueryMap LinkedHashMap<String, String> params);
    }

    /**
     * Wish calls: adding a wish, a comment or a post uses PUT with a body, and deletions use
     * DELETE with the ids carried as path segments.
     */
    public interface WishApi {
        @PUT("api/trade/wish/addwish")
        Call<ResponseBody> addWish(@Body RequestBody body);

        @DELETE("api/trade/wish/deletewish/{goods_id}/{post_id}")
        Call<ResponseBody> deleteWish(@Path("goods_id") String goods_id, @Path("post_id") String post_id); //删除愿望

        @GET("api/trade/wish/searchwish")
        Call<ResponseBody> searchWish(@Query("query") String query);

        @GET("api/trade/wish/wishdetail")
        Call<ResponseBody> getWishDetailUsingWishId(@Query("goods_id") String goods_id);

        @PUT("api/trade/wish/addcomment/{user_jid}/{goods_id}")
        Call<ResponseBody> addWishCommentByGoodsId(@Path("user_jid") String user_jid, @Path("goods_id") String goods_id, @Body RequestBody body);

        @DELETE("api/trade/wish/deletecomment/{user_jid}/{goods_id}/{comment_id}")
        Call<ResponseBody> deleteWishCommentUsingPostId(@Path("user_jid") String user_jid, @Path("goods_id") String goods_id, @Path("comment_id") String comment_id);

        @GET("api/trade/wish/hotwish")
        Call<ResponseBody> getHotWishes();

        /**
         * page is a String here, so a null page is omitted, whereas the int page parameters
         * elsewhere are always sent.
         */
        @GET("api/trade/wish/company")
        Call<ResponseBody> getWishUsingCompany(@Query("company_id") String company_id, @Query("page") String page);

        @PUT("api/trade/wish/addpost")
        Call<ResponseBody> addWishPost(@Body RequestBody body);
    }

    public interface GameApi {
        @GET("api/happy/game/list")
        Call<ResponseBody> getGameList();

        @GET("api/happy/gift/list")
        Call<ResponseBody> getGiftList(@Query("type") int type, @Query("offset") int offset, @Query("limit") int limit);

        @POST("api/happy/room/infos")
        Call<ResponseBody> getRoomInfos(@Body RequestBody body);

        /**
         * getGameServerByGameId and getGameServerByRoomId share one endpoint and differ only in
         * whether gameid or roomid is sent as the query value.
         */
        @GET("api/happy/game/gameServer")
        Call<ResponseBody> getGameServerByGameId(@Query("gameid") String gameId);

        @GET("api/happy/werewolf/stat/{jid}")
        Call<ResponseBody> getWerewolfStat(@Path("jid") String jid, @Query("type") int type);

        /**
         * Filters arrive as a LinkedHashMap, so the caller controls the exact parameter set and
         * its order. An empty map adds no query string at all.
         */
        @GET("api/happy/room/focuslist")
        Call<ResponseBody> getFocusRoomList(@QueryMap LinkedHashMap<String, String> params);

        @GET("api/happy/game/gamemain")
        Call<ResponseBody> getRoomGameList();

        @POST("api/happy/gift/give")
        Call<ResponseBody> giveGift(@Body RequestBody body);

        @GET("api/happy/game/gameServer")
        Call<ResponseBody> getGameServerByRoomId(@Query("roomid") String roomId);

        @GET("api/happy/room/visit")
        Call<ResponseBody> getRoomVisit(@QueryMap LinkedHashMap<String, String> params);
    }
}
