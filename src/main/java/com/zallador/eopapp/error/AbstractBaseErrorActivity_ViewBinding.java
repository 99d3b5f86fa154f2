package com.zallador.eopapp.error;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.mvcr.eobcanka.R;

public class AbstractBaseErrorActivity_ViewBinding implements Unbinder {
  public AbstractBaseErrorActivity_ViewBinding(AbstractBaseErrorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AbstractBaseErrorActivity_ViewBinding(AbstractBaseErrorActivity target,
      View source) {
    target.txtErrorTitle = Utils.b(source, R.id.txtErrorTitle, "field 'txtErrorTitle'", TextView.class);
    target.imgErrorIllustration = Utils.b(source, R.id.imgErrorIllustration, "field 'imgErrorIllustration'", ImageView.class);
    target.txtErrorMessage = Utils.b(source, R.id.txtErrorMessage, "field 'txtErrorMessage'", TextView.class);
    target.btnPositive = Utils.b(source, R.id.btnPositive, "field 'btnPositive'", Button.class);
    target.btnNegative = Utils.b(source, R.id.btnNegative, "field 'btnNegative'", Button.class);
    target.btnOneChoice = Utils.b(source, R.id.btnOneChoice, "field 'btnOneChoice'", Button.class);
  }

  public void unbind() {
  }
}
