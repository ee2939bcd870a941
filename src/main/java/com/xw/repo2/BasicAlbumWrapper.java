/*
 * Holds the settings shared by the album builders in package-private fields, which subclasses in
 * this package read when they launch. Nothing is validated: a null callback or widget is stored as
 * given, and the request code stays 0 until requestCode is called.
 */
package com.xw.repo2;

import android.content.Context;

/**
 * Base fluent builder. Each setter returns this cast to Returner, so chained calls keep the
 * subclass type.
 */
public abstract class BasicAlbumWrapper<Returner extends BasicAlbumWrapper, Result, Cancel, Checked> {
	final Context mContext;
	int mRequestCode;
	/**
	 * Both callbacks stay null until onResult or onCancel sets them.
	 */
	com.yanzhenjie.album.Action<Result> mResult;
	com.yanzhenjie.album.Action<Cancel> mCancel;
	com.yanzhenjie.album.api.widget.Widget mWidget;

	BasicAlbumWrapper(Context context) {
		this.mContext = context;
		// mWidget starts from the context and is replaced by widget(widget).
		this.mWidget = com.yanzhenjie.album.api.widget.Widget.getDefaultWidget(context);
	}

	public final Returner requestCode(int requestCode) {
		// Sent as the request code extra when the activity starts.
		this.mRequestCode = requestCode;
		// Unchecked cast: it holds only when the subclass declares itself as Returner; otherwise
		// the caller's assignment throws ClassCastException.
		return (Returner) this;
	}

	public final Returner widget(com.yanzhenjie.album.api.widget.Widget widget) {
		this.mWidget = widget;
		return (Returner) this;
	}

	public final Returner onResult(com.yanzhenjie.album.Action<Result> callback) {
		this.mResult = callback;
		return (Returner) this;
	}

	public final Returner onCancel(com.yanzhenjie.album.Action<Cancel> callback) {
		this.mCancel = callback;
		return (Returner) this;
	}
}
