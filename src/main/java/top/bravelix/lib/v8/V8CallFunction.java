/*
 * Callback type passed through V8Object and V8Context to the native property setter.
 */
package top.bravelix.lib.v8;

public interface V8CallFunction {
    Object call(Object[] args);
}
