/*
 * Integer codes for message kinds: P2P codes in the 100xx run, group codes in the 200xx run, and
 * several families of larger codes. The nested classes MessageType_10012, MessageType_10013 and
 * MessageType_20014 hold subtype numbers under those outer types. Many large top-level codes equal
 * the outer type times a power of ten plus a same-named subtype, for example 10013 × 100 + 18 =
 * 1001318 for MSG_P2P_GIF, so a top-level value and its subtype have to stay in step when either
 * one changes.
 */
package com.lorvelix.protocol.base;

/**
 * Holds only static constants and nested constant classes; nothing here is computed.
 */
public class MsgType {

    /**
     * Sits just below 10001, where the P2P run starts.
     */
    public static final int MSG_UNKNOWN = 10000;

    /**
     * 10001–10010 run without gaps; the run continues with MSG_LIVE_STATE at 10011, and 10012 and
     * 10013 serve as the outer types of the nested classes below.
     */
    public static final int MSG_P2P_TEXT = 10001;
    public static final int MSG_P2P_IMAGE = 10002;
    public static final int MSG_P2P_AUDIO = 10003;
    public static final int MSG_P2P_VIDEO = 10004;
    public static final int MSG_P2P_URL = 10005;
    public static final int MSG_P2P_QR_CODE = 10006;
    public static final int MSG_P2P_BUDDY_REQUEST = 10007;
    public static final int MSG_P2P_BUDDY_APPROVE = 10008;
    public static final int MSG_P2P_GROUP_ADD = 10009;
    public static final int MSG_P2P_GROUP_DELETE = 10010;

    /**
     * Plain small values, not of the combined outer-type form used by the large codes further
     * down.
     */
    public static final int MSG_P2P_BUDDY_AVATAR = 10;
    public static final int MSG_P2P_2D_FRIENDS = 11;

    public static final int MSG_P2P_UGC = 12;//点赞消息
    public static final int MSG_P2P_EXPRESSTION = 13;

    public static final int MSG_P2P_STRANGER_LIMIT = 14;  //陌生人消息发送限制提示
    public static final int MSG_P2P_TRUTH = 15;
    public static final int MSG_P2P_FATE_TEST = 16; //缘分测试
    public static final int MSG_P2P_FUNNY = 17; //搞事情功能
    public static final int MSG_P2P_INVITATION = 20;
    /**
     * 1001318 = 10013 × 100 + 18 and 1001326 = 10013 × 100 + 26, matching MSG_P2P_GIF and
     * MSG_P2P_BACKGROUND_REFRESH in MessageType_10013.MessageSubType.
     */
    public static final int MSG_P2P_GIF = 1001318; //点对点GIF消息
    public static final int  MSG_P2P_BACKGROUND_REFRESH	 =1001326;	//刷新背景

    /**
     * Same ×100 pairing: 1001321, 1001324, 1001328, 1001327, 1001322 and 1001325 are each 1001300
     * plus the subtype of the same name (21, 24, 28, 27, 22, 25).
     */
    public static final int MSG_P2P_SNAPSHOT_IMAGE = 1001321;//点对点拍照图片
    public static final int MSG_P2P_SNAPSHOT_IMAGE_CAPTURE = 1001324; //点对点报纸图片
    public static final int MSG_P2P_SNAPSHOT_GIF_CAPTURE = 1001328; //点对点报纸gif
    public static final int MSG_P2P_SNAPSHOT_GIF	= 1001327;	//点对点GIF消息
    public static final int MSG_P2P_SNAPSHOT_VIDEO = 1001322;//点对点拍照视频
    public static final int  MSG_P2P_SNAPSHOT_VIDEO_CAPTURE	= 1001325; //点对点报纸视频

    /**
     * 1001329, 1001330 and 1001323 pair with subtypes 29, 30 and 23 in the same way.
     */
    public static final int  MSG_P2P_STORY	= 1001329;	//点对点故事
    public static final int  MSG_P2P_AWAKE = 1001330;//点对点召唤拍卖官
    public static final int MSG_P2P_BUDDY_STATUS =1001323; //点对点自定义好友状态
    public static final int  MSG_LIVE_STATE = 10011;// 直播状态更新

