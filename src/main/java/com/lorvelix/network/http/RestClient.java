package com.lorvelix.network.http;

import android.os.Build;
import android.text.TextUtils;

import b.ab;
import b.t;
import b.w;
import b.z;

import com.lorvelix.auth.OkHttpSigner;
import com.lorvelix.campus.QDApplication;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.network.http.converter.basic.BasicConverterFactory;
import com.lorvelix.network.http.converter.json.JsonConverterFactory;
import com.lorvelix.network.http.interceptor.HttpLoggingInterceptor;
import com.lorvelix.network.http.interceptor.UserAgentInterceptor;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.Base64Util;
import com.lorvelix.util.ChannelUtil;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.JsonUtil;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TcLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class RestClient {
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    public RestClient() {
    }

    public static <S> S createService(String baseUrl, Class<S> serviceClass) {
        return createServiceWithTimeout(baseUrl, serviceClass, -1, true);
    }

    public static <S> S createServiceWithTimeout(String baseUrl, final Class<S> serviceClass,
                                                 long timeout, final boolean isSign) {
        w.a_2 clientBuilder = buildClient(timeout);
        clientBuilder.a().add(new t() {
            @Override
            public ab a(t.a_2 chain) throws IOException {
                boolean signed = UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getCurrentUser().jid) ? true : false;
                z request = isSign && signed ? RestClient.signRequest(chain.a(), true, null) : chain.a();

                ab response;
                try {
                    response = chain.a(request);
                } catch (Exception e) {
                    Logger.logException(e);
                    TcLogger.logDebug("exception---RestUtility" + e.getMessage());
                    throw new IOException("proceed failed !");
                }
                if (isSign) {
                    OkHttpSigner.setTimeOffset(response);
                }
                return response;
            }
        });
        w client = clientBuilder.b();
        Logger.info("rest", "redirect >>> " + client.q());
        return retrofitBuilder.baseUrl(baseUrl)
                .addConverterFactory(BasicConverterFactory.create())
                .addConverterFactory(JsonConverterFactory.create(gson))
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        command.run();
                    }
                })
                .build().create(serviceClass);
    }

    public static z signRequest(z request,
                                boolean sign,
                                String[] abtest) throws IOException {
        if (sign) {
            z.a_2 b = request.e();
            if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getCurrentUser().jid)) {
                b.a("X-Qudian-Jid", UserSession.getCurrentUser().jid);
            }
            b.a("X-Qudian-Uuid", DisplayUtils.getDeviceId())
                    .a("X-Qudian-Appver", "1.1.0")
                    .a("X-Qudian-Deviceid", DisplayUtils.getDeviceId());
            if (LocationEngine.getInstance().longitude != null
                    && LocationEngine.getInstance().latitude != null
                    && LocationEngine.getInstance().city != null) {
                b.a("X-Qudian-Lng", String.valueOf(LocationEngine.getInstance().longitude))
                        .a("X-Qudian-Lat", String.valueOf(LocationEngine.getInstance().latitude));
                try {
                    b.a("X-Qudian-Location", Base64Util.encode(LocationEngine.getInstance().city.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            z signingRequest = b.a();
            if (abtest != null && abtest.length == 2) {
                Object[] objects = OkHttpSigner.sign(signingRequest, false, abtest[1]);
                request = addAuthHeader((z) objects[0], (String) objects[1], abtest);
            } else {
                Object[] objects = OkHttpSigner.sign(signingRequest, true);
                request = addAuthHeader((z) objects[0], (String) objects[1], null);
            }
        }
        return request;
    }

    private static z addAuthHeader(z request, String digest, String[] abtest) {
        z signedRequest;
        if (abtest != null && abtest.length == 2) {
            signedRequest = request.e().a("Authorization", "QUDIAN " + abtest[0] + ":" + digest).a();
        } else {
            signedRequest = request.e().a("Authorization", "QUDIAN ACCESS_KEY_ID_PLACEHOLDER:" + digest).a();
        }
        return signedRequest;
    }

    public static w.a_2 buildClient(long timeout) {
        w.a_2 httpBuilder = new w.a_2();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.verbose("OkHttp", message);
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        if (timeout == -1 || timeout == 0) {
            httpBuilder
                    .b(logging)
                    .c(true)
                    .b(false)
                    .a(false)
                    .a(20000, TimeUnit.MILLISECONDS)
                    .b(20000, TimeUnit.MILLISECONDS)
                    .c(20000, TimeUnit.MILLISECONDS);
        } else {
            httpBuilder
                    .b(logging)
                    .c(true)
                    .b(false)
                    .a(false)
                    .a(timeout, TimeUnit.MILLISECONDS)
                    .b(timeout, TimeUnit.MILLISECONDS)
                    .c(timeout, TimeUnit.MILLISECONDS);
        }
        String userAgent = "FreshMateCampus 1.1.0 (Android;" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";zh_CN) Channel/" + ChannelUtil.getChannel(QDApplication.getAppContext());
        Logger.info("rest", "userAgent >>> " + userAgent);
        httpBuilder.a(new UserAgentInterceptor(userAgent));
        return httpBuilder;
    }

    public static w buildClientWithAuth(boolean isSign) {
        w.a_2 httpBuilder = buildClient(-1);
        if (isSign) {
            httpBuilder.a().add(new t() {
                @Override
                public ab a(t.a_2 chain) throws IOException {
                    z request = RestClient.signRequest(chain.a(), true, null);

                    ab response;
                    try {
                        response = chain.a(request);
                    } catch (Exception e) {
                        Logger.logException(e);
                        TcLogger.logDebug("exception---RestUtility" + e.getMessage());
                        throw new IOException("proceed failed !");
                    }
                    OkHttpSigner.setTimeOffset(response);
                    return response;
                }
            });
        }
        return httpBuilder.b();
    }

    public static void logResponse(String response) {
        Logger.verbose("OkHttp", "==============================================START");
        try {
            if (!TextUtils.isEmpty(response)) {
                if (response.startsWith("{") || response.startsWith("[")) {
                    JsonUtil.logJson(response, true);
                } else {
                    Logger.info("OkHttp", "Response Not Json");
                    JsonUtil.logJson(response, false);
                }
            } else {
                Logger.info("OkHttp", "Response Empty");
            }
        } catch (Throwable err) {
            Logger.warn("OkHttp", "Response Throwable");
        }
        Logger.verbose("OkHttp", "==============================================END");
    }
}
