/*
 * Declares a callback that receives two values of independent types and returns nothing.
 */
package unnamed;

public interface BiAction<T,S> {
    void invoke(T t, S s);
}
