/*
 * Runs one transaction screen: onCreate takes the transaction id from the start intent, builds the
 * views, then passes itself to setModelView. The view model then calls back the TransactionView
 * methods to show reader and card connection state, the transaction details, PIN entry and the
 * final outcome. Buttons, keypad keys and reader taps are forwarded to getViewModel(). Most
 * outcome and error methods start another activity with a slide animation and finish this one. A
 * Handler loop blinks the reader wrapper while it waits for a tap, and the shared paused flag
 * stops that loop.
 */
package com.zallador.eopapp.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import butterknife.ButterKnife;

import com.lanvotor.dynamicpin.DynamicPinView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zallador.eopapp.activities.reader.TransactionPresenter;
import com.zallador.eopapp.activities.reader.view.TransactionView;
import com.zallador.eopapp.adapters.WysiwysAdapter;
import com.zallador.eopapp.error.BlockedCardActivity;
import com.zallador.eopapp.error.CommunicationErrorActivity;
import com.zallador.eopapp.error.NetworkErrorActivity;
import com.zallador.eopapp.error.TransactionExpiredActivity;
import com.zallador.eopapp.error.UninitializedCardActivity;
import com.zallador.eopapp.fragments.ConfirmRejectFragment;
import com.zallador.eopapp.fragments.WrongIOKFragment;
import com.zallador.eopapp.location.LocationActivity;
import com.zallador.eopapp.util.GradientBackground;
import com.zallador.eopapp.util.ViewUtils;
import com.zallador.eopapp.view.DividerItemDecoration;
import com.zallador.eopsdk.network.api.models.response.Wysiwys;
import com.zallador.numerickeyboard.CustomKeyboard;
import com.zallador.numerickeyboard.listener.KeyboardCallback;

import app.logging.Logger;

