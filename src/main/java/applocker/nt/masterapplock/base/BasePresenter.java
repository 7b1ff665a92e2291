/*
 * Empty marker type that presenters implement.
 */
package applocker.nt.masterapplock.base;

public interface BasePresenter {
}
