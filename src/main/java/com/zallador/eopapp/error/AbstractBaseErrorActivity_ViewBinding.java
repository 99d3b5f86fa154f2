/*
 * Fills the error screen's view fields by looking up each id under a root view and casting the
 * result to the field's type.
 */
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
    // Uses the window's decor view as the root, so it only finds the views after the activity's
    // content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  public AbstractBaseErrorActivity_ViewBinding(AbstractBaseErrorActivity target,
      View source) {
    // findRequiredViewAsType fails with an error naming the field if the id is missing from the
    // layout or belongs to a view of another type.
    target.txtErrorTitle = Utils.findRequiredViewAsType(source, R.id.txtErrorTitle, "field 'txtErrorTitle'", TextView.class);
    target.imgErrorIllustration = Utils.findRequiredViewAsType(source, R.id.imgErrorIllustration, "field 'imgErrorIllustration'", ImageView.class);
    target.txtErrorMessage = Utils.findRequiredViewAsType(source, R.id.txtErrorMessage, "field 'txtErrorMessage'", TextView.class);
    target.btnPositive = Utils.findRequiredViewAsType(source, R.id.btnPositive, "field 'btnPositive'", Button.class);
    target.btnNegative = Utils.findRequiredViewAsType(source, R.id.btnNegative, "field 'btnNegative'", Button.class);
    target.btnOneChoice = Utils.findRequiredViewAsType(source, R.id.btnOneChoice, "field 'btnOneChoice'", Button.class);
  }

  /**
   * Does nothing, so the fields keep their view references.
   */
  public void unbind() {
  }
}
