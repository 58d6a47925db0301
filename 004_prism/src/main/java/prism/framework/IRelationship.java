package prism.framework;

/**
 * marks a combination of two operands by a relationship: 2 and, 3 or, 4 xor
 */
public interface IRelationship {
}
