// Stand-in for the AdWhirl ad SDK's targeting settings: keeps the keywords.
package com.adwhirl;

public class AdWhirlTargeting {
	static String keywords;

	public static void setKeywords(String k) {
		keywords = k;
	}
}