import cz.mvcr.eobcanka.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransactionActivity extends LocationActivity<TransactionView, TransactionPresenter> implements TransactionView {

    private static final String TAG = TransactionActivity.class.getSimpleName();

    /**
     * Both arrays go unchanged to GradientBackground.create for the two backgrounds styled in
     * setupViews; the positions run from 0 to 1.
     */
    private static final float[] GRADIENT_COLORS = {0.1425f, 1.000f, 0.4125f, -0.110f};
    private static final float[] GRADIENT_POSITIONS = {0.0f, 0.65f, 1.0f};
    /**
     * Holds the part of the data_string extra after the first "="; it stays null until onCreate
     * parses it. getTransactionId returns it, and showPinError passes it to WrongIOKFragment.
     */
    private String dataString = null;
    /**
     * When true, blinkRunnable stops at its next run. stopReaderBlink sets it and startReaderBlink
     * clears it.
     */
    private AtomicBoolean paused = new AtomicBoolean();
    // Toggles the reader wrapper's pressed state every two seconds until paused
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // A paused run resets the pressed state and does not repost itself, so the blink loop
            // ends here.
            if (paused.get()) {
                constraintReaderWrapper.setPressed(false);
                return;
            }
            constraintReaderWrapper.setPressed(!constraintReaderWrapper.isPressed());
            handler.postDelayed(blinkRunnable, 2000L);
        }
    };
    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, which is
     * the main thread, so blinkRunnable can touch views.
     */
    private Handler handler = new Handler();

    ConstraintLayout constraintTransactionLayout;
    ImageView imgTransactionIllustration;
    DynamicPinView dynamicPin;
    TextView txtTransactionTitle;

    TextView txtExtraInfoTitle;

    Button btnPositive;

    Button btnNegative;

    ConstraintLayout constraintReaderWrapper;

    ImageView imgTrxReaderStatusIcon;
    ImageView imgTrxReaderChevron;
    TextView txtTrxReaderConnectionContent;
    ProgressBar progressTrxReader;
    ConstraintLayout layoutTransactionLoading;
    View viewTrxCardDivider;
    ImageView imgTrxCardStatus;
    ProgressBar progressTrxCard;
    TextView txtCardConnectionContent;
    ImageView imgCardConnectionChevron;
    ConstraintLayout constraintTrxCardWrapper;
    View viewGradientBackground;
    ViewFlipper flipperTransaction;
    CustomKeyboard customKeyboard;
    ImageView imgExtraInfoChevron;
    RecyclerView recyclerWysiwysList;
    ProgressBar progressTrxIok;
    /**
     * Starts with an empty list in setupWysiwysList; showWysiwys later swaps in the details.
     */
    private WysiwysAdapter wysiwysAdapter;

    /**
     * Must run after the views are bound, because it uses recyclerWysiwysList; the divider
     * drawable separates the detail rows.
     */
    private void setupWysiwysList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        Drawable divider = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.divider);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(divider);
        recyclerWysiwysList.addItemDecoration(itemDecoration);
        recyclerWysiwysList.setLayoutManager(layoutManager);
        wysiwysAdapter = new WysiwysAdapter(new ArrayList<>());
        recyclerWysiwysList.setAdapter(wysiwysAdapter);
    }

    /**
     * Opens on flipper child 0, before PIN entry, which is child 1 (see showPinEntry). Accept
     * stays disabled and extra info stays dimmed until the view model calls enableAcceptButton and
     * enableExtraInfo.
     */
    private void setupViews() {
        flipperTransaction.setDisplayedChild(0);

        ViewUtils.applySecureWindow(getWindow(), constraintTransactionLayout, GradientBackground.create(GRADIENT_COLORS, GRADIENT_POSITIONS), this);
        ViewUtils.applySecureWindow(getWindow(), viewGradientBackground, GradientBackground.create(GRADIENT_COLORS, GRADIENT_POSITIONS), this);

        disableAcceptButton();
        ViewUtils.styleNegativeButton(btnNegative, this);

        btnPositive.setText(R.string.transaction_button_continue);
        btnNegative.setText(R.string.transaction_button_reject);

        setupWysiwysList();

        dimExtraInfo();

    }

    /**
     * removeCallbacks first, so repeated calls keep a single loop; without it, two loops would
     * toggle the pressed state against each other. The first toggle comes after 300 ms and later
     * ones every 2000 ms.
     */
    private void startReaderBlink() {
        paused.set(false);
        handler.removeCallbacks(blinkRunnable);
        handler.postDelayed(blinkRunnable, 300);
    }

    /**
     * Pending callbacks are not removed: the next run sees paused and exits. Clearing pressed here
     * hides the highlight at once instead of up to two seconds later.
     */
    private void stopReaderBlink() {
        paused.set(true);
        constraintReaderWrapper.setPressed(false);
    }

    @Override
    public void addPinDigit() {
        dynamicPin.addPin();
    }

    @Override
    public void showTransactionExpired() {
        startActivity(TransactionExpiredActivity.createIntent(this));
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get dataString parameter from intent
        if (getIntent().hasExtra("data_string")) {
            // Keeps element 1 of the split. For example, "id=4711" gives "4711".
            dataString = getIntent().getStringExtra("data_string").split("=")[1];

            Logger.logDebug(TAG, "Data String: " + dataString);
        } else {
            // The method returns before setContentView, so no view is touched in an activity that
            // was started without the extra.
            Logger.logError(TAG, "Activity wasn't started by calling getStartIntent. Finishing.");
            finish();
            return;
        }

        setContentView(R.layout.activity_transaction);
        // Binding must come before setupViews, which dereferences the view fields.
        ButterKnife.bind(this, this);

        setupViews();

        // Called last, so the view model only gets a view whose widgets are already set up.
        setModelView(this);
    }

    /**
     * The text is drawn at 30% opacity and the chevron at 30 of 255. Turning clickable off is also
     * what onExtraInfoClicked checks, so clicks are ignored while dimmed.
     */
    public void dimExtraInfo() {
        txtExtraInfoTitle.setAlpha(0.3f);
        imgExtraInfoChevron.setImageAlpha(30);
        txtExtraInfoTitle.setClickable(false);
    }

    @Override
    public void clearPinInput() {
        dynamicPin.resetPins(true);
    }

    /**
     * Shows the keypad page and renames the positive button from continue to accept, but keeps it
     * disabled until the view model enables it. A typed digit only informs the view model; the dot
     * is added later through addPinDigit. Delete informs the view model and removes one dot here.
     */
    @Override
    public void showPinEntry() {
        customKeyboard.setVisibility(View.VISIBLE);
        flipperTransaction.setDisplayedChild(1);
        disableAcceptButton();
        btnPositive.setText(R.string.transaction_button_accept);
        enableRejectButton();

        customKeyboard.setPressedActions(new KeyboardCallback() {
            @Override
            public void onDeletePressed() {
                getViewModel().onBackspace();
                dynamicPin.removePin();
            }

            @Override
            public void onNumberPressed(String value) {
                getViewModel().onDigitEntered(value);
            }

            @Override
            public void onOwnKeyPressed(View view) {

            }
        });

    }


    @Override
    public void enableRejectButton() {
        ViewUtils.styleNegativeButton(btnNegative, this);
    }


    @Override
    public void enableKeyboard() {
        customKeyboard.enableKeys();
    }

    @Override
    public void disableRejectButton() {
        ViewUtils.styleNegativeDisabledButton(btnNegative, this);
    }

    @Override
    public String getTransactionId() {
        return dataString;
    }

    @Override
    public void showProcessing() {
        progressTrxIok.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideIokProgress() {
        progressTrxIok.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showIokBlocked() {
        startActivity(BlockedCardActivity.createIntent(this));
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        finish();
    }

    @Override
    public void disableKeyboard() {

        customKeyboard.disableKeys();
    }

    @Override
    public void enableExtraInfo() {
        txtExtraInfoTitle.setAlpha(1.0f);
        imgExtraInfoChevron.setImageAlpha(255);
        txtExtraInfoTitle.setClickable(true);
    }

    @Override
    public void showPinHint() {
        dynamicPin.setVisibility(View.VISIBLE);
    }

    /**
     * Does not reject directly. It opens ConfirmRejectFragment, and the rejection itself goes
     * through rejectTransaction.
     */
    public void onBtnNegativeClicked() {
        Logger.logDebug(TAG, "User declined transaction.");

        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmRejectFragment.newInstance().show(fragmentManager, "confirm");
    }

    public void onBtnPositiveClicked() {
        Logger.logDebug(TAG, "User accepted transaction.");
        getViewModel().onAccept();
    }

    /**
     * The text view's clickable flag acts as the enabled state, toggled by dimExtraInfo and
     * enableExtraInfo; the chevron handler routes here, so both honour it.
     */
    public void onExtraInfoClicked() {
        if (txtExtraInfoTitle.isClickable()) {
            getViewModel().toggleLoadingLayout();
        }
    }

    public void onExtraInfoChevronClicked() {
        onExtraInfoClicked();
    }

    /**
     * Stops the blink before pausing, so the handler stops reposting while the screen is not in
     * front.
     */
    @Override
    public void onPause() {
        stopReaderBlink();
        super.onPause();
    }

    /**
     * The empty device name makes showReaderLoading use the plain message. The text colors set
     * here override the black that showReaderLoading applies, which runs inline when called on the
     * main thread.
     */
    @Override
    public void showReaderDisconnected() {
        showReaderLoading(R.string.transaction_reader_connection_content_waiting, "");
        showCardStatus(R.string.transaction_card_connection_content_waiting, StatusTone.NEUTRAL);
        txtTrxReaderConnectionContent.setTextColor(getResources().getColor(R.color.text_black_color));
        txtCardConnectionContent.setTextColor(getResources().getColor(R.color.text_black_color));
        imgTransactionIllustration.setImageResource(R.drawable.ilu_reader_card);
        imgTrxReaderChevron.setVisibility(View.INVISIBLE);
        stopReaderBlink();
    }

    /**
     * Posting through runOnUiThread lets callers off the main thread use it. A non-empty
     * deviceName is formatted into the message; for example, "Reader1" fills the message's
     * placeholder.
     */
    @Override
    public void showReaderLoading(int messageId, String deviceName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(deviceName)) {
                    txtTrxReaderConnectionContent.setText(messageId);
                } else {
                    txtTrxReaderConnectionContent.setText(getString(messageId, deviceName));
                }
                imgTransactionIllustration.setImageResource(R.drawable.ilu_reader_card);
                txtTrxReaderConnectionContent.setTextColor(getResources().getColor(R.color.black));
                progressTrxReader.setVisibility(View.VISIBLE);
                imgTrxReaderStatusIcon.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Used for both success and errors: it replaces the spinner with the check icon, so error
     * callers set their own icon afterwards.
     */
    @Override
    public void showReaderName(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtTrxReaderConnectionContent.setText(message);
                progressTrxReader.setVisibility(View.INVISIBLE);
                imgTrxReaderStatusIcon.setImageResource(R.drawable.ic_check_fill);
                imgTrxReaderStatusIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Chooses the card text color in showCardStatus: blue for POSITIVE, red for NEGATIVE, black
     * for NEUTRAL or any other value.
     */
    public enum StatusTone {
        POSITIVE, NEGATIVE, NEUTRAL
    }

    /**
     * showReaderError and showCardSuccess set check icons and blue card text; the lines below
     * replace them with error icons and red text, because on the main thread those posted
     * runnables have already run. setReaderEnabled(true) already starts blinking, and the second
     * start is harmless because startReaderBlink removes pending callbacks first.
     */
    @Override
    public void showBluetoothDisabled() {
        setReaderEnabled(true);
        showReaderError(R.string.transaction_reader_connection_content_no_bluetooth);
        showCardSuccess(R.string.transaction_card_connection_content_no_bluetooth);

        imgTrxReaderStatusIcon.setImageResource(R.drawable.ic_error);
        imgTrxCardStatus.setImageResource(R.drawable.ic_error);
        txtTrxReaderConnectionContent.setTextColor(getResources().getColor(R.color.text_light_red));
        txtCardConnectionContent.setTextColor(getResources().getColor(R.color.text_light_red));
        imgTransactionIllustration.setImageResource(R.drawable.ilu_reader_card_error);
        imgTrxReaderChevron.setVisibility(View.VISIBLE);

        startReaderBlink();
    }

    /**
     * Uses the same error styling as showBluetoothDisabled but leaves the reader wrapper's
     * clickability, chevron and blinking unchanged.
     */
    public void showReaderNotFound() {
        showReaderError(R.string.transaction_reader_connection_content_not_found);
        showCardSuccess(R.string.transaction_card_connection_content_not_inserted);

        imgTrxReaderStatusIcon.setImageResource(R.drawable.ic_error);
        imgTrxCardStatus.setImageResource(R.drawable.ic_error);
        txtTrxReaderConnectionContent.setTextColor(getResources().getColor(R.color.text_light_red));
        txtCardConnectionContent.setTextColor(getResources().getColor(R.color.text_light_red));
        imgTransactionIllustration.setImageResource(R.drawable.ilu_reader_card_error);
    }

    @Override
    public void showPinError() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        WrongIOKFragment.newInstance(dataString).show(fragmentManager, "wrongIOK");
    }

    @Override
    public void showIokNotInitialized() {
        startActivity(UninitializedCardActivity.createIntent(this));
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        finish();
    }

    /**
     * Both outcomes slide to TransactionResultActivity and finish, so back does not return to the
     * finished transaction.
     */
    @Override
    public void openTransactionResult(boolean approved) {
        if (approved) {
            startActivity(TransactionResultActivity.getSuccessIntent(this));
        } else {
            startActivity(TransactionResultActivity.getCanceledIntent(this));
        }
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        finish();
    }

    /**
     * Asks the view model to retry, shows the positive button as pressed and ends the blink
     * started by showBluetoothDisabled or setReaderEnabled.
     */
    public void onReaderClicked() {
        Logger.logDebug(TAG, "Reader wrapper view clicked.");
        getViewModel().onRetry();
        btnPositive.setPressed(true);

        stopReaderBlink();
    }

    public void onCardClicked() {

    }

    /**
     * Value 3 applies the constraints of content_transaction_detail and any other value those of
     * content_transaction. The delayed transition animates the switch between the two.
     */
    @Override
    public void setLoadingLayout(int variant) {
        TransitionManager.beginDelayedTransition(layoutTransactionLoading);

        if (variant == 3) {
            androidx.constraintlayout.widget.ConstraintSet constraints = new androidx.constraintlayout.widget.ConstraintSet();
            constraints.clone(this, R.layout.content_transaction_detail);
            constraints.applyTo(layoutTransactionLoading);
        } else {
            androidx.constraintlayout.widget.ConstraintSet constraints = new androidx.constraintlayout.widget.ConstraintSet();
            constraints.clone(this, R.layout.content_transaction);
            constraints.applyTo(layoutTransactionLoading);
        }

    }

    /**
     * Sets the title and hands the detail rows to the adapter created in setupWysiwysList.
     */
    @Override
    public void showWysiwys(Wysiwys wysiwys) {
        txtTransactionTitle.setText(wysiwys.getTitle());
        wysiwysAdapter.setDetails(wysiwys.getDetails());
    }

    public void rejectTransaction() {
        getViewModel().onReject();
    }

    /**
     * Disables the button and applies the disabled style, so the look matches the enabled state.
     */
    @Override
    public void disableAcceptButton() {
        btnPositive.setEnabled(false);
        styleAcceptButtonDisabled();
    }

    public void styleAcceptButtonDisabled() {
        ViewUtils.stylePositiveDisabledButton(btnPositive, this);
    }

    @Override
    public void enableAcceptButton() {
        btnPositive.setEnabled(true);
        ViewUtils.stylePositiveButton(btnPositive, this);
    }

    /**
     * The translucent status flag needs API 19, hence the version check. The tint manager then
     * colors the status and navigation bars.
     */
    @Override
    public void initViews() {
        if (Build.VERSION.SDK_INT >= 19) {
            setWindowTranslucent(true);
        }
        SystemBarTintManager statusBarTintManager = new SystemBarTintManager(this);
        statusBarTintManager.setNavigationBarTintEnabled(true);
        statusBarTintManager.setStatusBarTintEnabled(true);
        statusBarTintManager.setStatusBarTintResource(R.color.black_14);
    }

    @Override
    public void showReaderError(int messageId) {
        showReaderName(getString(messageId));
    }

    @Override
    public void showCommunicationError() {
        startActivity(CommunicationErrorActivity.createIntent(this));
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        finish();
    }

    /**
     * Disabling hides the chevron and blocks clicks, but it does not stop a blink that is already
     * running; that needs stopReaderBlink.
     */
    @Override
    public void setReaderEnabled(boolean enabled) {
        constraintReaderWrapper.setClickable(enabled);
        imgTrxReaderChevron.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (enabled) {
            startReaderBlink();
        }
    }

    /**
     * Unlike showCardSuccess, it changes the views directly on the calling thread and keeps the
     * current text color.
     */
    @Override
    public void showCardError(int messageId) {
        progressTrxCard.setVisibility(View.INVISIBLE);
        imgTrxCardStatus.setVisibility(View.VISIBLE);

        imgTrxCardStatus.setImageResource(R.drawable.ic_error);
        txtCardConnectionContent.setText(messageId);
    }

    @Override
    public void showCardSuccess(int messageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtCardConnectionContent.setText(messageId);
                txtCardConnectionContent.setTextColor(getResources().getColor(R.color.text_light_blue));
                progressTrxCard.setVisibility(View.INVISIBLE);
                imgTrxCardStatus.setImageResource(R.drawable.ic_check_fill);
                imgTrxCardStatus.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The two flags start this activity as the root of a fresh task and clear older screens. The
     * extra should contain "=", because onCreate keeps only the part after it.
     */
    public static Intent createIntent(Context context, String dataString) {

        return new Intent(context, TransactionActivity.class)
                .putExtra("data_string", dataString)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Shows the card spinner and hides the status icon. It also runs on the calling thread, not
     * through runOnUiThread.
     */
    @Override
    public void showCardStatus(int messageId, StatusTone status) {
        txtCardConnectionContent.setText(messageId);

        if (status == StatusTone.POSITIVE) {
            txtCardConnectionContent.setTextColor(getResources().getColor(R.color.text_light_blue));
        } else if (status == StatusTone.NEGATIVE) {
            txtCardConnectionContent.setTextColor(getResources().getColor(R.color.text_light_red));
        } else {
            txtCardConnectionContent.setTextColor(getResources().getColor(R.color.black));
        }

        progressTrxCard.setVisibility(View.VISIBLE);
        imgTrxCardStatus.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showConnectionError() {
        startActivity(NetworkErrorActivity.createIntent(this));
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        finish();
    }

    /**
     * The slide runs in the opposite direction to the other exits, from left to right.
     */
    @Override
    public void showUnsupportedVersion() {
        startActivity(SettingsActivity.createIntentStartFromTrx(this));
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        finish();
    }

    @Override
    public void requestEnableBluetooth() {
        ViewUtils.setBluetoothEnabled(0);
    }

    @Override
    public void hidePinHint() {
        dynamicPin.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the chevron and stops blinking, undoing the prompt shown by showBluetoothDisabled.
     */
    @Override
    public void onBluetoothEnabled() {
        imgTrxReaderChevron.setVisibility(View.INVISIBLE);
        stopReaderBlink();
    }

    /**
     * Only the translucent-status bit changes, and the other window flags are kept. For example,
     * with on false, `flags &= ~bits` clears just that bit.
     */
    @TargetApi(19)
    private void setWindowTranslucent(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
