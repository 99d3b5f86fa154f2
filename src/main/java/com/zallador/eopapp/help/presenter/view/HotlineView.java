package com.zallador.eopapp.help.presenter.view;

import d.a.a.b_2;

/**
 * View implemented by the HotlineActivity.
 */

public interface HotlineView extends b_2{

}
