/*
 * A callback given a progress value while work runs; throwing from check is how the work is
 * stopped.
 */
package unnamed;

/**
 * Told a value while work goes on (a download's size so far); throws to stop the work.
 */
public interface SizeCallback {
    void check(Object data) throws Throwable;
}
