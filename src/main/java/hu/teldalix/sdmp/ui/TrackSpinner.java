/*
 * Shows a list of TrackWrapper items in a spinner and selects a given track. The constructors bind
 * the initially empty list. refresh swaps in the caller's list and rebuilds the adapter around it,
 * so the spinner reads that list object directly.
 */
package hu.teldalix.sdmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.util.TrackWrapper;

import java.util.ArrayList;
import java.util.List;

public class TrackSpinner extends Spinner{

    private ArrayAdapter<TrackWrapper> dataAdapter;
    List<TrackWrapper> tracks = new ArrayList<>();
    private String selection;

    public TrackSpinner(Context context) {
        super(context);
        initData(null);
    }

    public TrackSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(null);
    }

    public TrackSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(null);
    }

    public void refresh(List<TrackWrapper> tracks, TrackWrapper selection)
    {
        this.tracks = tracks;
        initData(selection);
    }

    /**
     * Picks the first index whose element equals selection and falls back to 0 when selection is
     * null or not found; for example, a selection equal to the third item gives index 2. A new
     * adapter is built on every call, and a null list from refresh throws here on size().
     */
    private void initData(TrackWrapper selection) {
        int selIndex = 0;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).equals(selection)) {
                selIndex = i;
                break;
            }
        }
        dataAdapter = new ArrayAdapter<TrackWrapper>(getContext(), R.layout.spinner_item, tracks);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();
        setSelection(selIndex);
    }
}
