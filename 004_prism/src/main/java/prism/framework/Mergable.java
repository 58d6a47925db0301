package prism.framework;

/**
 * a fingerprint or a mask that may be merged with another one of its kind
 */
public interface Mergable {

	public boolean isMergable();

	public Mergable merge(Mergable element, int kind);
}
