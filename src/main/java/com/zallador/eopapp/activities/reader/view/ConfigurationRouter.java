package com.zallador.eopapp.activities.reader.view;

import eu.inloop.viewmodel.IView;

public interface ConfigurationRouter extends IView {
    /**
     * Called when the installed application version is below the required minimum.
     */
    void navigateToUnsupported();

}
