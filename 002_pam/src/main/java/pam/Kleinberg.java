package pam;

/**
 * HITS (Kleinberg) over the same relation as GoogleRanking: a name used by good hubs is a good
 * authority, a name that uses good authorities is a good hub. The fan-in ranking takes the
 * authority scores, the fan-out ranking the hub scores.
 */
public class Kleinberg extends GoogleRanking {

	/**
	 * The adjacency matrix over table_: entry [i][j] is how often name i uses name j.
	 */
	public void amend() {
		callmatrix = computeDoubleCallMap(false);
	}

	/**
	 * Fifty rounds of a = At h, h = A a, each vector scaled to length 1, from all ones.
	 */
	public void compute() {
		int n = callmatrix.length;
		double[] hub = new double[n];
		double[] authority = new double[n];
		for (int i = 0; i < n; i++)
			hub[i] = 1;
		for (int m = 0; m < 50; m++) {
			for (int j = 0; j < n; j++) {
				authority[j] = 0;
				for (int i = 0; i < n; i++)
					authority[j] += callmatrix[i][j] * hub[i];
			}
			scale(authority);
			for (int i = 0; i < n; i++) {
				hub[i] = 0;
				for (int j = 0; j < n; j++)
					hub[i] += callmatrix[i][j] * authority[j];
			}
			scale(hub);
		}
		initial = fanin_ ? authority : hub;
		for (int i = 0; i < n; i++)
			ch_.put(table_.getName(i), initial[i]);
	}

	private void scale(double[] v) {
		double sum = 0;
		for (int i = 0; i < v.length; i++)
			sum += v[i] * v[i];
		for (int i = 0; sum > 0 && i < v.length; i++)
			v[i] /= Math.sqrt(sum);
	}
}
