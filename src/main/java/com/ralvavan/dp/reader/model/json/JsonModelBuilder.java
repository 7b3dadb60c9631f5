/*
 * Parses the JSON paneling, translation and locale files and injects their content into the
 * AVEDocument given at construction. readPaneling has PanelingInjector rebuild each page's reading
 * motions from the parsed paneling model. readTranslations then has TranslationInjector attach
 * bubble text to those zones, passing in the paneling model stored by readPaneling. readPaneling
 * must therefore succeed first: otherwise panelingModel is null and the translations are dropped
 * without an error log. Locales are parsed separately and are exposed through getStyleModel.
 */
package com.ralvavan.dp.reader.model.json;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.json.injector.PanelingInjector;
import com.ralvavan.dp.reader.model.json.injector.TranslationInjector;
import com.ralvavan.dp.reader.model.json.locales.LocalesModel;
import com.ralvavan.dp.reader.model.json.locales.LocalesParser;
import com.ralvavan.dp.reader.model.json.paneling.PanelingModel;
import com.ralvavan.dp.reader.model.json.paneling.PanelingParser;
import com.ralvavan.dp.reader.model.json.translation.TranslationModel;
import com.ralvavan.dp.reader.model.json.translation.TranslationParser;

/**
 * Builds a valid Avenubox model from JSON files.
 */
public class JsonModelBuilder {
    private String originalFilePath;
    private String panelingFilePath;
    private String translationFilePath;
    private String localeName;

    private AVEDocument document;

    /**
     * Kept after readPaneling so that readTranslations can check the translations against it (same
     * issue id, same spread count); null until a parse succeeds.
     */
    private PanelingModel panelingModel;
    private TranslationModel translationModel;
    private LocalesModel localesModel;

    public JsonModelBuilder(AVEDocument document) {
        this.document = document;

        // All models start null, so getStyleModel returns null and readTranslations injects
        // nothing until the matching read calls have succeeded.
        this.panelingModel = null;
        this.translationModel = null;
        this.localesModel = null;
    }

    public void initOriginalFile(String filePath) {

        setOriginalFilePath(filePath);
    }

    /**
     * Works without the document; a null path leaves any previously parsed locales in place.
     */
    public void readLocales(String filePath) {
        if (filePath != null) {
            localesModel = LocalesParser.parseFile(filePath);
        }
    }

    public void readPaneling(String filePath) {
        if (document != null) {
            if (filePath != null) {
                // The path is recorded before parsing, so it stays stored even when the parse
                // fails.
                setPanelingFilePath(filePath);

                // Assigned even when the parse yields null, so a failed re-read clears the model
                // that a later readTranslations would need.
                panelingModel = PanelingParser.parseFile(filePath);

                if (panelingModel != null) {
                    // Injection first clears the reading motions of every page, replacing whatever
                    // an earlier call built.
                    PanelingInjector.injectPanels(document, panelingModel);
                } else {
                    Log.e("JSONModelBuilder", "initializeReading::Failed due to incorrect extracted PanelingModel.");
                }
            } else {
                Log.e("JSONModelBuilder", "initializeReading::Failed due to incorrect paneling file path.");
            }
        } else {
            Log.e("JSONModelBuilder", "initializeReading::Failed due to incorrect parent document.");
        }
    }

    public void readTranslations(String filePath) {
        if (document != null) {
            if (filePath != null) {
                setTranslationFilePath(filePath);

                translationModel = TranslationParser.parseFile(filePath);

                if (translationModel != null) {
                    // The stored panelingModel is passed along; if it is null, the injector
                    // returns without changing anything, because it needs the zones that paneling
                    // injection created.
                    TranslationInjector.injectTranslations(document, filePath, translationModel, panelingModel);
                } else {
                    Log.e("JSONModelBuilder", "initializeReading::Failed due to incorrect extracted TranslationModel.");
                }
            } else {
                // A null translation path is logged only at info level, unlike the other failure
                // branches.
                Log.i("JSONModelBuilder", "initializeReading::Did not initialize translations. Make sure you try to read the original file.");
            }
        } else {
            Log.e("JSONModelBuilder", "initializeReading::Failed due to incorrect extracted PanelingModel.");
        }
    }

    /**
     * Returns the parsed locales model, or null if readLocales was never called with a path.
     */
    public LocalesModel getStyleModel() {
        return localesModel;
    }

    public void setOriginalFilePath(String filePath) {
        this.originalFilePath = filePath;
    }

    public void setTranslationFilePath(String filePath) {
        this.translationFilePath = filePath;
    }

    public void setPanelingFilePath(String filePath) {
        this.panelingFilePath = filePath;
    }

    public void setLocaleName(String localeName) {
        this.localeName = localeName;
    }
}
