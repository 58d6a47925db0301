package pam;

/**
 * A per-name metric computed over an index.
 */
public interface IMetric {
}
