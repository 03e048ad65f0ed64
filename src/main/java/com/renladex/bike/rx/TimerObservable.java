/*
 * Builds per-second counters as Rx streams, each subscription backed by its own java.util.Timer.
 * One counts elapsed seconds since a wall-clock start, and the other counts down from a given
 * number. Each emits once on subscribing and then every second on the timer thread. Neither
 * completes, and the timer stops at the first tick after unsubscription.
 */
package com.renladex.bike.rx;

import com.bratarel.loginlib.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;

public class TimerObservable {

    public static Observable<Integer> createSurplusSecObservable(final long startTime){
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                Timer timer = new Timer();

                // The millisecond difference is cast to int before dividing, so it must fit in an
                // int; a start 2,500 ms ago gives 2.
                subscriber.onNext((int)(TimerObservable.getSystemTime() - startTime) / 1000);
                timer.schedule(new TimerTask() {
                    public void run() {
                        if(subscriber.isUnsubscribed()) {
                            timer.cancel();
                        }else {
                            subscriber.onNext((int)(getSystemTime()-startTime)/1000);
                        }

                        DebugLog.d("createSurplusSecObservable");
                    }
                }, 1000, 1000);
            }
        });
    }

    public static Observable<Integer> createReverseSecObservable(final double startTime){
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                Timer timer = new Timer();
                // startTime is truncated: 10.7 starts at 10, then gives 9, 8 and so on, continuing
                // below zero.
                subscriber.onNext((int)startTime);
                timer.schedule(new TimerTask() {
                    private int sec = 0;
                    public void run() {
                        if(subscriber.isUnsubscribed()) {
                            timer.cancel();
                        }else {
                            subscriber.onNext((int)startTime - (++sec));
                        }

                       DebugLog.d("createReverseSecObservable");
                    }
                }, 1000, 1000);
            }
        });
    }

    /**
     * Wall-clock time, so changing the device clock shifts the elapsed count.
     */
    public static long getSystemTime(){
        return System.currentTimeMillis();
    }
}
