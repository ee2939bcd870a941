package com.xw.repo2;

import android.content.Context;

public abstract class b_2<Returner extends b_2> {
	final Context a;
	com.yanzhenjie.album.Action<String> b;
	com.yanzhenjie.album.Action<String> c;
	int d;
	String e;

	b_2(Context context) {
		this.a = context;
	}
}
