/*
 * Prints show(0) for a one-book cart, which takes the count branch.
 */
package shop;

public class Shop {
	public static void main(String[] args) {
		Cart cart = new Cart();
		cart.add(new Book("PQL", null));
		System.out.println(cart.show(0));
	}
}
