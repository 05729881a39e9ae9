/*
 * Builds a Retrofit instance for the backend's JSON REST service. Each getClient call creates a
 * fresh OkHttpClient with optional body logging, a network interceptor that adds JSON and
 * Bearer-token headers, TLS 1.2 settings on older Android versions and 60-second timeouts, then
 * binds it to a Gson converter and the base URL. The one-argument overload uses the default base
 * URL. Nothing is cached between calls, so each caller gets a new client and connection pool.
 */
package com.belneno.gov.ae.retrofit;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    // The system property "hse.baseUrl" points the app at another backend.
    private static final String BASE_URL = System.getProperty("hse.baseUrl", "https://crm-instance.example/services/apexrest/hsemobilews/");
    /**
     * Also the tag checked by Log.isLoggable, so body logging is switched on by raising this tag's
     * log level to DEBUG on the device.
     */
    static final String TAG = RetrofitClient.class.getSimpleName();


    public static Retrofit getClient(String token) {
        return getClient(BASE_URL, token);
    }

    /**
     * token may be null or empty, in which case requests go out without an Authorization header;
     * baseUrl is normalised before use.
     */
    public static Retrofit getClient(String baseUrl, final String token) {

        // Retrofit rejects a base URL whose path does not end in '/', and relative paths such as
        // "." resolve against it; for example ".../hsemobilews" becomes ".../hsemobilews/".
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(Log.isLoggable(TAG, Log.DEBUG)
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);
        // Added as an application interceptor, so it logs the request before the network
        // interceptor below runs; the headers that interceptor adds do not appear in this log.
        httpClient.interceptors().add(interceptor);
        // Runs for each network attempt, including redirects and retries, and adds rather than
        // replaces the Accept, Content-Type and Authorization headers.
        httpClient.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                builder.addHeader("Accept", "application/json");
                builder.addHeader("Content-Type", "application/json");
                if (!TextUtils.isEmpty(token)) {
                    String value = "Bearer " + token;
                    builder.addHeader("Authorization", value);
                }

                Request request = builder.build();
                return chain.proceed(request);
            }
        });

        // Returns the same builder, possibly with a TLS 1.2 socket factory and connection specs
        // set, so it has to run before build().
        httpClient = enableTls12OnPreLollipop(httpClient);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * Enables TLS v1.2 when creating an OkHttpClient.Builder
     *
     * @param builder OkHttpClient.Builder
     * @return OkHttpClient.Builder
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder builder) {
        // Applies only to API levels 16 through 21, since LOLLIPOP_MR1 is 22; on any other version
        // the builder comes back untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sc.init(null, null, null);
                builder.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                builder.connectionSpecs(specs);
            } catch (Exception exc) {
                // Failure is only logged; anything applied before the exception, such as the
                // socket factory, stays on the builder.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return builder;
    }
}
