/*
 * Builds ApiService instances on top of one process-wide base OkHttpClient, which carries the
 * user-agent, logging and server-time interceptors. Each builder derives its own client from that
 * base and adds token authentication plus response interceptors when auth is enabled. Callers get
 * an instance from create, chain the setters, then call createApi, which assembles a Retrofit with
 * the API base URL, the shared Gson converter and an RxJava call adapter. The static getters cache
 * their objects on first use, so the Context passed on that first call fixes the cached URLs and
 * interceptors for the rest of the process. Static helpers also build absolute URLs from string
 * resources.
 */
package com.zalrevo.phonenear.android.familysafety.api;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.network.interceptor.ResponseInterceptor;
import com.zalrevo.phonenear.android.familysafety.network.interceptor.ResponseStatusInterceptor;
import com.zalrevo.phonenear.android.familysafety.network.interceptor.ServerTimeInterceptor;
import com.zalrevo.phonenear.android.familysafety.network.interceptor.TokenAuthenticator;
import com.zalrevo.phonenear.android.familysafety.network.interceptor.UserAgentInterceptor;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

public class ApiServiceBuilder {
    /**
     * Defaults from the constructor are auth on, token refresh on, cache off and force refresh
     * off; buildClient reads the other three only when authEnabled is true.
     */
    private boolean authEnabled;
    private boolean tokenRefreshEnabled;
    private boolean cacheEnabled;
    private boolean forceRefresh;
    /**
     * Created lazily in buildClient and kept, so repeated createApi calls on one builder reuse the
     * same authenticator and interceptor objects.
     */
    private Authenticator authenticator;
    private Interceptor responseInterceptor;
    private ResponseStatusInterceptor sessionInterceptor;

    private Context context;
    /**
     * Static caches shared by every builder; once set they are never reset, whatever context later
     * calls pass.
     */
    private static String mainUrl;
    private static String apiUrl;
    private static HttpLoggingInterceptor loggingInterceptor;
    private static GsonConverterFactory gsonConverterFactory;
    private static UserAgentInterceptor userAgentInterceptor;
    private static OkHttpClient httpClient;
    private static ServerTimeInterceptor serverTimeInterceptor;

    private ApiServiceBuilder(Context context) {
        this.context = context;
        authEnabled = true;
        tokenRefreshEnabled = true;
        cacheEnabled = false;
        forceRefresh = false;
    }

    public static ApiServiceBuilder create(Context context) {
        return new ApiServiceBuilder(context);
    }

    /**
     * Interceptors run in the order added: user agent, then logging, then server time. The
     * per-builder interceptors from buildClient come after all three.
     */
    public static OkHttpClient getHttpClient(final Context context) {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.addInterceptor(getUserAgentInterceptor(context));
            builder.addInterceptor(getLoggingInterceptor());
            if (DeviceIdentity.isTestDevice(context)) {
                builder.sslSocketFactory(createTrustAllSocketFactory());
                builder.hostnameVerifier(new HostnameVerifier() {

                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }
            builder.addInterceptor(getServerTimeInterceptor());
            // Cached after the first build, so later calls return this client even when given a
            // different context.
            httpClient = builder.build();
        }
        return httpClient;
    }


    public static GsonConverterFactory getGsonConverterFactory() {
        if (gsonConverterFactory == null) {
            gsonConverterFactory = GsonConverterFactory.create(GsonProvider.getGson());
        }
        return gsonConverterFactory;
    }

    public static Interceptor getServerTimeInterceptor() {
        if (serverTimeInterceptor == null) {
            serverTimeInterceptor = new ServerTimeInterceptor();
        }
        return serverTimeInterceptor;
    }

    public static Interceptor getUserAgentInterceptor(Context context) {
        if (userAgentInterceptor == null) {
            userAgentInterceptor = new UserAgentInterceptor(context);
        }
        return userAgentInterceptor;
    }

    /**
     * Routes OkHttp log lines to Timber under the tag OkHttp at debug level. BASIC logs only the
     * request and response lines, without headers or bodies.
     */
    public static HttpLoggingInterceptor getLoggingInterceptor() {
        if (loggingInterceptor == null) {
            loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {

                @Override
                public void log(final String message) {
                    Timber.tag("OkHttp").d(message);
                }
            });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        }
        return loggingInterceptor;
    }

    /**
     * Reads MAIN_URL on every call instead of using the cached mainUrl, and inserts no separator,
     * so the path must carry its own leading slash if one is needed.
     */
    public static String buildUrl(final Context context, final String path) {
        return context.getString(R.string.MAIN_URL) + path;
    }

