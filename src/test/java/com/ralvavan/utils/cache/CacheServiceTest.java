package com.ralvavan.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {

    @Test
    public void aFullCacheDropsTheEntryUsedLeastRecently() {
        CacheService<String, String> cache = new CacheService<String, String>(2);
        cache.put("a", "A");
        cache.put("b", "B");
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
        assertEquals("B", cache.pool("b"));
        assertNull(cache.get("b"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        assertNull(cache.get("a"));
        assertTrue(cache.getAll().isEmpty());
    }

    @Test
    public void aKeyIsUpToDateOnlyDuringTheDelayAfterItsFetch() {
        CacheRequestTimer<String> timer = new CacheRequestTimer<String>(15000L);
        assertFalse(timer.isUpToDate("NETWORK"));
        timer.add("NETWORK");
        ShadowSystemClock.advanceBy(Duration.ofMillis(14000));
        assertTrue(timer.isUpToDate("NETWORK"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        assertFalse(timer.isUpToDate("NETWORK"));
        timer.add("NETWORK");
        timer.remove("NETWORK");
        assertFalse(timer.isUpToDate("NETWORK"));
    }
}
