/*
 * A named item whose price is the value given at construction.
 */
package shop;

public class Product implements Item {
	String name;
	int price;

	public Product(String name, int price) {
		this.name = name;
		this.price = price;
	}

	public int price() {
		return price;
	}

	public String getName() {
		return name;
	}
}
