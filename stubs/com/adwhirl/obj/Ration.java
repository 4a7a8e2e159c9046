// Stand-in for the AdWhirl ad SDK's ration (one network's config entry): its key.
package com.adwhirl.obj;

public class Ration {
	public String key = "";
}
