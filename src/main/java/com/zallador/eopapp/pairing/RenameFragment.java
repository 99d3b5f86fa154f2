/*
 * The rename step, backed by ReaderSavePresenter. Save hands the typed nickname to the presenter,
 * and Skip saves the reader without one; both pass the current context. The presenter replies with
 * showNickname to prefill the field and with showSavedReader or showSaveComplete once the reader
 * is saved. The host activity is then told only through the two listener interfaces it chooses to
 * implement.
 */
package com.zallador.eopapp.pairing;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zallador.eopapp.fragments.BaseCardFragment;
import com.zallador.eopapp.pairing.setup.ReaderSavePresenter;
import com.zallador.eopapp.pairing.setup.view.ReaderSaveView;
import com.zallador.wrapper.Reader;

import cz.mvcr.eobcanka.R;

/**
 * The rename dialog: saves a paired reader, with the nickname the user types or with its own
 * name.
 */
public class RenameFragment extends BaseCardFragment<ReaderSaveView, ReaderSavePresenter> implements ReaderSaveView {

    /** The detail screen, told the new name. */
    public interface RenameListener {
        void showDeviceName(String deviceName);
    }

    /** The host screen, told to reload once the reader is saved. */
    public interface RenameDismissListener {
        void reloadContent();
    }

    /**
     * This field is set in onViewCreated, so showNickname works only once the view exists.
     */
    private EditText editReaderNickname;

    public static RenameFragment newInstance(Reader reader) {
        RenameFragment fragment = new RenameFragment();
        Bundle args = new Bundle();
        args.putParcelable("reader", reader);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This adds a flag to the bundle that newInstance already set, so getArguments is never null
     * here.
     */
    public static RenameFragment newDetailInstance(Reader reader) {
        RenameFragment fragment = newInstance(reader);
        fragment.getArguments().putBoolean("detail", true);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View content = showContent(R.layout.fragment_rename, R.string.rename_btn_save, R.string.rename_btn_skip);
        editReaderNickname = content.findViewById(R.id.editReaderNickname);
        btnPositive.setOnClickListener(v ->
                getPresenter().saveReaderWithNickname(editReaderNickname.getText().toString(), getContext()));
        btnNegative.setOnClickListener(v -> getPresenter().saveReader(getContext()));
        attachView(this);
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }

    /** Closed with the back key: the paired reader is stored, so the host shows it. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back closes the dialog without a save call from here, but the host still reloads.
        reloadHost();
    }

    @Override
    public void showSaveComplete() {
        reloadHost();
        dismiss();
    }

    /**
     * A host that does not implement RenameDismissListener is passed over without notice.
     */
    private void reloadHost() {
        if (getActivity() instanceof RenameDismissListener) {
            ((RenameDismissListener) getActivity()).reloadContent();
        }
    }

    @Override
    public void showNickname(String nickname) {
        editReaderNickname.setText(nickname);
    }

    @Override
    public void showSavedReader(Reader reader) {
        // The host gets getAlias, which is the nickname if one was set and the device name
        // otherwise; showSaveComplete then reloads the host and closes the dialog.
        if (getActivity() instanceof RenameListener) {
            ((RenameListener) getActivity()).showDeviceName(reader.getAlias());
        }
        showSaveComplete();
    }
}
