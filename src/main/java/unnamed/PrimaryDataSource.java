/*
 * Declares a final task type that takes all of its behavior from AbstractTask and adds none.
 */
package unnamed;

public final class PrimaryDataSource extends AbstractTask {
}
