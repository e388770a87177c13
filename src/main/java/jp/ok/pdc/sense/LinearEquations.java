/*
 * Solves a square linear system by Gauss-Jordan elimination on an augmented matrix whose last
 * column holds the right-hand side. Callers fill it with setParameter, call resolve, then read the
 * reduced result through getValue or getMatrix, while init keeps the values as they were entered.
 */
package jp.ok.pdc.sense;

public class LinearEquations {

    private int size;
    private int sizePlusOne;
    private double[][] matrix;
    private double[][] init;
    
    public LinearEquations(int size)
    {
        this.size = size;
        sizePlusOne = size + 1;
        // 右辺の列を含む拡大係数行列
        matrix = new double[size][size + 1];
        init   = new double[size][size + 1];

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
            	init[i][j] = matrix[i][j] = 0.0;
            }
        }
    }

    /**
     * Writes both copies, so init keeps the entered value after resolve has changed matrix.
     */
    public void     setParameter(int i, int j, double value) { init[i][j] = matrix[i][j] = value; }
    /**
     * An index outside the augmented matrix gives 0.
     */
    public double   getInit(int i,int j)           { return (i >= size || j >= sizePlusOne) ? 0 : init[i][j];  }
    /**
     * Only upper bounds are checked; a negative index still throws.
     */
    public double   getMatrix(int i, int j)        { return (i >= size || j >= sizePlusOne) ? 0 : matrix[i][j];  }
    public double   getValue(int i, int j)         { return (i >= size || j >= sizePlusOne) ? 0 : matrix[i][j];  }
     
    /**
     * Example: x+y=3 and x−y=1 give rows [1,1,3] and [1,−1,1]; step 0 turns row 1 into [0,−2,−2];
     * step 1 scales it to [0,1,1] and turns row 0 into [1,0,2], so getValue(0,2)=2 and
     * getValue(1,2)=1.
     */
    public void resolve()
    {
        /* 求めるべき値は 0 ～ (size - 1) */
        for (int i = 0; i < size; i++) {
            /* ピボットが 0 かどうかのチェック */
            if (matrix[i][i] == 0.0) {
                /* ピボットが 0 の場合、0でない行がないか探して swap */
                for (int j = i + 1; j < size; j++) {
                    if (matrix[j][i] != 0.0) {
                        swap(i, j);
                        break;
                    }
                }
            }

            // If no row below has a non-zero entry in this column, the column is left unreduced.
            if (matrix[i][i] != 0.0) {
                /* ピボットで割る */
                double temp = matrix[i][i];
                for (int j = 0; j < sizePlusOne; j++) {
                    matrix[i][j] /= temp;
                }

                /* ピボットが 1 だから、空いているところを 0 にする */
                for (int j = 0; j < size; j++) {
                    temp = matrix[j][i];
                    /* i != j (is-not-equal-to j) */
                    if (i != j) {
                        for (int k = 0; k < sizePlusOne; k++) {
                            matrix[j][k] -= matrix[i][k] * temp;
                        }
                    }
                }
            }
        }
    }

    public void     swap(int x, int y)
    {
        if (x != y) {
            // Swaps all size+1 columns, right-hand side included.
            for (int i = 0; i <= size ; i++) {
            	double temp = matrix[x][i];
            	matrix[x][i] = matrix[y][i];
            	matrix[y][i] = temp;
            }
        }
    }
}
