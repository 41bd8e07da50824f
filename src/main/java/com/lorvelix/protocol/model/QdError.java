/*
 * Holds a numeric error id for logging and groups the result and error codes that the protocol
 * layer compares against: QD_RES_CODE holds small general result codes, and QdMessageError holds
 * the numbered message-level errors.
 */
package com.lorvelix.protocol.model;

public class QdError {
    
    /**
     * Boxed, so it can be null when no error id was set, and toString then prints null.
     */
    public Integer errorId;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces e.g. QdError[errorId:1002] followed by Object.toString(), which is the class
        // name and hash code, since the superclass is Object.
        sb.append("QdError").append("[").append("errorId:").append(this.errorId)
                .append("]").append(super.toString());
        return sb.toString();
    }

    /**
     * Values 0 to 6 plus 10: 0 and 10 carry OK names, and 1 to 6 carry ERROR names.
     */
    public static final class QD_RES_CODE {

        public static final int OK          = 0;

        /**
         * Shares its name with QdMessageError.ERROR_UNKNOWN, which is 1014, so qualify the
         * enclosing class when using either one.
         */
        public static final int ERROR_UNKNOWN = 1;

        public static final int ERROR_DB    = 2;
        public static final int ERROR_NOT_FOUND    = 3;
        public static final int ERROR_ILLEGAL    = 4;
        public static final int ERROR_NOT_BUDDY    = 5;
        public static final int ERROR_MEMBER    = 6;

        /**
         * Lies apart from the error codes 1 to 6, so a range test such as code > 0 would also
         * match it.
         */
        public static final int OK_DESTROYED = 10;
    }

    /**
     * The codes fall into bands: 1000 to 1018 for client, login, access-layer and storage
     * failures; 2000 to 2002 for internal overload, where the comments call for a retry; 3000 to
     * 3002 for unknown users, message types and services; 4000 for a group kick; and -100 as a
     * general failure.
     */
    public static final class QdMessageError {
        /**
         * 客户端版本过低，客户端需要升级
         */
        public static final int ERROR_SDK_VERSION_LOWER = 1000;

        /**
         * 客户端请求包顺序错误，协议状态异常
         */
        public static final int ERROR_REQUEST_PACKET_SEQ = 1001;
        /**
         * 鉴权失败
         */
        public static final int ERROR_LOGIN_FAILED = 1002;

        /**
         * 客户端身份非法
         */
        public static final int ERROR_INVALID_SENDER = 1003;

        /**
         * 客户端与接入层交互过于频繁，被限制
         */
        public static final int ERROR_HIGHER_FREQUENCY = 1004;

        /**
         * 非法用户
         */
        public static final int ERROR_INVALID_USER_PASSWD = 1005;

        /**
         * 包过大
         */
        public static final int ERROR_PACKET_TOO_MAX = 1006;

        /**
         * 数据库操作超时
         */
        public static final int ERROR_DB_EXCEPTION = 1007;

        /**
         * 数据库操作过于繁忙
         */
        public static final int ERROR_DB_TOO_BUSY = 1008;

        /**
         * smsrouter超时
         */
        public static final int ERROR_SES_EXCEPTION = 1009;

        /**
         * smsrouter拒绝服务
         */
        public static final int ERROR_SES_REFUSED = 1010;

        /**
         * smsprocessor超时
         */
        public static final int ERROR_SP_EXCEPTION = 1011;

        /**
         * 用户账号被锁定超过一定期限，不允许再登陆
         */
        public static final int ERROR_USER_LOCKED = 1012;
        /**
         * 非法消息体ID
         * 非法消息体ID表明客户端使用了服务端未识别的消息体ID
         */
        public static final int ERROR_INVALID_BODY_ID = 1013;
        
        
        /**
         * 未知错误
         */
        public static final int ERROR_UNKNOWN = 1014;
        
        /**
         * 用户不存在
         */
        public static final int ERROR_USER_NOT_EXIST = 1015;
        
        /**
         * 客户端sdk版本非法，即不存在与服务器交互中
         */
        public static final int ERROR_INVALID_SDK_VERSION = 1016;
        
        /**
         * 当前用户在另一个APP上登录
         */
        public static final int ERROR_OTHER_DEVICE_LOGIN = 1017;
        /**
         * 用户被弃用，当用户存在老用户，新用户已将
         * 其弃用的时候，该错误将返回
         */
        public static final int ERROR_USER_ABANDON = 1018;

        /**
         * db处理消息的时候，忙不过来，需要重试
         */
        public static final int ERROR_DB_INNER = 2000;
        /**
         * ses处理消息的时候，忙不过来，需要重试
         */
        public static final int ERROR_SES_INNER = 2001;
        /**
         * session 内部错误，需要重试
         */
        public static final int ERROR_SP_INNER = 2002;

        /**
         * 未找到用户
         */
        public static final int ERROR_NO_FOUND_USER = 3000;

        /**
         * 无效的消息类型
         */
        public static final int ERROR_INVALID_MESSAGE_TYPE = 3001;

        /**
         * 无效的业务
         */
        public static final int ERROR_INVALID_SERVICE_ID = 3002;
        /**
         * 未知错误
         */
        public static final int ERROR_COMMON_FAILED = -100;
        /**
         * 群组中创建者已经踢此用户
         */
        public static final int ERROR_GROUP_USER_KICKED = 4000;

    }
}
