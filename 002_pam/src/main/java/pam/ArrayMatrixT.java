/*
 * Presents an ArrayMatrix transposed without copying it: the sizes swap, and each get or set at
 * (i,j) goes to (j,i) of the wrapped matrix.
 */
package pam;

class ArrayMatrixT extends ArrayMatrix{
	private ArrayMatrix _thematrix;

	public ArrayMatrixT(ArrayMatrix m){
		super(0,0);
		_thematrix=m;
	}
	public void set(int i, int j, float value){
		_thematrix.set(j, i, value);
	}
	public float get(int i, int j){
		return _thematrix.get(j,i);
	}
	public int getRowSize(){
		return _thematrix.getColSize();
	}
	public int getColSize(){
		return _thematrix.getRowSize();
	}
}
