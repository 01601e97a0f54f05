/*
 * Declares a class that has no fields, constructors or methods.
 */
package hu.teldalix.sdmp.util;

public class OneWeekExpirationPolicy {
}
