/*
 * Empty view type, tied to a presenter type through its type parameter.
 */
package applocker.nt.masterapplock.base;

public interface BaseView<T extends BasePresenter> {
}
