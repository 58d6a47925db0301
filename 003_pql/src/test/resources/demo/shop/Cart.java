/*
 * Collects items and sums their prices.
 */
package shop;

import java.util.Vector;

import shop.util.Money;

public class Cart {
	Vector items = new Vector();

	public void add(Item i) {
		items.add(i);
	}

	public int total() {
		int t = 0;
		int i = 0;
		while (i < items.size()) {
			t += ((Item) items.get(i)).price();
			i++;
		}
		return t;
	}

	public String show(int kind) {
		// Total only when kind equals the item count: one item priced 10 and show(1) gives 0.10;
		// otherwise the count.
		switch (items.size() - kind) {
		case 0:
			return Money.format(total());
		default:
			return "" + items.size();
		}
	}

	class Entry {
		int count;
	}
}
