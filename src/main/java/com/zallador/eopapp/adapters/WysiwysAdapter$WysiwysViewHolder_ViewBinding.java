/*
 * Looks up the label and value text views by id in a row layout and stores them in the holder's
 * fields; unbind leaves them set.
 */
package com.zallador.eopapp.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.mvcr.eobcanka.R;

public class WysiwysAdapter$WysiwysViewHolder_ViewBinding implements Unbinder {
  public WysiwysAdapter$WysiwysViewHolder_ViewBinding(WysiwysAdapter.WysiwysViewHolder target,
      View source) {
    target.txtLabel = Utils.findRequiredViewAsType(source, R.id.txtLabel, "field 'txtLabel'", TextView.class);
    target.txtValue = Utils.findRequiredViewAsType(source, R.id.txtValue, "field 'txtValue'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
