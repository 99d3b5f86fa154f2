/*
 * Marker view interface for the help screen; it declares no methods of its own.
 */
package com.zallador.eopapp.help.presenter.view;

import eu.inloop.viewmodel.IView;

public interface HelpScreenView extends IView{
}
