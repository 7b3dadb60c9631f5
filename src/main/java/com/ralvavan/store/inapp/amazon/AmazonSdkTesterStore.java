package com.ralvavan.store.inapp.amazon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ralvavan.inapp.resources.AppResources;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * Keeps the JSON product catalog that the Amazon SDK Tester reads from external storage. The file
 * is parsed into cache and rewritten in full on each add.
 */
public class AmazonSdkTesterStore {

    private Context context;

    // Absolute path of the file loaded by the Amazon SDK Tester
    public static final String sdkTesterFilePath = Environment.getExternalStorageDirectory() + File.separator
            + "amazon.sdktester.json";

    private Gson gson;
    private JsonParser parser;

    private JsonObject cache = null;
    private boolean sdkTesterInstalled = false;

    public AmazonSdkTesterStore(Context context) {
        this.context = context;
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.parser = new JsonParser();

        // Checked once at construction, so installing or removing the tester afterwards is not
        // seen by this instance.
        this.sdkTesterInstalled = querySdkTesterInstalled();
    }

    private boolean querySdkTesterInstalled() {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;

        try {
            // NameNotFoundException only means the tester is absent; info stays null and false is
            // returned.
            info = pm.getPackageInfo("com.amazon.sdktestclient", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info != null;
    }

    public boolean isSdkTesterInstalled() {
        return sdkTesterInstalled;
    }

    /**
     * Add a product to the JSON file loaded by the Amazon SDK Tester. On first call, it will create the JSON file. A
     * product already present in the file is left unchanged. The entries of <b>pProductJson</b> are listed in the
     * description of the added product.
     *
     * @param pProduct
     *            The sku of the product to be added.
     * @param pProductJson
     *            A JSON object whose entries are added to the product description.
     * @return true if all done!
     */
    public boolean addProduct(String pProduct, String pProductJson) {
        // Any failure below is caught and reported as false. That covers storage not mounted,
        // tester missing, I/O errors, malformed JSON, or product JSON that is not an object.
        boolean result = true;

        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                throw new Exception("Media not mounted");
            }

            if (sdkTesterInstalled == false) {
                throw new Exception("Couldn't found the Amazon SDK Tester on this device");
            }

            // The file is reloaded on every call, so entries already on disk are kept when it is
            // rewritten.
            loadFromFile();

            if (cache != null) {

                if (cache.has(pProduct) == false) {
                    JsonObject productJson = (JsonObject) parser.parse(pProductJson);

                    final StringBuilder description = new StringBuilder();
                    description.append(context.getString(AppResources.StringIds.afinappa_description));
                    description.append("<br/>");
                    for (Map.Entry<String, JsonElement> entry : productJson.entrySet()) {
                        // getValue().toString() gives JSON text, so string values keep their
                        // quotes; {"author":"X"} becomes author: "X"<br/>.
                        description.append(entry.getKey()).append(": ").append(entry.getValue().toString())
                                .append("<br/>");
                    }

                    // The price is always 5 and the title is "Product " plus the sku, e.g.
                    // "Product book1".
                    final AmazonProduct product = new AmazonProduct(pProduct, 5, "Product " + pProduct, description.toString());

                    if (cache.has(pProduct)) {
                        cache.remove(pProduct);
                    }

                    cache.add(pProduct, product.toJson());
                }

                // The file is written even when the sku was already present. This also persists
                // "{}" for a file that was just created empty.
                saveToFile();
            }

        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
        }

        return result;
    }

    private void saveToFile() throws IOException {
        final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(sdkTesterFilePath));

        try {
            bufferedWriter.write(gson.toJson(cache));
        } finally {
            bufferedWriter.close();
        }
    }

    private void loadFromFile() throws IOException {
        // If file doesn't exists, create it.
        final File fileToLoad = new File(sdkTesterFilePath);
        if (fileToLoad.exists() == false) {
            fileToLoad.createNewFile();
        }

        // Read file content if not empty

        String content = "{}";
        final StringBuffer fileContent = new StringBuffer(1024);
        final BufferedReader reader = new BufferedReader(new FileReader(sdkTesterFilePath));
        final char[] buf = new char[1024];

        int numRead = 0;
        try {
            while ((numRead = reader.read(buf)) != -1) {
                fileContent.append(buf, 0, numRead);
            }
        } finally {
            reader.close();
        }

        // A new or empty file is parsed as "{}", an empty catalog, instead of failing.
        if (fileContent.length() > 0) {
            content = fileContent.toString();
        }

        // The cast throws ClassCastException when the file holds a JSON array or primitive rather
        // than an object.
        cache = (JsonObject) parser.parse(content);
    }
}
