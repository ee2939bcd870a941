package com.xw.repo2;

import android.content.Context;

/**
 * Base fluent builder. Each setter returns this cast to Returner, so chained calls keep the
 * subclass type.
 */
public abstract class a_2<Returner extends a_2, Result, Cancel, Checked> {
	final Context a;
	int d;
	com.yanzhenjie.album.a_2<Result> b;
	com.yanzhenjie.album.a_2<Cancel> c;
	com.yanzhenjie.album.a.c.a_2 e;

	a_2(Context context) {
		this.a = context;
		// e starts from the context and is replaced by a(filePath).
		this.e = com.yanzhenjie.album.a.c.a_2.b(context);
	}

	public final Returner a(int requestCode) {
		// Sent as the request code extra when the activity starts.
		this.d = requestCode;
		return (Returner) this;
	}

	public final Returner a(com.yanzhenjie.album.a.c.a_2 filePath) {
		this.e = filePath;
		return (Returner) this;
	}

	public final Returner a(com.yanzhenjie.album.a_2<Result> callback) {
		this.b = callback;
		return (Returner) this;
	}

	public final Returner b(com.yanzhenjie.album.a_2<Cancel> callback) {
		this.c = callback;
		return (Returner) this;
	}
}
