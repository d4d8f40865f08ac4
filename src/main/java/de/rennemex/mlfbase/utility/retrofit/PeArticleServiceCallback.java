/*
 * Turns an OkHttp callback into two abstract hooks, success and failure. A successful HTTP
 * response body is parsed as a JSON object, passed through
 * PEDataServiceHelper.transformPEServicesResponseForCacheModel, parsed again, and its "articles"
 * array is handed to success(). Non-2xx status codes, network IOExceptions and any exception
 * during parsing all reach failure() wrapped in a ServiceException.
 */
package de.rennemex.mlfbase.utility.retrofit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.utility.PEDataServiceHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class PeArticleServiceCallback implements Callback {

	public abstract void success(JsonArray dataModelCollection, Response response);

	public abstract void failure(ServiceException serviceException);

	@Override
	public void onResponse(final Call call, final Response response) {
		if (response.isSuccessful()) {
			try {
				JsonObject dataModel = JsonParser.parseReader(response.body().charStream()).getAsJsonObject();
				dataModel = JsonParser.parseString(PEDataServiceHelper.transformPEServicesResponseForCacheModel(dataModel.toString(), null, null)).getAsJsonObject();
				// Throws if "articles" is absent or not an array. That exception, or one thrown by
				// success() itself, is caught below and reported through failure(), and the
				// finally block closes the response either way.
				success(dataModel.get("articles").getAsJsonArray(), response);
			} catch (final Exception e) {
				failure(new ServiceException(e));
			} finally {
				response.close();
			}
		} else {
			response.close();
			failure(new ServiceException("ErrorCode: " + response.code()));
		}
	}

	@Override
	public void onFailure(final Call call, final IOException e) {
		failure(new ServiceException(e.getMessage(), e));
	}

}
