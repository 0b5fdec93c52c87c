/*
 * SoapFault subtype built from a message passed straight to the superclass.
 */
package unnamed;

import java.io.IOException;

public final class ServiceFaultException extends SoapFault
{
	public ServiceFaultException(String message) throws IOException
	{
		super(message);
	}
}
