/*
 * View contract that lets DeviceListPresenter get a Context to obtain the ReaderManager.
 */
package com.zallador.eopapp.fragments.settings.presenter.view;

import android.content.Context;

import eu.inloop.viewmodel.IView;

public interface DeviceListView extends IView {
    Context getContext();
}
