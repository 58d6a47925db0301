/*
 * Pairs an int id with a float value, printed space-separated.
 */
package pam;

class Entry {
    int number;
    float value;

    public Entry(int id, Float v) {
	number = id;
	value = v.floatValue();
    }

    public String toString() {
	return number+" "+value;
    }
}
