/*
 * Holds either a SpanMerger with kind 34, or any payload object with a kind chosen by the caller;
 * the getters let the consumer branch on getKind() and read whichever field was set.
 */
package unnamed;

/**
 * Holds either an element data object (kind 34) or a payload object together with its kind.
 */
public class ElementHolder
{

	/***** FIELDS *****/

	private SpanMerger data;
	private Object payload;

	private int kind;

	/***** CONSTRUCT *****/

	public ElementHolder(final SpanMerger data) {
		this.data = data;
		// The other field stays null: data-built holders have no payload, and payload-built
		// holders have no data.
		this.kind = 34;
	}

	public ElementHolder(final Object payload, final int payloadType) {
		this.payload = payload;
		this.kind = payloadType;
	}

	/***** INTERFACE *****/

	public final SpanMerger getData() {
		return this.data;
	}

	public final Object getPayload() {
		return this.payload;
	}

	public final int getKind() {
		return this.kind;
	}

}
