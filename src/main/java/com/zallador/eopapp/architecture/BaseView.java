/*
 * Marker view type that extends IView and adds no methods.
 */
package com.zallador.eopapp.architecture;

import eu.inloop.viewmodel.IView;

public interface BaseView extends IView {
}
