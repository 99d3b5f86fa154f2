package com.zallador.eopapp.activities.reader.view;

import com.zallador.eopapp.activities.reader.CardState;
import com.zallador.eopapp.activities.reader.ReaderState;
import com.zallador.wrapper.Reader;

import eu.inloop.viewmodel.IView;

public interface ConfigurationView extends IView {

    void showLoading();
    void hideLoading();
    void showWelcome();
    void showPinEntry();
    void showErrorDialog();
    void showCardError();
    void showRetry();

    void showCardInfo(CardState cardInfo);
    void showDetail(ReaderState readerStatus);

    void onBackPressed();

    void onReaderConnected(Reader reader);

    void showTutorial();
    void showStep(int stepNumber);

    void enableBluetooth();
}
