package com.ralvavan.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.ralvavan.stubs.server.ContentServer.BAD_PARAMETER;
import static com.ralvavan.stubs.server.ContentServer.ISSUE_NOT_FOUND;
import static com.ralvavan.stubs.server.ContentServer.MISSING_FIELDS;
import static com.ralvavan.stubs.server.ContentServer.NO_TITLE_FOUND;

/**
 * Part of the content server stand-in: the operations of the portal API, each answered from the
 * request's fields (its plain parameters and the fields of its opened "data" payload) and the
 * data files. An operation whose fields are missing answers MissingFieldsError (103) naming them.
 */
class PortalOperations {

    /** Status codes of the purchase operations (ConnectionError.ErrorCode values). */
    private static final int MALFORMED_DATA = 105;
    private static final int NO_PRODUCT_FOUND = 306;
    private static final int NOT_ACQUIRED = 309;

    private final ContentServer server;
    private final Map<String, String> params;
    private final String locale;

    PortalOperations(ContentServer server, Map<String, String> params) {
        this.server = server;
        this.params = params;
        this.locale = params.get("locale");
    }

    ContentServer.PortalReply answer(String operation) throws IOException {
        switch (operation) {
            case "hello":
                return connect();
            case "getSetupData/":
                return setupData();
            case "title/getAll":
                return list("titles", server.catalogArray("titles"));
            case "title/get":
                return byId("titles", "title", NO_TITLE_FOUND);
            case "category/getAll":
                return list("categories", server.catalogArray("categories"));
            case "category/get":
                return byId("categories", "category", NO_TITLE_FOUND);
            case "category/getContent":
                return categoryContent();
            case "navigationMenu/get":
                return list("categories", server.catalogArray("menus"));
            case "featuredItems/get":
                return featuredItems();
            case "issue/getAll":
            case "issue/getLatest":
            case "issue/getWithSimpleQuery":
                return list("issues", ofTitle(server.catalogArray("issues"), field("titleId")));
            case "issue/getByIds":
                return issuesByIds();
            case "issue/getIssueAndSource":
            case "issue/getIssueAndSourceForTitle":
            case "issue/getSourceByZaveId":
            case "issue/getSource":
                return issueAndSource(operation);
            case "issue/getUserLibrary":
            case "issue/getPurchased":
                return userList("issues");
            case "purchase/getUserSubscriptions":
            case "title/getAllCurrentSubscriptions":
                return userList("products");
            case "dataUserCollection/get":
            case "dataUserCollection/getAll":
                return userList("items");
            case "applicationProduct/get":
                return products();
            case "storeModel/get":
                return storeModel();
            case "storeModel/getLocalizations":
                return storeModelLocalizations();
            case "rights/update":
                return ContentServer.PortalReply.ok(null);
            case "notification/unsubscribe":
                server.pushDevices.remove(String.valueOf(params.get("deviceId")));
                return ContentServer.PortalReply.ok(null);
            case "account/create":
                return require("email", "password");
            case "account/lookup":
            case "account/resetPassword":
                return require("email");
            case "account/link":
            case "account/unlink":
            case "account/getMetadata":
            case "account/clean":
                return accountOperation();
            case "issue/add":
                return acquireIssue();
            case "issue/selectIssue":
                return acquireIssueWithSubscription();
            case "title/subscribe":
                return subscribe();
            case "purchase/restore":
                return restore();
            case "voucher/redeem":
                return voucher();
            case "issue/addInUserLibrary":
            case "issue/removeFromUserLibrary":
                return require("issueId");
            case "dataUserCollection/add":
            case "dataUserCollection/remove":
                return require("key", "items");
            case "notification/subscribe":
                return subscribeToNotifications();
            case "notification/update_channel":
                return require("notificationToken");
            case "notification/update_location":
                return require("location");
            case "search/":
                return require("query");
            default:
                return ContentServer.PortalReply.error(BAD_PARAMETER, "Unknown service " + operation);
        }
    }

    private String field(String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    private ContentServer.PortalReply require(String... names) {
        String absent = ContentServer.missing(params, names);
        if (!absent.isEmpty()) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: " + absent);
        }
        return ContentServer.PortalReply.ok(null);
    }