    /**
     * 20001–20013 run without gaps, and MessageType_20014 takes the next number as its outer type.
     */
    public static final int MSG_GROUP_TEXT = 20001;
    public static final int MSG_GROUP_IMAGE = 20002;
    public static final int MSG_GROUP_AUDIO = 20003;
    public static final int MSG_GROUP_VIDEO = 20004;
    public static final int MSG_GROUP_URL = 20005;
    public static final int MSG_GROUP_MEMBER_ADD = 20006;
    public static final int MSG_GROUP_MEMBER_DELETE = 20007;
    public static final int MSG_GROUP_MEMBER_QUIT = 20008;
    public static final int MSG_GROUP_RENAME = 20009;
    public static final int MSG_GROUP_MEMBER_RENAME = 20010;
    public static final int MSG_GROUP_QR_CODE = 20011;
    public static final int MSG_GROUP_MEMBER_JOIN = 20012;
    public static final int MSG_GROUP_QR_CODE_SWITCH = 20013;
    public static final int MSG_GROUP_ILLEGAL_JID = 1100001;
    /**
     * Group codes use a ×10000 step instead of ×100: 200141019 = 20014 × 10000 + 1019, the value
     * of MessageType_20014.MessageSubType.MSG_GROUP_GIF, and 1028, 1023, 1029, 1024 and 1031 pair
     * with the next five lines the same way.
     */
    public static final int MSG_GROUP_GIF = 200141019;    //点对多GIF消息
    public static final int MSG_GROUP_BACKGROUND_REFRESH = 200141028;    //刷新背景
    public static final int MSG_GROUP_SNAPSHOT_IMAGE = 200141023;//点对多拍照图片
    public static final int MSG_GROUP_SNAPSHOT_GIF= 200141029;    //点对多GIF消息
    public static final int MSG_GROUP_SNAPSHOT_VIDEO = 200141024; //点对多拍照视频
    public static final int MSG_GROUP_STORY = 200141031;          //点对多故事消息


    /**
     * Plain values with no 20014 prefix; together with the two blocks below they share the
     * 1009–1031 span of the group subtypes, but none of them equals a MessageType_20014 subtype
     * value.
     */
    public static final int MSG_GROUP_BG_CHANGE = 1025; //群背景切换
    public static final int MSG_GROUP_SNAPSHOT_IMAGE_CAPTURE = 1026; //群组拍照照片
    public static final int MSG_GROUP_SNAPSHOT_VIDEO_CAPTURE = 1027; //群组拍照视频
    public static final int MSG_GROUP_SNAPSHOT_GIF_CAPTURE = 1030; //群组拍照gif
    public static final int MSG_GROUP_UGC = 1014; //点赞消息
    public static final int MSG_GROUP_EXPRESSION = 1015;
    public static final int MSG_GROUP_TRUTH =  1016;
    public static final int MSG_GROUP_FATE_TEST = 1017;
    public static final int MSG_GROUP_FUNNY = 1018;  //搞事情消息


    public static final int MSG_GROUP_BLACKOUT_PROPOSE = 1009;//群断电提议
    public static final int MSG_GROUP_BLACKOUT_ACCEPT = 1010; //群断电响应
    public static final int MSG_GROUP_BLACKOUT_END = 1011;    //群断电结束


    public static final int MSG_COMPONENTS_STATE = 2002;

    public static final int MSG_COMPONENTS_DRIFT_DIRECT = 1002001;
    /**
     * Not final, unlike its neighbours, so it is not a compile-time constant, can't serve as a
     * switch case label and can be reassigned at run time.
     */
    public static int MSG_COMPONENTS_PHOTO_PRISE = 1004001;
    /**
     * 1001337 and 1001335 pair with subtypes 37 and 35 under the ×100 step; MSG_FANS_REQUEST, at
     * 1001336, falls between them but has no subtype of that name in MessageType_10013.
     */
    public static final int MSG_COMPONENTS_STORY_SPLICE = 1001337;  //故事接龙消息
    public static final int MSG_COMPONENTS_STORY_DELETE = 1001335;  //故事删除
    public static final int MSG_FANS_REQUEST  = 1001336;  //特性，关注我的接口

    /**
     * 1001338–1001341 pair with subtypes 38–41, the last one under the name
     * MSG_IS_CANCELED_OR_BLACKED.
     */
    public static final int MSG_COMPONENTS_STORY_COMMENT = 1001338;  //故事评论点赞
    public static final int MSG_COMPONENTS_STORY_PRISE = 1001339;   //故事点赞取消点赞
    public static final int MSG_COMPONENTS_STORY_NEW_STORY = 1001340;   //故事进入话题新增故事
    public static final int MSG_IS_CANCELED_OR_BLACKED = 1001341;   //判断单聊对方是否注销或拉黑
    /**
     * Also not final, with the same consequences as MSG_COMPONENTS_PHOTO_PRISE.
     */
    public static int MSG_COMPONENTS_H5_NEW_MSG = 1006001;//h5外部热更新红点提示

