/*
 * Base ArrayAdapter for track lists that keeps its own reference to the list it was given.
 * Subclasses read and reorder the same list the adapter displays, and getView hands every row to
 * the subclass's createView. getTracks returns that live list.
 */
package hu.teldalix.sdmp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.util.TrackWrapper;

import java.util.List;

public abstract class TrackAdapter extends ArrayAdapter<TrackWrapper> {

    protected final Context context;
    protected final List<TrackWrapper> values;

    public TrackAdapter(Context context, List<TrackWrapper> values) {
        super(context, R.layout.available_track_list, values);
        this.context = context;
        this.values = values;
    }

    public abstract View createView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    public List<TrackWrapper> getTracks() {
        return this.values;
    }

}
