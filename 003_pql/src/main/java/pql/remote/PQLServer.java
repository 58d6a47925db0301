/*
 * Declares the public class PQLServer, which has no fields or methods.
 */
package pql.remote;

public class PQLServer{ 

}
