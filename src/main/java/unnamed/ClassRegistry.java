/*
 * Keeps one static Class reference, shared by all callers, that they set and read back.
 */
package unnamed;

public final class ClassRegistry {

    private static int codeA = 34;
    private static int codeB = 33;
    private static Class classRef;

    public static Class getClassRef() {

        return classRef;
    }

    public static void setClassRef(Class value) {
        classRef = value;
    }

}
