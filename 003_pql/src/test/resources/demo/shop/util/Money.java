/*
 * Formats cents as whole units, a dot and the remainder: 1234 gives 12.34.
 */
package shop.util;

public class Money {
	public static String format(int cents) {
		return cents / 100 + "." + cents % 100;
	}
}
