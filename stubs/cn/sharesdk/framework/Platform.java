/*
 * Stand-in for the ShareSDK share service (see ShareSDK.java). share() sends nothing: it answers
 * the listener from another thread, onComplete when the image at the params' image path can be
 * read, onError when it can't.
 */
package cn.sharesdk.framework;

import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Keeps the listener set by setPlatformActionListener for share(), whose thread reads only the
 * params' imagePath, calls nothing when no listener is set, and never calls onCancel.
 */
public class Platform {
	public static final int SHARE_IMAGE = 2;
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(final ShareParams params) {
		new Thread() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				String imagePath = params.imagePath;
				if (imagePath != null && BitmapFactory.decodeFile(imagePath) != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("imagePath", imagePath);
					listener.onComplete(Platform.this, ACTION_SHARE, res);
				} else {
					listener.onError(Platform.this, ACTION_SHARE, new FileNotFoundException(String.valueOf(imagePath)));
				}
			}
		}.start();
	}

	public static class ShareParams {
		String text, title, titleUrl, site, siteUrl, url, imagePath;
		int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
