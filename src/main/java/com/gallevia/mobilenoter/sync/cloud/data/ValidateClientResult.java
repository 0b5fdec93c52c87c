/*
 * Holds the reply of a client validation in the shape ksoap2 serializes through KvmSerializable.
 * The serializer walks indexes 0 to getPropertyCount()-1, taking each element's name and type from
 * getPropertyInfo and its value from getProperty or setProperty. Index 0 is the IsSuccess boolean
 * and index 1 the Message string. The two getters only read the fields that setProperty fills.
 */
package com.gallevia.mobilenoter.sync.cloud.data;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Result of a ValidateClient call: whether the client and the user's credentials are accepted,
 * and the service's message.
 */
public class ValidateClientResult implements KvmSerializable {

    private boolean success;

    private String message;

    public final boolean isSuccess() {
        return success;
    }

    public final String getMessage() {
        return message;
    }

    // region  implementation of org.ksoap2.serialization.KvmSerializable

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return success;
            case 1:
                return message;
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void setProperty(int index, Object value) {
        // A null value leaves the field as it was, so a reply without Message keeps message null
        // and one without IsSuccess keeps success false.
        if (value == null) {
            return;
        }

        switch (index) {
            case 0:
                // Index 0 needs a Boolean and index 1 a String; a value of any other type throws
                // ClassCastException here.
                success = (Boolean) value;
                break;
            case 1:
                message = (String) value;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "IsSuccess";
                info.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 1:
                info.name = "Message";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                break;
        }
    }

    // endregion
}
