/*
 * Stand-in for the inloop AndroidViewModel library (not served here): an activity whose view
 * model, named by its second type argument, is created once and kept across recreations.
 */
package eu.inloop.viewmodel.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.IView;
import eu.inloop.viewmodel.ViewModelProvider;

public abstract class ViewModelBaseActivity<T extends IView, S extends AbstractViewModel<T>> extends AppCompatActivity {

    private ViewModelProvider.Held<S> held;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        held = ViewModelProvider.obtain(this, ViewModelBaseActivity.class,
                getIntent() == null ? null : getIntent().getExtras(), savedInstanceState);
    }

    /** Binds the view model to its view. */
    public void setModelView(T view) {
        held.bind(view);
    }

    public S getViewModel() {
        return held.model;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        held.save(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (held.model != null) {
            held.model.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        held.release(isFinishing());
    }
}
