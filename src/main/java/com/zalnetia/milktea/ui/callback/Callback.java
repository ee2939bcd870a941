/*
 * Action with no arguments and no result, stored and run by CallbackManager.
 */
package com.zalnetia.milktea.ui.callback;

public interface Callback {
    void call();
}
