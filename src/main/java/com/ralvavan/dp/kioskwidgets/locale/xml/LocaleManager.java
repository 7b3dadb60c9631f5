package com.ralvavan.dp.kioskwidgets.locale.xml;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.utils.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.LocaleUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds the supported locales and applies the default locale to the context when the current one is not supported
 *
 */
public class LocaleManager {
    private final String tag = getClass().getName();

    private Context context;
    private Locale currentLocale;
    private List<Locale> supportedLocales;

    /**
     * Creates a new manager
     *
     * @param context the context to save
     */
    public LocaleManager(Context context) {
        this.context = context;
        // English is the fallback until a default locale is set.
        currentLocale = Locale.ENGLISH;
        supportedLocales = new ArrayList<Locale>();
    }

    /**
     * Reads language settings from config file. Settings are applied
     * to the current context.
     *
     * @param fileUri  the file to parse
     * @param callback a callback to call when loading is complete, or null
     */
    public void loadLocales(String fileUri, LocaleCallback callback) {
        // A new task is created for each call because an AsyncTask instance can execute only once.
        LoadLocalesTask task = new LoadLocalesTask();
        task.setCallback(callback);
        task.execute(fileUri);
    }

    /**
     * Reads language settings from config file. Settings are applied
     * to the current context.
     *
     * @param fileUri the file to parse
     */
    public void loadLocales(String fileUri) {
        loadLocales(fileUri, null);
    }

    /**
     * Determine to which locale to adjust the context to
     *
     * @param defaultLocale    the string representation of the default locale
     * @param supportedLocales A list of supported local
     */
    public void applyLocales(String defaultLocale, List<String> supportedLocales) {
        setDefaultLocale(defaultLocale);
        setSupportedLocaleNames(supportedLocales);

        applyLocale();
    }

    /**
     * Sets the default locale that is used if nothing is supported
     *
     * @param localeName the string representation of the locale
     */
    public void setDefaultLocale(String localeName) {

        Locale locale = null;

        try {
            // LocaleUtils throws IllegalArgumentException for a badly formed name. The exception
            // is logged and the null locale falls back to English.
            locale = LocaleUtils.toLocale(localeName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setDefaultLocale(locale);
    }

    /**
     * Sets the supported locales that can be applied to the context
     *
     * @param names the list of strings that represent local
     */
    public void setSupportedLocaleNames(List<String> names) {
        List<Locale> locales = new ArrayList<Locale>();

        // Names that fail to parse or give null are skipped, so the resulting list may be shorter
        // than the input.
        for (String name : names) {
            try {
                Locale tempLocale = LocaleUtils.toLocale(name);
                if (tempLocale != null) {
                    locales.add(tempLocale);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        setSupportedLocales(locales);
    }

    /**
     * Sets the default locale that is used if nothing is supported
     *
     * @param locale the default locale to set
     */
    public void setDefaultLocale(Locale locale) {

        // store the default locale (English if null)
        currentLocale = locale;
        if (currentLocale == null) {
            currentLocale = Locale.ENGLISH;
        }
    }


    /**
     * Sets the supported locales that can be applied to the context
     *
     * @param locales the list of locales to add
     */
    public void setSupportedLocales(List<Locale> locales) {
        // Replaces the previous set rather than adding to it. Entries are copied into this
        // manager's own list.
        supportedLocales.clear();
        supportedLocales.addAll(locales);
    }

    /**
     * Apply the default locale if the language of the current locale is not supported
     */
    public void applyLocale() {
        // Only the language is compared. For example, supported "fr" accepts a device locale of
        // fr_CA, and the configuration is left unchanged. An empty supported list accepts every
        // locale.
        if (!isSupported(context.getResources().getConfiguration().locale)) {
            Configuration conf = context.getResources().getConfiguration();
            // The locale field covers all API levels. setLocale is called only from API 17, where
            // it exists.
            conf.locale = currentLocale;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(currentLocale);
            }

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            // Update locale
            context.getResources().updateConfiguration(conf, metrics);
        }
    }

    private boolean isSupported(Locale currentLocale) {
        // An empty supported list counts as supporting everything.
        boolean isSupported = hasNoSupportedLocales();
        if (!hasNoSupportedLocales()) {
            // The loop stops at the first supported entry whose language matches.
            for (Iterator<Locale> i = supportedLocales.iterator(); !isSupported && i.hasNext(); ) {
                Locale supportedLocale = i.next();
                isSupported = supportedLocale.getLanguage().equals(currentLocale.getLanguage());
            }
        }

        return isSupported;
    }

    private boolean hasNoSupportedLocales() {
        return supportedLocales.isEmpty();
    }

    public interface LocaleCallback {
        void onComplete();
    }

    private class LoadLocalesTask extends AsyncTask<String, Void, Void> {

        private LocaleCallback callback = null;

        public LoadLocalesTask() {
        }

        public void setCallback(LocaleCallback callback) {
            this.callback = callback;
        }

        private void notifyCallback() {
            if (callback != null) {
                callback.onComplete();
            }
        }

        // This is running in a separate thread
        @Override
        protected Void doInBackground(String... params) {

            String fileUri = params.length > 0 ? params[0] : "";

            InputStream languageXml = ResourceUtils.getInputStream(context, getClass(), fileUri);
            // A missing file leaves the locales unchanged, but the callback still runs in
            // onPostExecute.
            if (languageXml == null) {
                Log.d(tag, "No default locale set");
            } else {

                LanguagesXmlHandler languagesParser = new LanguagesXmlHandler();
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                SAXParser parser;
                try {
                    parser = parserFactory.newSAXParser();
                    XMLReader reader = parser.getXMLReader();
                    // disable external entities where the parser supports it
                    try {
                        // Turning off external entities stops the parser from loading outside
                        // resources. Parsers that reject these features throw a SAXException
                        // subclass, which is ignored so parsing proceeds.
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException e) {
                        // feature not supported by this parser
                    }
                    reader.setContentHandler(languagesParser);
                    reader.parse(new InputSource(languageXml));
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } finally {
                    FileUtils2.close(languageXml);
                }

                // Parse errors are only logged. Locales are applied only if the closing languages
                // tag was reached, and then on this worker thread before onPostExecute.
                if (languagesParser.isParsed()) {
                    applyLocales(languagesParser.getDefaultLanguage(), languagesParser.getLanguages());
                }
            }

            return null;
        }

        // This is run in the UI thread, so we can safely transfer data to the GUI
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the background work, whether or not any locale was
            // applied.
            onLoaded(result);
        }

        protected void onLoaded(Void result) {
            notifyCallback();
        }
    }
}
