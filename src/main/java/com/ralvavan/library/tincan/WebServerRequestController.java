/*
 * Queues Tin Can statement files for delivery and drains the queue while the device reports
 * connectivity, keeping it in shared preferences so it survives restarts. Each queue entry is one
 * string "endpoint,username,password,path", built by the four-argument onRequestReceived after it
 * copies a data file into the external cache directory. enqueueRequests either only stores new
 * entries or, when connected, hands the whole queue to a send task. That task reads each file,
 * passes the parsed statement to tinCan and puts failures back. The map-based onRequestReceived
 * first builds a statement from education data keys into a temp file, then feeds that file into
 * the same path.
 */
package com.ralvavan.library.tincan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.utils.web.server.NanoHTTPD;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;

import rusticisoftware.tincan.b_2;
import rusticisoftware.tincan.c.c;
import rusticisoftware.tincan.c_2;
import rusticisoftware.tincan.f;
import rusticisoftware.tincan.g;
import rusticisoftware.tincan.h;
import rusticisoftware.tincan.k;
import rusticisoftware.tincan.l;
import rusticisoftware.tincan.n;
import rusticisoftware.tincan.o;
import rusticisoftware.tincan.p;
import rusticisoftware.tincan.q;
import rusticisoftware.tincan.u;
import rusticisoftware.tincan.v;

/**
 * WebServerRequestController is able to send a TinCanAPI data file to a specified webserver
 * If there is connection is off at the moment the request is saved and sent as soon as possible.
 */
