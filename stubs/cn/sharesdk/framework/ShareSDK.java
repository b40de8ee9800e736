/*
 * Stand-in for the ShareSDK share service, which no registry serves and which needs the
 * network. Only the members the app calls; no network: a platform "shares" by reading the image.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
