// Stand-in for the Facebook SDK (com.facebook.android).
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
