/*
 * Declares an empty interface with no methods for implementers to supply.
 */
package hu.teldalix.sdmp.listener;

public interface VcmpReceiver {

}
