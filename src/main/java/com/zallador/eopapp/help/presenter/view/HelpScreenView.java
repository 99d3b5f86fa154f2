package com.zallador.eopapp.help.presenter.view;

import d.a.a.b_2;

public interface HelpScreenView extends b_2{
}
