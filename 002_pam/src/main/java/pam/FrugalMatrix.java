package pam;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A sparse float matrix: only the entries that differ from the default value are stored.
 */
public class FrugalMatrix implements Serializable {

	private int rows_;
	private int cols_;
	private float default_;
	private Hashtable entries_ = new Hashtable();

	/**
	 * step is accepted for the callers and not needed: the storage grows by itself.
	 */
	public FrugalMatrix(int rows, int cols, int step, float defaultValue) {
		rows_ = rows;
		cols_ = cols;
		default_ = defaultValue;
	}

	public float get(int row, int col) {
		Object o = entries_.get(new Long((long) row * cols_ + col));
		return o == null ? default_ : ((Float) o).floatValue();
	}

	public void set(int row, int col, float value) {
		Long key = new Long((long) row * cols_ + col);
		if (value == default_)
			entries_.remove(key);
		else
			entries_.put(key, new Float(value));
	}

	public void overwrite(int row, int col, float value) {
		set(row, col, value);
	}

	public int getRowSize() {
		return rows_;
	}
}
