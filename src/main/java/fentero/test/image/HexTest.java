/*
 * Splits a value into the high and low bytes of its 16-bit two's-complement form and rebuilds the
 * signed value from them, printing each round trip for a set of sample values.
 */
package fentero.test.image;

public class HexTest {
	
	public static int combine(int high, int low) {
		if ((high >= 128) ) {
			// A high byte of 128 or more means the sign bit was set, so subtracting 65536 restores
			// the negative value: for -100 the bytes are 255 and 156, giving 255*256+156-65536 =
			// -100.
			return high * 256 + low - 65536;
		}
		else {
			return high * 256 + low;
		}
	}
	
	public static int high(int value) {
		if (value > 32767) {
			System.out.println("Value out of range");
		}
		else if (value < -32768) {
			System.out.println("Value out of range");
		}
		if (value >= 0) {
			return value / 256;
		}
		else  {
			value = value + 65536;
			return value / 256;
		}
	}
	
	public static int low(int value) {
		if (value >= 0) {
			return value % 256;
		}
		else {
			value = value + 65536;
			return value % 256;
		}
	}
	
	public static void test(int value) {
		System.out.println();
		System.out.print(String.format("%1$6d  ",value));
		System.out.print(String.format("%1$02x  %2$02x  %3$7d",high(value),low(value),combine(high(value),low(value))));
		System.out.println();
	}

	public static void main(String[] args) {
        test(0);
        test(1);
        test(-1);
        test(100);
        test(-100);
        test(4000);
        test(-4000);
        test(32767);
        test(-32767);
        test(-32768);
    }
}
