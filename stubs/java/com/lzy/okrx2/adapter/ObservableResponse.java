// Stand-in for OkRx2 2.x (com.lzy.okrx2, not served): only the members this app calls.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;

/**
 * Emits each Response of the call (a cached one first when the cache mode gives one), then
 * completes; failures reach onError. The call runs on the subscribing thread (subscribeOn).
 */
public class ObservableResponse<T> implements CallAdapter<T, Observable<Response<T>>> {

    @Override
    public Observable<Response<T>> adapt(Call<T> call) {
        // Disposing does not cancel the running call here, unlike OkRx2, whose disposable cancels
        // it.
        return Observable.create(emitter -> {
            try {
                call.execute(emitter::onNext);
            } catch (Throwable t) {
                emitter.tryOnError(t);
                return;
            }
            emitter.onComplete();
        });
    }
}
