/*
 * Declares a callback that receives one value and returns nothing.
 */
package unnamed;

public interface ValueAction<T> {
    void invoke(T t);
}
