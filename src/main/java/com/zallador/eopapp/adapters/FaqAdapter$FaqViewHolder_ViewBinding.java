/*
 * Binds a FAQ row holder to its layout by finding the chevron, title and text views by id and
 * storing them in the holder's fields. Clicks on the chevron and title are routed to the holder's
 * matching click methods.
 */
package com.zallador.eopapp.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.mvcr.eobcanka.R;

public class FaqAdapter$FaqViewHolder_ViewBinding implements Unbinder {
  public FaqAdapter$FaqViewHolder_ViewBinding(final FaqAdapter.FaqViewHolder target, View source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.imgFaqChevron, "field 'imgFaqChevron' and method 'onChevronClicked'");
    target.imgFaqChevron = Utils.castView(view, R.id.imgFaqChevron, "field 'imgFaqChevron'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChevronClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtFaqTitle, "field 'txtFaqTitle' and method 'onTitleClicked'");
    target.txtFaqTitle = Utils.castView(view, R.id.txtFaqTitle, "field 'txtFaqTitle'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTitleClicked();
      }
    });
    // The text view gets no click listener, so only the chevron and title react to taps.
    target.txtFaqText = Utils.findRequiredViewAsType(source, R.id.txtFaqText, "field 'txtFaqText'", TextView.class);
  }

  /**
   * Does nothing, so the holder keeps its view references and the click listeners stay attached.
   */
  @Override
  public void unbind() {
  }
}
