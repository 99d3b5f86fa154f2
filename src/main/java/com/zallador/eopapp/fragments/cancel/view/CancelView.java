package com.zallador.eopapp.fragments.cancel.view;

import d.a.a.b_2;

public interface CancelView extends b_2 {
    void onCancelSuccess();
    void onCancelError();
}
