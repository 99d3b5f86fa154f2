/*
 * Marker view type that extends BaseView and declares no methods of its own.
 */
package com.zallador.eopapp.activities.reader.view;

import com.zallador.eopapp.architecture.BaseView;

public interface ConfigurationScreen extends BaseView {
}
