/*
 * Keeps one store per application context, backed by a private SharedPreferences file, and offers
 * plain string access to it. The trust list is written as a JSON array of pin strings under the
 * TRUST_LIST_DATA key name and read back into CertificatePin objects for the host and version the
 * caller gives. saveTrustLists and loadTrustLists meet only through that one preferences key.
 */
package app.trust.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.pinning.CertificatePin;
import app.pinning.errors.InvalidPinException;
import app.pinning.parse.PinParser;
import app.logging.Logger;

import com.zallador.eopapp.preferences.PreferenceKey;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored configuration values and trust list, in preferences keyed by {@link PreferenceKey}
 * names.
 */
public class PrefTrustStore {

    private static final String TAG = "PrefTrustStore";
    private static final String PREFERENCES = "com.zallador.eop.config";

    private static PrefTrustStore instance;

    private final Context application;
    private final SharedPreferences preferences;

    private PrefTrustStore(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads can't each make a store; a different application context
     * replaces the held instance.
     */
    public static synchronized PrefTrustStore getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new PrefTrustStore(application);
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Stores the pins of the trust list, replacing the stored ones.
     */
    public void saveTrustLists(List<CertificatePin> pins) {
        // Only each pin's string is stored; hostname and version are supplied again on load.
        JSONArray stored = new JSONArray();
        for (CertificatePin pin : pins) {
            stored.put(pin.getPin());
        }
        putString(PreferenceKey.TRUST_LIST_DATA.name(), stored.toString());
    }

    /**
     * @return the stored pins for the host; pins that no longer parse are left out
     */
    public List<CertificatePin> loadTrustLists(String hostname, String version, PinParser parser) {
        List<CertificatePin> pins = new ArrayList<>();
        try {
            // With nothing stored the default "[]" gives an empty list.
            JSONArray stored = new JSONArray(getString(PreferenceKey.TRUST_LIST_DATA.name(), "[]"));
            for (int i = 0; i < stored.length(); i++) {
                try {
                    // Each entry is parsed on its own, so one invalid pin is logged and skipped
                    // without losing the rest.
                    pins.add(CertificatePin.create(hostname, version, stored.getString(i), parser));
                } catch (InvalidPinException e) {
                    Logger.logException(e, false);
                }
            }
        } catch (JSONException e) {
            // A JSON failure is logged and the pins gathered before it are returned, an empty list
            // when the stored text is not an array.
            Logger.logException(e, false);
        }
        return pins;
    }
}
