package com.zallador.eopapp.pairing.setup.view;

import eu.inloop.viewmodel.IView;

/**
 * Screens the type selection presenter opens, one for each of two reader types.
 */
public interface TypeSelectionView extends IView {

    void openAcsPairing();
    void openFeitianPairing();
}
