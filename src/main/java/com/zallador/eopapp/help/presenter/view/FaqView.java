package com.zallador.eopapp.help.presenter.view;

import eu.inloop.viewmodel.IView;

/**
 * View used by FaqPresenter.
 */
public interface FaqView extends IView {
}
