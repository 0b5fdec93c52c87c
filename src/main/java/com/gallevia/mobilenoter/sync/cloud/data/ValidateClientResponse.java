package com.gallevia.mobilenoter.sync.cloud.data;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This class is a representation of the KSOAP2 serialization for the SOAP service we are expecting this response
 * from. The schema must match.
 */
public class ValidateClientResponse implements KvmSerializable {
    /**
     * Filled from the single ValidateClientResult child element.
     */
    private ValidateClientResult result;

    // region  implementation of org.ksoap2.serialization.KvmSerializable

    @Override
    public Object getProperty(int index) {
        // We have just one property, so we just return the ValidateClientResult instance.
        return result;
    }

    @Override
    public int getPropertyCount() {
        // We have just one property.
        return 1;
    }

    @Override
    public void setProperty(int index, Object value) {
        // The index is ignored, so any index overwrites result. The value must be a
        // ValidateClientResult.
        result = (ValidateClientResult) value;
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        // Every index describes ValidateClientResult, which is consistent with the count of 1.
        info.name = "ValidateClientResult";
        info.type = ValidateClientResult.class;
    }

    // endregion
}
