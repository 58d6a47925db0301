package pam;

/**
 * Call and type references by key: what each method calls and what each type uses.
 */
public interface ICallMap {
	public String[] getCallMapKeys();

	public String[] getTypeMapKeys();

	public String[] getCallMapValues(String key);

	public String[] getTypeMapValues(String key);
}
