package com.zallador.eopapp.fragments.settings.presenter.view;

import android.content.Context;

import d.a.a.b_2;

public interface DeviceListView extends b_2 {
    Context getContext();
}
