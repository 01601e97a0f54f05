/*
 * Fills a spinner with every Lang value in declaration order and preselects the language stored in
 * Settings. refresh empties the current adapter and rebuilds it, so a changed setting is picked
 * up.
 */
package hu.teldalix.sdmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import hu.teldalix.sdmp.R;
import hu.teldalix.sdmp.util.Lang;
import hu.teldalix.sdmp.util.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner extension, managed language list, arbitrary order and contents.
 */
public class LanguageSpinner extends Spinner {

    private String selection;
    private ArrayAdapter<Lang> dataAdapter;

    public LanguageSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }

    public LanguageSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public LanguageSpinner(Context context) {
        super(context);
        initData();
    }

    /**
     * Clearing the old adapter empties the rows the spinner was showing; initData then installs a
     * fresh adapter.
     */
    public void refresh() {
        if (dataAdapter != null) {
            dataAdapter.clear();
        }
        initData();
    }

    /**
     * Method to collect all available languages
     */
    private void initData() {
        Lang language = Settings.getInstance(getContext()).getLanguage();
        List<Lang> langlist = new ArrayList<>(Lang.values().length);
        // i counts positions in Lang.values(), and index keeps the position of the entry equal to
        // the stored language.
        int i = 0;
        // If the stored language matches no value, index stays 0 and the first entry is selected.
        int index = 0;
        for (Lang lang : Lang.values()) {
            langlist.add(lang);
            if (lang == language) {
                index =  i;
            }
            i++;
        }
        dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, langlist);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        setAdapter(dataAdapter);
        setSelection(index);
    }
}
