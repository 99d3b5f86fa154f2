package com.zallador.eopapp.pairing.setup.view;

import com.zallador.wrapper.Reader;

import mvp.core.base.CardView;

public interface ReaderSaveView extends CardView {

    void showSaveComplete();

    void showNickname(String nickname);
    void showSavedReader(Reader reader);
}
