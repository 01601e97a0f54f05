/*
 * Classifies an integer as below, within or above a range whose ends come from IntervalValue.LOWER
 * and HIGHER.
 */
package hu.teldalix.sdmp.location;

public class Interval {

	public int getHigher() {
		return IntervalValue.HIGHER.getBound();
	}

	public int getLower() {
		return IntervalValue.LOWER.getBound();
	}
	
	/**
	 * Both ends are inclusive, so a value equal to either bound counts as BETWEEN.
	 */
	public IntervalValue between(int value) {
		if(value >= getLower() && value <= getHigher()) {
			return IntervalValue.BETWEEN;
		}else if(value < getLower()) {
			return IntervalValue.LOWER;
		}else {
			return IntervalValue.HIGHER;
		}
	}
}
