/*
 * Marker contract for the tutorial screen's view; it adds nothing to BaseView.
 */
package com.zallador.eopapp.tutorial.contract;

import com.zallador.eopapp.architecture.BaseView;

public interface TutorialView extends BaseView {

}