    /** Keeps the device's push token and its topics (the titles it follows), by device id. */
    private ContentServer.PortalReply subscribeToNotifications() {
        String token = field("notificationToken");
        if (token == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: notificationToken");
        }
        String titles = field("titles");
        JsonObject device = new JsonObject();
        device.addProperty("token", token);
        device.add("topics", titles == null ? new JsonArray() : JsonParser.parseString(titles));
        server.pushDevices.put(String.valueOf(params.get("deviceId")), device);
        return ContentServer.PortalReply.ok(null);
    }

    private ContentServer.PortalReply connect() throws IOException {
        JsonObject app = server.readJson("app.json");
        JsonObject payload = new JsonObject();
        payload.addProperty("token", "session-" + server.nextSession());
        payload.addProperty("tester", false);
        payload.addProperty("time", System.currentTimeMillis() / 1000L);
        if (app.has("applicationSettings")) {
            payload.add("applicationSettings", ContentServer.localized(app.getAsJsonObject("applicationSettings"), locale));
        }
        payload.addProperty("deeplinkUrl", ContentServer.string(app, "deeplinkUrl"));
        return ContentServer.PortalReply.ok(payload);
    }

    private ContentServer.PortalReply setupData() throws IOException {
        JsonObject app = server.readJson("app.json");
        JsonObject settings = app.has("applicationSettings") ? app.getAsJsonObject("applicationSettings") : new JsonObject();
        return ContentServer.PortalReply.ok(ContentServer.localized(settings, locale));
    }

    private ContentServer.PortalReply list(String key, JsonArray items) {
        JsonObject payload = new JsonObject();
        payload.add(key, wrapped(key, ContentServer.localizedAll(items, locale)));
        payload.addProperty("moreToLoad", false);
        return ContentServer.PortalReply.ok(payload);
    }

