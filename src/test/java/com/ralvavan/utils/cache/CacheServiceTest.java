/*
 * Tests the cache helpers against Robolectric's clock: CacheService as a size-bounded map with an
 * optional time to live, CacheRequestTimer as a freshness delay per key, and RequestCache, whose
 * timers decide whether a request goes to the network again. ShadowSystemClock.advanceBy moves
 * time forward, so expiry is checked without waiting.
 */
package com.ralvavan.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.service.RequestCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {

    @Test
    public void aFullCacheDropsTheEntryUsedLeastRecently() {
        CacheService<String, String> cache = new CacheService<String, String>(2);
        cache.put("a", "A");
        cache.put("b", "B");
        // Reading "a" makes it the most recently used entry, so with a capacity of 2, adding "c"
        // drops "b" instead.
        cache.get("a");
        cache.put("c", "C");
        assertEquals("A", cache.get("a"));
        assertNull(cache.get("b"));
        assertEquals("C", cache.get("c"));
    }

    @Test
    public void entriesExpireAfterTheirTimeToLiveAndPoolTakesThemOut() {
        CacheService<String, String> cache = new CacheService<String, String>(10, 1000L);
        cache.put("a", "A");
        cache.put("b", "B");
        // pool returns the value and removes it, so "b" is gone afterwards.
        assertEquals("B", cache.pool("b"));
        assertNull(cache.get("b"));
        // 1500 ms is past the 1000 ms time to live, so "a" has expired and getAll is empty.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        assertNull(cache.get("a"));
        assertTrue(cache.getAll().isEmpty());
    }

    @Test
    public void aKeyIsUpToDateOnlyDuringTheDelayAfterItsFetch() {
        CacheRequestTimer<String> timer = new CacheRequestTimer<String>(15000L);
        assertFalse(timer.isUpToDate("NETWORK"));
        timer.add("NETWORK");
        // At 14 s into the 15 s delay the key is still up to date; 2 s more makes 16 s, past the
        // delay.
        ShadowSystemClock.advanceBy(Duration.ofMillis(14000));
        assertTrue(timer.isUpToDate("NETWORK"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        assertFalse(timer.isUpToDate("NETWORK"));
        timer.add("NETWORK");
        // remove ends the delay at once, even right after add.
        timer.remove("NETWORK");
        assertFalse(timer.isUpToDate("NETWORK"));
    }

    @Test
    public void clearingTheTimersKeepsTheEntriesButAsksTheNetworkAgain() {
        RequestCache<List<String>, String> cache = new RequestCache<>();
        List<String> answers = new ArrayList<>();
        // Local answers "local", the network answers "remote"; pending and notified (0x3).
        RequestCache<List<String>, String>.CacheCallback source = cache.new CacheCallback("issue", 0x3) {
            @Override
            public void onPending(int flags) {
                deliver("local", flags, ConnectionError.noError);
            }

            @Override
            public void onNotified(int flags) {
                deliver("remote", flags, ConnectionError.noError);
            }

            @Override
            public void onItemReady(List<String> cbt, String value, int resultFlags, ConnectionError error) {
                cbt.add(value);
            }
        };
        cache.request("issue", 0x3, source, answers);
        cache.request("issue", 0x3, source, answers);
        // The first request gives "local" then "remote"; the second, made within the timer's
        // delay, adds a single "remote", the kept entry, without asking the network.
        assertEquals(Arrays.asList("local", "remote", "remote"), answers);
        cache.clearTimers();
        cache.request("issue", 0x3, source, answers);
        // After clearTimers the kept entry still answers with "remote", the network is asked again
        // and adds a second "remote", and no "local" is read.
        assertEquals(Arrays.asList("local", "remote", "remote", "remote", "remote"), answers);
    }
}
