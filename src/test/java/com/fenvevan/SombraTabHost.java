package com.fenvevan;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow replaces addTab and setCurrentTab; these empty shadows let the
 * framework's TabHost run as it does on a device.
 */
@Implements(TabHost.class)
public class SombraTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class SombraTabSpec {
	}
}
