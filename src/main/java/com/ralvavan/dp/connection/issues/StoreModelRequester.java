/*
 * Fetches a store model and the list of its locales from the core server, and turns the model's
 * element list into typed display elements. Request bodies follow one pattern: authenticated
 * params plus request fields are JSON-encoded into a data field next to the common params for the
 * request type. On a model response, each element's data field is decoded (Base64 then JSON for
 * top-level elements, plain JSON for sub-elements), merged into the element map and dispatched on
 * its type and render fields to a concrete element class. Subscription elements recurse into their
 * own sub-elements, which take ids and missing heights from their parent.
 */
package com.ralvavan.dp.connection.issues;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.RequestType;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.storeelement.ActiveParallaxInfo;
import com.ralvavan.dp.connection.model.storeelement.AutofillListElement;
import com.ralvavan.dp.connection.model.storeelement.ContainerElement;
import com.ralvavan.dp.connection.model.storeelement.LabelElement;
import com.ralvavan.dp.connection.model.storeelement.LimitedListElement;
import com.ralvavan.dp.connection.model.storeelement.MediaElement;
import com.ralvavan.dp.connection.model.storeelement.NativeElement;
import com.ralvavan.dp.connection.model.storeelement.PagerElement;
import com.ralvavan.dp.connection.model.storeelement.ParallaxInfo;
import com.ralvavan.dp.connection.model.storeelement.StoreElementInfo;
import com.ralvavan.dp.connection.model.storeelement.StoreModelInfo;
import com.ralvavan.dp.connection.model.storeelement.SubscribedContainerElement;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;
import com.ralvavan.dp.connection.utils.JsonParamUtils;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StoreModelRequester extends BaseConnection {

    /**
     * Passed into every element constructor in createElement.
     */
    private Context context;

    public StoreModelRequester(@NonNull ConnectionManager connectionManager, @NonNull Context context) {
        super(connectionManager);
        this.context = context;
    }

    /**
     * requestFlags and requestTag go to the builder's flags and payload; the callback gets a
     * StoreModelInfo with its parsed elements or null with the error.
     */
    public void getStoreModel(int requestFlags, @Nullable Object requestTag,
                              @NonNull final String key, @Nullable final Locale locale,
                              @NonNull final ResultCallback<StoreModelInfo> callback) {
        MapRequestBuilder.MapRequestCallback mapRequestCallback = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> paramsEncoded = buildAuthenticatedParams();
                // An empty key is sent as null rather than as an empty string.
                paramsEncoded.put("key", !TextUtils.isEmpty(key) ? key : null);
                if (locale != null) {
                    String country = locale.getCountry();
                    // The country wins when present: a locale with language fr and country CA
                    // sends CA, while a language-only fr locale sends fr.
                    paramsEncoded.put("locale", TextUtils.isEmpty(country) ? locale.getLanguage() : country);
                }

                String data = encodeParams(paramsEncoded);

                Map<String, Object> params = buildParams(RequestType.STORE_MODEL_GET);
                params.put("data", data);

                return params;
            }

            @Override
            public void onResponse(int resultCode, Map<String, Object> response) {
                StoreModelInfo storeModelInfo = new StoreModelInfo(response);

                // A missing elements list yields null, which parseElements turns into an empty
                // list.
                List<Map<String, Object>> elements = CollectionsUtils.optMapListFromMap(response, "elements", null);
                List<StoreElementInfo> storeElementInfoList = parseElements(elements);
                storeModelInfo.setElements(storeElementInfoList);

                callback.onResult(storeModelInfo, resultCode, ConnectionError.noError);
            }

            @Override
            public void onError(int resultCode, ConnectionError connectionError) {
                handleError(connectionError);
                callback.onResult(null, resultCode, connectionError);
            }
        };

        String serverUrl = connectionManager.getConfig().getCoreUrl();
        // The locale is part of the tag, so the same key with different locales yields different
        // tags.
        String tag = buildKey("getStoreModel", key, locale);

        SourceRequest sourceRequest = new MapRequestBuilder(connectionManager)
                .setBaseUrl(serverUrl)
                .setListener(mapRequestCallback)
                .setTag(tag)
                .setForceNetwork(true)
                .setFlags(requestFlags)
                .setPayload(requestTag)
                .build();

        connectionManager.addToRequestQueue(sourceRequest);
    }

    /**
     * Builds on getStoreModelLocales and wraps each returned language into a StoreModelInfo for
     * the same key.
     */
    public void getStoreModelLocalizations(int requestFlags, @Nullable Object requestTag, @NonNull final String key, @NonNull final ResultCallback<List<StoreModelInfo>> callback) {
        ResultCallback<List<String>> storeModelLanguagesCallback = new ResultCallback<List<String>>() {
            @Override
            public void onResult(@Nullable List<String> result, int resultCode, @NonNull ConnectionError connectionError) {
                List<StoreModelInfo> storeModelRegisters = new ArrayList<>();

                // On error or a null result the caller still gets an empty list, together with the
                // original error and code.
                if (ConnectionError.isNoError(connectionError) && result != null) {
                    for (String language : result) {
                        storeModelRegisters.add(new StoreModelInfo(key, language));
                    }
                }

                callback.onResult(storeModelRegisters, resultCode, connectionError);
            }
        };

        getStoreModelLocales(requestFlags, requestTag, key, storeModelLanguagesCallback);
    }

    public void getStoreModelLocales(int requestFlags, @Nullable Object requestTag, @NonNull final String key, @NonNull final ResultCallback<List<String>> callback) {
        MapRequestBuilder.MapRequestCallback mapRequestCallback = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> paramsEncoded = buildAuthenticatedParams();
                paramsEncoded.put("key", !TextUtils.isEmpty(key) ? key : null);

                String data = encodeParams(paramsEncoded);

                Map<String, Object> params = buildParams(RequestType.STORE_MODEL_LOCALES);
                params.put("data", data);

                return params;
            }

            @Override
            public void onResponse(int resultCode, Map<String, Object> response) {
                // Locale names are read from the issues key, defaulting to an empty list when it
                // is absent.
                List<String> storeModelLanguages = CollectionsUtils.optStringListFromMap(response, "issues", new ArrayList<String>());
                callback.onResult(storeModelLanguages, resultCode, ConnectionError.noError);
            }

            @Override
            public void onError(int resultCode, ConnectionError connectionError) {
                handleError(connectionError);
                callback.onResult(null, resultCode, connectionError);
            }
        };

        String serverUrl = connectionManager.getConfig().getCoreUrl();
        String tag = buildKey("getStoreModelLocalizations", key);

        SourceRequest sourceRequest = new MapRequestBuilder(connectionManager)
                .setBaseUrl(serverUrl)
                .setListener(mapRequestCallback)
                .setTag(tag)
                .setForceNetwork(true)
                .setFlags(requestFlags)
                .setPayload(requestTag)
                .build();

        connectionManager.addToRequestQueue(sourceRequest);

    }

    /**
     * spanCount counts only recognized elements, so for three children where the second has an
     * unknown type the kept ones get span counts 0 and 1.
     */
    private List<StoreElementInfo> parseElements(List<Map<String, Object>> elementsMap) {
        List<StoreElementInfo> elements = new ArrayList<>();
        if (elementsMap != null) {
            int spanCount = 0;
            for (Map<String, Object> child : elementsMap) {
                // The decoded fields are merged into the same map, so they overwrite any keys of
                // the same name already in the child.
                String encodedString = CollectionsUtils.optStringFromMap(child, "data", "");
                Map<String, Object> decodeMap = decodeData(encodedString);
                child.putAll(decodeMap);

                StoreElementInfo element = createElement(child);
                if (element != null) {
                    element.setSpanCount(spanCount);
                    elements.add(element);

                    spanCount++;
                }
            }
        }
        return elements;
    }

    /**
     * Any failure in Base64 or JSON decoding is printed and returns an empty map, so the element
     * is built from its outer fields alone.
     */
    private Map<String, Object> decodeData(String encodedString) {
        Map<String, Object> decodedMap = new HashMap<>();
        try {
            byte[] decoded = Base64.decode(encodedString, Base64.DEFAULT);
            String json = new String(decoded, "UTF-8");
            decodedMap = JsonParamUtils.parseJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decodedMap;
    }

    /**
     * Each recognized sub-element gets the parent id plus a double dash and its index, so with
     * parent id x the third kept child becomes x--2.
     */
    private List<StoreElementInfo> parseSubElements(StoreElementInfo elementInfo, List<Map<String, Object>> elementsMap) {
        List<StoreElementInfo> elements = new ArrayList<>();
        if (elementsMap != null) {
            int spanCount = 0;
            for (Map<String, Object> child : elementsMap) {
                String encodedString = CollectionsUtils.optStringFromMap(child, "data", "");
                // The raw data string is removed first so it is not left in the map alongside the
                // parsed fields.
                child.remove("data");

                // Sub-element data is parsed as plain JSON, without Base64 decoding
                Map<String, Object> decodeMap = JsonParamUtils.parseJson(encodedString);
                child.putAll(decodeMap);

                StoreElementInfo element = createElement(child);
                if (element != null) {
                    element.setId(elementInfo.getId() + "--" + spanCount);

                    // A sub-element with no positive height inherits its parent's height.
                    if (element.getHeight() <= 0) {
                        element.setHeight(elementInfo.getHeight());
                    }

                    element.setSpanCount(spanCount);
                    elements.add(element);

                    spanCount++;
                }
            }
        }
        return elements;
    }


    /**
     * Checks the type field first, case-insensitively, for VIEW, FEATURED_ITEM and SUBSCRIPTION;
     * only then is render checked, case-sensitively, so a VIEW type wins over any render value.
     */
    private StoreElementInfo createElement(Map<String, Object> jsonObject) {
        StoreElementInfo storeElementInfo = null;
        String type = CollectionsUtils.optStringFromMap(jsonObject, "type", "");
        String render = CollectionsUtils.optStringFromMap(jsonObject, "render", "");

        if ("VIEW".equalsIgnoreCase(type)) {
            storeElementInfo = new NativeElement(context, jsonObject);
        } else if ("FEATURED_ITEM".equalsIgnoreCase(type)) {
            storeElementInfo = new PagerElement(context, jsonObject);
        } else if ("SUBSCRIPTION".equalsIgnoreCase(type)) {
            storeElementInfo = new SubscribedContainerElement(context, jsonObject);

            // Sub-elements are parsed recursively, so a subscription inside a subscription nests
            // again with ids like x--0--1.
            List<Map<String, Object>> subElements = CollectionsUtils.optMapListFromMap(jsonObject, "elements", null);
            ((ContainerElement)storeElementInfo).setElements(parseSubElements(storeElementInfo, subElements));
        } else if ("Banner".equals(render)) {
            // Within a Banner render the type is compared case-sensitively, and any type other
            // than VIDEO or HTML_WEB falls back to ParallaxInfo.
            if ("VIDEO".equals(type)) {
                storeElementInfo = new MediaElement(context, jsonObject);
            } else if ("HTML_WEB".equals(type)) {
                storeElementInfo = new ActiveParallaxInfo(context, jsonObject);
            } else {
                storeElementInfo = new ParallaxInfo(context, jsonObject);
            }
        } else if ("List".equals(render)) {
            storeElementInfo = new LimitedListElement(context, jsonObject);
        } else if ("Grid".equals(render)) {
            storeElementInfo = new AutofillListElement(context, jsonObject);
        } else if ("Card".equals(render)) {
            storeElementInfo = new LabelElement(context, jsonObject);
        }

        // Null for an unrecognized type and render, and callers drop such elements without
        // advancing spanCount.
        return storeElementInfo;
    }
}
