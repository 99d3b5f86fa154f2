/*
 * Stand-in for the inloop AndroidViewModel library (not served here): a view model that outlives
 * its screen's configuration changes, gets its arguments once and binds to the current view.
 */
package eu.inloop.viewmodel;

import android.os.Bundle;

public abstract class AbstractViewModel<T extends IView> {

    private T view;

    /**
     * Called once, when the view model is created for its screen.
     */
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
    }

    public void onBindView(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }

    public T getViewOrNull() {
        return view;
    }

    public void clearView() {
        view = null;
    }

    /** Called when the screen stops. */
    public void onStop() {
    }

    public void onDestroy() {
    }
}
