// Stand-in for the AdWhirl ad SDK's network adapter base: the layout and ration it serves.
package com.adwhirl.adapters;

import java.lang.ref.WeakReference;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;

public abstract class AdWhirlAdapter {
	protected final WeakReference<AdWhirlLayout> adWhirlLayoutReference;
	protected final Ration ration;

	public AdWhirlAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		adWhirlLayoutReference = new WeakReference<AdWhirlLayout>(adWhirlLayout);
		this.ration = ration;
	}

	/** Loads the network's ad into the layout. */
	public abstract void handle();
}
