/*
 * Stand-in for the inloop AndroidViewModel library (not served here): a screen that a view model
 * binds to.
 */
package eu.inloop.viewmodel;

public interface IView {
}
