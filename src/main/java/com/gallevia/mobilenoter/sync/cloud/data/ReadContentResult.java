package com.gallevia.mobilenoter.sync.cloud.data;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Result of a ReadContent call.
 */
public class ReadContentResult implements KvmSerializable {
    /**
     * Filled from the ChunksCount element, at index 0.
     */
    public int chunksCount;
    /**
     * Filled from the IsEncryptedByChunks element, at index 1.
     */
    public boolean encryptedByChunks;

    // region  implementation of org.ksoap2.serialization.KvmSerializable
    @Override
    public Object getProperty(int index) {

        switch (index) {
            case 0:
                return chunksCount;
            case 1:
                return encryptedByChunks;
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        // We have just two properties.
        return 2;
    }

    @Override
    public void setProperty(int index, Object value) {
        // A null value is skipped, so the field keeps its default: 0 or false.
        if (value == null) {
            return;
        }

        switch (index) {
            case 0:
                // The value must be an Integer. Unboxing it fills the primitive field.
                chunksCount = (Integer) value;
                break;
            case 1:
                // The value must be a Boolean.
                encryptedByChunks = (Boolean) value;
                break;
            default:
                break;
        }
    }


    /**
     * This method must include the names of the mapped properties to integer indexes just as the way
     * the web service returns them. The order of this index and the returned ones must match correctly
     * so pay attention to this!.
     */
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {

        // The indexes here must match getProperty and setProperty. Swapping them would assign a
        // Boolean into chunksCount.
        switch (index) {
            case 0:
                info.name = "ChunksCount";
                info.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 1:
                info.name = "IsEncryptedByChunks";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            default:
                break;
        }
    }
    // endregion  implementation of org.ksoap2.serialization.KvmSerializable

    public static void register(SoapSerializationEnvelope envelope, final String url, final String ns) {
        // No nested types need mapping, because both properties are primitives.
        envelope.addMapping(url, ns, ReadContentResult.class);
    }
}
