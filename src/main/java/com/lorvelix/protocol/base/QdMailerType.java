/*
 * Numeric mailer types in bands: requests 1000xx, responses 2000xx, notifications 3000xx and the
 * result acknowledgement 400000. Each response is its request's number plus 100000, for example
 * QD_LOGIN_REQ 100001 and QD_LOGIN_RES 200001.
 */
package com.lorvelix.protocol.base;

/**
 * 协议应用层处理type类。
 */
public class QdMailerType {

    public static final class QD_REQUEST {
        //协议层初始化请求，需在登陆前调用
        public static final int QD_INIT_LOGIN_REQ = 100000;
        //登录请求
        public static final int QD_LOGIN_REQ = 100001;
        //退出请求
        public static final int QD_LOGOUT_REQ = 100002;
        //修改用户信息(自己)
        @Deprecated
        public static final int QD_UPDATE_USER_REQ = 100003;
        //获取用户信息(别人)
        @Deprecated
        public static final int QD_GET_USER_REQ = 100004;
        //消息发送请求
        public static final int QD_DELIVER_MESSAGE_REQ = 100005;
        //获取用户消息
        public static final int QD_GET_MESSAGES_REQ = 100006;
        //社区消息服务
        public static final int QD_SERVICE_REQ = 100007;
        //获取最近N条社区消息
        public static final int QD_GET_SERVICE_MESSAGES_REQ = 100008;
    }

    public static final class QD_RESPONSE {
        //协议层初始化返回
        public static final int QD_INIT_LOGIN_RES = 200000;
        //登录返回
        public static final int QD_LOGIN_RES = 200001;
        //退出返回
        public static final int QD_LOGOUT_RES = 200002;
        //修改用户信息(自己)
        @Deprecated
        public static final int QD_UPDATE_USER_RES = 200003;
        //获取用户信息(别人)
        @Deprecated
        public static final int QD_GET_USER_RES = 200004;
        //消息发送返回
        public static final int QD_DELIVER_MESSAGE_RESP = 200005;
        //获取用户消息返回
        public static final int QD_GET_MESSAGES_RESP = 200006;
        //社区消息服务
        public static final int QD_SERVICE_RESP = 200007;
        //获取最近N条社区消息
        public static final int QD_GET_SERVICE_MESSAGES_RESP = 200008;
    }

    /**
     * GP_GET_GROUP_LIST_REQ has the same value, 100004, as QD_REQUEST.QD_GET_USER_REQ, and
     * GP_GET_GROUP_LIST_RES matches QD_GET_USER_RES at 200004, so the number alone doesn't say
     * which family a mailer belongs to.
     */
    public static final class GP_REQUEST {
        //群消息发送请求
        public static final int GP_DELIVER_MESSAGE_REQ = 100010;
        //获取群列表请求
        public static final int GP_GET_GROUP_LIST_REQ = 100004;
    }

    public static final class GP_RESPONSE {
        //群消息发送返回
        public static final int GP_DELIVER_MESSAGE_RES = 200010;
        //获取群列表返回
        public static final int GP_GET_GROUP_LIST_RES = 200004;
    }

    /**
     * Notifications are numbered from 300000 and have no request or response counterpart in the
     * bands above.
     */
    public static final class QD_NOTIFY {
        //消息下推通知
        public static final int QD_MESSAGE_NOTIFY = 300000;
        //重新登陆通知
        public static final int QD_RELOGIN_NOTIFY = 300001;
        //重新连接通知
        public static final int QD_RECONNECT_NOTIFY = 300002;
    }

    public static final class QD_ACK {
        /**
         * The only value in the 400000 band.
         */
        public static final int QD_RESULT_CODE = 400000;
    }

}
