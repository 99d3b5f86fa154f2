package com.zallador.eopapp.error.ui;

import com.zallador.eopapp.architecture.BaseView;

/**
 * An error screen's view.
 */
public interface ErrorView extends BaseView {
}
