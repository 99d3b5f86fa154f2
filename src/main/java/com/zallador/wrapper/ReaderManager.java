package com.zallador.wrapper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The readers the user paired, and the one selected for transactions. They are kept in the app's
 * preferences, so they are there again after a restart.
 */
public class ReaderManager {

    private static final String PREFERENCES = "com.zallador.wrapper.readers";
    private static final String KEY_READERS = "readers";
    private static final String KEY_SELECTED = "selected";

    private static ReaderManager instance;

    private final Context application;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private ReaderManager(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return the store of the application that the context belongs to
     */
    public static synchronized ReaderManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new ReaderManager(application);
        }
        return instance;
    }

    public synchronized List<Reader> getReaders() {
        String json = preferences.getString(KEY_READERS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<List<Reader>>() {}.getType());
    }

    public synchronized List<Reader> getReadersByVendor(ReaderVendor vendor) {
        List<Reader> readers = new ArrayList<>();
        for (Reader reader : getReaders()) {
            if (reader.getVendor() == vendor) {
                readers.add(reader);
            }
        }
        return readers;
    }

    public boolean hasReaders() {
        return !getReaders().isEmpty();
    }

    public synchronized void addReader(Reader reader) {
        List<Reader> readers = getReaders();
        readers.remove(reader);
        readers.add(reader);
        save(readers);
    }

    /**
     * @return whether the reader was stored; the selection stays, and a reader that is selected only
     * as the first one stored becomes selected, so that it follows a reader that is removed and added
     * again (a rename), and is passed over while that reader is not stored
     */
    public synchronized boolean removeReader(Reader reader) {
        if (reader.equals(getSelectedReader())) {
            setSelectedReader(reader);
        }
        List<Reader> readers = getReaders();
        boolean removed = readers.remove(reader);
        save(readers);
        return removed;
    }

    /**
     * @return the selected reader, else the first one stored, else null
     */
    public synchronized Reader getSelectedReader() {
        List<Reader> readers = getReaders();
        Reader selected = findSelected(readers);
        if (selected == null && !readers.isEmpty()) {
            return readers.get(0);
        }
        return selected;
    }

    public synchronized void setSelectedReader(Reader reader) {
        if (reader == null) {
            preferences.edit().remove(KEY_SELECTED).apply();
        } else {
            preferences.edit().putString(KEY_SELECTED, reader.getVendor() + "|" + reader.getId()).apply();
        }
    }

    private Reader findSelected(List<Reader> readers) {
        String selected = preferences.getString(KEY_SELECTED, null);
        for (Reader reader : readers) {
            if ((reader.getVendor() + "|" + reader.getId()).equals(selected)) {
                return reader;
            }
        }
        return null;
    }

    private void save(List<Reader> readers) {
        preferences.edit().putString(KEY_READERS, gson.toJson(readers)).apply();
    }
}
