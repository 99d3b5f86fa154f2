package com.zallador.eopapp.help.presenter.view;

import d.a.a.b_2;

/**
 * View used by FaqPresenter.
 */
public interface FaqView extends b_2 {
}
