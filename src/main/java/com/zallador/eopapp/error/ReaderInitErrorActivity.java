/*
 * Shows an error screen in two-button mode, since its one-choice listener is null. The negative
 * button opens the settings screen and closes this one. The positive button needs two taps: the
 * first calls ViewUtils.setBluetoothEnabled(1) and sets exitConfirmed, and the second calls
 * setBluetoothEnabled(0) and finishes. onBackPressed is not overridden in this class.
 */
package com.zallador.eopapp.error;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zallador.eopapp.activities.SettingsActivity;
import com.zallador.eopapp.error.ui.ErrorView;
import com.zallador.eopapp.util.ViewUtils;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.AbstractViewModel;

public class ReaderInitErrorActivity extends AbstractBaseErrorActivity<ErrorView, AbstractViewModel<ErrorView>> implements ErrorView{

  /**
   * Holds the positive button's two-tap state; it starts false for each new instance and this
   * class does not save it across recreation.
   */
  private boolean exitConfirmed = false;

  public static Intent createIntent(Context context) {
    return new Intent(context, ReaderInitErrorActivity.class);
  }

  @Override
  protected OnClickListener getNegativeClickListener() {
    return new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Finishing after starting settings takes this error screen off the back stack, so leaving
        // settings does not come back here.
        startActivity(SettingsActivity.createIntent(ReaderInitErrorActivity.this));
        finish();
      }
    };
  }

  @Override
  protected OnClickListener getOneChoiceClickListener() {
    return null;
  }

  @Override
  protected OnClickListener getPositiveClickListener() {
    return new OnClickListener() {
      @Override
      public void onClick(View view) {
        // The first tap only marks the exit as confirmed; the second one closes the screen
        if (exitConfirmed) {
          ViewUtils.setBluetoothEnabled(0);
          finish();
        } else {
          // Every later tap takes the other branch until the activity is recreated and the flag
          // resets to false.
          ViewUtils.setBluetoothEnabled(1);
          exitConfirmed = true;
        }
      }
    };
  }

  //<editor-fold desc="Android lifecycle">
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    imgErrorIllustration.setImageResource(R.drawable.ilu_reader_card_error);
    txtErrorTitle.setText(R.string.base_error_reader_error_title);
    txtErrorMessage.setText(R.string.base_error_reader_error_message);
    // Both buttons get labels because two-button mode is active; btnOneChoice stays hidden and
    // keeps its layout text.
    btnNegative.setText(R.string.base_error_reader_error_btn_negative);
    btnPositive.setText(R.string.base_error_reader_error_btn_positive);

    setModelView(this);
  }
  //</editor-fold>

}
