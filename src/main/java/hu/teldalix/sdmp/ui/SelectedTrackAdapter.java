/*
 * Renders a playlist's selected tracks, each row showing the track with up and down buttons;
 * tapping a row asks the PlaylistActivity to remove that track. A tap on up or down swaps the
 * track with its neighbour, and a long press swaps it with the first or last track.
 * notifyDataSetChanged then redraws the list.
 */
package hu.teldalix.sdmp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import hu.teldalix.sdmp.PlaylistActivity;
import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.util.TrackWrapper;

import java.util.List;

public class SelectedTrackAdapter extends TrackAdapter {

    public SelectedTrackAdapter(Context context, List<TrackWrapper> values) {
        super(context, values);
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final TrackWrapper track = values.get(position);
        final View rowView = inflater.inflate(R.layout.selected_track_list, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        textView.setText(track.toString());
        // The context must be a PlaylistActivity for the removal cast to succeed.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((PlaylistActivity)context).removeTrack(track);
            }
        });
        ImageButton up = (ImageButton) rowView.findViewById(R.id.up);
        // Up is disabled on the first row and down on the last, so these buttons are never active
        // at an end of the list.
        up.setEnabled(position > 0);
        up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                move(position, -1);

            }
        });
        up.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // -Integer.MAX_VALUE clamps to index 0 in move, so this swaps the track with the
                // first one rather than shifting the others down.
                move(position, -Integer.MAX_VALUE);
                return true;
            }
        });
        ImageButton down = (ImageButton) rowView.findViewById(R.id.down);
        down.setEnabled(position < values.size() - 1);
        down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                move(position, 1);

            }
        });
        down.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                move(position, Integer.MAX_VALUE);
                return true;
            }
        });
        return rowView;
    }

    /**
     * Swaps the track at position with the one at position+offset, clamped to [0, size-1]. For
     * example, with size 5, position 3 and offset MAX_VALUE, the index clamps to 4, so tracks 3
     * and 4 trade places. If the clamped index equals position, nothing changes. Position is the
     * value captured when the row was built.
     */
    private void move(int position, int offset) {
        TrackWrapper track1 = values.get(position);
        TrackWrapper track2;
        // long arithmetic keeps large offsets from overflowing before clamping
        long index = (long) position + offset;
        if(index < 0) {
            index = 0;
        }
        if(index > values.size() - 1) {
            index = values.size() - 1;
        }
        track2 = values.get((int) index);
        values.set((int) index, track1);
        values.set(position, track2);
        notifyDataSetChanged();
    }
}
