package prism.framework.index;

/**
 * a type that a component references but does not define. Its name is kept
 * in the foreign-type table of its name space.
 */
public class ForeignDU extends OODU {

	private int mIndex;

	public ForeignDU(int index, INameSpace space) {
		super("", "", null, space);
		mIndex = index;
	}

	public String fullName() {
		return getSpace().lookUpForeign(mIndex);
	}

	public String getName() {
		String s = fullName();
		return s.substring(s.lastIndexOf('.') + 1);
	}

	public String getPackageName() {
		String s = fullName();
		return s.lastIndexOf('.') < 0 ? "" : s.substring(0, s.lastIndexOf('.'));
	}

	public boolean isSameAs(SourceElement element) {
		return element instanceof DU && fullName().equals(element.fullName());
	}
}
