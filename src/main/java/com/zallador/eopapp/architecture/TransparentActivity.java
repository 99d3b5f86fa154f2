/*
 * Abstract ViewModelBaseActivity that is itself a BaseView and pairs view type T with view model
 * S.
 */
package com.zallador.eopapp.architecture;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.base.ViewModelBaseActivity;

public abstract class TransparentActivity
        <T extends BaseView, S extends AbstractViewModel<T>> extends ViewModelBaseActivity<T, S>
        implements BaseView {
}
