/*
 * Builds OkHttp clients and Retrofit services for the app's REST calls. buildClient sets the
 * timeouts, the redirect policy, body logging and a user-agent interceptor.
 * createServiceWithTimeout and buildClientWithAuth add an interceptor that stamps device, user and
 * location headers plus an Authorization digest through signRequest, then passes each response to
 * OkHttpSigner.setTimeOffset. Services share one static Retrofit builder and one Gson instance,
 * and logResponse is a separate helper for dumping response text.
 */
package com.lorvelix.network.http;

import android.os.Build;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import com.lorvelix.auth.OkHttpSigner;
import com.lorvelix.campus.QDApplication;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.network.http.converter.basic.BasicConverterFactory;
import com.lorvelix.network.http.converter.json.JsonConverterFactory;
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
    /**
     * Shared by every createServiceWithTimeout call, which sets the base URL and client on it
     * again before each build.
     */
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    /**
     * The Z in the pattern expects a numeric zone offset, such as +0800, after the seconds.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    public RestClient() {
    }

    /**
     * Passes -1 to get the default 20-second timeouts, and turns signing on.
     */
    public static <S> S createService(String baseUrl, Class<S> serviceClass) {
        return createServiceWithTimeout(baseUrl, serviceClass, -1, true);
    }

    public static <S> S createServiceWithTimeout(String baseUrl, final Class<S> serviceClass,
                                                 long timeout, final boolean isSign) {
        OkHttpClient.Builder clientBuilder = buildClient(timeout);
        clientBuilder.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Only a logged-in user with a non-empty jid gets signed; otherwise the request
                // goes out unchanged even when isSign is true.
                boolean signed = UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getCurrentUser().jid) ? true : false;
                Request request = isSign && signed ? RestClient.signRequest(chain.request(), true, null) : chain.request();

                Response response;
                // Any failure further down the chain is logged and rethrown as a plain
                // IOException, so callers see a single failure type.
                try {
                    response = chain.proceed(request);
                } catch (Exception e) {
                    Logger.logException(e);
                    TcLogger.logDebug("exception---RestUtility" + e.getMessage());
                    throw new IOException("proceed failed !");
                }
                // Runs whenever isSign is set, even when this request went unsigned because no
                // user was logged in.
                if (isSign) {
                    OkHttpSigner.setTimeOffset(response);
                }
                return response;
            }
        });
        OkHttpClient client = clientBuilder.build();
        Logger.info("rest", "redirect >>> " + client.followRedirects());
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

    /**
     * Returns the request unchanged when sign is false. Otherwise it copies the request with
     * identity, device and optional location headers, then signs that copy. An abtest array of
     * exactly two entries selects another key: abtest[1] goes to OkHttpSigner.sign and abtest[0]
     * becomes the key id in Authorization. Any other abtest, including null or a three-element
     * array, falls back to the default signing.
     */
    public static Request signRequest(Request request,
                                boolean sign,
                                String[] abtest) throws IOException {
        if (sign) {
            Request.Builder b = request.newBuilder();
            if (UserSession.getCurrentUser() != null && !TextUtils.isEmpty(UserSession.getCurrentUser().jid)) {
                b.header("X-Qudian-Jid", UserSession.getCurrentUser().jid);
            }
            b.header("X-Qudian-Uuid", DisplayUtils.getDeviceId())
                    .header("X-Qudian-Appver", "1.1.0")
                    .header("X-Qudian-Deviceid", DisplayUtils.getDeviceId());
            // Location headers are sent only when longitude, latitude and city are all known, so a
            // partial fix adds none of them.
            if (LocationEngine.getInstance().longitude != null
                    && LocationEngine.getInstance().latitude != null
                    && LocationEngine.getInstance().city != null) {
                b.header("X-Qudian-Lng", String.valueOf(LocationEngine.getInstance().longitude))
                        .header("X-Qudian-Lat", String.valueOf(LocationEngine.getInstance().latitude));
                try {
                    // Sends the city as Base64 of its UTF-8 bytes; every Java platform must
                    // support UTF-8, so the catch is not expected to run.
                    b.header("X-Qudian-Location", Base64Util.encode(LocationEngine.getInstance().city.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Request signingRequest = b.build();
            if (abtest != null && abtest.length == 2) {
                // OkHttpSigner.sign returns a two-element array holding the request to send and
                // its digest string, which are cast back here.
                Object[] objects = OkHttpSigner.sign(signingRequest, false, abtest[1]);
                request = addAuthHeader((Request) objects[0], (String) objects[1], abtest);
            } else {
                Object[] objects = OkHttpSigner.sign(signingRequest, true);
                request = addAuthHeader((Request) objects[0], (String) objects[1], null);
            }
        }
        return request;
    }

    /**
     * header() replaces any existing Authorization value. With abtest {"k2","x"} and digest d, the
     * value is the fixed prefix, a space, then k2:d.
     */
    private static Request addAuthHeader(Request request, String digest, String[] abtest) {
        Request signedRequest;
        if (abtest != null && abtest.length == 2) {
            signedRequest = request.newBuilder().header("Authorization", "QUDIAN " + abtest[0] + ":" + digest).build();
        } else {
            signedRequest = request.newBuilder().header("Authorization", "QUDIAN ACCESS_KEY_ID_PLACEHOLDER:" + digest).build();
        }
        return signedRequest;
    }

    /**
     * Returns a builder rather than a client, so callers can add their own interceptors before
     * building.
     */
    public static OkHttpClient.Builder buildClient(long timeout) {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.verbose("OkHttp", message);
            }
        });
        // BODY level writes the full headers and bodies of every exchange to the verbose log; as a
        // network interceptor it sees the request as it goes on the wire.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Both -1 and 0 mean the default of 20000 ms. Any other value is taken as milliseconds for
        // connect, read and write, so 5000 gives five seconds for each.
        if (timeout == -1 || timeout == 0) {
            httpBuilder
                    .addNetworkInterceptor(logging)
                    .retryOnConnectionFailure(true)
                    .followSslRedirects(false)
                    .followRedirects(false)
                    .connectTimeout(20000, TimeUnit.MILLISECONDS)
                    .readTimeout(20000, TimeUnit.MILLISECONDS)
                    .writeTimeout(20000, TimeUnit.MILLISECONDS);
        } else {
            httpBuilder
                    .addNetworkInterceptor(logging)
                    .retryOnConnectionFailure(true)
                    .followSslRedirects(false)
                    .followRedirects(false)
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        // Takes the model and OS release from the device, and reads the channel through the
        // application context each time a client is built.
        String userAgent = "FreshMateCampus 1.1.0 (Android;" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";zh_CN) Channel/" + ChannelUtil.getChannel(QDApplication.getAppContext());
        Logger.info("rest", "userAgent >>> " + userAgent);
        httpBuilder.addInterceptor(new UserAgentInterceptor(userAgent));
        return httpBuilder;
    }

    /**
     * Returns a ready client with the default timeouts. When isSign is true it signs every request
     * without checking for a logged-in user. When isSign is false it skips both signing and
     * setTimeOffset.
     */
    public static OkHttpClient buildClientWithAuth(boolean isSign) {
        OkHttpClient.Builder httpBuilder = buildClient(-1);
        if (isSign) {
            httpBuilder.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = RestClient.signRequest(chain.request(), true, null);

                    Response response;
                    try {
                        response = chain.proceed(request);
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
        return httpBuilder.build();
    }

    /**
     * Brackets the output with START and END markers. Text starting with { or [ is logged as JSON;
     * other text is logged with the non-JSON flag. Null or empty text logs a note, and any
     * Throwable is swallowed so END is still written.
     */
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
