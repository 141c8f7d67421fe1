/*
 * Builds a CinemaTvApi for one server address. The API key goes out as X-Api-Key and the token as
 * a Bearer Authorization header, each only when it is set.
 */
package com.cinema.phone.data

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    fun create(baseUrl: String, apiKey: String?, token: String?): CinemaTvApi {
        val http = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                if (!apiKey.isNullOrBlank()) request.header("X-Api-Key", apiKey)
                if (!token.isNullOrBlank()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CinemaTvApi::class.java)
    }
}
