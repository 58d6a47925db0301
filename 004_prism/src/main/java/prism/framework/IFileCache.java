package prism.framework;

/**
 * the text of a source file
 */
public interface IFileCache {

	/**
	 * @param start a character offset in the file
	 * @param len ignored
	 * @return the line holding start, from 1, or 0 past the end
	 */
	public int getLineNumber(int start, int len);

	public void release();
}
