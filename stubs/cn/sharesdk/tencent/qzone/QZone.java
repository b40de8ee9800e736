/*
 * Stand-in for the ShareSDK share service (see cn/sharesdk/framework/ShareSDK.java): the
 * platform's name.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
