package com.zallador.eopapp.pairing.setup.view;

import mvp.core.base.CardView;

public interface TypeSelectionView extends CardView {

    void openAcsPairing();
    void openFeitianPairing();
}
