package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_login_req;
import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_request;

import com.lorvelix.protocol.base.MsgReq;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.base.QdMailerType;
import com.lorvelix.protocol.util.Rc4Codec;
import com.lorvelix.util.DigestUtil;

/**
 * 登录第二步：用服务器随机数对密码做摘要后登录。登录阶段的包使用默认密钥加密。
 */
public class LoginReq extends MsgReq {
    private static final String TAG = LoginReq.class.getSimpleName();

    private String serverRam;
    private String pwd;
    private String deviceId;
    private String appChannel;
    private int networkType;
    private String brand;
    private String osType;
    private String layoutVer;
    private boolean isAutoLogin;
    private String model;

    public LoginReq(String serverRam, String pwd, String deviceId, String appChannel, int networkType,
                    String brand, String osType, String layoutVer, boolean isAutoLogin, String model,
                    String jid) {
        super(QdMailerType.QD_REQUEST.QD_LOGIN_REQ, jid);
        this.serverRam = serverRam;
        this.pwd = pwd;
        this.deviceId = deviceId;
        this.appChannel = appChannel;
        this.networkType = networkType;
        this.brand = brand;
        this.osType = osType;
        this.layoutVer = layoutVer;
        this.isAutoLogin = isAutoLogin;
        this.model = model;
    }

    @Override
    public byte[] encode() {
        qd_login_req login = new qd_login_req.Builder().jid(senderJid).auth(DigestUtil.md5(pwd + ":" + serverRam))
                .device_id(deviceId).app_channel(appChannel).network_type(networkType).brand(brand)
                .os_type(osType).layout_ver(layoutVer).auto_login(isAutoLogin).model(model).build();
        qd_request qdRequest = new qd_request.Builder().qd_login(login).build();
        qd_mailer mailer = Protocol.composeQdMailer(mailerSerial, qdRequest, mailerType, senderJid);
        dumpReqStr(TAG, mailer.toString());
        return addLen(Rc4Codec.encrypt(qd_mailer.ADAPTER.encode(mailer), Protocol.getDefaultKey()));
    }
}
