/*
 * The one operation a cart needs from its contents: a price.
 */
package shop;

public interface Item {
	int price();
}
