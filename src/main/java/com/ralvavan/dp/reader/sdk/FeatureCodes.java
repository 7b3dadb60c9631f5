/*
 * Maps between three integer code spaces: the full feature codes passed in, the internal feature
 * codes defined here, and tool codes, and gives display names for internal features and tools.
 * toolCode and internalFeatureCode translate full codes, while featureName and toolName take codes
 * that are already translated. Unknown inputs fall back to a sentinel value or a placeholder name,
 * except that internalFeatureCode and featureName throw instead when
 * ReaderConfig.experimentalFeatures is set.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.engine.ReaderConfig;

/**
 * Feature and tool codes, their conversions and display names.
 */
public class FeatureCodes {

    /**
     * Internal feature codes. The values 7 and 8 appear as literals in the mapping methods, and
     * featureName names them Annots and Reflow.
     */
    public static final int NONE_FEATURE = 0;
    public static final int MENU_FEATURE = 1;
    public static final int BROWSE_FEATURE = 2;
    public static final int HELP_FEATURE = 3;
    public static final int SETTINGS_FEATURE = 4;
    public static final int TOC_FEATURE = 5;
    public static final int SEARCH_FEATURE = 6;
    public static final int COMICS_ANNOTATION_FEATURE = 12;
    public static final int SIDE_TOOLBAR_FEATURE = 20;

    /**
     * Shared by full and internal codes, so internalFeatureCode maps -1 to itself.
     */
    public static final int ALL_FEATURES = -1;

    /**
     * Converts a tool identifier to the tool code named by {@link #toolName(int)}, or -1 if unknown.
     */
    public static int toolCode(int fullFeatureCode) {
        int result;

        // Several full codes land on feature constants rather than tool constants, so the result
        // can be either. For example, 16 gives SEARCH_FEATURE (6), which toolName renders as
        // Search, and 1 gives CLOSE_TOOL (1000), rendered as Close.
        switch (fullFeatureCode) {
            case 1:
                result = FeatureCodes.CLOSE_TOOL;
                break;
            case 2:
                result = FeatureCodes.SETTINGS_FEATURE;
                break;
            case 3:
                result = FeatureCodes.HELP_FEATURE;
                break;
            case 4:
                result = FeatureCodes.BROWSE_FEATURE;
                break;
            case 7:
                result = FeatureCodes.READER_SUMMARY_TOOL;
                break;
            case 11:
                result = FeatureCodes.READER_BOOKMARK_TOOL;
                break;
            case 12:
            // Both full codes share one tool code, which toolName calls Annots.
            case 13:
                result = 7;
                break;
            case 16:
                result = FeatureCodes.SEARCH_FEATURE;
                break;
            case 20:
                result = FeatureCodes.TOC_FEATURE;
                break;
            case 24:
                result = FeatureCodes.READER_SCREENSHOT_TOOL;
                break;
            case 30:
                result = 8;
                break;
            default:
                // -1 has no case in toolName, so it renders as Unknown.
                result = -1;
                break;
        }

        return result;
    }

    public static int internalFeatureCode(int fullFeatureCode) {
        int result;
        // Only -1, 0, 1, 2, 12 and 20 pass through unchanged; other codes shift. For example, 3
        // becomes TOC_FEATURE (5), 4 becomes SEARCH_FEATURE (6), and 100 becomes HELP_FEATURE (3).
        switch (fullFeatureCode) {
            case -1:
                result = FeatureCodes.ALL_FEATURES;
                break;
            case 0:
                result = FeatureCodes.NONE_FEATURE;
                break;
            case 1:
                result = FeatureCodes.MENU_FEATURE;
                break;
            case 2:
                result = FeatureCodes.BROWSE_FEATURE;
                break;
            case 3:
                result = FeatureCodes.TOC_FEATURE;
                break;
            case 4:
                result = FeatureCodes.SEARCH_FEATURE;
                break;
            case 6:
                result = 7;
                break;
            case 7:
                result = 8;
                break;
            case 12:
                result = FeatureCodes.COMICS_ANNOTATION_FEATURE;
                break;
            case 20:
                result = FeatureCodes.SIDE_TOOLBAR_FEATURE;
                break;
            case 100:
                result = FeatureCodes.HELP_FEATURE;
                break;
            case 101:
                result = FeatureCodes.SETTINGS_FEATURE;
                break;
            default:
                // With experimental features on, an unmapped code throws; otherwise it becomes -2,
                // a value none of the constants use and that featureName treats as unknown.
                if (ReaderConfig.experimentalFeatures)
                    throw new RuntimeException("Unknown feature code");
                result = -2;
                break;
        }
        return result;
    }

    public static String featureName(int fullFeatureCode) {
        String result;

        // Expects internal codes from internalFeatureCode, not full codes: featureName(3) is Help,
        // while the full code 3 means TOC.
        switch (fullFeatureCode) {
            case FeatureCodes.ALL_FEATURES:
                result = "All";
                break;
            case FeatureCodes.NONE_FEATURE:
                result = "None";
                break;
            case FeatureCodes.MENU_FEATURE:
                result = "Menu";
                break;
            case FeatureCodes.BROWSE_FEATURE:
                result = "Browse";
                break;
            case FeatureCodes.HELP_FEATURE:
                result = "Help";
                break;
            case FeatureCodes.SETTINGS_FEATURE:
                result = "Settings";
                break;
            case FeatureCodes.TOC_FEATURE:
                result = "TOC";
                break;
            case FeatureCodes.SEARCH_FEATURE:
                result = "Search";
                break;
            case 7:
                result = "Annots";
                break;
            case 8:
                result = "Reflow";
                break;
            case FeatureCodes.COMICS_ANNOTATION_FEATURE:
                result = "Comics Annotations";
                break;
            case FeatureCodes.SIDE_TOOLBAR_FEATURE:
                result = "Side Toolbar";
                break;
            default:
                // Unknown codes, such as -2, get the placeholder name, or throw when experimental
                // features are on.
                if (ReaderConfig.experimentalFeatures)
                    throw new RuntimeException("Unknown feature code");
                result = "Unknown feature code";
        }

        return result;
    }

    public static String toolName(int toolCode) {
        String result;

        // The tool constants, 1000 to 1003, stay clear of the feature values 2 to 8 in this
        // switch, as Java requires distinct case labels.
        switch (toolCode) {
            case FeatureCodes.BROWSE_FEATURE:
                result = "Browser";
                break;
            case FeatureCodes.HELP_FEATURE:
                result = "Help";
                break;
            case FeatureCodes.SETTINGS_FEATURE:
                result = "Settings";
                break;
            case FeatureCodes.TOC_FEATURE:
                result = "TOC";
                break;
            case FeatureCodes.SEARCH_FEATURE:
                result = "Search";
                break;
            case 7:
                result = "Annots";
                break;
            case 8:
                result = "Reflow";
                break;
            case FeatureCodes.CLOSE_TOOL:
                result = "Close";
                break;
            case FeatureCodes.READER_SUMMARY_TOOL:
                result = "Summary";
                break;
            case FeatureCodes.READER_BOOKMARK_TOOL:
                result = "Bookmark";
                break;
            case FeatureCodes.READER_SCREENSHOT_TOOL:
                result = "Screenshot";
                break;
            default:
                result = "Unknown";
        }

        return result;
    }


    /**
     * Tool codes returned by toolCode, kept at 1000 and above, apart from every feature code.
     */
    public static final int READER_BOOKMARK_TOOL = 1002;
    public static final int CLOSE_TOOL = 1000;
    public static final int READER_SUMMARY_TOOL = 1001;
    public static final int READER_SCREENSHOT_TOOL = 1003;

}
