/*
 * Gives DeviceListFragment read access to the paired readers and the current selection, both held
 * by the ReaderManager singleton.
 */
package com.zallador.eopapp.fragments.settings.presenter;

import eu.inloop.viewmodel.AbstractViewModel;
import android.os.Bundle;

import com.zallador.eopapp.fragments.settings.presenter.view.DeviceListView;
import com.zallador.wrapper.Reader;
import com.zallador.wrapper.ReaderManager;

import java.util.List;

public class DeviceListPresenter extends AbstractViewModel<DeviceListView> {

    /**
     * Set lazily when a view is first bound; the getters below use it without a null check.
     */
    private ReaderManager readerManager;

    /**
     * Get readers.
     *
     * @return readers
     */
    public List<Reader> getReaders() {
        // Returns the manager's own result as is, with nothing filtered or sorted here.
        return readerManager.getReaders();
    }

    /**
     * Get selected reader.
     *
     * @return reader
     */
    public Reader getSelectedReader() {
        return readerManager.getSelectedReader();
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
    }

    @Override
    public void onBindView(DeviceListView view) {
        super.onBindView(view);

        // The manager is only fetched once, so binding a new view after a configuration change
        // keeps the same instance.
        if (readerManager == null) {
            readerManager = ReaderManager.getInstance(view.getContext());
        }
    }
}
