/*
 * Stores a dense float matrix in a two-dimensional array and implements IMatrix on it. Sums are
 * computed here, while products, normalization and printing are passed to MatrixUtil. transpose
 * returns an ArrayMatrixT view over this same matrix, so writes through the view change this one.
 * main builds a 4×4 graph with makeMatrix and repeats z = m·z·mᵀ + mᵀ·z·m fifty times from an
 * all-ones z, normalizing z after each round.
 */
package pam;

public class ArrayMatrix extends GoogleRanking implements IMatrix{

	float[][] data;
	
	public ArrayMatrix(int row, int col){
		data=new float[row][col];
	}
	public ArrayMatrix(int row, int col, float val){
		this(row,col);
		for(int i=0;i<data.length;i++){
			for(int j=0;j<data[i].length;j++)
				data[i][j]=val;
		}
	}
	/**
	 * The result takes this matrix's size and the argument is read at the same positions, so the
	 * argument needs at least as many rows and columns.
	 */
	public IMatrix add(IMatrix matrix) {
		ArrayMatrix m=new ArrayMatrix(getRowSize(),getColSize());
		for(int i=0;i<m.getRowSize();i++){
			for(int j=0;j<m.getColSize();j++)
				m.set(i, j, this.get(i,j)+matrix.get(i, j));
		}
		
		return m;
	}

	public float get(int row, int col) {
		return data[row][col];
	}

	/**
	 * Reads row 0, so a matrix with no rows throws here.
	 */
	public int getColSize() {
		return data[0].length;
	}

	public int getRowSize() {
		return data.length;
	}

	public IMatrix multiply(IMatrix matrix) {
		ArrayMatrix result=new ArrayMatrix(getRowSize(), matrix.getColSize());
		MatrixUtil.multiply(this, matrix, result);
		return result;
	}

	public void normalizef2() {
		MatrixUtil.normalizef2(this);
	}

	public void overwrite(int row, int col, float value) {
		set(row,col,value);
	}

	public void print() {
		MatrixUtil.print(this);
	}

	/**
	 * The old value is not read; the new value is written just as set writes it.
	 */
	public void replace(int row, int col, float old, float value) {
		overwrite(row,col,value);
	}

	public void set(int row, int col, float value) {
		data[row][col]=value;
	}

	public IMatrix transpose() {
		return new ArrayMatrixT(this);
	}

	public static void main(String[] args) {
		int dim=4;
		IMatrix m=makeMatrix();
		IMatrix z=new ArrayMatrix(dim,dim,1f);
		long time=System.currentTimeMillis();
		System.out.println(Runtime.getRuntime().freeMemory());
		for(int i=0;i<dim;i++){
			for(int j=0;j<dim;j++)
				;
		}
		System.out.println(System.currentTimeMillis()-time);
		System.out.println(Runtime.getRuntime().freeMemory());
		System.out.println();
		m.print();
		int iteration=50;
		for(int i=0;i<iteration;i++){
			z=m.multiply(z).multiply(m.transpose()).add(m.transpose().multiply(z).multiply(m));
			z.normalizef2();
			// Prints on even rounds only, so 25 of the 50 rounds.
			if(i%2==0){
				z.print();
				System.out.println();
				
			}
		}
		System.out.println(System.currentTimeMillis()-time);
		
		
	}
	public static IMatrix makeMatrix(){
		short[][] data = {
				{0,1,0,0},
				{0,0,1,1},
				{0,0,0,0},
				{0,0,0,0}
				};		
		ArrayMatrix m=new ArrayMatrix(data.length,data.length);
		for(int i=0;i<data.length;i++){
			for(int j=0;j<data.length;j++)
				m.set(i, j, data[i][j]);
		}
		return m;
	}
}
