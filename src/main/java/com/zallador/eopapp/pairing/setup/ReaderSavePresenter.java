/*
 * Names and stores a single reader, received as the "reader" argument. The "detail" flag chooses
 * the path: edit an already stored reader in ReaderManager, or rename through the current
 * ReaderPairing session. saveReader stores the reader as it is and makes it the selected one.
 */
package com.zallador.eopapp.pairing.setup;

import android.content.Context;
import android.os.Bundle;

import app.logging.Logger;

import com.zallador.eopapp.pairing.ReaderPairing;
import com.zallador.eopapp.pairing.setup.view.ReaderSaveView;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderManager;

import eu.inloop.viewmodel.AbstractViewModel;

public class ReaderSavePresenter extends AbstractViewModel<ReaderSaveView> {

    private static final String TAG = ReaderSavePresenter.class.getSimpleName();

    private ReaderManager readerStore;

    private Reader reader;

    /**
     * True when opened with "detail" set, meaning the reader is edited in the store rather than
     * through the pairing session.
     */
    private boolean detailMode = false;

    public void setReader(Reader rdr) {
        this.reader = rdr;
    }

    @Override
    public void onCreate(Bundle args, Bundle savedInstanceState) {
        super.onCreate(args, savedInstanceState);

        // Without the argument, reader stays null, and onBindView later calls getAlias on it.
        if (args == null || args.getParcelable("reader") == null) {
            Logger.logError(TAG, "No arguments specified to this fragment.");
            return;
        }

        if (args.getBoolean("detail"))
            detailMode = true;

        setReader(args.getParcelable("reader"));
    }

    @Override
    public void onBindView(ReaderSaveView view) {
        super.onBindView(view);

        view.showNickname(reader.getAlias());
    }

    public void saveReaderWithNickname(String name, Context context) {
        if (context == null) {
            Logger.logError(TAG, "Null context. Cannot save reader with nickname.");
            return;
        }

        if (detailMode) {
            readerStore = ReaderManager.getInstance(context);
            // The stored copy is removed, renamed, then added back, so the store ends with this
            // reader under its new alias.
            readerStore.removeReader(reader);
            reader.setAlias(name);
            readerStore.addReader(reader);

            getView().showSavedReader(reader);
        } else {
            // Otherwise the rename goes through the shared pairing session that holds this reader.
            ReaderPairing session = ReaderPairing.getInstance();
            session.renameReader(reader, name);

            getView().showSaveComplete();
        }
    }

    public void saveReader(Context ctx) {
        if (ctx == null) {
            Logger.logWarning(TAG, "Null context. Cannot save reader.");
            return;
        }

        readerStore = ReaderManager.getInstance(ctx);
        readerStore.removeReader(reader); // Remove a duplicate if there is one
        readerStore.addReader(reader);
        getView().showSaveComplete();
        // The reader becomes the selected one only after it has been stored.
        readerStore.setSelectedReader(reader);
    }
}
