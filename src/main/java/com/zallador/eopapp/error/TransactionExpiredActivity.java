/*
 * Shows an error screen in single-button mode with the ic_timeout_error drawable and the
 * base_error_net_timeout_error title, message and button strings. Tapping the button and pressing
 * back both go through returnToLauncher.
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

public class TransactionExpiredActivity extends AbstractBaseErrorActivity<ErrorView, AbstractViewModel<ErrorView>> implements ErrorView {

  /**
   * Builds an explicit intent that starts this screen, without extras.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, TransactionExpiredActivity.class);
  }

  @Override
  protected OnClickListener getOneChoiceClickListener() {
    // Delegates to onBackPressed, so the button and the back key leave the same way.
    return new OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    };
  }

  /**
   * Uses returnToLauncher instead of the default, closing this activity and those below it that
   * share its affinity.
   */
  @Override
  public void onBackPressed() {
    returnToLauncher();
  }

  //<editor-fold desc="Android lifecycle">
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Sets the drawable as the view's background rather than as its image source, so it is scaled
    // to the view's bounds and drawn behind any image content.
    imgErrorIllustration.setBackgroundResource(R.drawable.ic_timeout_error);
    txtErrorTitle.setText(R.string.base_error_net_timeout_error_title);
    txtErrorMessage.setText(R.string.base_error_net_timeout_error_message);
    btnOneChoice.setText(R.string.base_error_net_timeout_error_btn_negative);

    setModelView(this);
  }
  //</editor-fold>

  @Override
  protected OnClickListener getPositiveClickListener() {
    // Never requested by the base class, since the one-choice listener is non-null.
    return null;
  }

  @Override
  protected OnClickListener getNegativeClickListener() {
    return null;
  }
}
