/*
 * Shows a shared error screen with a title, an illustration, a message and either one button or a
 * positive/negative pair, with the content and the actions supplied by subclasses. onCreate
 * inflates the layout and binds the views. A non-null one-choice listener then selects
 * single-button mode; otherwise the pair of listeners is attached. Subclasses must set their texts
 * after calling super.onCreate, because the view fields stay null until binding.
 */
package com.zallador.eopapp.error;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zallador.eopapp.LauncherActivity;
import com.zallador.eopapp.architecture.BaseView;
import com.zallador.eopapp.architecture.TransparentActivity;
import com.zallador.eopapp.util.ViewUtils;

import cz.mvcr.eobcanka.R;

import eu.inloop.viewmodel.AbstractViewModel;

public abstract class AbstractBaseErrorActivity<T extends BaseView, V extends AbstractViewModel<T>> extends TransparentActivity<T, V>
    implements BaseView {
  protected TextView txtErrorTitle;
  protected ImageView imgErrorIllustration;
  protected TextView txtErrorMessage;
  protected Button btnPositive;
  protected Button btnNegative;
  protected Button btnOneChoice;

  /**
   * A non-null result selects single-button mode, and the positive and negative listeners are then
   * never requested.
   */
  protected abstract OnClickListener getOneChoiceClickListener();

  protected abstract OnClickListener getPositiveClickListener();
  protected abstract OnClickListener getNegativeClickListener();

  //<editor-fold desc="Android lifecycle">
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Binding must come after this call, because the views are looked up in the content this
    // layout supplies.
    setContentView(R.layout.activity_base_error);
    ButterKnife.bind(this, this);

    if (getOneChoiceClickListener() != null) {
      btnOneChoice.setOnClickListener(getOneChoiceClickListener());
      showSingleButton();
      ViewUtils.styleNegativeButton(btnOneChoice, this);
    } else {
      btnPositive.setOnClickListener(getPositiveClickListener());
      btnNegative.setOnClickListener(getNegativeClickListener());
      ViewUtils.stylePositiveButton(btnPositive, this);
      ViewUtils.styleNegativeButton(btnNegative, this);
      showTwoButtons();
    }
  }
  //</editor-fold>

  private void showSingleButton() {
    btnOneChoice.setVisibility(View.VISIBLE);
    btnNegative.setVisibility(View.GONE);
    btnPositive.setVisibility(View.GONE);
  }

  private void showTwoButtons() {
    btnOneChoice.setVisibility(View.GONE);
    btnNegative.setVisibility(View.VISIBLE);
    btnPositive.setVisibility(View.VISIBLE);
  }

  /**
   * finishAffinity closes this activity and those beneath it in the task that share its affinity,
   * and only then is the launcher started with its exit intent.
   */
  protected void returnToLauncher() {
    androidx.core.app.ActivityCompat.finishAffinity(this);
    overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    startActivity(LauncherActivity.createExitIntent(this));
  }
}
