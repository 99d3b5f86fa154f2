/*
 * Binds the views of the tutorial layout to BaseTutorialFragment's fields and wires the close
 * image to onTutorialCloseClicked. The constructor does all the binding, while unbind does nothing
 * and leaves the fields set.
 */
package com.zallador.eopapp.tutorial.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import cz.mvcr.eobcanka.R;

public class BaseTutorialFragment_ViewBinding implements Unbinder {
  public BaseTutorialFragment_ViewBinding(final BaseTutorialFragment target, View source) {
    // findRequiredViewAsType throws if the id is missing from the layout or points to a different
    // view type, so fragment_tutorial must contain all three views with these types.
    target.txtTutorialTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtTutorialTitle, "field 'txtTutorialTitle'", TextView.class);
    target.imgTutorialImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.imgTutorialImage, "field 'imgTutorialImage'", ImageView.class);
    target.txtTutorialMessage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtTutorialMessage, "field 'txtTutorialMessage'", TextView.class);
    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.imgCloseTutorial, "method 'onTutorialCloseClicked'");
    // The debouncing listener filters rapid repeat clicks, so a quick double tap on close does not
    // run the close handler twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
