package fentero.test.image;

/**
 * This class contains one or more methods to test whether bitwise operations
 * produce expected results.
 * 
 *
 */
public class BitwiseTests {
	
	/**
	 * Compute 2^value
	 * 
	 * @param value	Exponent
	 * @return	Power of two (as an integer)
	 */
	public static int powerOfTwo(int value) {
		// Java uses only the low five bits of the shift count, so value 32 gives 1 and 31 gives
		// Integer.MIN_VALUE.
		return 1 << value;
	}

	public static void main(String[] args) {
		int thresh;
		for (int i = 0; i < 17; ++i) {
			thresh = powerOfTwo(i);
			System.out.println(String.format("%1$3d %2$8d %3$8d %4$8d %5$8d %6$8d",
					i, thresh, thresh & 1024, thresh ^ 1024, thresh | 1024, (thresh | 1024) - thresh));
		}
		for (int i = 0; i < 33; ++i) {
			System.out.println(String.format("%1$08x  %2$08x  %3$08x  ", i, ~i, -i));    		
		}	
	
	}
	
}
