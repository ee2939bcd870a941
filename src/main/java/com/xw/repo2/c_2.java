package com.xw.repo2;

import android.content.Context;

import com.yanzhenjie.album.Filter;

public abstract class c_2<Returner extends c_2, Result, Cancel, Checked> extends a_2<Returner, Result, Cancel, Checked> {
	boolean f = true;
	/**
	 * g defaults to 2 until b(limit) sets it. limit has no range check.
	 */
	int g = 2;
	boolean j = true;
	Filter<Long> h;
	Filter<String> i;

	c_2(Context context) {
		super(context);
	}

	public Returner a(boolean enable) {
		this.f = enable;
		return (Returner) this;
	}

	public Returner b(int limit) {
		this.g = limit;
		return (Returner) this;
	}
}
