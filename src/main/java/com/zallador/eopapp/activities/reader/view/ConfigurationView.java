/*
 * Declares the display calls a view must implement: loading and reader progress, card states, the
 * connect button, reader details, Bluetooth state and battery level, plus back navigation.
 */
package com.zallador.eopapp.activities.reader.view;

import com.zallador.eopapp.activities.reader.CardState;
import com.zallador.eopapp.activities.reader.ReaderState;
import com.zallador.wrapper.Reader;

import eu.inloop.viewmodel.IView;

public interface ConfigurationView extends IView {

    void showLoading();
    void showReaderProgress();
    void showCardNotInitialized();
    void enableConnectButton();
    void hideReaderProgress();
    void showCardBlocked();
    void disableConnectButton();

    void showCardInfo(CardState cardInfo);
    void showDetail(ReaderState readerStatus);

    void onBackPressed();

    void showReader(Reader reader);

    void showBluetoothOff();
    void showBatteryLevel(int percent);

    void enableBluetooth();
}
