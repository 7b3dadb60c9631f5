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
    /** Status codes of the account operations. */
    private static final int INVALID_PASSWORD = 204;
    private static final int LOGIN_ALREADY_USED = 205;
    private static final int USER_NOT_FOUND = 212;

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
            case "dataUserCollection/add":
            case "dataUserCollection/remove":
                return userData(operation);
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
                return createAccount();
            case "account/lookup":
            case "account/resetPassword":
                return lookupAccount();
            case "account/link":
                return linkAccount();
            case "account/unlink":
                return unlinkAccount();
            case "account/getMetadata":
            case "account/clean":
                return signedInAccount(operation);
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
        // A device that keeps its account connects with it: the new session is signed in to it.
        JsonObject account = account(field("email"));
        if (account != null && ContentServer.string(account, "password").equals(field("password"))) {
            server.signedIn.put(payload.get("token").getAsString(), field("email"));
        }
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
        payload.add(key, wrapped(key, ContentServer.localizedAll(paged(items), locale)));
        payload.addProperty("moreToLoad", moreToLoad(items));
        return ContentServer.PortalReply.ok(payload);
    }

    /** The page of the items that the request asks for ("offset", "limit"; all of them without a limit). */
    private JsonArray paged(JsonArray items) {
        return ContentServer.page(items, count("offset"), count("limit"));
    }

    /** Whether items follow the page that the request asks for. */
    private boolean moreToLoad(JsonArray items) {
        return count("limit") > 0 && count("offset") + count("limit") < items.size();
    }

    private int count(String name) {
        return field(name) == null ? 0 : Math.max(Integer.parseInt(field(name)), 0);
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
        content.add("issues", wrapped("issues", paged(issues)));
        content.add("titles", wrapped("titles", paged(titles)));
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
        source.addProperty("url", server.contentUrl(issueId));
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

    /**
     * Lists of the signed-in user: the account the request's session token is signed in to (none
     * answers empty lists); its issues (ids) as the catalog holds them, of the titles that the
     * request's filter names ({"filter": {"titleIds": [..]}}) when it names some; the page of them
     * that the request asks for.
     */
    private ContentServer.PortalReply userList(String key) throws IOException {
        String token = field("token");
        JsonObject payload = new JsonObject();
        JsonObject account = token == null ? null : account(server.signedIn.get(token));
        JsonArray items = account != null && account.has(key) ? account.getAsJsonArray(key) : new JsonArray();
        if (key.equals("issues")) {
            JsonObject filter = field("filter") == null ? new JsonObject() : JsonParser.parseString(field("filter")).getAsJsonObject();
            JsonArray titleIds = filter.has("filter") ? filter.getAsJsonObject("filter").getAsJsonArray("titleIds") : null;
            JsonArray issues = new JsonArray();
            for (JsonElement id : items) {
                JsonObject issue = find("issues", id.getAsString());
                if (issue != null && (titleIds == null || titleIds.contains(issue.get("titleId")))) {
                    issues.add(issue);
                }
            }
            items = wrapped("issues", issues);
        }
        payload.add(key, paged(items));
        payload.addProperty("moreToLoad", moreToLoad(items));
        return ContentServer.PortalReply.ok(payload);
    }

    private ContentServer.PortalReply products() throws IOException {
        String skus = field("productSkus");
        if (skus == null) {
            return ContentServer.PortalReply.error(MISSING_FIELDS, "Missing fields: productSkus");
        }
        JsonArray products = new JsonArray();
        List<String> types = field("productTypes") == null ? null : java.util.Arrays.asList(field("productTypes").split(","));
        for (String sku : skus.split(",")) {
            JsonObject product = find("products", sku.trim());
            if (product != null && (types == null || types.contains(ContentServer.string(product, "type")))) {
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

    // region Accounts: those of accounts.json and those created while the server runs; a session token signed in to one

    /** The account of the e-mail (one created while the server runs, else one of accounts.json), or null. */
    private JsonObject account(String email) throws IOException {
        if (email == null || server.accounts.containsKey(email)) {
            return email == null ? null : server.accounts.get(email);
        }
        JsonObject accounts = server.readJson("accounts.json");
        return accounts.has(email) ? accounts.getAsJsonObject(email) : null;
    }

    private ContentServer.PortalReply createAccount() throws IOException {
        ContentServer.PortalReply missing = require("email", "password");
        if (missing.status != 0) {
            return missing;
        }
        if (account(field("email")) != null) {
            return ContentServer.PortalReply.error(LOGIN_ALREADY_USED, "An account already exists for " + field("email"));
        }
        JsonObject account = new JsonObject();
        account.addProperty("password", field("password"));
        account.add("issues", new JsonArray());
        server.accounts.put(field("email"), account);
        return ContentServer.PortalReply.ok(null);
    }

    /** An account looked up, or asked a password reset for: known e-mails only. */
    private ContentServer.PortalReply lookupAccount() throws IOException {
        ContentServer.PortalReply missing = require("email");
        if (missing.status == 0 && account(field("email")) == null) {
            return ContentServer.PortalReply.error(USER_NOT_FOUND, "No account for " + field("email"));
        }
        return missing;
    }

    /**
     * Signs the request's session token in to the account when its password is right, or, with a
     * SAML response of the identity provider ("externalData", see ContentServer.samlLogin), to the
     * account that it names when it is one that the provider gave (once) for a sign-in that
     * succeeded; the reply names that account ("identifier").
     */
    private ContentServer.PortalReply linkAccount() throws IOException {
        if (field("externalData") != null) {
            ContentServer.PortalReply missing = require("token");
            if (missing.status != 0) {
                return missing;
            }
            String response;
            try {
                response = new String(Base64.getMimeDecoder().decode(field("externalData")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                response = "";
            }
            java.util.regex.Matcher id = java.util.regex.Pattern.compile("ID=\"([^\"]*)\"").matcher(response);
            java.util.regex.Matcher email = java.util.regex.Pattern.compile("<saml:NameID>([^<]*)</saml:NameID>").matcher(response);
            if (!id.find() || !server.samlResponses.remove(id.group(1)) || !response.contains(":status:Success\"") || !email.find()) {
                return ContentServer.PortalReply.error(INVALID_PASSWORD, "Sign-in refused by the identity provider");
            }
            server.signedIn.put(field("token"), email.group(1));
            JsonObject payload = new JsonObject();
            payload.addProperty("identifier", email.group(1));
            return ContentServer.PortalReply.ok(payload);
        }
        ContentServer.PortalReply missing = require("email", "password", "token");
        if (missing.status != 0) {
            return missing;
        }
        JsonObject account = account(field("email"));
        if (account == null) {
            return ContentServer.PortalReply.error(USER_NOT_FOUND, "No account for " + field("email"));
        }
        if (!ContentServer.string(account, "password").equals(field("password"))) {
            return ContentServer.PortalReply.error(INVALID_PASSWORD, "Wrong password for " + field("email"));
        }
        server.signedIn.put(field("token"), field("email"));
        return ContentServer.PortalReply.ok(null);
    }

    /** Signs the session token out; the device goes on with a new anonymous session. */
    private ContentServer.PortalReply unlinkAccount() {
        ContentServer.PortalReply missing = require("token");
        if (missing.status != 0) {
            return missing;
        }
        server.signedIn.remove(field("token"));
        JsonObject payload = new JsonObject();
        payload.addProperty("token", "session-" + server.nextSession());
        return ContentServer.PortalReply.ok(payload);
    }

    /** The signed-in account's metadata, or its purchases cleaned (the grants to its token). */
    private ContentServer.PortalReply signedInAccount(String operation) throws IOException {
        String token = field("token");
        JsonObject account = token == null ? null : account(server.signedIn.get(token));
        if (account == null) {
            return ContentServer.PortalReply.error(USER_NOT_FOUND, "No account signed in");
        }
        if (operation.equals("account/clean")) {
            server.granted.removeIf(grant -> grant.startsWith(token + " "));
            return ContentServer.PortalReply.ok(null);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("metadata", account.has("metadata") ? account.get("metadata").toString() : "");
        return ContentServer.PortalReply.ok(payload);
    }

    /**
     * The signed-in account's user data of a type ("type"): its "items" of accounts.json by type
     * ({key: {key, timestamp, metadata}}) and what it adds while the server runs. add takes
     * "dataForKey" (items by key), remove "keys"; get answers the items of "keys", getAll those
     * stamped since "since" (all without it), as the app reads them (timestamp and metadata as text).
     */
    private ContentServer.PortalReply userData(String operation) throws IOException {
        ContentServer.PortalReply missing = require("type", "token");
        if (missing.status != 0) {
            return missing;
        }
        String email = server.signedIn.get(field("token"));
        JsonObject account = email == null ? null : account(email);
        if (account == null) {
            return ContentServer.PortalReply.error(USER_NOT_FOUND, "No account signed in");
        }
        JsonObject fromFile = account.has("items") && account.get("items").isJsonObject()
                && account.getAsJsonObject("items").has(field("type"))
                ? account.getAsJsonObject("items").getAsJsonObject(field("type")) : new JsonObject();
        JsonObject items = server.userData.computeIfAbsent(email + " " + field("type"), k -> fromFile.deepCopy());
        if (operation.equals("dataUserCollection/add")) {
            ContentServer.PortalReply absent = require("dataForKey");
            if (absent.status != 0) {
                return absent;
            }
            for (Map.Entry<String, JsonElement> item : JsonParser.parseString(field("dataForKey")).getAsJsonObject().entrySet()) {
                items.add(item.getKey(), item.getValue());
            }
            return ContentServer.PortalReply.ok(null);
        }
        List<String> keys = field("keys") == null ? null : java.util.Arrays.asList(field("keys").split(","));
        if (operation.equals("dataUserCollection/remove")) {
            for (String key : keys == null ? new ArrayList<String>() : keys) {
                items.remove(key);
            }
            return ContentServer.PortalReply.ok(null);
        }
        long since = field("since") == null ? Long.MIN_VALUE : Long.parseLong(field("since"));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> item : items.entrySet()) {
            JsonObject value = item.getValue().getAsJsonObject();
            if ((keys == null || keys.contains(item.getKey())) && value.get("timestamp").getAsLong() >= since) {
                JsonObject entry = new JsonObject();
                entry.addProperty("key", item.getKey());
                entry.addProperty("timestamp", value.get("timestamp").getAsString());
                entry.addProperty("metadata", value.has("metadata") ? value.get("metadata").toString() : "{}");
                list.add(entry);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("issues", paged(list));
        payload.addProperty("moreToLoad", moreToLoad(list));
        return ContentServer.PortalReply.ok(payload);
    }

    // endregion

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