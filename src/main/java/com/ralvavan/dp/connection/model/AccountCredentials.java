/*
 * Models login credentials: an email, password, connection type, optional metadata and a
 * preauthorized flag, built through the constructors or AccountCredentialsBuilder. The connection
 * type drives two decisions: computeHash mixes its key with the email, and canLogin waives the
 * password for OAuth types. There are no setters, so a changed copy is made by calling copyFrom on
 * a builder, adjusting it, then calling build.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.utils.crypto.MD5;

/**
 * Encapsulation of credentials (user & password) / user accounts. Support to account creation
 * metadata. Generation of account hash.
 */
public class AccountCredentials {

    private String email;
    private String password;
    /**
     * Must not be null for computeHash and canLogin, which both dereference it; the builder and
     * the no-email constructors always supply AvePublishingType.
     */
    private ConnectionType2 connectionType;
    private String metadata;
    private boolean preauthorized;
    
    /**
     * Builder / Factory
     */
    public static class AccountCredentialsBuilder {
        /**
         * These defaults give an account with empty email and password, AvePublishingType and null
         * metadata, the same state new AccountCredentials() produces.
         */
        private String email = "";
        private String password = "";
        private ConnectionType2 connectionType = ConnectionType2.AvePublishingType;
        private String metadata;
        private boolean preauthorized;
        
        public AccountCredentialsBuilder() {}
        
        /**
         * Copies every field, including password and preauthorized, which this builder has no
         * setters for, so copying is the only way to carry them into a built instance.
         */
        public AccountCredentialsBuilder copyFrom(@NonNull final AccountCredentials value){
            email = value.getEmail();
            password = value.getPassword();
            connectionType = value.getConnectionType();
            preauthorized = value.isPreauthorized();
            metadata = value.getMetadata();
            return this;
        }
        
        /**
         * Sets the email.
         * @param pEmail new email
         */
        public AccountCredentialsBuilder setEmail(@NonNull final String pEmail) {
            email = pEmail;
            return this;
        }
        
        public AccountCredentialsBuilder setMetadata(final String pMetadata){
            metadata = pMetadata;
            return this;
        }
        
        public AccountCredentials build() {
            return new AccountCredentials(email, password, connectionType, preauthorized, metadata);
        }
    }
    
    /**
     * Account Connection Type.
     */
    public enum ConnectionType2 {
        AvePublishingType("avepublishing", false), 
        FacebookType("facebook", true), 
        ExternalType("external:", true);
        ;
        private String _key;
        private boolean _isOAuth;

        ConnectionType2(final String pKey, final boolean pIsOAuth) {
            _key = pKey;
            _isOAuth = pIsOAuth;
        }

        public String getKey() {
            return _key;
        }

        public boolean isOAuth() {
            return _isOAuth;
        }
        
        /**
         * Compares case-insensitively against the whole key, so "FACEBOOK" gives FacebookType,
         * while "external:x" does not equal "external:" and, like any unknown key, falls back to
         * AvePublishingType; a null key throws NullPointerException.
         */
        public static ConnectionType2 fromKey(final String pKey){
            return pKey.equalsIgnoreCase(FacebookType.getKey()) ? FacebookType : pKey.equalsIgnoreCase(ExternalType.getKey()) ? ExternalType : AvePublishingType;
        }
    }

    /**
     * Constructor
     */
    public AccountCredentials(){
        this("","");
    }

    /**
     * Constructor.
     */
    public AccountCredentials(final String pEmail, final String pPassword) {

        this(pEmail, pPassword, ConnectionType2.AvePublishingType);
    }

    /**
     * Constructor
     */
    public AccountCredentials(final boolean preauthorized) {
        this("", "", ConnectionType2.AvePublishingType, preauthorized, null);
    }

    /**
     * Constructor.
     */
    public AccountCredentials(final String pEmail, final String pPassword, final ConnectionType2 pConnectionType) {
        this(pEmail, pPassword, pConnectionType, null);
    }

    /**
     * Constructor.
     */
    public AccountCredentials(final String pEmail, final String pPassword, final ConnectionType2 pConnectionType, final String metadata) {
        // On this path preauthorized keeps its default of false.
        email = pEmail;
        password = pPassword;
        connectionType = pConnectionType;
        this.metadata = metadata;
    }
    
    /**
     * Constructor.
     */
    public AccountCredentials(final String pEmail, final String pPassword, final ConnectionType2 pConnectionType, final boolean pPreauthorized, final String metadata) {
        email = pEmail;
        password = pPassword;
        connectionType = pConnectionType;
        preauthorized = pPreauthorized;
        this.metadata = metadata;
    }

    public String getEmail() {
        return email;
    }

    public String computeHash() {
        String key = connectionType.getKey();

        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(key)) {
            return MD5.getHashString(String.format("HASH_SALT_PREFIX" + "%s-%s" + "HASH_SALT_SUFFIX", email, key));

        }

        return null;
    }
    
    public boolean isPreauthorized() {
        return preauthorized;
    }

    public String getPassword() {
        return password;
    }

    public ConnectionType2 getConnectionType() {
        return connectionType;
    }
    
    @Nullable
    public String getMetadata() {
        return metadata;
    }

    /**
     * With an email and an empty password, FacebookType and ExternalType pass because they are
     * OAuth, but AvePublishingType fails; an empty email fails unless preauthorized, which
     * overrides every other check.
     */
    public boolean canLogin() {
        boolean isConnectionValid = !TextUtils.isEmpty(email) && (!TextUtils.isEmpty(password) || connectionType.isOAuth());
        return isConnectionValid || preauthorized;
    }

    @Override
    public String toString() {
        return "mail: " + email + ", " + passwordStatus() + ", connectionType: " + connectionType + ", metadata: " + metadata;
    }

    public String describe() {
        return "[" + email + " " + passwordStatus() + " " + connectionType + "]";
    }

    /**
     * Reports only whether a password exists, so toString and describe never include the password
     * text.
     */
    private String passwordStatus() {
        return TextUtils.isEmpty(password) ? "noPassword" : "hasPassword";
    }
}
