/*
 * Builds the Intent that opens a document folder in the matching player, and collects extras for
 * it. openReader runs loadState on a new thread. loadState classifies the folder as a magazine
 * when documentInfo.proj or documentInfo.xml exists; otherwise it parses the device list in
 * comicInfo.proj or comicInfo.xml to choose between the two comics players. The chosen activity
 * class and the path extras are written into the shared intent, the extras bundle is merged in,
 * and the callback receives the intent. The put and save overrides of StateStore write straight
 * into that same intent, so values set before the callback fires are included.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.ralvavan.dp.reader.engine.ReaderState;
import com.ralvavan.dp.reader.engine.StateStore;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;

import es.rba.historianationalgeographic.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ReaderFactory extends StateStore {
    /**
     * One intent per factory; openReader and every put method fill this same instance.
     */
    private Intent intent = new Intent();
    private Context context;
    private String path;
    private Bundle extras;

    public ReaderFactory(Context context, String path) {
        super();

        this.context = context;
        this.path = path;
        extras = new Bundle();
    }

    /**
     * Calls onSuccess with the detected type of a document on a background thread
     */
    public void detectTypeAsync(final Context context, final String path, final LoadCallback<ScreenType> callback) {
        // Both onSuccess and onError are invoked on this new thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ScreenType state = loadState(context, path);
                    callback.onSuccess(state);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        }).start();
    }

    @Override
    public void openReader(final LoadCallback<Intent> callback) {
        detectTypeAsync(context, path, new LoadCallback<ScreenType>() {
            @Override
            public void onSuccess(ScreenType type) {
                // A null type skips the class and the extras, so the callback receives the intent
                // with only what the put methods already stored.
                if (type != null) {
                    switch (type) {
                        case MAGAZINES:
                            try {
                                intent.setClass(context, Class.forName("com.ralvavan.dp.reader.ReaderActivity"));
                            } catch (Exception e) {}
                            intent.putExtra("ExtraDocumentPath", path);
                            break;
                        case COMICS_SCREEN:
                            intent.setClass(context, PlayerScreenActivity.class);
                            intent.putExtra("AvePath", path);
                            intent.putExtra("UserID", "user@publisher.example");

                            break;
                        case COMICS_ANIME:
                            intent.setClass(context, MainPlayerGL.class);
                            intent.putExtra("AvePath", path);
                            intent.putExtra("UserID", "user@publisher.example");
                            break;
                    }

                    // Merged after the type-specific extras, so a key present in both takes the
                    // bundle's value.
                    intent.putExtras(extras);
                }

                callback.onSuccess(intent);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    @Override
    protected ScreenType loadState(Context context, String path) throws FileNotFoundException {
        // This default remains when the device list holds anything other than Screen alone, for
        // example the two devices Screen and Tablet.
        ScreenType type = ScreenType.COMICS_ANIME;

        File packgeFolder = new File(path);
        // A missing path or a plain file is rejected before any info file is looked up.
        if (!packgeFolder.exists() || !packgeFolder.isDirectory()) {
            throw new IllegalArgumentException(context.getString(R.string.afdpreaderengine_fatal_error_cant_find_document));
        }

        // check if info files exists
        File documentInfoFile;

        // magazine case
        documentInfoFile = new File(path, "documentInfo.proj");
        // The .proj file is checked first, so if both magazine files exist the .xml one is never
        // looked at.
        if (documentInfoFile.exists()) {
            type = ScreenType.MAGAZINES;
        } else {
            documentInfoFile = new File(path, "documentInfo.xml");
            if (documentInfoFile.exists()) {
                type = ScreenType.MAGAZINES;
            } else {
                // screen or anim
                // at start, verify if comicInfo.proj exists
                documentInfoFile = new File(path, "comicInfo.proj");
                // comicInfo.proj takes precedence over comicInfo.xml; with neither present,
                // FileNotFoundException is thrown with the path appended.
                if (!documentInfoFile.exists()) {
                    documentInfoFile = new File(path, "comicInfo.xml");
                    if (!documentInfoFile.exists()) {
                        throw new FileNotFoundException(context.getString(R.string.afdpreaderengine_fatal_error_cant_parse_document) + " "
                                + path);
                    }
                }

                // check devices value into the comic info file
                DeviceListHandler deviceListHandler = new DeviceListHandler();
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    // Namespace awareness is what fills in the localName that DeviceListHandler
                    // compares against.
                    factory.setNamespaceAware(true);
                    SAXParser parser = factory.newSAXParser();
                    XMLReader xmlReader = parser.getXMLReader();
                    try {
                        // Stops the parser from loading external entities; a parser that rejects
                        // these features raises SAXException, which is ignored so parsing still
                        // goes ahead.
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException e) {
                        // the parser does not support disabling external entities
                    }
                    xmlReader.setContentHandler(deviceListHandler);
                    xmlReader.parse(new InputSource(documentInfoFile.toURI().toString()));
                } catch (Exception e) {
                    // Parse errors are only logged and the devices gathered so far are kept, so a
                    // file that fails before any device is read falls into the empty-list case
                    // below.
                    e.printStackTrace();
                }

                // With no declared device the screen player is chosen, for example for a comicInfo
                // file with no devices element.
                if (deviceListHandler.getDevices().size() == 0) {
                    type = ScreenType.COMICS_SCREEN;
                }

                // if only Screen let's open comics screen.
                if (deviceListHandler.getDevices().size() == 1 && deviceListHandler.getDevices().get(0).equals("Screen")) {
                    type = ScreenType.COMICS_SCREEN;
                }

            }
        }

        return type;
    }

    @Override
    public void saveLocation(Location2 location) {
        // Overwrites any location saved earlier under the same key.
        intent.putExtra("readerLocation", location);
    }

    @Override
    public void putString(String hash, String id) {
        // Both values go under fixed keys, so a later call replaces the earlier pair.
        intent.putExtra("ExtraAndroidHash", hash);
        intent.putExtra("ExtraIssueID", id);
    }

    @Override
    public void saveState(ReaderState state) {
        intent.putExtra("ExtraHistoryEntry", state);
    }

    @Override
    public void putAlternateString(String key, String value) {
        intent.putExtra(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        intent.putExtra(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        intent.putExtra(key, value);
    }

    @Override
    public void putSerializable(String key, Serializable value) {
        intent.putExtra(key, value);
    }

    @Override
    public void putParcelable(String key, Parcelable value) {
        intent.putExtra(key, value);
    }

    @Override
    public void clear() {
        // Adds the glasspane bar class names under ExtraGlasspaneBars; no extras already on the
        // intent are removed here.
        intent.putExtra("ExtraGlasspaneBars", Glasspane.barClassNames);
    }

    /**
     * Custom handler for reading the list of devices compatible with the current document.
     */
    private static class DeviceListHandler extends DefaultHandler {

        /**
         * True between a devices start tag and its end tag, so device elements found elsewhere are
         * ignored.
         */
        private boolean insideDevices;
        private List<String> devices;

        public DeviceListHandler() {
            devices = new ArrayList<String>();
        }

        public List<String> getDevices() {
            return devices;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (localName.equals("devices")) {
                insideDevices = true;
            } else if (insideDevices && localName.equals("device") && null != attributes.getValue("type")) {
                // Only device elements that carry a type attribute are recorded; for example,
                // <device type="Screen"/> adds Screen.
                devices.add(attributes.getValue("type"));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (localName.equals("devices")) {
                insideDevices = false;
            }
        }

    }
}