    public static String getDeviceImageUrl(final Context context, final String udid) {
        return getApiUrl(context) + context.getString(R.string.PATH_GET_DEVICE_IMAGE, udid);
    }

    /**
     * The resource's format placeholders receive udid, accessToken and timestamp in that order.
     */
    public static String getDeviceImageUrlV2(final Context context, final String udid,
                                             final String accessToken, final long timestamp) {
        return getApiUrl(context) + context.getString(R.string.PATH_GET_DEVICE_IMAGE_V2, udid,
                accessToken, timestamp);
    }

    public static String getMainUrl(Context context) {
        if (mainUrl == null) {
            mainUrl = context.getString(R.string.MAIN_URL);
        }
        return mainUrl;
    }

    /**
     * This is the base URL Retrofit resolves every ApiService path against; it is computed from
     * mainUrl and PATH_API once and then cached.
     */
    public static String getApiUrl(final Context context) {
        if (apiUrl == null) {
            apiUrl = getMainUrl(context) + context.getString(R.string.PATH_API);
        }
        return apiUrl;
    }

    public static javax.net.ssl.SSLSocketFactory createTrustAllSocketFactory() {
        // Create a trust manager that does not validate certificate chains
        final javax.net.ssl.TrustManager[] trustAllCerts = new javax.net.ssl.TrustManager[]{
                new javax.net.ssl.X509TrustManager() {
                    @Override
                    public void checkClientTrusted(final X509Certificate[] chain, final String authType)
                            throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(final X509Certificate[] chain, final String authType)
                            throws CertificateException {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };

        try {
            final javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each setter returns this so calls can be chained before createApi.
     */
    public ApiServiceBuilder setAuthEnabled(boolean authEnabled) {
        this.authEnabled = authEnabled;
        return this;
    }

    public ApiServiceBuilder setTokenRefreshEnabled(boolean tokenRefreshEnabled) {
        this.tokenRefreshEnabled = tokenRefreshEnabled;
        return this;
    }

    public ApiServiceBuilder setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public ApiServiceBuilder setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }

    /**
     * Requests about this very device: same as setForceRefresh.
     */
    public ApiServiceBuilder setForPresentDevice(boolean forPresentDevice) {
        return setForceRefresh(forPresentDevice);
    }

    /**
     * Use this method only when overriding the default behaviour.
     */
    public ApiServiceBuilder setResponseInterceptor(Interceptor interceptor) {
        // Replaces the ResponseInterceptor that buildClient would otherwise create; the value has
        // no effect when authEnabled is false.
        this.responseInterceptor = interceptor;
        return this;
    }

    /**
     * Every call builds a fresh Retrofit and client, so flags changed after an earlier createApi
     * apply only to the new instance.
     */
    public ApiService createApi() {
        return buildRetrofit().create(ApiService.class);
    }

    private Retrofit buildRetrofit() {
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(getApiUrl(context));
        builder.addConverterFactory(getGsonConverterFactory());
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        builder.client(buildClient());
        return builder.build();
    }

    /**
     * newBuilder keeps the base client's interceptors and shares its connection pool, so the
     * additions here affect only this derived client.
     */
    private OkHttpClient buildClient() {
        final OkHttpClient.Builder builder = getHttpClient(context).newBuilder();
        if (authEnabled) {
            if (authenticator == null) {
                authenticator = new TokenAuthenticator(context);
            }
            // OkHttp invokes the authenticator when a response comes back 401, letting
            // TokenAuthenticator supply a retried request.
            builder.authenticator(authenticator);
            if (responseInterceptor == null) {
                responseInterceptor = new ResponseInterceptor();
            }
            builder.addInterceptor(responseInterceptor);

            if (sessionInterceptor == null) {
                sessionInterceptor = new ResponseStatusInterceptor();
            }
            // The flags are reapplied on every build, so the reused interceptor always reflects
            // this builder's current settings.
            sessionInterceptor.setFeatureNotAllowedEnabled(cacheEnabled);
            sessionInterceptor.setForceLogoutEnabled(forceRefresh);
            sessionInterceptor.setPaymentRequiredEnabled(tokenRefreshEnabled);

            // Added after responseInterceptor, so on the way back this interceptor sees the
            // response before responseInterceptor does.
            builder.addInterceptor(sessionInterceptor);
        }
        return builder.build();
    }

}
