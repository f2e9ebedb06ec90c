/*
 * Robolectric tests for LocationHelper's queued callbacks. Each test supplies the location fix
 * through a system property, and clearFix removes it afterwards. Callbacks are keyed: a second
 * request under the same key replaces the first, each pending key is answered once per fix, and
 * answers arrive only once the main looper is idled.
 */
package com.brabevio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabevio.map.callback.LocationCallback;
import com.brabevio.map.model.AddressDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private final List<String> answers = new ArrayList<>();

    private LocationCallback record(String who) {
        return (point, detail) -> answers.add(who + " " + point.getLatitude() + "," + point.getLongitude()
                + " " + detail.getRegion() + " " + detail.getTown() + " " + detail.getCityCode() + " " + detail.getPoiList());
    }

    @After
    public void clearFix() {
        // Removes the property so that one test's fix cannot feed the next test.
        System.clearProperty("baidu.location.fix");
    }

    @Test
    public void nextFixAnswersEveryQueuedKeyOnceAndServerErrorAnswersNull() {
        System.setProperty("baidu.location.fix", "23.1378,113.3310");
        LocationHelper.requestLocation("b", record("b"));
        LocationHelper.requestLocationWithPoi("a", record("replaced"));
        // The same key "a" is used again, so only this callback may answer; "replaced" never
        // appears, and two answers are expected.
        LocationHelper.requestLocationWithPoi("a", record("a"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        // "113.3310" is expected as "113.331" because the coordinate passes through a double.
        assertTrue(answers.contains("a 23.1378,113.331 天河区 天河路 440106 [天河城, 正佳广场]"));
        assertTrue(answers.contains("b 23.1378,113.331 天河区 天河路 440106 [天河城, 正佳广场]"));

        // A value that is not a pair of coordinates makes the next fix fail. The callback then
        // receives null for both point and detail, and the queue is emptied.
        System.setProperty("baidu.location.fix", "server-error");
        LocationHelper.requestLocation("c", (point, detail) -> answers.add("c " + point + " " + detail));
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is at index 2 because a and b were answered first.
        assertEquals("c null null", answers.get(2));
        assertTrue(LocationHelper.pendingCallbacks.isEmpty());
        // After the failed fix, the location type is expected to be 167.
        assertEquals(167, LocationHelper.getLocation().getLocType());
    }

    @Test
    public void aRequestMadeInsideItsCallbackWaitsForTheNextFix() {
        System.setProperty("baidu.location.fix", "23.1378,113.3310");
        LocationHelper.requestLocation("poll", (point, detail) -> {
            answers.add("first " + point.getLatitude());
            // The property changes before the inner request, so the inner callback must see the
            // second fix.
            System.setProperty("baidu.location.fix", "23.1226,113.2496");
            // Queued under the same key while that key is being answered. The test expects it to
            // wait for a fresh fix instead of being dropped or answered with the current one.
            LocationHelper.requestLocation("poll", (p, d) -> answers.add("next " + p.getLatitude()));
        });
        shadowOf(Looper.getMainLooper()).idle();
        // A single idle is enough for both fixes, and the answers come in order.
        assertEquals(Arrays.asList("first 23.1378", "next 23.1226"), answers);
    }
}
