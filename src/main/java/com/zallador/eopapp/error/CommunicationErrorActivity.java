/*
 * Shows an error screen in single-button mode with the ilu_reader_card_error illustration, the
 * transaction_communication_error texts and the general_cancel string on the button. Tapping the
 * button and pressing back both end in returnToLauncher.
 */
package com.zallador.eopapp.error;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zallador.eopapp.error.ui.ErrorView;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.AbstractViewModel;

public class CommunicationErrorActivity extends AbstractBaseErrorActivity<ErrorView, AbstractViewModel<ErrorView>> implements ErrorView {

  /**
   * Builds an explicit intent that starts this screen; no extras are added.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, CommunicationErrorActivity.class);
  }

  @Override
  protected OnClickListener getOneChoiceClickListener() {
    // Delegates to onBackPressed, so tapping the button behaves exactly like the back key.
    return new OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    };
  }

  /**
   * Uses returnToLauncher instead of a plain finish, which also closes the activities below this
   * one that share its affinity.
   */
  @Override
  public void onBackPressed() {
    returnToLauncher();
  }

  //<editor-fold desc="Android lifecycle">
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    imgErrorIllustration.setImageResource(R.drawable.ilu_reader_card_error);
    txtErrorTitle.setText(R.string.transaction_communication_error_title);
    txtErrorMessage.setText(R.string.transaction_communication_error_message);
    btnOneChoice.setText(R.string.general_cancel);

    setModelView(this);
  }
  //</editor-fold>

  @Override
  protected OnClickListener getPositiveClickListener() {
    // Never attached, since getOneChoiceClickListener returns a listener and the base class then
    // sets up only the single button.
    return null;
  }

  @Override
  protected OnClickListener getNegativeClickListener() {
    return null;
  }
}
