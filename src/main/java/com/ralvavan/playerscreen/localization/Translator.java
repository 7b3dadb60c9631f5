/*
 * Holds two fixed key-to-text maps, French and English, filled once in a static block. The single
 * shared instance points at one of them, chosen from the device language when it is created and
 * changeable by setLanguage. getString looks keys up in the chosen map.
 */
package com.ralvavan.playerscreen.localization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The texts of the screen player in French and English. The language is "FR" or "EN"; any other
 * value takes the device's language (French when it is French, English otherwise).
 */
public class Translator {

    private static Translator instance;

    /**
     * Both maps hold the same keys, so switching language never loses a text.
     */
    private static final Map<String, String> FRENCH = new HashMap<String, String>();
    private static final Map<String, String> ENGLISH = new HashMap<String, String>();

    static {
        // Ends with a colon and a space, so that a detail can follow it.
        FRENCH.put("error_message_param_dir_release", "Le dossier du comic n'a pas pu \u00eatre pr\u00e9par\u00e9 : ");
        FRENCH.put("error_message_param_missing_dir_comic", "Le dossier du comic est manquant.");
        FRENCH.put("dialog_instructions_title", "Instructions");
        FRENCH.put("dialog_instructions_message", "Touchez l'\u00e9cran pour passer \u00e0 la sc\u00e8ne suivante, glissez pour changer de page.");
        FRENCH.put("dialog_settings_title", "R\u00e9glages");
        FRENCH.put("dialog_settings_message", "La lecture reprend \u00e0 la derni\u00e8re sc\u00e8ne lue.");
        FRENCH.put("dialog_error_title", "Erreur");
        FRENCH.put("dialog_ok", "OK");
        FRENCH.put("mode_pages_title", "Pages");
        FRENCH.put("mode_player_title", "Lecteur");

        ENGLISH.put("error_message_param_dir_release", "The comic folder could not be prepared: ");
        ENGLISH.put("error_message_param_missing_dir_comic", "The comic folder is missing.");
        ENGLISH.put("dialog_instructions_title", "Instructions");
        ENGLISH.put("dialog_instructions_message", "Tap the screen for the next scene, swipe to change page.");
        ENGLISH.put("dialog_settings_title", "Settings");
        ENGLISH.put("dialog_settings_message", "Reading starts again at the last scene read.");
        ENGLISH.put("dialog_error_title", "Error");
        ENGLISH.put("dialog_ok", "OK");
        ENGLISH.put("mode_pages_title", "Pages");
        ENGLISH.put("mode_player_title", "Player");
    }

    /**
     * English until setLanguage runs; getInstance calls it right away.
     */
    private Map<String, String> texts = ENGLISH;

    public static synchronized Translator getInstance() {
        if (instance == null) {
            instance = new Translator();
            // Null matches neither code, so the device language decides.
            instance.setLanguage(null);
        }
        return instance;
    }

    public void setLanguage(String language) {
        // Case-sensitive: "fr" or "Fr" falls through to the device language.
        if ("FR".equals(language)) {
            texts = FRENCH;
        } else if ("EN".equals(language)) {
            texts = ENGLISH;
        } else {
            // Compares only the language code: a device set to fr-CA gets French, and one set to
            // es-ES gets English.
            texts = Locale.getDefault().getLanguage().equals("fr") ? FRENCH : ENGLISH;
        }
    }

    /**
     * The text of the key in the current language, the key itself when there is none.
     */
    public String getString(String key) {
        String text = texts.get(key);
        // A missing key is returned as it is, so getString("unknown_key") gives "unknown_key"
        // rather than null.
        return text != null ? text : key;
    }
}
