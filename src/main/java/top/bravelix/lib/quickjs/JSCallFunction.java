/*
 * Java callback passed with a property name to the native property setter.
 */
package top.bravelix.lib.quickjs;

public interface JSCallFunction {
    Object call(Object[] args);
}
