/*
 * Callbacks a cancel screen gets for the result of a cancel request.
 */
package com.zallador.eopapp.fragments.cancel.view;

import eu.inloop.viewmodel.IView;

public interface CancelView extends IView {
    void onCancelSuccess();
    void onCancelError();
}