    /**
     * Four-digit subtypes use the ×10000 step: 100131001 = 10013 × 10000 + 1001 (_MSG_GOODS_CHAT),
     * and 200141001 = 20014 × 10000 + 1001 (MessageType_20014's _MSG_GOODS_CHAT).
     */
    public static final int MSG_GOODS_CHAT = 100131001; //宝贝对话
    public static final int MSG_GOODS_CHAT_GROUP = 200141001;

    /**
     * 100131002 and 100131003 pair with _MSG_PIC_COMMENT 1002 and _MSG_PIC_FLOWER 1003.
     */
    public static final int MSG_PIC_COMMENT = 100131002; //图片大咖评论
    public static final int MSG_PIC_FLOWER = 100131003; //图片大咖送花

    /**
     * These carry the 10013 × 10000 prefix with remainders 2001–2017; remainders 2001–2004 are
     * also the values of _MSG_GOODS_COMMENT through _MSG_WISH_COMMENT_REPLY, so the remainder
     * alone does not single out one of these constants.
     */
    public static final int MSG_LEVEL_UP = 100132001;				//等级提升
    public static final int MSG_BECOME_VIP = 100132002;				//成为vip
    public static final int MSG_VIP_EXPIRING = 100132003;			//vip即将过期
    public static final int MSG_VIP_EXPIRED = 100132004;			//vip已经过期
    public static final int MSG_VIP_LEVEL_UP = 100132005;			//vip等级提升
    public static final int MSG_RECIEVE_FLOWER_LIST = 100132006;	//送花列表
    public static final int MSG_DALAO_LIST = 100132007;				//大咖供求列表
    public static final int MSG_PAY_HIGH = 100132008;				//花费高额用户
    public static final int MSG_GET_DEFENDER = 100132009;			//成为保护者
    public static final int MSG_BECOME_DEFENDER = 100132010;		//对方成为保护者
    public static final int MSG_LOSE_DEFENDER = 100132011;			//失去保护者
    public static final int MSG_NOT_DEFENDER= 100132012;			//对方不再是保护者
    public static final int MSG_ROOM_BUILD = 100132013;				//私密房间建立
    public static final int MSG_RECEIV_FLOWER_REWARD = 100132014;	//收到送花礼物
    public static final int MSG_NEW_PHOTO = 100132015;				//发现新图片
    public static final int MSG_CONTINUE_PAY_SUC = 100132016;		//购买vip连购3次成功
    public static final int MSG_VIP_HIGH_BUY_LOW_SUC = 100132017;	//vip资格购买vip等级成功

    /**
     * 100133001–100133004 pair with _MSG_AUCTION_GET_PRICE through _MSG_AUCTION_GET_BY, 3001–3004.
     */
    public static final int MSG_AUCTION_GET_PRICE = 100133001;
    public static final int MSG_AUCTION_BEYONDED = 100133002;
    public static final int MSG_AUCTION_SUCCESS = 100133003;
    public static final int MSG_AUCTION_GET_BY = 100133004;

    /**
     * 1001331–1001333 pair with subtypes 31–33 under the ×100 step.
     */
    public static final int MASS_SNAPSHORT_IMAGE = 1001331;
    public static final int MASS_SNAPSHORT_VIDEO = 1001332;
    public static final int MASS_SNAPSHORT_GIF = 1001333;

    /**
     * 100131004 = 10013 × 10000 + 1004, the value of _MSG_INVOKE_ROOM.
     */
    public static final int MSG_INVOKE_ROOM		= 100131004;			//申请发起房间

    /**
     * These use outer type 10012: 100122004 and 100122003 equal 10012 × 10000 plus
     * MessageType_10012's MSG_IS_BLACKLIST 2004 and MSG_RECEIPT 2003.
     */
    public static final int MSG_IS_BLACKLIST = 100122004;   //查询我是否在对方黑名单里
    public static final int MSG_RECEIPT	= 100122003;				//确认消息已读

