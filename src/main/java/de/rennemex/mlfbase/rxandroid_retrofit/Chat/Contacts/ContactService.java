package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The chat service's contacts: login and logout of a user, and whether a partner is reachable.
 */
public interface ContactService {

    /**
     * Logs the user in on this install; the body's token is the password. 200 answers the user's
     * token, 401 a wrong password, 409 a login on another device.
     */
    @POST("api/contacts/login")
    Call<ResponseBody> login(@Body ContactBody body);

    @POST("api/contacts/dismiss")
    Call<ResponseBody> dismiss(@Body ContactBody body);

    @GET("api/contacts/available")
    Call<ResponseBody> isAvailable(@Query("App") String app, @Query("PartnerId") String partnerId);
}
