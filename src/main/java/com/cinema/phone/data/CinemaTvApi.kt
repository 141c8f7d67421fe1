/*
 * The cinema server's HTTP API as Retrofit suspend calls. Calls that act for a user need the
 * bearer token that ApiClient adds.
 */
package com.cinema.phone.data

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CinemaTvApi {
    @GET("api/movies")
    suspend fun listMovies(
        @Query("include_adult") includeAdult: Boolean? = null,
        @Query("include_unpublished") includeUnpublished: Boolean? = null
    ): TvMovieListResponse

    @GET("api/movies/{id}")
    suspend fun movieDetail(@Path("id") id: Int): TvMovieDetailResponse

    @POST("api/auth/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    @POST("api/auth/logout")
    suspend fun logout(): SuccessResponse

    @GET("api/favorites")
    suspend fun favorites(): FavoritesResponse

    @POST("api/favorites/{id}")
    suspend fun addFavorite(@Path("id") movieId: Int): SuccessResponse

    @DELETE("api/favorites/{id}")
    suspend fun removeFavorite(@Path("id") movieId: Int): SuccessResponse

    @POST("api/qr")
    suspend fun createQr(): QrCreateResponse

    @GET("api/qr/{id}")
    suspend fun pollQr(@Path("id") qrId: String): QrPollResponse

    @POST("api/qr/{id}/confirm")
    suspend fun confirmQr(@Path("id") qrId: String): SuccessResponse

    @POST("api/progress")
    suspend fun reportProgress(@Body body: ProgressRequest): SuccessResponse
}
