package com.xw.repo2;

import android.content.Context;
import android.content.Intent;

import com.yanzhenjie.album.app.camera.CameraActivity;

public class d_2 extends b_2<d_2> {

	public d_2(Context context) {
		super(context);
	}

	public void a() {
		// Callbacks go through static fields on CameraActivity, so a later a() call overwrites an
		// earlier one's callbacks.
		CameraActivity.sResult = this.b;
		CameraActivity.sCancel = this.c;
		Intent act = new Intent(this.a, CameraActivity.class);
		act.putExtra("KEY_INPUT_REQUEST_CODE", this.d);
		act.putExtra("KEY_INPUT_FUNCTION", 0);
		act.putExtra("KEY_INPUT_FILE_PATH", this.e);
		this.a.startActivity(act);
	}
}
