/*
 * Declares the Retrofit endpoints of the web service; each method returns an unexecuted Call that
 * the caller must execute or enqueue. Relative paths resolve against the Retrofit instance's base
 * URL, POST methods send their map as the request body through the configured converter, and
 * replies are parsed into the data classes of this package.
 */
package com.syleto.webservices

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface Api {
    @GET
    fun downloadFile(@Url urlString: String): Call<ResponseBody>

    @POST("login")
    fun signIn(@Body hashMap: HashMap<String, String>): Call<ProfileResponse>

    @POST("register")
    fun signUp(@Body hashMap: HashMap<String, String>): Call<ProfileResponse>

    @GET("getProfile")
    fun getProfile(): Call<ProfileResponse>

    @GET("pastData")
    fun pastData(): Call<PastDataResponse>

    @GET("greetingFolders")
    fun greetingFolders(): Call<GreetingFolderResponse>

    @GET("greetingFiles")
    fun greetingFiles(@Query("greeting_id") greeting_id: Int): Call<MessageResponse>

    @GET("voicemailFiles")
    fun voicemailFiles(): Call<VoiceTextResponse>

    @GET("nameSearch")
    fun nameSearch(@Query("name") name: String): Call<SearchResponse>

    @GET("allName")
    fun allNames(): Call<SearchResponse>

    /**
     * Each argument becomes a query parameter, and Retrofit leaves user_id out of the URL when it
     * is null.
     */
    @GET("mergeFiles")
    fun mergeFiles(
        @Query("name_id") name_id: Int,
        @Query("greetingFile_id") greetingFile_id: Int,
        @Query("user_id") user_id: String?,
        @Query("voicemail_id") voicemail_id: Int
    ): Call<MergeFileResponse>

    @POST("forgotPassword")
    fun forgotPassword(@Body hashMap: HashMap<String, String>): Call<Common>

    @POST("changePassword")
    fun changePassword(@Body hashMap: HashMap<String, String>): Call<Common>

    @POST("requestName")
    fun requestName(@Body hashMap: HashMap<String, String>): Call<Common>

    @POST("support")
    fun support(@Body hashMap: HashMap<String, String>): Call<Common>

    @POST("promoCode")
    fun promoCode(@Body hashMap: HashMap<String, String>): Call<PromoCode>

    @POST("updateCoin")
    fun updateCoin(@Body hashMap: HashMap<String, String>): Call<Common>
}
