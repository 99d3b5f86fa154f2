/*
 * Screen callbacks through which ReaderSavePresenter shows a nickname and reports a save.
 */
package com.zallador.eopapp.pairing.setup.view;

import com.zallador.wrapper.Reader;

import eu.inloop.viewmodel.IView;

public interface ReaderSaveView extends IView {

    void showSaveComplete();

    void showNickname(String nickname);
    void showSavedReader(Reader reader);
}
