// Stand-in for the Facebook SDK (com.facebook.android).
package com.facebook.android;

public class DialogError extends Throwable {
}