public class WebServerRequestController implements ConnectivityListener.OnConnectivityChangedListener,
        QuizzWebServerControllerListener {

    /**
     * Constructed with u.V100. sendRequest reconfigures it with each entry's endpoint and
     * credentials before calling tinCan.a(statement), so it keeps whatever the last entry set.
     */
    private n tinCan;
    /**
     * Holds the last values passed to the setters. readRequestFile falls back to these when an
     * entry lacks its own four fields.
     */
    private String endpoint;
    private String username;
    private String password;
    /**
     * Incoming data files are copied here before being queued. Android returns null for it when
     * external storage is unavailable.
     */
    private File cacheDir;
    /**
     * Written by connectivity threads and read by send tasks on worker threads, hence volatile.
     * sendPending stops early once it turns false.
     */
    private volatile boolean connected;
    /**
     * Static, so every instance shares one queue. addPending and enqueueRequests lock on this list
     * itself.
     */
    private static List<String> pendingRequests;
    private SharedPreferences preferences;

    private static final String PREFERENCES = "WebServerRequestController";
    /**
     * Key of the string set holding the queue. A set keeps no duplicates, so equal entries
     * collapse into one when saved.
     */
    private static final String PREFERENCES_KEY_WEBSERVER_PULL = "PREFERENCES_KEY_WEBSERVER_PULL";

    /**
     * Order matters here. initialize must fill the static queue before onConnectivityChanged,
     * whose thread locks on it and may drain it at once if the device is online.
     */
    public WebServerRequestController(Context context) {
        this.tinCan = new n(u.V100);
        initialize(context);
        this.onConnectivityChanged(Internet.checkInternetConnection(context));
        // Registered last, so every later connectivity change also triggers a drain through
        // onConnectivityChanged.
        ConnectivityListener.addOnConnectivityChangedListener(this);
    }

    public void initialize(Context context) {
        this.cacheDir = context.getExternalCacheDir();
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        // Only the first call in the process fills the static list, so a later instance does not
        // overwrite entries already queued in memory.
        if (pendingRequests == null) {
            pendingRequests = new ArrayList<String>(preferences.getStringSet(PREFERENCES_KEY_WEBSERVER_PULL, new LinkedHashSet<String>()));
        }
    }

    public void savePending() {
        // Persists a copy of the queue synchronously with commit. addPending calls this while
        // holding the list's lock.
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putStringSet(PREFERENCES_KEY_WEBSERVER_PULL, new LinkedHashSet<String>(pendingRequests));
        editor.commit();
    }

    public String[] readRequestFile(String path) {
        String webServerRequestString = "";

        String[] inputSplit = path.split(",");
        // Worked example: for "e,u,p,a,/f" the last comma splits off "/f". The head "e,u,p,a",
        // split with limit 3, yields "e", "u" and "p,a", which restores a password that itself
        // contains a comma.
        if (inputSplit.length > 4) {
            // onRequestReceived joins endpoint, username, password and file path with commas; the
            // file path, last, holds none, so the extra commas are the password's
            int last = path.lastIndexOf(',');
            String[] head = path.substring(0, last).split(",", 3);
            inputSplit = new String[] {head[0], head[1], head[2], path.substring(last + 1)};
        }

        String[] dataXAPI = new String[4];

        Log.v("WebServer", "Reading file : " + path);
        // With fewer than four parts, the stored fields fill slots 0 to 2. Only an entry with no
        // comma at all is taken as a bare file path; otherwise slot 3 stays null.
        if (inputSplit.length != 4) {
            dataXAPI[0] = this.endpoint;
            dataXAPI[1] = this.username;
            dataXAPI[2] = this.password;
            if (path.split(",").length == 1) {
                dataXAPI[3] = path;
            }
        } else {
            // The split array is reused, so its slot 3 is overwritten below with the file text.
            dataXAPI = inputSplit;
        }

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(dataXAPI[3]));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                System.out.println(line);
                // Lines are joined with no separator. This keeps JSON intact, since raw line
                // breaks can only be whitespace between JSON tokens.
                webServerRequestString += line;
            }
            dataXAPI[3] = webServerRequestString;
            System.out.println("Send WebServerRequest  String: " + dataXAPI[3]);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dataXAPI;
    }

    /**
     * Returns true only when parsing, configuring and the final tinCan.a call all finish without
     * throwing. Any exception, checked or not, is printed and yields false, which leaves the entry
     * pending.
     */
    public boolean sendRequest(String[] webServerNewArray) {
        try {
            c statementJson = new c(webServerNewArray[3]);
            q statement = new q(statementJson);
            statement.b(tinCan.c());

            // The setters also update the fields, so these values become the defaults
            // readRequestFile uses for later short entries.
            this.setEndpoint(webServerNewArray[0]);
            this.setUsername(webServerNewArray[1]);
            this.setPassword(webServerNewArray[2]);

            tinCan.a(statement);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The field is assigned before the client call, so it changes even when tinCan.a throws
     * MalformedURLException, which is only printed.
     */
    public void setEndpoint(String endpoint) {
        try {
            this.endpoint = endpoint;
            tinCan.a(endpoint);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void setUsername(String username) {
        this.username = username;
        tinCan.b(username);
    }

    public void setPassword(String password) {
        this.password = password;
        tinCan.c(password);
    }


    @Override
    public void onConnectivityChanged(final boolean newState) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                connected = newState;

                if (connected) {
                    // Passing null adds nothing new; enqueueRequests then drains whatever is
                    // already queued.
                    enqueueRequests(null);
                }
            }
        }).start();
    }

    @Override
    public void onRequestSaved(List<String> savedRequests) {

    }

    @Override
    public boolean onRequestReceived(NanoHTTPD.IHTTPSession session) {
        return false;
    }

    /**
     * The task runs sendPending on a worker thread, then onSendComplete on the UI thread with the
     * entries still unsent.
     */
    public AsyncTask<String, Integer, List<String>> createSendTask() {
        return new AsyncTask<String, Integer, List<String>>() {

            @Override
            protected List<String> doInBackground(String... files) {
                return sendPending(files);
            }

            @Override
            protected void onPostExecute(List<String> remainingPending) {
                onSendComplete(remainingPending);
            }

            protected List<String> sendPending(String... files) {
                // The result starts with every given entry, and each one is removed once it is
                // sent. Entries skipped by cancellation, disconnection or failure all remain in
                // the result.
                List<String> remainingPending = new ArrayList<String>(Arrays.asList(files));

                for (String file : files) {
                    if (isCancelled()) {
                        break;
                    }

                    // Checking connected before each entry means a disconnect mid-drain leaves the
                    // rest unsent rather than failing them one by one.
                    if (!connected) {
                        break;
                    }

                    String[] readRequestFile = readRequestFile(file);
                    // a request not sent stays pending, with its file
                    if (!sendRequest(readRequestFile)) {
                        continue;
                    }

                    // List.remove(Object) drops only the first equal entry, so a duplicate given
                    // twice is removed once per successful send.
                    remainingPending.remove(file);

                    // remove sent files
                    File requestFile = new File(file);
                    requestFile.delete();
                }

                return remainingPending;
            }

            protected void onSendComplete(List<String> remainingPending) {
                // AsyncTask's own onPostExecute does nothing. The real work is putting back what
                // is left.
                super.onPostExecute(remainingPending);

                // Leftover entries go back through addPending, which sorts and saves them. They
                // are retried on the next enqueueRequests call, from a connectivity change or a
                // new request.
                if (remainingPending != null && !remainingPending.isEmpty()) {
                    addPending(remainingPending);
                }
            }
        };
    }

    /**
     * Appends entries, sorts the whole queue in string order and saves it. Since entries begin
     * with the endpoint, this groups them by endpoint, then username. Passing null just sorts and
     * saves, which enqueueRequests uses to persist an emptied queue.
     */
    private void addPending(List<String> pendingFiles) {
        // the connectivity thread and the UI thread both change the pending list
        synchronized (pendingRequests) {
            if (pendingFiles != null) {
                pendingRequests.addAll(pendingFiles);
            }

            Collections.sort(pendingRequests);

            savePending();
        }
    }

    @Override
    public void onRequestReceived(String endpoint, String username, String password, Map<String, String> dataFiles) {
        // Each map value is a path to a data file; the keys are used only to look the values up.
        Set<String> datafilesSet = dataFiles.keySet();
        Iterator<String> filesIterators = datafilesSet.iterator();

        final List<String> requests = new ArrayList<String>();

        while (filesIterators.hasNext()) {
            String next = filesIterators.next();
            try {
                // copy the data file into the cache directory
                String location = new SimpleDateFormat("yyyyMMdd_HHmmssSS").format(new Date());
                File dataFile = new File(cacheDir, "TinCanHTTP-" + location);
                // A failed copy, such as from a missing source file, throws IOException and only
                // that file is skipped; the others are still queued.
                FileUtils.copyFile(new File(dataFiles.get(next)), dataFile);

                Log.v("TINCAN ", " TINCAN onRequestReceived save FILE :  " + dataFile.getAbsolutePath());
                // Commas join the four fields in the order readRequestFile expects. Only the path
                // is split off from the right when the password holds commas.
                String newFile = endpoint + "," + username + "," + password + "," + dataFile.getAbsolutePath();
                requests.add(newFile);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
            @Override
            public void run() {
                enqueueRequests(requests);
            }
        });
    }

    /**
     * When connected, new entries join the queue, the full queue is copied and emptied, and the
     * empty queue is saved. The copy then goes to a new send task, and failures come back through
     * onSendComplete. When offline, entries are only stored. Java locks are reentrant, so the
     * nested addPending calls take this lock again without blocking.
     */
    public void enqueueRequests(List<String> newRequests) {
        synchronized (pendingRequests) {
            if (connected) {
                addPending(newRequests);

                // The copy gives the task its own list. Entries added while it runs go into the
                // emptied queue instead of being sent twice.
                List<String> temp = new ArrayList<String>(pendingRequests);
                pendingRequests.clear();
                addPending(null);

                createSendTask().execute(temp.toArray(new String[temp.size()]));

            } else {
                addPending(newRequests);
            }
        }
    }

    @Override
    public void onRequestReceived(Map<String, Object> dataMap) {
        createXapiTask(dataMap).execute();
    }

    /**
     * buildFile runs on a worker thread and returns the written statement file or null. sendFile
     * runs on the UI thread and queues a non-null file with credentials from the same map.
     */
    public AsyncTask<String, Integer, File> createXapiTask(final Map<String, Object> dataMap) {
        return new AsyncTask<String, Integer, File>() {
            @Override
            protected File doInBackground(String... strings) {
                return buildFile(strings);
            }

            @Override
            protected void onPostExecute(File dataFile) {
                sendFile(dataFile);
            }

            protected File buildFile(String... strings) {
                File file = null;

                // Null or empty data yields no file, so nothing is queued.
                if (dataMap != null && !dataMap.isEmpty()) {
                    // Defaults go in first and putAll overwrites them, so a grouping id from the
                    // caller wins over the default one.
                    Map<String, Object> testDatamap = getDefaultDataMap();
                    testDatamap.putAll(dataMap);

                    // Any exception here is caught below. Before the temp file exists, it leaves
                    // file null and nothing is queued. After that, the file is still returned and
                    // queued.
                    try {
                        c_2 actor = new c_2();
                        actor.a(CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_ACTOR_NAME", ""));
                        // The "mailto:" prefix is added only when the key is present; its value
                        // defaults to an empty string.
                        if (testDatamap.containsKey("EDUCATION_DATAMAP_ACTOR_MBOX")) {
                            String mBox = "mailto:" + CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_ACTOR_MBOX", "");
                            actor.b(mBox);
                        }

                        l display_verb = new l();
                        String language = TinCanLanguage.getDefaultLanguage();
                        String verb = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_VERB_DISPLAY", "");
                        String webServerTestVerb = verb;
                        /**
                         * the verb answered is sent as completed in the TinCanAPI
                         */
                        if (verb.equals("answered")) {
                            webServerTestVerb = "completed";
                        }
                        // The display text is set only when a verb id is supplied, using the
                        // language from TinCanLanguage.getDefaultLanguage.
                        if (testDatamap.containsKey("EDUCATION_DATAMAP_VERB_ID")) {

                            display_verb.a(language, webServerTestVerb);
                        }
                        String verbId = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_VERB_ID", "");

                        v xapiVerb = new v();
                        xapiVerb.a(display_verb);
                        if (verb.equals("answered")) {
                            // Only the first "answered" in the id is replaced; for example,
                            // ".../verbs/answered" becomes ".../verbs/completed".
                            verbId = verbId.replaceFirst("answered", "completed");
                        }
                        xapiVerb.a(verbId);

                        /**
                         * OBJECT
                         */

                        // ID
                        String objectId = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_OBJECT_ID", "");

                        // DEFINITION
                        String name = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", "");

                        String description = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", "");

                        String type = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_TYPE", "");

                        HashMap<String, Object> map = CollectionsUtils.optHashMapFromMap(testDatamap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_EXTENSIONS", null);

                        // An empty name falls back to the description, so the definition still
                        // carries a name text.
                        if (TextUtils.isEmpty(name)) {
                            name = description;
                        }

                        rusticisoftware.tincan.a_2 objectNull = new rusticisoftware.tincan.a_2(objectId);

                        // definition


                        b_2 objectDefinition = new b_2();
                        l objectDefinition_name = new l();
                        objectDefinition_name.a(language, name);

                        l objectDefinition_description = new l();
                        objectDefinition_description.a(language, description);

                        objectDefinition.a(objectDefinition_name);
                        objectDefinition.b(objectDefinition_description);

                        // toExtensions returns null for a missing or empty map, and then no
                        // extensions are set.
                        h extensionsRaw = toExtensions(map);
                        if (extensionsRaw != null) {
                            objectDefinition.a(extensionsRaw);
                        }

                        if (!TextUtils.isEmpty(type)) {
                            objectDefinition.a(type);
                        }

                        objectNull.a(objectDefinition);

                        if (testDatamap.containsKey("EDUCATION_DATAMAP_OBJECT_INTERACTION")) {
                            // The value must be a Map. Anything else throws ClassCastException,
                            // which the Throwable catch prints, leaving file null.
                            Map<String, Object> interactionDefinition = (Map<String, Object>) testDatamap.get("EDUCATION_DATAMAP_OBJECT_INTERACTION");
                            b_2 objectInteractionDefinition = new b_2();
                            objectInteractionDefinition.a("http://adlnet.gov/expapi/activities/cmi.interaction");

                            // A missing or unknown source type stays k.OTHER; only the three
                            // listed source strings map to other values.
                            k interactionType = k.OTHER;
                            if (interactionDefinition.containsKey("EDUCATION_INTERACTION_TYPE_SOURCE")) {
                                String interactionSOURCE_Type = (String) interactionDefinition.get("EDUCATION_INTERACTION_TYPE_SOURCE");
                                switch (interactionSOURCE_Type) {
                                    case "EDUCATION_INTERACTION_MULTICHOICES":
                                        interactionType = k.CHOICE;
                                        break;
                                    case "EDUCATION_INTERACTION_FILLIN":
                                        interactionType = k.FILL_IN;
                                        break;
                                    case "EDUCATION_INTERACTION_MATCHING":
                                        interactionType = k.MATCHING;
                                        break;
                                }
                            }

                            l objectInteractionDefinition_name = new l();
                            l objectInteractionDefinition_description = new l();

                            // This second definition reuses the object's name and description, but
                            // not its extensions or its type string.
                            objectInteractionDefinition_name.a(language, name);
                            objectInteractionDefinition_description.a(language, description);

                            objectInteractionDefinition.a(objectInteractionDefinition_name);
                            objectInteractionDefinition.b(objectInteractionDefinition_description);
                            objectInteractionDefinition.a(interactionType);

                            objectNull.a(objectInteractionDefinition);
                        }

                        /**
                         * RESULT
                         */
                        o xapiResult = new o();
                        // The check ignores case here, while the "answered" checks elsewhere are
                        // exact. For other verbs, the empty xapiResult is still passed to the
                        // statement.
                        if (verb.equalsIgnoreCase("completed") || verb.equalsIgnoreCase("answered")) {
                            p xapiScore = new p();

                            // A missing score reads as 0 and is widened from float to double.
                            double score = Double.valueOf(CollectionsUtils.optFloatFromMap(testDatamap, "EDUCATION_DATAMAP_RESULT_SCORE", 0.0f));
                            xapiScore.b(score);
                            double maxScore = Double.valueOf(CollectionsUtils.optFloatFromMap(testDatamap, "EDUCATION_DATAMAP_RESULT_SCORE_MAX", 0.0f));
                            xapiScore.d(maxScore);

                            if (!TextUtils.isEmpty(verb) && verb.equals("answered")) {
                                String reponse = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_RESULT_REPONSE", "");
                                xapiResult.a(reponse);
                            }

                            boolean resultsSucess = false;
                            boolean resultCompletion = false;
                            // These checks use the caller's map, not the defaults. If either flag
                            // is given, both are set, and an absent one is set to false.
                            if (dataMap.containsKey("EDUCATION_DATAMAP_RESULT_SUCESS") || dataMap.containsKey("EDUCATION_DATAMAP_RESULT_COMPLETION")) {
                                resultCompletion = CollectionsUtils.optBooleanFromMap(testDatamap, "EDUCATION_DATAMAP_RESULT_COMPLETION", false);
                                resultsSucess = CollectionsUtils.optBooleanFromMap(testDatamap, "EDUCATION_DATAMAP_RESULT_SUCESS", false);

                                xapiResult.b(resultCompletion);
                                xapiResult.a(resultsSucess);
                            }

                            // The score object is attached only when the caller supplied a score,
                            // even though maxScore is always read.
                            if (dataMap.containsKey("EDUCATION_DATAMAP_RESULT_SCORE")) {
                                xapiResult.a(xapiScore);
                            }

                            // Builds a JSON object keyed by the object id. Example: objectId "q1",
                            // remaining "2" and maximum "3" give {"q1/remainingTries":2,
                            // "q1/maximumTries":3}. "infinite" writes both values as quoted
                            // strings. Any other non-numeric value, including an empty maximum,
                            // makes parseInt throw before a file exists, so nothing is queued.
                            if (dataMap.containsKey("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES")) {
                                String remainingTries = "";

                                String remaining = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", "");
                                String maxTries = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", "");
                                if (!TextUtils.isEmpty(remaining)) {
                                    remainingTries += "{";

                                    if (remaining.equals("infinite")) {
                                        remainingTries += "\"" + objectId + "/remainingTries\":" + "\"" + remaining + "\"";
                                        remainingTries += ", \"" + objectId + "/maximumTries\":" + "\"" + maxTries + "\"";

                                    } else {
                                        int remainingTriesInt = Integer.parseInt(remaining);
                                        remainingTries += "\"" + objectId + "/remainingTries\":" + remainingTriesInt;

                                        int maxTriesInt = Integer.parseInt(maxTries);
                                        remainingTries += ", \"" + objectId + "/maximumTries\":" + maxTriesInt;
                                    }

                                    remainingTries += "}";
                                }

                                if (!TextUtils.isEmpty(remainingTries)) {

                                    h extensions = new h(new c(remainingTries));
                                    xapiResult.a(extensions);
                                }
                            }
                        }

                        /**
                         * CONTEXT
                         */
                        Map<String, Object> contextDefinitionExtensionsDataMap = CollectionsUtils.optHashMapFromMap(testDatamap, "EDUCATION_DATAMAP_CONTEXT_DEFINITION_EXTENSIONS", null);

                        f xapiContext = new f();

                        h contextExtensionsRaw = toExtensions(contextDefinitionExtensionsDataMap);
                        if (contextExtensionsRaw != null) {
                            xapiContext.a(contextExtensionsRaw);
                        }

                        // contextActivities
                        g contextActivities = new g();

                        // Answered statements get one parent and one grouping activity. The parent
                        // id defaults to an empty string, and the grouping id defaults to the
                        // value from getDefaultDataMap.
                        if (!TextUtils.isEmpty(verb) && verb.equals("answered")) {
                            List<rusticisoftware.tincan.a_2> parentList = new ArrayList<rusticisoftware.tincan.a_2>();
                            rusticisoftware.tincan.a_2 parent = new rusticisoftware.tincan.a_2();
                            parent.a(CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_PARENT_ID", ""));
                            parentList.add(parent);

                            List<rusticisoftware.tincan.a_2> groupingList = new ArrayList<rusticisoftware.tincan.a_2>();
                            rusticisoftware.tincan.a_2 grouping = new rusticisoftware.tincan.a_2();
                            grouping.a(CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_GROUPING_ID", ""));
                            groupingList.add(grouping);

                            contextActivities.a(parentList);
                            contextActivities.c(groupingList);

                            if (testDatamap.containsKey("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY")) {
                                List<rusticisoftware.tincan.a_2> categoryList = new ArrayList<rusticisoftware.tincan.a_2>();

                                String categoryID = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID", "");
                                String categoryDefinitionType = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "");
                                rusticisoftware.tincan.a_2 categoryActivity = new rusticisoftware.tincan.a_2(categoryID, null, categoryDefinitionType);
                                categoryList.add(categoryActivity);

                                contextActivities.b(categoryList);
                            }
                        }

                        // For any verb, a category key adds one category activity whose definition
                        // carries the given type. Both the id and the type default to empty
                        // strings.
                        if (testDatamap.containsKey("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY")) {
                            if (contextActivities == null) {
                                contextActivities = new g();
                            }

                            List<rusticisoftware.tincan.a_2> categoryList = new ArrayList<rusticisoftware.tincan.a_2>();

                            String categoryID = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID", "");
                            String categoryDefinitionType = CollectionsUtils.optStringFromMap(testDatamap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "");
                            rusticisoftware.tincan.a_2 categoryActivity = new rusticisoftware.tincan.a_2(categoryID);

                            b_2 activityDefinition = new b_2();
                            activityDefinition.a(categoryDefinitionType);
                            categoryActivity.a(activityDefinition);

                            categoryList.add(categoryActivity);

                            contextActivities.b(categoryList);
                        }

                        if (contextActivities != null) {
                            xapiContext.a(contextActivities);
                        }

                        // platform
                        xapiContext.b("Android");

                        // Combines actor, verb, object, result and context; statement.b and
                        // statement.a each receive the current time.
                        q statement = new q(actor, xapiVerb, objectNull, xapiResult, xapiContext);
                        statement.b(DateTime.now());
                        statement.a(DateTime.now());

                        // createTempFile picks a new unique name in the system temp directory, and
                        // the empty suffix adds no extension.
                        file = File.createTempFile(
                                "NanoHTTPD-",
                                "",
                                new File(tempDir));

                        Log.v("TINCAN ", " TINCAN createDataParserAsyncTask " + file.getAbsolutePath());

                        BufferedWriter bw = new BufferedWriter(new FileWriter(file));

                        // The text is produced by statement.a with tinCan.c() and true, then
                        // written whole.
                        String tinCanAPI_ok = statement.a(tinCan.c(), true);
                        bw.write(tinCanAPI_ok);

                        bw.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return file;
            }

            protected void sendFile(File dataFile) {
                super.onPostExecute(dataFile);

                if (dataFile != null) {
                    // Credentials come only from the caller's map, not the defaults, so missing
                    // keys put empty strings into the queued entry.
                    String endpoint = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_ENDPOINT", "");
                    String username = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_USERNAME", "");
                    String password = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_PASSWORD", "");

                    Map<String, String> files = new HashMap<String, String>();
                    files.put("dataFile", dataFile.getAbsolutePath());

                    onRequestReceived(endpoint, username, password, files);
                }
            }
        };
    }

    /**
     * Read once at class initialization. buildFile writes statement files here before they are
     * copied into the cache directory.
     */
    static String tempDir = System.getProperty("java.io.tmpdir");


    /**
     * Returns a new mutable map on each call, so buildFile's putAll never changes shared defaults.
     */
    public Map<String, Object> getDefaultDataMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();

        dataMap.put("EDUCATION_DATAMAP_GROUPING_ID", "http://catalog.example/app/com.example.app");

        return dataMap;
    }

    /**
     * Builds JSON text by concatenation, writing every value through string conversion in quotes.
     * Example: a map of k to 1 gives {"k":"1"}, so numbers become strings. An empty map gives
     * "{}", which fails the length check and yields null; a parse that throws IOException or
     * URISyntaxException also yields null.
     */
    private h toExtensions(Map<String, Object> map) {
        h extensions = null;

        if (map != null) {
            String extensionString = "{";
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                // Only the bare "{" has length one, so a separator goes before every entry except
                // the first.
                if (extensionString.length() > 1) {
                    extensionString += ", ";
                }
                extensionString += "\"" + entry.getKey() + "\":" + "\"" + entry.getValue() + "\"";
            }

            extensionString += "}";

            if (extensionString.length() > 2) {
                try {
                    extensions = new h(new c(extensionString));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

        return extensions;
    }
}
