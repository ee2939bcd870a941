/*
 * Binds the nickname field of NickNameFragment from the inflated view and clears it again on
 * unbind.
 */
package com.zalnetia.milktea.ui.fragment.user;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnetia.milktea.v2.R;
import com.xw.repo.XEditText;

public class NickNameFragment_ViewBinding implements Unbinder {
    private NickNameFragment target;

    public NickNameFragment_ViewBinding(NickNameFragment target, View source) {
        this.target = target;

        target.etNickName = Utils.findRequiredViewAsType(source, R.id.et_nick_name, "field 'etNickName'", XEditText.class);
    }

    @Override
    public void unbind() {
        NickNameFragment target = this.target;
        // A second unbind call throws, because target is set to null after the first one.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etNickName = null;
    }
}
