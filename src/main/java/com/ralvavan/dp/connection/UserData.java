/*
 * Keeps the account, session token and subscribed product ids in memory and persists them in the
 * private "AccountPref" shared preferences. The constructor reads them back, and when remembering
 * is on it first moves old credential keys into encrypted V2 keys. Callers change state through
 * the setters and subscribeProduct, then call saveState, which writes every field in one commit;
 * reset clears the fields and saves at once. Email and password pass through ConcealUtils in both
 * directions, while the other account fields are stored as plain values.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.ralvavan.dp.connection.model.AccountCredentials;
import com.ralvavan.framework.utils.conceal.ConcealUtils;
import com.ralvavan.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class UserData {

    private final SharedPreferences preferences;
    /**
     * Read once at construction with a default of true; no shown method changes it, and saveState
     * writes it back as it is.
     */
    private boolean rememberUserDatas;

    //Account
    private AccountCredentials account;
    private String sessionToken = "";

    /**
     * subscribeProduct keeps this free of duplicates; saveState stores it as a JSON array under
     * "SubscribedTitlesKey".
     */
    private List<String> subscribedProducts = new ArrayList<>();

    UserData(Context context) {
        this.preferences = context.getSharedPreferences("AccountPref", Context.MODE_PRIVATE);

        // Runs on the calling thread, reading preferences and possibly decrypting credentials.
        this.loadState();
    }

    private void loadState() {

        rememberUserDatas = this.preferences.getBoolean("RememberUserDatas", true);

        // When remembering is off, nothing stored is read; the stored keys stay until the next
        // saveState overwrites them.
        if (rememberUserDatas) {
            this.loadAccount();
            this.sessionToken = this.preferences.getString("UserSessionToken", "");
            this.loadSubscribedProducts();
        } else {
            account = new AccountCredentials("", "", AccountCredentials.ConnectionType2.AvePublishingType, "");
            sessionToken = "";
            subscribedProducts.clear();
        }
    }

    /**
     * Obfuscate up to now stored data with {@link ConcealUtils} ans put it into new keys.
     * Also remove old stored key. If one of these operations fails, the corresponding key is ignored.
     */
    private void migrateCredentials(SharedPreferences preferences) {
        // The V2 mail key marks the migration as done, so it runs once per preferences file.
        if (preferences.contains("UserMailKeyV2")) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        String mail = null;
        String password = null;
        try {
            mail = ConcealUtils.getEncryptedString(preferences, "UserMailKey");
            password = ConcealUtils.getEncryptedString(preferences, "PasswordKey");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // if mail or password is null, then they are stored as clear text
        // or if mail is malformed then it could have been stored as clear text
        if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(password) || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            // Reached when decryption threw or gave a null, empty or non-email mail; the raw
            // strings under the old keys are used instead, with "" when they are absent.
            mail = preferences.getString("UserMailKey", "");
            password = preferences.getString("PasswordKey", "");
        }

        try {
            ConcealUtils.putEncryptedString(editor, "UserMailKeyV2", mail);
            ConcealUtils.putEncryptedString(editor, "PasswordKeyV2", password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (preferences.contains("UserMailKey")) {
            editor.remove("UserMailKey");
        }

        if (preferences.contains("PasswordKey")) {
            editor.remove("PasswordKey");
        }

        // The commit is synchronous, so loadAccount can read the V2 keys right after this returns.
        editor.commit();
    }

    private void loadAccount() {
        migrateCredentials(this.preferences);

        String mail = "";
        String password = "";
        // If decryption throws, whichever value was not yet assigned stays empty and the account
        // is still built from the other fields.
        try {
            mail = ConcealUtils.getEncryptedString(preferences, "UserMailKeyV2");
            password = ConcealUtils.getEncryptedString(this.preferences, "PasswordKeyV2");
        } catch (Exception e) {
            Log.e("UserData", "Error while loading account", e);
        }
        AccountCredentials.ConnectionType2 connectionType = AccountCredentials.ConnectionType2.fromKey(this.preferences.getString("ConnectionType", ""));
        boolean isPreauthorized = this.preferences.getBoolean("IsSamlConnection", false);
        String metadatas = this.preferences.getString("Metadatas", "");

        this.account = new AccountCredentials(mail, password, connectionType, isPreauthorized, metadatas);
    }

    private void loadSubscribedProducts() {
        // Null means the list was never saved, and the in-memory list is then left as it is.
        String smarterUrl = this.preferences.getString("SubscribedTitlesKey", null);
        if (smarterUrl != null) {
            List<String> subscribedTitles = JSONUtils.createListFromJsonArray(smarterUrl);
            // Clearing first keeps a repeated load from duplicating entries.
            this.subscribedProducts.clear();
            this.subscribedProducts.addAll(subscribedTitles);
        }
    }

    public final void saveState() {

        // All fields go through one editor and are written by the synchronous commit below.
        SharedPreferences.Editor editor = this.preferences.edit();

        this.putAccount(editor);
        editor.putString("UserSessionToken", this.sessionToken);
        editor.putBoolean("RememberUserDatas", this.rememberUserDatas);
        JSONArray arrayToJSON = new JSONArray(this.subscribedProducts);
        editor.putString("SubscribedTitlesKey", arrayToJSON.toString());

        editor.commit();
    }

    private void putAccount(SharedPreferences.Editor editor) {
        String mail = this.account.getEmail();
        String password = this.account.getPassword();

        try {
            // A null email or password is stored as ""; if encryption throws, the plain fields
            // below are still written.
            ConcealUtils.putEncryptedString(editor, "UserMailKeyV2", mail == null ? "" : mail);
            ConcealUtils.putEncryptedString(editor, "PasswordKeyV2", password == null ? "" : password);
        } catch (Exception e) {
            Log.e("UserData", "Error while saving account", e);
        }
        editor.putString("ConnectionType", this.account.getConnectionType().getKey());
        editor.putBoolean("IsSamlConnection", this.account.isPreauthorized());
        editor.putString("Metadatas", this.account.getMetadata());
    }

    /**
     * Clears memory and persists at once; rememberUserDatas keeps its value.
     */
    final void reset() {
        this.account = new AccountCredentials();
        this.sessionToken = "";
        this.subscribedProducts.clear();
        this.saveState();
    }

    /**
     * Indique si l'utilisateur est connecté, c'est à dire si il posséde des identifiants
     * de connection
     *
     * @return True si l'utilisateur est connecté, False sinon
     */
    public final boolean isConnected() {
        return this.account.canLogin();
    }

    /**
     * Fixe les caractérisques du compte dans l'objet engine
     */
    final void setAccount(@NonNull AccountCredentials account) {
        this.account = account;
    }

    /**
     * Récupère les caractéristiques du compte dans l'objet engine
     */
    public final AccountCredentials getAccount() {
        return this.account;
    }

    public String getSessionToken() {
        return this.sessionToken;
    }

    /**
     * Only changes memory; the token is persisted by the next saveState.
     */
    void setSessionToken(final String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void subscribeProduct(final String productId, boolean subscribe) {
        // Adding an id that is already present does nothing, and unsubscribing an absent id does
        // nothing either.
        if (subscribe && !this.subscribedProducts.contains(productId)) {
            this.subscribedProducts.add(productId);
        } else if (!subscribe) {
            this.subscribedProducts.remove(productId);
        }
    }

    public List<String> getSubscribedProducts() {
        // Returns the live list, so edits by callers change what saveState stores.
        return this.subscribedProducts;
    }

    @Override
    public String toString() {
        return "UserData{" +
                "_account={" + this.account + "}" +
                ", _sessionToken='" + this.sessionToken + '\'' +
                ", _subscribedProducts=" + this.subscribedProducts +
                ", _isPersistent=" + this.rememberUserDatas +
                '}';
    }
}
