/*
 * Optional attach and detach callbacks; both default to doing nothing.
 */
package top.bravelix.app.iplay.bean;

public interface IPageLifecycle {
    default void onAttach() {}
    default void onDetach() {}
}
