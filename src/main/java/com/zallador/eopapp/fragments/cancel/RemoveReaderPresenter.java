/*
 * Removes the reader passed in the fragment arguments from the shared ReaderManager, then selects
 * the first remaining reader, if there is one. The reader comes from the "reader" parcelable, read
 * in onCreate, which must therefore run before removeReader.
 */
package com.zallador.eopapp.fragments.cancel;

import eu.inloop.viewmodel.IView;
import eu.inloop.viewmodel.AbstractViewModel;
import android.os.Bundle;

import com.zallador.eopapp.EopApplication;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderManager;

import java.util.Collection;

public class RemoveReaderPresenter extends AbstractViewModel<IView> {

    private Reader reader;

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        // Stays null if the arguments hold no "reader" parcelable.
        reader = arguments.getParcelable("reader");
    }

    public void removeReader() {
        ReaderManager readerManager = ReaderManager.getInstance(EopApplication.getInstance());

        // When no ReaderManager instance is available, the method does nothing.
        if (readerManager != null) {
            readerManager.removeReader(reader);

            Collection<Reader> readers = readerManager.getReaders();
            // With no readers left the previous selection is not changed; otherwise the first one
            // the collection's iterator returns becomes selected.
            if (!readers.isEmpty()) {
                readerManager.setSelectedReader(readers.iterator().next());
            }
        }
    }
}
