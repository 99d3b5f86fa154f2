package com.zallador.eopapp.pairing.setup;

import com.zallador.eopapp.pairing.setup.view.TypeSelectionView;
import mvp.core.base.Presenter;

import cz.mvcr.eobcanka.R;

public class TypeSelectionPresenter extends Presenter<TypeSelectionView> {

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
