/*
 * Process-wide singleton that hands push messages to registered listeners. Each listener first
 * decides on the calling thread whether it accepts a message and then handles it on the main
 * thread. Listeners are held weakly, so registering does not keep one alive. Cleared entries are
 * pruned by add, remove and dispatch, and every public method is synchronized on the instance.
 */
package com.brabevio.newretail.base.feature.push;

import android.os.Handler;
import android.os.Looper;

import com.brabevio.abc.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PushCenter {
    private final String TAG = "PushCenter";

    public interface PushListener {
        boolean accepts(String message);

        void handle(String message);
    }

    private List<WeakReference<PushListener>> listeners = new ArrayList<>();
    /**
     * The holder creates the instance on the first getInstance call, and class initialization
     * prevents a second instance.
     */
    private final static class SingletonHolder {
        static PushCenter INSTANCE = new PushCenter();
    }

    private PushCenter() {

    }

    public static PushCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Drops cleared entries and any earlier entry for the same listener before appending, so a
     * listener appears at most once and re-adding moves it to the end; null only prunes.
     */
    public synchronized void addListener(PushListener listener) {
        for (ListIterator<WeakReference<PushListener>> it = listeners.listIterator(); it.hasNext(); ) {
            WeakReference<PushListener> item = it.next();
            if (item.get() == null || item.get() == listener) {
                it.remove();
            }
        }

        if (listener != null) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public synchronized void removeListener(PushListener listener) {
        for (ListIterator<WeakReference<PushListener>> it = listeners.listIterator(); it.hasNext(); ) {
            WeakReference<PushListener> item = it.next();
            if (item.get() == null || item.get() == listener) {
                it.remove();
            }
        }
    }

    public synchronized void dispatchMessage(final String message) {
        ListIterator<WeakReference<PushListener>> it = listeners.listIterator();
        // accepts runs under this lock on the caller's thread; handle is posted to the main looper
        // and runs later, outside the lock.
        Handler handler = new Handler(Looper.getMainLooper());
        while (it.hasNext()) {
            WeakReference<PushListener> item = it.next();
            // One strong reference for the check, accepts and the posted handle, so the listener
            // cannot be collected in between.
            final PushListener listener = item.get();
            if (listener != null) {
                try {
                    if (listener.accepts(message)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.handle(message);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            } else {
                it.remove();
            }
        }
    }
}
