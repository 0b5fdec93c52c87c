package unnamed;

public final class Preconditions
{
    /**
     * Throws IllegalArgumentException, not NullPointerException, and uses the given text as the
     * message.
     */
    public static void checkNotNull(final Object reference, final String parameter) {

        if (reference == null) { throw new IllegalArgumentException(parameter); }
    }

    /** Same check as checkNotNull; some callers use this name. */
    public static void notNull(final Object reference, final String parameter) {
        checkNotNull(reference, parameter);
    }
}
