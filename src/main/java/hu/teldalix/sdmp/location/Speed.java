/*
 * Keeps the latest speed sample as a whole number, classifies it against Interval's range, and
 * renders it with a localized unit string.
 */
package hu.teldalix.sdmp.location;

import android.content.Context;

import hu.teldalix.sdmp.R;

public class Speed {

	int lastSample = 0;
	private Interval ival = new Interval();
	Context context;
	
	public Speed(Context context) {
		this.context = context;
	}

	public IntervalValue addSample(float meters_per_sec) {
		// Rounds half up, so 2.5 becomes 3 and 2.4 becomes 2.
		lastSample =  Math.round(meters_per_sec);
		return ival.between(lastSample);
	}

	@Override
	public String toString() {
		return lastSample + " " + context.getString(R.string.messages_speed_unit);
	}
}
