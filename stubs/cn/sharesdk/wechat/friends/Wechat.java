/*
 * Stand-in for the ShareSDK share service (see cn/sharesdk/framework/ShareSDK.java): the
 * platform's name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
