/*
 * A product priced 10 whose author falls back to its name when null.
 */
package shop;

public class Book extends Product {
	String author;

	public Book(String name, String author) {
		super(name, 10);
		this.author = author;
	}

	public String getAuthor() {
		if (author == null) {
			return getName();
		}
		return author;
	}
}
