package com.ralvavan.dp.reader.engine;

public class ReaderConfig {

    /**
     * Both spellings are kept because they differ only in letter case.
     */
    public static String savePartExtension = ".zavepart";
    public static String savePartExtensionCapital = ".zavePart";

    public static boolean verboseLogging = false;

    /**
     * Draws the focus outline of the reading motion mask (debug aid).
     */
    public static boolean showFocusRect = false;

    /**
     * Debug aids switched from the debug panel: the guided reading and the enrichments' info.
     */
    public static boolean debugGuidedReading = false;
    public static boolean debugEnrichmentsInfo = false;

    /**
     * Turns on experimental features and debug logging; most feature flags default to it.
     */
    public static boolean experimentalFeatures = false;


    /**
     * Copied once at class load, so changing experimentalFeatures later does not change these
     * flags.
     */
    public static boolean featureFlagE = experimentalFeatures;
    public static boolean featureFlagF = experimentalFeatures;
    public static boolean featureFlagG = experimentalFeatures;
    public static boolean featureFlagH = experimentalFeatures;
    public static boolean featureFlagI = experimentalFeatures;
    /**
     * Starts off even when experimental features are on.
     */
    public static boolean featureFlagJ = false;
    public static boolean featureFlagK = experimentalFeatures;
    public static boolean featureFlagL = experimentalFeatures;

    /**
     * These are final, so they stay at experimentalFeatures' value when the class loaded.
     */
    public static final boolean featureFlagM = experimentalFeatures;
    public static final boolean featureFlagN = experimentalFeatures;

}
