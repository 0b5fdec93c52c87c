/*
 * Reads the file named by the first argument and runs ParserRunner on it.
 */
package unnamed;

import java.io.FileReader;

public final class ParserLauncher {
    private static void runParser(String[] args) throws Exception {
        OneNoteReader reader = new OneNoteReader(new FileReader(args[0]));
        new ParserRunner(reader).run();
    }
}
