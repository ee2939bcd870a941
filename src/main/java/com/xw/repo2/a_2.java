package com.xw.repo2;

import android.content.Context;

/**
 * Base fluent builder. Each setter returns this cast to Returner, so chained calls keep the
 * subclass type.
 */
public abstract class a_2<Returner extends a_2, Result, Cancel, Checked> {
	final Context a;
	int d;
	com.yanzhenjie.album.Action<Result> b;
	com.yanzhenjie.album.Action<Cancel> c;
	com.yanzhenjie.album.api.widget.Widget e;

	a_2(Context context) {
		this.a = context;
		// e starts from the context and is replaced by a(filePath).
		this.e = com.yanzhenjie.album.api.widget.Widget.getDefaultWidget(context);
	}

	public final Returner a(int requestCode) {
		// Sent as the request code extra when the activity starts.
		this.d = requestCode;
		return (Returner) this;
	}

	public final Returner a(com.yanzhenjie.album.api.widget.Widget filePath) {
		this.e = filePath;
		return (Returner) this;
	}

	public final Returner a(com.yanzhenjie.album.Action<Result> callback) {
		this.b = callback;
		return (Returner) this;
	}

	public final Returner b(com.yanzhenjie.album.Action<Cancel> callback) {
		this.c = callback;
		return (Returner) this;
	}
}
