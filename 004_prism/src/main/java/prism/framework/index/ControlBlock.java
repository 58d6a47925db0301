package prism.framework.index;

/**
 * a branch: an if, a loop or a switch. Its condition is kept by the DU,
 * see DU#getCBCondition.
 */
public class ControlBlock extends Block {

	public static final int IF = 1;
	public static final int WHILE = 2;
	public static final int SWITCH = 3;

	private static final String[] NAMES = {"", "if", "while", "switch"};

	private int kind_;

	public ControlBlock(int kind) {
		kind_ = kind;
	}

	/**
	 * @param name if, while (for and do are loops too) or switch
	 * @return the kind, 0 for any other name
	 */
	public static int getID(String name) {
		if (name.equals("for") || name.equals("do"))
			return WHILE;
		for (int i = 1; i < NAMES.length; i++)
			if (NAMES[i].equals(name))
				return i;
		return 0;
	}

	public int getKind() {
		return kind_;
	}

	public void setKind(int kind) {
		kind_ = kind;
	}

	public String fullName() {
		return NAMES[kind_] + " " + super.fullName();
	}
}
