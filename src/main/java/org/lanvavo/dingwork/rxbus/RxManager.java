package org.lanvavo.dingwork.rxbus;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * One owner's (a screen's or a manager's) use of the RxBus: what it listens to with on() is
 * delivered on the main thread until clear().
 */
public class RxManager {
	private final RxBus mRxBus = RxBus.getInstance();
	private final Map<String, Observable<?>> mObservables = new HashMap<String, Observable<?>>();
	private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

	public void on(String eventName, Action1<Object> action1) {
		Observable<Object> observable = mRxBus.register(eventName);
		mObservables.put(eventName, observable);
		mCompositeSubscription.add(observable.observeOn(AndroidSchedulers.mainThread())
				.subscribe(action1, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				}));
	}

	public void post(Object tag, Object content) {
		mRxBus.post(tag, content);
	}

	public void clear() {
		mCompositeSubscription.unsubscribe();
		for (Map.Entry<String, Observable<?>> entry : mObservables.entrySet()) {
			mRxBus.unregister(entry.getKey(), entry.getValue());
		}
		mObservables.clear();
	}
}