    /**
     * 100134001–100134013 pair with _MSG_NOTIFY_FOLLOWED_BY through _MSG_NOTIFY_WISH, 4001–4013;
     * 100134014–100134018 have no subtype in MessageType_10013.
     */
    public static final int MSG_NOTIFY_FOLLOWED_BY = 100134001; // fou返回非好友
    public static final int MSG_NOTIFY_INVITED_SUC = 100134002; // 后台邀请成功
    public static final int MSG_NOTIFY_COMPANY_PASS = 100134003; // 企业认证通过
    public static final int MSG_NOTIFY_GOODS_UNSOLD = 100134004; // 商品下架
    public static final int MSG_NOTIFY_APPLY_BACK_MONEY = 100134005; // 退款申请
    public static final int MSG_NOTIFY_AUCTION_SUC = 100134006;			//成功拍得宝贝
    public static final int MSG_NOTIFY_BACK_MONEY_SUC = 100134007;		//拒绝退款
    public static final int MSG_NOTIFY_NEW_GOODS_SAME_BUILDING = 100134008;		//相同楼宇有新宝贝
    public static final int MSG_NOTIFY_NEW_GOODS_SAME_COMPANY = 100134009;		//相同公司有新宝贝
    public static final int MSG_NOTIFY_NEW_GOODS_FRIEND = 100134010;		//上新宝贝
    public static final int MSG_NOTIFY_INVITED_TO_COMPANY_BY_SOMEONE = 100134011;		//企业邀请用户加入
    public static final int MSG_NOTIFY_COMPANY_INFO_APPROVED = 100134012;		//企业资料审批通过
    public static final int MSG_NOTIFY_WISH = 100134013;		//心愿积赞数提醒
    public static final int MSG_NOTIFY_INVITED_TO_GROUP = 100134014;		//被邀请加入群组
    public static final int MSG_NOTIFY_DELETED_FROM_GROUP = 100134015;		//被移除群组
    public static final int MSG_NOTIFY_ADD_PRIV = 100134016;		//被授予管理员权限
    public static final int MSG_NOTIFY_DEL_PRIV = 100134017;		//被解除管理员权限
    public static final int MSG_NOTIFY_NEW_GOODS_GROUP = 100134018;		//群组有新宝贝


    /**
     * Holds outer type 10012 and its two subtypes, which the top-level MSG_RECEIPT and
     * MSG_IS_BLACKLIST repeat at the combined values.
     */
    public static final class MessageType_10012 {
        public static final int MESSAGE_TYPE_10012 = 10012;

        public static final class MessageSubType {
            public static final int MSG_RECEIPT	= 2003;				//确认消息已读
            public static final int MSG_IS_BLACKLIST = 2004;   //查询我是否在对方黑名单里
        }
    }


    public static final class MessageType_10013 {
        public static final int MESSAGE_TYPE_10013 = 10013;

        /**
         * Subtypes come in two widths: four-digit ones (1001–4013) line up with top-level codes at
         * 10013 × 10000 + subtype, and two-digit ones (18–41) at 10013 × 100 + subtype.
         */
        public static final class MessageSubType {
            public static final int _MSG_INVOKE_ROOM		= 1004;			//申请发起房间

            public static final int _MSG_GOODS_CHAT = 1001;
            public static final int _MSG_PIC_COMMENT = 1002;
            public static final int _MSG_PIC_FLOWER = 1003;
            public static final int _MSG_GOODS_COMMENT = 2001;
            public static final int _MSG_GOODS_COMMENT_REPLY = 2002;
            public static final int _MSG_WISH_COMMENT = 2003;
            public static final int _MSG_WISH_COMMENT_REPLY = 2004;
            /**
             * Same value, 1001, as _MSG_GOODS_CHAT, so one switch over these subtypes can't carry
             * both as case labels.
             */
            public static final int _MSG_GOODS_CHAT_GROUP = 1001;

            public static final int _MSG_AUCTION_GET_PRICE = 3001;			//竞价成功
            public static final int _MSG_AUCTION_BEYONDED = 3002;				//竞拍价被击败
            public static final int _MSG_AUCTION_SUCCESS = 3003;				//竞价成功
            public static final int _MSG_AUCTION_GET_BY = 3004;				//被竞拍者购买

