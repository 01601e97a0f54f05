/*
 * Renders each row of the available-tracks list by inflating the available_track_list layout and
 * writing the track's toString into its label. TrackAdapter.getView routes every row here.
 */
package hu.teldalix.sdmp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.util.TrackWrapper;

import java.util.List;

public class AvailableTrackAdapter extends TrackAdapter {

    public AvailableTrackAdapter(Context context, List<TrackWrapper> values) {
        super(context, values);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, because convertView is ignored and no row view is
        // reused.
        View rowView = inflater.inflate(R.layout.available_track_list, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        textView.setText(values.get(position).toString());
        return rowView;
    }
}