    /** The items each under the key the app reads it by ("titles" -> {"title": ...}). */
    private static JsonArray wrapped(String key, JsonArray items) {
        String itemKey = key.equals("categories") ? "category" : key.substring(0, key.length() - 1);
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            JsonObject entry = new JsonObject();
            entry.add(itemKey, item);
            out.add(entry);
        }
        return out;
    }

    /** The issues of the title, or all when no title is asked for. */
    private static JsonArray ofTitle(JsonArray issues, String titleId) {
        JsonArray out = new JsonArray();
        for (JsonElement issue : issues) {
            if (titleId == null || ContentServer.string(issue.getAsJsonObject(), "titleId").equals(titleId)) {
                out.add(issue);
            }
        }
        return out;
    }

    private JsonObject find(String array, String id) throws IOException {
        for (JsonElement element : server.catalogArray(array)) {
            if (ContentServer.string(element.getAsJsonObject(), "id").equals(id)) {
                return ContentServer.localized(element.getAsJsonObject(), locale);
            }
        }
        return null;
    }

    private ContentServer.PortalReply byId(String array, String key, int notFound) throws IOException {
        String id = field(key + "Id") != null ? field(key + "Id") : field("id");
        if (id == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: id");
        }
        JsonObject item = find(array, id);
        if (item == null) {
            return ContentServer.PortalReply.error(notFound, "No " + key + " " + id);
        }
        JsonObject payload = new JsonObject();
        payload.add(key, item);
        return ContentServer.PortalReply.ok(payload);
    }

    private ContentServer.PortalReply categoryContent() throws IOException {
        String id = field("categoryId") != null ? field("categoryId") : field("id");
        if (id == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: id");
        }
        if (find("categories", id) == null) {
            return ContentServer.PortalReply.error(NO_TITLE_FOUND, "No category " + id);
        }
        JsonArray issues = new JsonArray();
        JsonArray titles = new JsonArray();
        for (JsonElement element : server.catalogArray("issues")) {
            if (contains(element.getAsJsonObject().getAsJsonArray("categories"), id)) {
                issues.add(ContentServer.localized(element.getAsJsonObject(), locale));
            }
        }
        for (JsonElement element : server.catalogArray("titles")) {
            if (contains(element.getAsJsonObject().getAsJsonArray("categories"), id)) {
                titles.add(ContentServer.localized(element.getAsJsonObject(), locale));
            }
        }
        JsonObject content = new JsonObject();
        content.add("issues", wrapped("issues", issues));
        content.add("titles", wrapped("titles", titles));
        content.add("categories", new JsonArray());
        JsonObject payload = new JsonObject();
        payload.add("content", content);
        return ContentServer.PortalReply.ok(payload);
    }

    private static boolean contains(JsonArray array, String value) {
        return array != null && array.contains(new JsonPrimitive(value));
    }

    private ContentServer.PortalReply featuredItems() throws IOException {
        String key = field("key");
        if (key == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: key");
        }
        JsonObject featured = server.readJson("catalog.json").getAsJsonObject("featured");
        if (featured == null || !featured.has(key)) {
            return ContentServer.PortalReply.error(BAD_PARAMETER, "No featured items " + key);
        }
        JsonObject payload = new JsonObject();
        payload.add("entries", ContentServer.localizedAll(featured.getAsJsonArray(key), locale));
        return ContentServer.PortalReply.ok(payload);
    }

    private ContentServer.PortalReply issuesByIds() throws IOException {
        // The app sends its ids as "issueIds", joined by ";".
        String ids = field("issueIds") != null ? field("issueIds") : field("ids");
        if (ids == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: issueIds");
        }
        JsonArray issues = new JsonArray();
        for (String id : ids.split("[,;]")) {
            JsonObject issue = find("issues", id.trim());
            if (issue != null) {
                issues.add(issue);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("issues", wrapped("issues", issues));
        return ContentServer.PortalReply.ok(payload);
    }

    private ContentServer.PortalReply issueAndSource(String operation) throws IOException {
        String id = field(operation.equals("issue/getIssueAndSourceForTitle") ? "titleId" : "issueId");
        if (id == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: "
                    + (operation.equals("issue/getIssueAndSourceForTitle") ? "titleId" : "issueId"));
        }
        // The issue fields asked for: a push names its issue ({"name": the issue's id}), and only
        // that issue of the title answers then.
        JsonObject asked = field("issueFields") == null ? new JsonObject() : JsonParser.parseString(field("issueFields")).getAsJsonObject();
        String named = asked.has("name") ? asked.get("name").getAsString() : null;
        JsonObject issue = null;
        for (JsonElement element : server.catalogArray("issues")) {
            JsonObject candidate = element.getAsJsonObject();
            String key = operation.equals("issue/getIssueAndSourceForTitle") ? "titleId" : "id";
            if (ContentServer.string(candidate, key).equals(id)
                    && (named == null || ContentServer.string(candidate, "id").equals(named))) {
                issue = ContentServer.localized(candidate, locale);
            }
        }
        if (issue == null) {
            return ContentServer.PortalReply.error(ISSUE_NOT_FOUND, "No issue " + id);
        }
        String issueId = ContentServer.string(issue, "id");
        JsonObject source = new JsonObject();
        source.addProperty("id", issueId + "-content");
        source.addProperty("type", "CONTENT");
        source.addProperty("kind", "SINGLE_PART");
        source.addProperty("format", ContentServer.string(issue, "format"));
        source.addProperty("url", server.getCoreUrl().replace("/applicationController.php", "") + "/content/" + issueId + ".zip");
        source.addProperty("version", 1);
        if (operation.equals("issue/getSourceByZaveId")) {
            // This one answers the source alone, as the app reads it (IssueRequester.fetchSource).
            return ContentServer.PortalReply.ok(source);
        }
        issue.add("source", source);
        JsonObject payload = new JsonObject();
        payload.add("issue", issue);
        return ContentServer.PortalReply.ok(payload);
    }

    /** Lists of the signed-in user; the user is told by the token the request carries. */
    private ContentServer.PortalReply userList(String key) throws IOException {
        String token = field("token");
        JsonObject payload = new JsonObject();
        JsonObject accounts = server.readJson("accounts.json");
        JsonArray items = new JsonArray();
        if (token != null) {
            for (String email : accounts.keySet()) {
                JsonObject account = accounts.getAsJsonObject(email);
                if (token.equals(ContentServer.string(account, "token")) && account.has(key)) {
                    items = account.getAsJsonArray(key);
                }
            }
        }
        payload.add(key, items);
        payload.addProperty("moreToLoad", false);
        return ContentServer.PortalReply.ok(payload);
    }

    private ContentServer.PortalReply products() throws IOException {
        String skus = field("productSkus");
        if (skus == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: productSkus");
        }
        JsonArray products = new JsonArray();
        for (String sku : skus.split(",")) {
            JsonObject product = find("products", sku.trim());
            if (product != null) {
                JsonObject entry = new JsonObject();
                entry.add("product", product);
                products.add(entry);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("products", products);
        return ContentServer.PortalReply.ok(payload);
    }

    private ContentServer.PortalReply storeModel() throws IOException {
        String key = field("key");
        if (key == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: key");
        }
        JsonObject models = server.readJson("catalog.json").getAsJsonObject("storeModels");
        if (models == null || !models.has(key)) {
            return ContentServer.PortalReply.error(BAD_PARAMETER, "No store model " + key);
        }
        JsonObject byLocale = models.getAsJsonObject(key);
        String modelLocale = byLocale.has(locale) ? locale : byLocale.keySet().iterator().next();
        return ContentServer.PortalReply.ok(byLocale.getAsJsonObject(modelLocale));
    }

    private ContentServer.PortalReply storeModelLocalizations() throws IOException {
        String key = field("key");
        if (key == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: key");
        }
        JsonObject models = server.readJson("catalog.json").getAsJsonObject("storeModels");
        if (models == null || !models.has(key)) {
            return ContentServer.PortalReply.error(BAD_PARAMETER, "No store model " + key);
        }
        JsonArray locales = new JsonArray();
        for (String modelLocale : models.getAsJsonObject(key).keySet()) {
            locales.add(modelLocale);
        }
        JsonObject payload = new JsonObject();
        payload.add("localizations", locales);
        return ContentServer.PortalReply.ok(payload);
    }

    private ContentServer.PortalReply accountOperation() throws IOException {
        String email = field("email");
        if (email == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: email");
        }
        JsonObject accounts = server.readJson("accounts.json");
        if (!accounts.has(email)) {
            return ContentServer.PortalReply.error(212, "No user " + email);
        }
        return ContentServer.PortalReply.ok(null);
    }

    private ContentServer.PortalReply voucher() throws IOException {
        String code = field("code");
        if (code == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: code");
        }
        JsonObject vouchers = server.readJson("vouchers.json");
        if (!vouchers.has(code)) {
            return ContentServer.PortalReply.error(602, "Bad voucher code " + code);
        }
        JsonObject voucher = vouchers.getAsJsonObject(code);
        if (voucher.has("used") && voucher.get("used").getAsBoolean() || !server.redeemed.add(code)) {
            return ContentServer.PortalReply.error(601, "Voucher already used");
        }
        for (JsonElement issueId : voucher.has("issues") ? voucher.getAsJsonArray("issues") : new JsonArray()) {
            grant(issueId.getAsString());
        }
        return ContentServer.PortalReply.ok(null);
    }

    // region Purchases: a store receipt read, then its issue or title granted to the device and account

    /** The holders a grant goes to: the device ("uid") and, when signed in, the account (its token). */
    private List<String> holders() {
        List<String> holders = new ArrayList<>();
        if (field("uid") != null) {
            holders.add(field("uid"));
        }
        if (field("token") != null && !"null_token".equals(field("token"))) {
            holders.add(field("token"));
        }
        return holders;
    }

    private void grant(String id) {
        for (String holder : holders()) {
            server.granted.add(holder + " " + id);
        }
    }

    /** Marks each issue of a reply (an object with its titleId and sku) acquired when it is granted. */
    void markAcquired(JsonElement element) {
        if (element != null && element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                markAcquired(child);
            }
        } else if (element != null && element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("titleId") && object.has("sku") && object.has("id") && granted(ContentServer.string(object, "id"))) {
                object.addProperty("acquired", true);
            }
            for (String key : object.keySet()) {
                markAcquired(object.get(key));
            }
        }
    }

    private boolean granted(String id) {
        for (String holder : holders()) {
            if (server.granted.contains(holder + " " + id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The product a store receipt was given for, or null when there is none to read. The app sends
     * {"receipt": base64 of the store's purchase data, "signature", "version", "sandbox"}; the
     * purchase data (Google Play's JSON) names its productId.
     */
    private String receiptProduct() {
        try {
            JsonObject receipt = JsonParser.parseString(field("receipt")).getAsJsonObject();
            String purchase = new String(Base64.getDecoder().decode(ContentServer.string(receipt, "receipt")), StandardCharsets.UTF_8);
            String product = ContentServer.string(JsonParser.parseString(purchase).getAsJsonObject(), "productId");
            return product.isEmpty() ? null : product;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private ContentServer.PortalReply acquireIssue() throws IOException {
        ContentServer.PortalReply missing = require("issueId", "receipt");
        if (missing.status != 0) {
            return missing;
        }
        JsonObject issue = find("issues", field("issueId"));
        if (issue == null) {
            return ContentServer.PortalReply.error(ISSUE_NOT_FOUND, "No issue " + field("issueId"));
        }
        String product = receiptProduct();
        if (product == null) {
            return ContentServer.PortalReply.error(MALFORMED_DATA, "Unreadable receipt");
        }
        if (!product.equals(ContentServer.string(issue, "sku"))) {
            return ContentServer.PortalReply.error(NO_PRODUCT_FOUND, "The receipt is for " + product + ", not for issue " + field("issueId"));
        }
        grant(field("issueId"));
        return ContentServer.PortalReply.ok(null);
    }

    /** An issue taken with a subscription: granted when the device or account subscribes to its title. */
    private ContentServer.PortalReply acquireIssueWithSubscription() throws IOException {
        ContentServer.PortalReply missing = require("issueId");
        if (missing.status != 0) {
            return missing;
        }
        JsonObject issue = find("issues", field("issueId"));
        if (issue == null) {
            return ContentServer.PortalReply.error(ISSUE_NOT_FOUND, "No issue " + field("issueId"));
        }
        if (!granted("title:" + ContentServer.string(issue, "titleId"))) {
            return ContentServer.PortalReply.error(NOT_ACQUIRED, "No subscription to " + ContentServer.string(issue, "titleId"));
        }
        grant(field("issueId"));
        return ContentServer.PortalReply.ok(null);
    }

    private ContentServer.PortalReply subscribe() throws IOException {
        ContentServer.PortalReply missing = require("titleId", "productId", "receipt");
        if (missing.status != 0) {
            return missing;
        }
        String product = receiptProduct();
        if (product == null) {
            return ContentServer.PortalReply.error(MALFORMED_DATA, "Unreadable receipt");
        }
        JsonObject subscription = find("products", product);
        if (!product.equals(field("productId")) || subscription == null
                || !contains(subscription.getAsJsonArray("titles"), field("titleId"))) {
            return ContentServer.PortalReply.error(NO_PRODUCT_FOUND, "The receipt is for " + product + ", not for title " + field("titleId"));
        }
        grant("title:" + field("titleId"));
        return ContentServer.PortalReply.ok(null);
    }

    /** A receipt the store keeps: its issue, or its subscription's titles, granted again. */
    private ContentServer.PortalReply restore() throws IOException {
        ContentServer.PortalReply missing = require("receipt");
        if (missing.status != 0) {
            return missing;
        }
        String product = receiptProduct();
        if (product == null) {
            return ContentServer.PortalReply.error(MALFORMED_DATA, "Unreadable receipt");
        }
        boolean found = false;
        for (JsonElement element : server.catalogArray("issues")) {
            if (product.equals(ContentServer.string(element.getAsJsonObject(), "sku"))) {
                grant(ContentServer.string(element.getAsJsonObject(), "id"));
                found = true;
            }
        }
        JsonObject subscription = find("products", product);
        if (subscription != null && subscription.has("titles")) {
            for (JsonElement titleId : subscription.getAsJsonArray("titles")) {
                grant("title:" + titleId.getAsString());
                found = true;
            }
        }
        return found ? ContentServer.PortalReply.ok(null)
                : ContentServer.PortalReply.error(NO_PRODUCT_FOUND, "No product " + product);
    }

    // endregion
}