/*
 * Empty class with no fields or methods, so its instances hold no state.
 */
package pql.parser;

public class Scope {
}
