package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

public class RalvavanUriParser implements UriParser{

    @Override
    public String getStoreHost(Uri uri) {
        String value = null;
        if (uri != null){
            value = uri.getHost();
        }
        // A null or empty host gives null, which callers treat as having no store host.
        if (value == null || TextUtils.isEmpty(value)) {
            return null;
        }

        value = value.toLowerCase();
        switch (value) {
            case "issue":
                // read is checked before buy, so a link that has both segments becomes reader.
                if (hasPathSegment("read", uri)) {
                    value = "reader";
                } else if (hasPathSegment("buy", uri)) {
                    value = "buy";
                }
                break;
        }
        return value;
    }

    @Override
    public boolean putItemId(Intent intent, Uri uri, String key) {
        // A missing value logs a stack trace instead of throwing, and false tells the caller to
        // drop the intent.
        String value = getQueryValue(key, uri);
        if (TextUtils.isEmpty(value)) {
            new RuntimeException("Query parameter " + key + " not found").printStackTrace();
            return false;
        }

        intent.putExtra("EXTRA_ITEM_ID", value);
        return true;
    }

    @Override
    public String getQueryValue(String key, Uri uri) {
        if (key != null && uri != null) {
            String uriString = uri.toString();
            // Splits the whole uri string on slashes, scheme and query included, so the key is
            // compared with every token, the host among them.
            String[] listValues = uriString.split("/");
            int i = -1;
            for (String value : listValues) {
                if (key.equals(value)) {
                    i = Arrays.asList(listValues).indexOf(value);
                    break;
                }
            }
            int length = listValues.length;
            if (i != -1 && (i + 1 < length)  && !(listValues[i + 1].startsWith("?")) )  {
                String valueFound = listValues[i + 1];
                if (valueFound.contains("?")) {
                    valueFound = valueFound.split("\\?")[0];
                }
                return valueFound;
            }
        }
        return null;
    }

    public boolean hasPathSegment(String segment, Uri uri) {
        // Matches tokens exactly, so read?x=1 does not count as a read segment.
        if (segment != null && uri != null) {
            String uriString = uri.toString();
            String[] listValues = uriString.split("/");
            for (String value : listValues) {
                if (segment.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getStoreModelHost() {
        return "storemodel";
    }

    @Override
    public String getLanguageParam() {
        return "storemodelLanguage";
    }

    @Override
    public String getCategoryParam() {
        return "category";
    }

    @Override
    public String getTitleParam() {
        return "title";
    }

    @Override
    public String getIssueParam() {
        return "issue";
    }

    @Override
    public String getDefaultHost() {
        return null;
    }

    @Override
    public String getDefaultParam() {
        return null;
    }

    @Override
    public String getLocationTypeParam() {
        return "locationType";
    }

    @Override
    public String getReaderHost() {
        return "reader";
    }

    @Override
    public String getLocationPath(int locationType, Uri uri) {
        String path = null;
        // Types outside 0 to 4 give null; type 0 joins section, spread and page with slashes, so
        // section 2, spread 3 and page 7 give 2/3/7.
        switch (locationType) {
            case 1:
                path = getQueryValue("anchor", uri);
                break;
            case 0:
                path = getQueryValue("section", uri) + "/" + getQueryValue("spread", uri) + "/" + getQueryValue("page", uri);
                break;
            case 3:
                path = getQueryValue("element", uri);
                break;
            case 2:
                path = getQueryValue("scene", uri);
                break;
            case 4:
                path = getQueryValue("article", uri);
                break;
        }

        return path;
    }
}
