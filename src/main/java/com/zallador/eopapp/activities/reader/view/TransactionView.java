/*
 * Declares every call a transaction screen must answer: reader connection and card status,
 * Bluetooth prompts, the transaction details, the accept and reject buttons, PIN entry on its own
 * keyboard, identification-code and network errors, and the final result. Because it extends
 * LocationView, the same object also answers the location calls. The interface fixes only the
 * calls, not the order in which they arrive.
 */
package com.zallador.eopapp.activities.reader.view;

import com.zallador.eopapp.activities.TransactionActivity;
import com.zallador.eopapp.location.LocationView;
import com.zallador.eopsdk.network.api.models.response.Wysiwys;

/**
 * The transaction screen as TransactionPresenter drives it.
 */
public interface TransactionView extends LocationView {

    void initViews();

    String getTransactionId();

    void showReaderLoading(int messageId, String readerName);

    void showReaderName(String readerName);

    void showReaderError(int messageId);

    void showReaderDisconnected();

    void setReaderEnabled(boolean enabled);

    /**
     * The tone comes from TransactionActivity.StatusTone, so the implementing screen picks how the
     * message looks.
     */
    void showCardStatus(int messageId, TransactionActivity.StatusTone tone);

    void showCardSuccess(int messageId);

    void showCardError(int messageId);

    void showBluetoothDisabled();

    void requestEnableBluetooth();

    void onBluetoothEnabled();

    void showWysiwys(Wysiwys wysiwys);

    void enableExtraInfo();

    void setLoadingLayout(int variant);

    void enableAcceptButton();

    void disableAcceptButton();

    void enableRejectButton();

    void disableRejectButton();

    void showPinEntry();

    void disableKeyboard();

    void showPinHint();

    void hidePinHint();

    void addPinDigit();

    void clearPinInput();

    void showPinError();

    void enableKeyboard();

    void showProcessing();

    void hideIokProgress();

    void showIokBlocked();

    void showIokNotInitialized();

    void showCommunicationError();

    void showConnectionError();

    void showTransactionExpired();

    void showUnsupportedVersion();

    /**
     * The flag tells the result screen whether the transaction ended approved or not.
     */
    void openTransactionResult(boolean approved);
}
