/*
 * Three fixed positions: previous, current and next.
 */
package hu.teldalix.sdmp.util;

public enum VisualizerViewEnum {
	PREV, CURRENT, NEXT
}
