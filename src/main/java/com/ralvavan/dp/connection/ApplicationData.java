/*
 * Keeps an account's application settings in the "AccountPref" shared preferences and exposes
 * models parsed from them. load reads the stored settings JSON, start time and identity provider
 * JSON. It builds the social sharing, session and extra-info models, plus the library and
 * indexation modes, from that one JSON string. setSettingsMetaData and setIdentityProvider change
 * these values only in memory, and save must run afterwards to write them back.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.tincan.lrs.LrsConfig;
import com.ralvavan.dp.connection.tincan.lrs.LrsConfigFactory;
import com.ralvavan.dp.connection.model.AccountExtraInfo;
import com.ralvavan.dp.connection.model.SessionData;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.connection.model.ValueHolder;
import com.ralvavan.dp.connection.services.aws.ConfigFactory;
import com.ralvavan.dp.connection.services.aws.ServiceConfig;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationData {

	// Context
	private Context context;

	/**
	 * Raw settings JSON that every derived model parses; it is the empty string after load when
	 * nothing was stored.
	 */
	private String settingsMetaData = null;
	
	/**
	 * Serialized copy of identityProvider, kept in step by setIdentityProvider so that save can
	 * write it directly.
	 */
	private String identityProviderJson;

	public enum LibraryMode {
		Default("default"),
		FullSync("fullSync");

		private String _key;

		private LibraryMode(String key) {
			_key = key;
		}

		public String getKey() {
			return _key;
		}

		/**
		 * Compares keys ignoring case, so "FULLSYNC" gives FullSync; an unmatched or null key
		 * falls back to Default.
		 */
		public static LibraryMode fromKey(String key) {
			for (LibraryMode libMode : values()) {
				if (libMode.getKey().equalsIgnoreCase(key))
					return libMode;
			}
			return Default;
		}

		/**
		 * Example: {"libraryMode":"fullsync"} gives FullSync. An empty string, the literal "null",
		 * a missing or empty key, or JSON that fails to parse all give Default.
		 */
		public static LibraryMode fromJson(String json) {
			if (!TextUtils.isEmpty(json) && !json.equals("null")) {
				try {
					JSONObject jsonAppData = new JSONObject(json);
					if (jsonAppData.has("libraryMode")) {
						String libraryMode = jsonAppData.getString("libraryMode");
						if (!TextUtils.isEmpty(libraryMode))
							return fromKey(libraryMode);
					}
				} catch (JSONException e) {
					Log.e("ApplicationData", "Error while parsing library mode", e);
				}
			}
			return Default;
		}
	}

    public enum IndexationMode {
        none("NONE"),
        metadata("METADATA"),
        full("FULL");


        private String _key;

        private IndexationMode(String key) {
            _key = key;
        }

        /**
         * Matching ignores case, so "Metadata" gives metadata; any other key gives none.
         */
        public static IndexationMode fromKey(String key) {
            for (IndexationMode indexMode : values()) {
                if (indexMode._key.equalsIgnoreCase(key))
                    return indexMode;
            }
            return none;
        }

        /**
         * Follows the same fallback rules as LibraryMode.fromJson, but defaults to none and is
         * private, so only this class calls it.
         */
        private static IndexationMode fromJson(String json) {
            if (!TextUtils.isEmpty(json) && !json.equals("null")) {
                try {
                    JSONObject jsonAppData = new JSONObject(json);
                    if (jsonAppData.has("indexationMode")) {
                        String indexationMode = jsonAppData.getString("indexationMode");
                        if (!TextUtils.isEmpty(indexationMode))
                            return fromKey(indexationMode);
                    }
                } catch (JSONException e) {
                    Log.e("ApplicationData", "Error while parsing indexation mode", e);
                }
            }
            return none;
        }
    }
	
	// The mode for library management
	private LibraryMode libraryMode;

    // The mode for indexation search management
    private IndexationMode indexationMode;
	
	// Session key
	private String sessionKey;
	
	private SocialSharingData userSettings;	
	private ValueHolder identityProvider;	
	private SessionData session;
    private AccountExtraInfo extraInfo;
	/**
	 * create an instance of ApplicationData
	 * 
	 * @param context
	 */
	ApplicationData(Context context) {
		this.context = context;
		// Loads at construction so the getters return stored data right away.
		this.load();
	}

	// ************ Actions **************//
	void load() {
		 // Mode 0 is private mode, so only the calling app can read these preferences.
		 SharedPreferences pref = 
		 context.getSharedPreferences("AccountPref", 0); // 0 - for private mode

		 settingsMetaData = pref.getString("ApplicationSettingsMetaData", "");		 
		 userSettings = new SocialSharingData(settingsMetaData);
		 session = new SessionData(settingsMetaData);
		 extraInfo = new AccountExtraInfo(settingsMetaData);
		 // A start time that was never saved reads as 0 before it is passed to session.start.
		 long startTime = pref.getLong("ApplicationSessionStartTimeKey", 0);
		 session.start(startTime, context);
		 
		 libraryMode = LibraryMode.fromJson(settingsMetaData);

        indexationMode = IndexationMode.fromJson(settingsMetaData);
		 
		 Gson gson = new Gson();

		 identityProviderJson = pref.getString("ApplicationIdentityProvider", "");
		 // Gson runs only when a stored value exists; otherwise identityProvider keeps its
		 // previous value, which is null on first load.
		 if (!identityProviderJson.isEmpty())
			 identityProvider = gson.fromJson(identityProviderJson, ValueHolder.class);

	}

	/**
	 * Writes only the metadata, identity provider JSON and session start time. The modes are not
	 * written because load derives them again from the metadata, and the session key is not
	 * written at all. commit writes synchronously.
	 */
	void save() {
        // We need an Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences("AccountPref", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("ApplicationSettingsMetaData", settingsMetaData);
        editor.putString("ApplicationIdentityProvider", identityProviderJson);
        editor.putLong("ApplicationSessionStartTimeKey", session.getStartTime());

        // Commit the edits!
        editor.commit();
	}

	// *********** Accessors ***********//

	// Set settings metadata / data model 
	void setSettingsMetaData(String json) {
		// Rebuilds every derived model from the new JSON, including a fresh SessionData, but does
		// not persist anything until save is called.
		settingsMetaData = json;
		userSettings = new SocialSharingData(settingsMetaData);
		session = new SessionData(settingsMetaData);
        extraInfo = new AccountExtraInfo(settingsMetaData);
        libraryMode = LibraryMode.fromJson(settingsMetaData);
        indexationMode = IndexationMode.fromJson(settingsMetaData);
	}
		
	// Set identity provider / data model 
	void setIdentityProvider(ValueHolder value) {
		identityProvider = value;
		identityProviderJson = new Gson().toJson(identityProvider);
	}
	
	// Set / Get session key
	public void setSessionKey(String value) {
	    // Held only in memory; save does not write it, so it is lost when a new instance loads.
	    sessionKey = value;	
	}
		
	public String getSessionKey() {
	    return sessionKey;
	}
	
	// Get user settings / data model 
	public SocialSharingData getSettings() {
		return userSettings;
	}

	// Get identity provider / data model 
	public ValueHolder getIdentityProvider() {
		return identityProvider;
	}
	
	// Get session / data model
	public SessionData getSession() {
	    return session;
	}

    public ServiceConfig getProductConfig() {
        // Parses the current settings JSON on every call instead of caching the result.
        return ConfigFactory.createFromJson(settingsMetaData);
    }

    public LrsConfig getPurchaseConfig() {
        return LrsConfigFactory.createFromJson(settingsMetaData);
    }

	public LibraryMode getLibraryMode() {
		return libraryMode;
	}

    public AccountExtraInfo getExtraInfo() {
        return extraInfo;
    }
}
