/*
 * Wraps one node of a ksoap2 response, either a SoapObject or a leaf value, and lets callers walk
 * it with child and children. Every step returns a new reader, and a missing step wraps null.
 * Chains such as child of child therefore never throw before the final conversion.
 */
package unnamed;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Reads a host response: the result object with an optional Error (its Message is the failure)
 * and the RequestedObject. Children are found by local name; a missing one reads as null.
 */
public final class SoapResponseReader
{
	private final Object value;

	public SoapResponseReader(Object value)
	{
		this.value = value;
	}

	/**
	 * Throws the host's Error.Message, if the response has one.
	 */
	public final void throwIfError() throws SoapFault
	{
		// A response without an Error element yields a null chain, so nothing is thrown.
		String message = child("Error").child("Message").asString();
		if (message != null)
		{
			throw new SoapFault(message);
		}
	}

	public final SoapResponseReader child(String name)
	{
		if (value instanceof SoapObject)
		{
			SoapObject object = (SoapObject) value;
			// One PropertyInfo is reused and getPropertyInfo refills it on each pass; if names
			// repeat, the first matching property wins.
			PropertyInfo info = new PropertyInfo();
			for (int i = 0; i < object.getPropertyCount(); i++)
			{
				object.getPropertyInfo(i, info);
				if (name.equals(info.name))
				{
					return new SoapResponseReader(info.getValue());
				}
			}
		}
		return new SoapResponseReader(null);
	}

	/**
	 * The child elements in order (the items of an array).
	 */
	public final SoapResponseReader[] children()
	{
		if (!(value instanceof SoapObject))
		{
			// Leaves and null give an empty array, never null, so callers can loop without a
			// check.
			return new SoapResponseReader[0];
		}
		SoapObject object = (SoapObject) value;
		SoapResponseReader[] result = new SoapResponseReader[object.getPropertyCount()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = new SoapResponseReader(object.getProperty(i));
		}
		return result;
	}

	/**
	 * The text, or null for a missing, nil or non-text element.
	 */
	public final String asString()
	{
		return value == null || value instanceof SoapObject ? null : value.toString();
	}

	public final int asInt()
	{
		// A missing or nil element makes asString return null, so trim throws
		// NullPointerException; non-numeric text throws NumberFormatException.
		return Integer.parseInt(asString().trim());
	}

	public final long asLong()
	{
		return Long.parseLong(asString().trim());
	}

	/**
	 * The text at a dotted path of child names ("Error.Message"), or null if a step is missing.
	 */
	public static String getString(SoapObject object, String path)
	{
		SoapResponseReader reader = new SoapResponseReader(object);
		// The dot is escaped because split takes a regular expression; "Error.Message" becomes the
		// two steps Error and Message.
		for (String name : path.split("\\."))
		{
			reader = reader.child(name);
		}
		return reader.asString();
	}
}
