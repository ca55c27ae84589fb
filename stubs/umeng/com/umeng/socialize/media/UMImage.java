// Stand-in for the share service's image: holds nothing, since no share leaves the device.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}
}
