/*
 * Maps the checked radio button id to one of two reader pairing screens; any other id opens
 * nothing.
 */
package com.zallador.eopapp.pairing.setup;

import com.zallador.eopapp.pairing.setup.view.TypeSelectionView;
import eu.inloop.viewmodel.AbstractViewModel;

import cz.mvcr.eobcanka.R;

public class TypeSelectionPresenter extends AbstractViewModel<TypeSelectionView> {

    public void onTypeSelected(int checkedId) {
        switch (checkedId) {
            case R.id.radioButtonAcs:
                getView().openAcsPairing();
                break;
            case R.id.radioButtonFeitian:
                getView().openFeitianPairing();
                break;
        }
    }
}
