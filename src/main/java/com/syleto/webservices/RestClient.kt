/*
 * Builds the Retrofit Api service for the app's server. Each get() call builds a fresh
 * OkHttpClient through the okHttpClient getter and a Retrofit over API_URL with Gson conversion.
 * It stores both in the lateinit fields and returns the Api. Every outgoing request gets a bearer
 * Authorization header taken from ApplicationGlobal.sessionId. retrofitInstance fails until get()
 * has run once, because retrofit is lateinit.
 */
package com.syleto.webservices

import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.Constants
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RestClient {
    companion object {
        private lateinit var REST_CLIENT: Api
        private lateinit var retrofit: Retrofit

          /**
           * Changing this only affects clients built by later get() calls.
           */
          var API_URL = Constants.base_url+"api/"
          var AUDIO_BASE = "https://server.example/app/public/"

         fun get(): Api {

            retrofit = Retrofit.Builder()
                .baseUrl(API_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            REST_CLIENT = retrofit.create(Api::class.java)
            return REST_CLIENT
        }
        /**
         * Every read builds a new client with new interceptors, since this is a computed getter.
         */
        val okHttpClient: OkHttpClient
            get() {
                val httpLoggingInterceptor = HttpLoggingInterceptor()
                httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                // Keep the session token out of the logs
                httpLoggingInterceptor.redactHeader("Authorization")
                val okHttpClient = OkHttpClient.Builder()
                okHttpClient.connectTimeout(5, TimeUnit.MINUTES)
                okHttpClient.readTimeout(5, TimeUnit.MINUTES)
                okHttpClient.writeTimeout(5, TimeUnit.MINUTES)
                okHttpClient.addNetworkInterceptor(httpLoggingInterceptor)

                // Limits connections to HTTP/1.1 only, so HTTP/2 is never negotiated.
                okHttpClient.protocols(listOf(Protocol.HTTP_1_1))
                okHttpClient.addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val original = chain.request()
                        val requestBuilder = original.newBuilder()
                            .header("Authorization", "Bearer " + ApplicationGlobal.sessionId)
                        val request = requestBuilder.build()
                        return chain.proceed(request)
                    }
                })
                return okHttpClient.build()
            }

        val retrofitInstance: Retrofit
            get() = retrofit
    }
}
