package unnamed;

import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * Indicates that an unsupported feature has been encountered
 * in a ZIP file.
 */
public final class UnsupportedFeatureException extends ZipException {
    /** The unsupported feature */
    private final Feature feature;
    
    /** The entry that contains the unsupported feature */
    private final ZipEntry entry;
    
    /**
     * Creates an instance reporting the unsupported
     * <code>feature</code> used by <code>entry</code>.
     */
    public UnsupportedFeatureException(Feature feature, ZipEntry entry) {
        // entry must not be null, since getName is called here; the message reads, for example,
        // "unsupported feature encryption used in entry a.txt".
        super("unsupported feature " + feature +
              " used in entry " + entry.getName());
        this.feature = feature;
        this.entry = entry;
    }
    
    /**
     * Returns the unsupported feature.
     */
    private Feature getFeature() {
        return feature;
    }
    
    /**
     * Returns the entry that uses the unsupported feature.
     */
    private ZipEntry getEntry() {
        return entry;
    }
    
    /**
     * An unsupported feature.
     */
    public static final class Feature {
        /** Encryption */
        public static final Feature ENCRYPTION =
            new Feature("encryption");
        
        /** Compression method */
        public static final Feature COMPRESSION_METHOD =
            new Feature("compression method");
        
        /** Data descriptor */
        public static final Feature DATA_DESCRIPTOR =
            new Feature("data descriptor");
        
        /** This feature's label */
        private final String label;
        
        /**
         * A private constructor means only the three constants exist, so features can be compared
         * by identity.
         */
        private Feature(String label) {
            this.label = label;
        }
        
        /**
         * The label is what appears in the exception message.
         */
        public String toString() {
            return label;
        }
    }
}
