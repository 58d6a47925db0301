package pam;

/**
 * A float matrix addressed by row and column.
 */
public interface IMatrix {
	public IMatrix add(IMatrix matrix);

	public float get(int row, int col);

	public void set(int row, int col, float value);

	public int getRowSize();

	public int getColSize();

	public IMatrix multiply(IMatrix matrix);

	public IMatrix transpose();

	public void normalizef2();

	public void print();
}
