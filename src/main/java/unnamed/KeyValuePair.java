package unnamed;

/**
 * Associates a key string with a value string.
 */
public final class KeyValuePair
{
	private long id;
	private String key;
	private String value;
	/**
	 * Both key and value are required to be non-null at construction.
	 */
	public KeyValuePair(String key, String value)
	{
		Preconditions.checkNotNull(key, "key is null");
		Preconditions.checkNotNull(value, "value is null");
		this.key = key;
		this.value = value;
	}
	private long getId()
	{
		return id;
	}
	private void setId(long id)
	{
		this.id = id;
	}
	/**
	 * Gets the key.
	 * @return The key.
	 */
	public final String getKey()
	{
		return key;
	}
	private void setKey(String key)
	{
		this.key = key;
	}
	/**
	 * Gets the value.
	 * @return The value.
	 */
	public final String getValue()
	{
		return value;
	}
	private void setValue(String value)
	{
		this.value = value;
	}
	@Override
	public final String toString()
	{
		return "(" + key + ':' + value + ')';
	}
}