            public static final int _MSG_NOTIFY_FOLLOWED_BY = 4001; // fou返回非好友
            public static final int _MSG_NOTIFY_INVITED_SUC = 4002; // 后台邀请成功
            public static final int _MSG_NOTIFY_COMPANY_PASS = 4003; // 企业认证通过
            public static final int _MSG_NOTIFY_GOODS_UNSOLD = 4004; // 商品下架
            public static final int _MSG_NOTIFY_APPLY_BACK_MONEY = 4005; // 退款申请
            public static final int _MSG_NOTIFY_AUCTION_SUC = 4006;			//成功拍得宝贝
            public static final int _MSG_NOTIFY_BACK_MONEY_SUC = 4007;		//拒绝退款
            public static final int _MSG_NOTIFY_NEW_GOODS_SAME_BUILDING = 4008;		//相同楼宇有新宝贝
            public static final int _MSG_NOTIFY_NEW_GOODS_SAME_COMPANY = 4009;		//相同公司有新宝贝
            public static final int _MSG_NOTIFY_NEW_GOODS_FRIEND = 4010;		//上新宝贝
            public static final int _MSG_NOTIFY_INVITED_TO_COMPANY_BY_SOMEONE = 4011;		//企业邀请用户加入
            public static final int _MSG_NOTIFY_COMPANY_INFO_APPROVED = 4012;		//企业资料审批通过
            public static final int _MSG_NOTIFY_WISH = 4013;		//心愿积赞数提醒

            /**
             * Every two-digit subtype in this class has a top-level counterpart at 10013 × 100 +
             * subtype, for example 29 and MSG_P2P_STORY at 1001329.
             */
            public static final int  MSG_P2P_STORY	= 29;	//点对点故事
            public static final int  MSG_P2P_AWAKE = 30;//点对点召唤拍卖官
            public static final int MSG_IS_CANCELED_OR_BLACKED = 41;   //判断单聊对方是否注销或拉黑


            public static final int MSG_P2P_GIF = 18; //点对点GIF消息
            public static final int MSG_P2P_BACKGROUND_REFRESH = 26;    //刷新背景
            public static final int MSG_P2P_SNAPSHOT_IMAGE = 21;//点对点拍照图片
            public static final int MSG_P2P_SNAPSHOT_GIF_CAPTURE = 28; //点对点拍照gif
            public static final int MSG_P2P_SNAPSHOT_IMAGE_CAPTURE = 24; //点对点报纸图片
            public static final int MSG_P2P_SNAPSHOT_GIF = 27;    //点对点GIF消息
            public static final int MSG_P2P_SNAPSHOT_VIDEO = 22;//点对点拍照视频
            public static final int MSG_P2P_SNAPSHOT_VIDEO_CAPTURE = 25; //点对点报纸视频
            public static final int MSG_P2P_BUDDY_STATUS = 23;  //点对点自定义好友状态

            public static final int MASS_SNAPSHORT_IMAGE = 31;
            public static final int MASS_SNAPSHORT_VIDEO = 32;
            public static final int MASS_SNAPSHORT_GIF = 33;

            public static final int MSG_COMPONENTS_STORY_SPLICE = 37;  //故事接龙消息
            public static final int MSG_COMPONENTS_STORY_DELETE = 35;  //故事删除
            public static final int MSG_COMPONENTS_STORY_COMMENT = 38;  //故事评论点赞
            public static final int MSG_COMPONENTS_STORY_PRISE = 39;   //故事点赞取消点赞
            public static final int MSG_COMPONENTS_STORY_NEW_STORY = 40;   //故事进入话题新增故事

        }

    }

    /**
     * Outer type 20014 follows 20001–20013, and each of its subtypes pairs with a top-level code
     * at 20014 × 10000 + subtype, for example 1031 and MSG_GROUP_STORY at 200141031.
     */
    public static final class MessageType_20014 {
        public static final int MESSAGE_TYPE_20014 = 20014;

        public static final class MessageSubType {
            public static final int _MSG_GOODS_CHAT = 1001;

            public static final int MSG_GROUP_GIF = 1019;    //点对多GIF消息
            public static final int MSG_GROUP_BACKGROUND_REFRESH = 1028;    //刷新背景
            public static final int MSG_GROUP_SNAPSHOT_IMAGE = 1023;//点对多拍照图片
            public static final int MSG_GROUP_SNAPSHOT_GIF = 1029;    //点对多GIF消息
            public static final int MSG_GROUP_SNAPSHOT_VIDEO = 1024; //点对多拍照视频
            public static final int MSG_GROUP_STORY = 1031;          //点对多故事消息
        }
    }
}
