// Stand-in for the MobFox ad SDK's ad request failure.
package com.mobfox.sdk;

public class RequestException extends Exception {
	public RequestException(String message) {
		super(message);
	}
}
