// Stand-in for the Facebook SDK (com.facebook.android): a request is sent nowhere; on a background
// thread it is answered with a response computed from the request itself.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * The SDK sends this request to Facebook. This stub sends nothing and answers with JSON
	 * echoing the path, method and parameters, giving byte arrays as their length.
	 */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread(new Runnable() {
			public void run() {
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("not signed in"), state);
					return;
				}
				StringBuilder params = new StringBuilder();
				for (String key : parameters.keySet()) {
					Object value = parameters.get(key);
					params.append(params.length() == 0 ? "" : ",").append('"').append(key).append("\":")
						.append(value instanceof byte[] ? ((byte[]) value).length : "\"" + value + "\"");
				}
				listener.onComplete("{\"path\":\"" + graphPath + "\",\"method\":\"" + httpMethod
						+ "\",\"params\":{" + params + "}}", state);
			}
		}).start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}
}
