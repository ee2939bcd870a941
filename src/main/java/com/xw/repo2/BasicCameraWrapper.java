/*
 * Camera builder state that ImageCameraWrapper.start copies into its intent and into the
 * activity's static callbacks.
 */
package com.xw.repo2;

import android.content.Context;

public abstract class BasicCameraWrapper<Returner extends BasicCameraWrapper> {
	final Context mContext;
	com.yanzhenjie.album.Action<String> mResult;
	com.yanzhenjie.album.Action<String> mCancel;
	int mRequestCode;
	String mFilePath;

	BasicCameraWrapper(Context context) {
		this.mContext = context;
	}
}
