/*
 * Stand-in for the ShareSDK share service (see cn/sharesdk/framework/ShareSDK.java): the
 * platform's name.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
