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
}
