/*
 * Tests PushCenter, a singleton that forwards dispatched messages to each registered listener
 * whose accepts returns true. The handle calls run later on the main looper whatever thread
 * dispatched. The listener factory records "name:message:onMainThread" into a shared list, and a
 * null prefix makes accepts throw, which dispatch must tolerate. The cases cover duplicate
 * registration, removal, a listener reachable only through a pending delivery, and add/remove
 * racing with dispatch from another thread.
 */
package com.brabevio.newretail.base.feature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabevio.newretail.base.feature.push.PushCenter;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushCenterTest {
    /**
     * Results in arrival order; each entry ends with whether handle ran on the main looper.
     */
    private final List<String> handled = new ArrayList<>();

    private PushCenter.PushListener listener(final String name, final String prefix) {
        return new PushCenter.PushListener() {
            @Override
            public boolean accepts(String message) {
                if (prefix == null) {
                    throw new IllegalStateException("broken listener");
                }
                return message.startsWith(prefix);
            }

            @Override
            public void handle(String message) {
                handled.add(name + ":" + message + ":" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
    }

    @Test
    public void listenersGetTheMessagesTheyAcceptOnTheMainThread() throws Exception {
        PushCenter center = PushCenter.getInstance();
        PushCenter.PushListener orders = listener("orders", "order");
        PushCenter.PushListener all = listener("all", "");
        PushCenter.PushListener broken = listener("broken", null);
        center.addListener(broken);
        center.addListener(orders);
        // orders is added twice but must get each message once; broken throws from accepts yet
        // must not stop delivery to the others.
        center.addListener(orders);
        center.addListener(all);
        Thread sender = new Thread(() -> {
            center.dispatchMessage("order:1");
            center.dispatchMessage("news:2");
        });
        sender.start();
        sender.join();
        // Nothing is handled yet: dispatch from the sender thread only posts work to the main
        // looper.
        assertEquals(0, handled.size());
        shadowOf(Looper.getMainLooper()).idle();
        center.removeListener(all);
        // With all removed, news:3 matches no remaining listener. The expected list therefore
        // holds only the three entries from the sender's two messages.
        center.dispatchMessage("news:3");
        shadowOf(Looper.getMainLooper()).idle();
        center.removeListener(orders);
        center.removeListener(broken);
        assertEquals("[orders:order:1:true, all:order:1:true, all:news:2:true]", handled.toString());
    }

    @Test
    public void aListenerHeldOnlyByItsDeliveryStillGetsIt() {
        // The listener has no reference besides the registration. After repeated GC requests the
        // queued delivery must still reach it, so the pending delivery keeps it alive.
        PushCenter.getInstance().addListener(listener("held", ""));
        PushCenter.getInstance().dispatchMessage("late");
        for (int i = 0; i < 5; i++) {
            System.gc();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[held:late:true]", handled.toString());
    }

    @Test
    public void listenersComeAndGoWhileMessagesArriveOnAnotherThread() throws Exception {
        PushCenter center = PushCenter.getInstance();
        PushCenter.PushListener listener = listener("none", "x");
        List<Throwable> failures = new Vector<>();
        Thread sender = new Thread(() -> {
            try {
                // 20000 dispatches run while the test thread keeps adding and removing the same
                // listener, whose "x" prefix never matches "m". Any exception on the sender lands
                // in failures, which must stay empty.
                for (int i = 0; i < 20000; i++) {
                    center.dispatchMessage("m");
                }
            } catch (Throwable t) {
                failures.add(t);
            }
        });
        sender.start();
        while (sender.isAlive()) {
            center.addListener(listener);
            center.removeListener(listener);
        }
        assertEquals("[]", failures.toString());
    }
}
