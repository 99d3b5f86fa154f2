package com.zallador.eopapp.help.presenter.view;

import eu.inloop.viewmodel.IView;

/**
 * View implemented by the HotlineActivity.
 */

public interface HotlineView extends IView{

}
