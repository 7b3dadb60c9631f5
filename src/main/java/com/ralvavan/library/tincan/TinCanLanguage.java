package com.ralvavan.library.tincan;

import java.util.Locale;

/**
 * The language of the texts put in the TinCan statements.
 */
public class TinCanLanguage
{
    /**
     * @return the device's language as an xAPI language tag (RFC 5646), for instance "en-US".
     */
    public static String getDefaultLanguage()
    {
        return Locale.getDefault().toLanguageTag();
    }
}
