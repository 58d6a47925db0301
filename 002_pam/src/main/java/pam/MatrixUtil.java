package pam;

/**
 * Operations shared by the IMatrix implementations.
 */
public class MatrixUtil {

	/**
	 * result(i,j) = sum over k of a(i,k)*b(k,j); result must be a.getRowSize() by b.getColSize().
	 */
	public static void multiply(IMatrix a, IMatrix b, IMatrix result) {
		for (int i = 0; i < a.getRowSize(); i++) {
			for (int j = 0; j < b.getColSize(); j++) {
				float sum = 0f;
				for (int k = 0; k < a.getColSize(); k++)
					sum += a.get(i, k) * b.get(k, j);
				result.set(i, j, sum);
			}
		}
	}

	/**
	 * Divides every entry by the Frobenius norm, the square root of the sum of all squares. An
	 * all-zero matrix is left as it is.
	 */
	public static void normalizef2(IMatrix m) {
		double sum = 0;
		for (int i = 0; i < m.getRowSize(); i++)
			for (int j = 0; j < m.getColSize(); j++)
				sum += m.get(i, j) * m.get(i, j);
		if (sum == 0)
			return;
		float norm = (float) Math.sqrt(sum);
		for (int i = 0; i < m.getRowSize(); i++)
			for (int j = 0; j < m.getColSize(); j++)
				m.set(i, j, m.get(i, j) / norm);
	}

	/**
	 * One row per line, the values separated by single spaces.
	 */
	public static void print(IMatrix m) {
		for (int i = 0; i < m.getRowSize(); i++) {
			StringBuffer line = new StringBuffer();
			for (int j = 0; j < m.getColSize(); j++) {
				if (j > 0)
					line.append(' ');
				line.append(m.get(i, j));
			}
			System.out.println(line);
		}
	}
}
