/*
 * Turns numeric error codes from HTTP responses and local network failures into Chinese messages
 * for display. Its one static method is a lookup with one side effect: code 40397 also ends the
 * session before the message is returned. Callers pass the server's message text, which is used
 * only for code 40199.
 */
package com.lorvelix.network.http.error;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TrackLog;

public class HttpException extends Exception{
    private static final String TAG = HttpException.class.getSimpleName();

    /**
     * Maps a server or network error code to a user-facing message.
     * For code 40199 the given message is returned unchanged.
     */
    public static String getErrorMessage(int errCode, String errorMessage){
        // Both inputs are logged before the lookup, so every call leaves a trace, even for unknown
        // codes.
        Logger.info(TAG, "errCode:" + errCode);
        Logger.info(TAG, "errorMessage:" + errorMessage);
        String message = null;
        switch (errCode) {
            case 40001:
                message ="参数无效";
                break;
            case 40002:
                message = "参数含有敏感词";
                break;
            case 40101:
                message = "验证失败";
                break;
            case 40102:
                message = "用户名或密码错误";
                break;
            case 40103:
                message = "数据已经存在";
                break;
            case 40301:
                message = "内部验证失败";
                break;
            case 40302:
                message = "没有访问权限";
                break;
            case 40303:
                message = "访问已过期，没有访问权限";
                break;
            case 40304:
                message = "认证失败，没有访问权限";
                break;
            case 40311:
                message = "已经操作过了，不能再次操作";
                break;
            case 40312:
                message = "机会已经用光了，不能操作了";
                break;
            case 40321:
                message = "钻石不足，不能操作";
                break;
            case 40322:
                message = "金币不足";
                break;
            case 40392:
                message = "操作太频繁，请稍后再尝试";
                break;
            // Stops the kickout handler from ProtocolHandlers and then calls
            // UserSession.clearAllSessions. These steps run on every 40397, so repeated responses
            // repeat them.
            case 40397:
                message = "用户被踢出";
                Logger.info(TAG, "errCode: 40397");
                TrackLog.log("login error http : 40397");
                ProtocolHandlers.getInstance().kickoutHandler.stop();
                UserSession.clearAllSessions();
                break;
            case 40398:
                message = "你的帐号已被封禁，请1天后再尝试登录";
                break;
            case 40399:
                message = "系统维护中，请稍后再来";
                break;
            case 40401:
                message = "指定的资源不存在";
                break;
            case 40402:
                message = "用户信息不存在";
                break;
            case 50001:
                message = "系统错误，请重试";
                break;
            case 50002:
                message = "数据库忙,请稍后再试";
                break;
            case 50403:
                message = "请求依赖服务失败";
                break;
            case 1001:
                message = "网络超时";
                break;
            case 1002:
                message = "网络请求错误";
                break;
            case 1003:
                message = "网络连接有误，请稍后重试";
                break;
            case 1004:
                message = "不明飞行物";
                break;

            case 1005:
                message = "网络未知异常";
                break;
            case 40199:
                message = errorMessage;
                break;
            default:
                message = "请求异常";
                break;
        }
        return message;
    }
}
