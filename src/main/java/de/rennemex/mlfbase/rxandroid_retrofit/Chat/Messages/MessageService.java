/*
 * Retrofit interface for the message endpoints: fetch one message by id, list received messages
 * after an id, and create, tag or delete a message. Fetch, list and create parse their answers
 * into typed data. Tag and delete hand back the raw body.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created.CreateMessageData;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get.GetMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.OtherMessagesData;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Messages of the chat and survey services.
 */
public interface MessageService {

    /**
     * The message id goes as a text query parameter, while otherMessages takes an int.
     */
    @GET("api/messages/get")
    Call<GetMessage> get(@Query("App") String app, @Query("MessageId") String messageId);

    /** Messages sent to the user after the given message id, newest first. */
    @GET("api/messages/others")
    Call<OtherMessagesData> otherMessages(@Query("App") String app, @Query("User") String user, @Query("LastMessageId") int lastMessageId);

    /**
     * The answer carries the new message's id and creation time.
     */
    @POST("api/messages/create")
    Call<CreateMessageData> create(@Body MessageBody body);

    @POST("api/messages/tag")
    Call<ResponseBody> tag(@Body TagMessageBody body);

    @POST("api/messages/delete")
    Call<ResponseBody> delete(@Body DeleteMessageBody body);
}
