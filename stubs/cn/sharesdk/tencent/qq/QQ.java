/*
 * Stand-in for the ShareSDK share service (see cn/sharesdk/framework/ShareSDK.java): the
 * platform's name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
