/*
 * Stand-in for the ShareSDK share service (see cn/sharesdk/framework/ShareSDK.java): the
 * platform's name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
