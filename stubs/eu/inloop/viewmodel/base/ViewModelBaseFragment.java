/*
 * Stand-in for the inloop AndroidViewModel library (not served here): a fragment whose view
 * model, named by its second type argument, is created once and kept across recreations.
 */
package eu.inloop.viewmodel.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.IView;
import eu.inloop.viewmodel.ViewModelProvider;

public abstract class ViewModelBaseFragment<T extends IView, S extends AbstractViewModel<T>> extends Fragment {

    private ViewModelProvider.Held<S> held;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        held = ViewModelProvider.obtain(this, ViewModelBaseFragment.class, getArguments(), savedInstanceState);
    }

    /** Binds the view model to its view. */
    public void setModelView(T view) {
        held.bind(view);
    }

    public S getViewModel() {
        return held.model;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        held.save(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        held.release(getActivity() != null && getActivity().isFinishing());
    }
}
