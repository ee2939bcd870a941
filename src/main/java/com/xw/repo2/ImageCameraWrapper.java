/*
 * Launches CameraActivity for a still image: start copies the builder's callbacks into the
 * activity's static fields, and its request code, function and file path into intent extras.
 */
package com.xw.repo2;

import android.content.Context;
import android.content.Intent;

import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.app.camera.CameraActivity;

public class ImageCameraWrapper extends BasicCameraWrapper<ImageCameraWrapper> {

	public ImageCameraWrapper(Context context) {
		super(context);
	}

	public void start() {
		// Callbacks go through static fields on CameraActivity, so a later start() call overwrites
		// an earlier one's callbacks.
		CameraActivity.sResult = this.mResult;
		CameraActivity.sCancel = this.mCancel;
		Intent act = new Intent(this.mContext, CameraActivity.class);
		// The request code travels only as an extra under a literal key, not through
		// startActivityForResult.
		act.putExtra("KEY_INPUT_REQUEST_CODE", this.mRequestCode);
		act.putExtra(Album.KEY_INPUT_FUNCTION, Album.FUNCTION_CAMERA_IMAGE);
		// A null mFilePath is put into the extra as null.
		act.putExtra(Album.KEY_INPUT_FILE_PATH, this.mFilePath);
		this.mContext.startActivity(act);
	}
}
