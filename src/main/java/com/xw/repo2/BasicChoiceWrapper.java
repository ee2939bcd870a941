/*
 * Adds the gallery options to the album builder: camera entry, grid columns and filters, each
 * keeping its default until a setter overrides it.
 */
package com.xw.repo2;

import android.content.Context;

import com.yanzhenjie.album.Filter;

public abstract class BasicChoiceWrapper<Returner extends BasicChoiceWrapper, Result, Cancel, Checked> extends BasicAlbumWrapper<Returner, Result, Cancel, Checked> {
	boolean mHasCamera = true;
	/**
	 * mColumnCount defaults to 2 until columnCount(count) sets it. count has no range check.
	 */
	int mColumnCount = 2;
	boolean mFilterVisibility = true;
	/**
	 * Both filters stay null unless set; the size filter tests Long values, the mime-type filter
	 * String values.
	 */
	Filter<Long> mSizeFilter;
	Filter<String> mMimeTypeFilter;

	BasicChoiceWrapper(Context context) {
		super(context);
	}

	public Returner camera(boolean hasCamera) {
		this.mHasCamera = hasCamera;
		return (Returner) this;
	}

	public Returner columnCount(int count) {
		this.mColumnCount = count;
		return (Returner) this;
	}
}
