/*
 * Posts analytics events to the server's "/messages/" endpoint. send reads the session token from
 * the ConnectionManager's session store and passes it to sendWithToken. That method wraps the
 * event's JSON in a "messages" array, form-encodes it and enqueues an OkHttp POST from an
 * AsyncTask, and the response is only printed.
 */
package com.ralvavan.dp.connection.analytics;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MessageSender {

	public Gson gson = new Gson();
	public ConnectionManager connectionContext = null;
	public MessageSender(ConnectionManager context) {
		connectionContext = context;
	}

	public void send(JsonSerializable event) {
		// The token is read at call time, so the event carries whatever token the store holds at
		// that moment.
		String token = connectionContext.getSessionStore().getSessionToken();
		sendWithToken(token, event);
	}

	public void sendWithToken(final String token, final JsonSerializable event) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void[] parameters) {

				// A new client is made for each event; the background task only builds the
				// request, because enqueue runs the call on OkHttp's own threads.
				OkHttpClient client = new OkHttpClient();
				// TODO factorise this OkHttpClient

				FormBody message = new FormBody.Builder()
						.add("json_source", "{ \"messages\": [" + event.toJson(MessageSender.this.gson) + "] }")
						.add("nb_messages", "1000")
						.build();
				Request request = new Request.Builder()
						.url(buildMessagesUri(token).toString())
						.post(message)
						.build();

				Call call = client.newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// A non-success status closes the body and throws out of the callback, so
						// the printing below runs only for successful responses.
						if (!response.isSuccessful()) {
							response.body().close();
							throw new IOException("Unexpected code " + response);
						}

						Headers responseHeaders = response.headers();
						for (int i = 0, size = responseHeaders.size(); i < size; i++) {
							System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
						}

						System.out.println(response.body().string());
					}
				});
				return null;
			}
		}.execute();
	}

	/**
	 * The core URL keeps its scheme and host, path() replaces any path it had with "/messages/",
	 * and the token is appended as the encoded access_token query parameter.
	 */
	public Uri buildMessagesUri(String token) {
		return Uri.parse(connectionContext.getConfig().getCoreUrl())
				.buildUpon().path("/messages/").appendQueryParameter("access_token", token).build();
	}

	public interface JsonSerializable {

		/**
		 * Serialize this object into a Json string using the Gson instance to
		 * do so.
		 * 
		 * @param gson
		 *            The Gson to use
		 * @return the Json string object representation
		 */
		@NonNull
		String toJson(Gson gson);
	}
}
