/*
 * Defines the ordered client levels that gate model fields and a static rank check that
 * LevelFilter calls; a private stamp pairs the default level with the time the class was
 * initialised.
 */
package com.ralvavan.dp.kioskwidgets.access;

import java.util.Date;

public abstract class AccessControl<T extends FilterableModel> {

    /**
     * Ranks by enum declaration order, so FINAL_CLIENT < TESTER < RALVAVAN; current must not be
     * null.
     */
    public static boolean isAtLeast(ClientLevel current, ClientLevel level) {
        return current.compareTo(level) >= 0;
    }

    /**
     * Reordering these constants changes every isAtLeast result, because the ranking follows
     * declaration order.
     */
    public enum ClientLevel {
        FINAL_CLIENT, TESTER, RALVAVAN
    }

    private static class LevelStamp {

        private ClientLevel level;
        private Date date;

        public LevelStamp(ClientLevel level) {
            this(level, new Date());
        }

        public LevelStamp(ClientLevel level, Date date) {
            this.level = level;
            this.date = date;
        }
    }

    private static final ClientLevel defaultLevel = ClientLevel.FINAL_CLIENT;
    private static LevelStamp stamp = new LevelStamp(defaultLevel);
}
