/*
 * Supplies shared RxJava schedulers. One is a lazily created background scheduler built from
 * CachedQueueExecutor.newCachedQueueThreadPool(50). The other is a transformer that runs work on
 * that scheduler and delivers results on the Android main thread.
 */
package org.lanvavo.dingwork.rxbus;

import android.os.HandlerThread;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxSchedulers {
    private static volatile Scheduler ioScheduler;

    /**
     * Double-checked locking on the volatile field creates the scheduler once, even when several
     * threads call io() at the same time; later calls skip the lock.
     */
    public static Scheduler io() {
        if (ioScheduler == null) {
            synchronized (RxSchedulers.class) {
                if (ioScheduler == null) {
                    ioScheduler =
                            Schedulers.from(CachedQueueExecutor.newCachedQueueThreadPool(50));
                }
            }
        }
        return ioScheduler;
    }

    /**
     * Apply with compose so that subscribing and unsubscribing happen on io() and emissions reach
     * observers on the main thread.
     */
    public static <T> Observable.Transformer<T, T> io_main() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(RxSchedulers.io())
                        .unsubscribeOn(RxSchedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private static Scheduler createScheduler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return AndroidSchedulers.from(thread.getLooper());
    }
}
