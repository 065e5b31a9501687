/*
 * Shows a fixed table of radicals, one row per stroke count, and lets the user toggle radicals on
 * and off to narrow a search. Every toggle or reset runs refreshResults. It passes the current
 * selection and the database to RadicalLookup.search, sends the list that call fills to the
 * SuggestionView, and enables only the unselected cells whose radicals the search put in
 * enabledRadicals. Cells are built once in the constructors and kept in cells, so later updates
 * only change their selected and enabled flags. setKradDatabase and setSuggestionView have to be
 * called before the first click or reset, since refreshResults reads both fields.
 */
package com.brivorio.brivorio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivorio.drawing.SuggestionView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import unnamed.RadicalLookup;
import unnamed.Resettable;

public class RadicalSearchView extends LinearLayout implements Resettable {

    /**
     * Set by setKradDatabase and passed unchanged to RadicalLookup.search.
     */
    private SQLiteDatabase database;
    /**
     * Set by setSuggestionView; it receives the result list on every refresh.
     */
    private SuggestionView suggestionView;

    /**
     * Number of cells per line of a group; it is also each line's weight sum, so every cell gets
     * an equal share of the width.
     */
    private final int columnCount = 8;
    // Radicals grouped by stroke count, one group per entry of strokeCounts
    private final String[][] radicals = {
            {"\u4e00", "\uff5c", "\u4e36", "\u30ce", "\u4e59", "\u4e85"},
            {"\u4e8c", "\u4ea0", "\u4eba", "\u513f", "\u5165", "\u30cf", "\u5182", "\u5196", "\u51ab", "\u51e0",
                    "\u51f5", "\u5200", "\u529b", "\u52f9", "\u5315", "\u531a", "\u5341", "\u535c", "\u5369", "\u5382",
                    "\u53b6", "\u53c8", "\u2e85", "\ud840\udda2", "\u30de", "\u4e5d", "\u4e43", "\u5202", "\u30e6"},
            {"\u4ea1", "\u53e3", "\u56d7", "\u571f", "\u58eb", "\u5902", "\u5915", "\u5927", "\u5973", "\u5b50",
                    "\u5b80", "\u5bf8", "\u5c0f", "\u5c22", "\u5c38", "\u5c6e", "\u5c71", "\u5ddb", "\u5de5", "\u5df2",
                    "\u5dfe", "\u5e72", "\u5e7a", "\u5e7f", "\u5ef4", "\u5efe", "\u5f0b", "\u5f13", "\u30e8", "\u5f61",
                    "\u5f73", "\u2ebe", "\u8fb6", "\u2ed6", "\u2ecf", "\u2e8c", "\u5ddd", "\u5f51", "\u4e5f", "\u53ca",
                    "\u4e45", "\u5fc4", "\u624c", "\u6c35", "\u72ad"},
            {"\u5fc3", "\u6208", "\u6238", "\u624b", "\u652f", "\u6535", "\u6587", "\u6597", "\u65a4", "\u65b9",
                    "\u65e0", "\u65e5", "\u66f0", "\u6708", "\u6728", "\u6b20", "\u6b62", "\u6b79", "\u6bb3", "\u6bcb",
                    "\u6bd4", "\u6bdb", "\u6c0f", "\u6c14", "\u6c34", "\u706b", "\u722a", "\u7236", "\u723b", "\u723f",
                    "\u7247", "\u725b", "\u72ac", "\u738b", "\u2eb9", "\u706c", "\u5143", "\u4e95", "\u52ff", "\u5c24",
                    "\u4e94", "\u5c6f", "\u5df4", "\u793b"},
            {"\u7259", "\u7384", "\u74e6", "\u7518", "\u751f", "\u7528", "\u7530", "\u758b", "\u7592", "\u7676",
                    "\u767d", "\u76ae", "\u76bf", "\u76ee", "\u77db", "\u77e2", "\u77f3", "\u793a", "\u79b8", "\u79be",
                    "\u7a74", "\u7acb", "\u7f52", "\u8864", "\u4e16", "\u5de8", "\u518a", "\u6bcd"},
            {"\u74dc", "\u7af9", "\u7c73", "\u7cf8", "\u7f36", "\u7f8a", "\u7fbd", "\u800c", "\u8012", "\u8033",
                    "\u807f", "\u8089", "\u81ea", "\u81f3", "\u81fc", "\u820c", "\u821f", "\u826e", "\u8272", "\u864d",
                    "\u866b", "\u8840", "\u884c", "\u8863", "\u897f", "\u5e76"},
            {"\u81e3", "\u821b", "\u898b", "\u89d2", "\u8a00", "\u8c37", "\u8c46", "\u8c55", "\u8c78", "\u8c9d",
                    "\u8d64", "\u8d70", "\u8db3", "\u8eab", "\u8eca", "\u8f9b", "\u8fb0", "\u9149", "\u91c6", "\u91cc",
                    "\u9ea6", "\u9091"},
            {"\u91d1", "\u9577", "\u9580", "\u96b6", "\u96b9", "\u96e8", "\u9752", "\u975e", "\u5944", "\u5ca1",
                    "\u514d", "\u6589"},
            {"\u9762", "\u9769", "\u97ed", "\u97f3", "\u9801", "\u98a8", "\u98db", "\u98df", "\u9996", "\u9999",
                    "\u54c1"},
            {"\u97cb", "\u99ac", "\u9aa8", "\u9ad8", "\u9adf", "\u9b25", "\u9b2f", "\u9b32", "\u9b3c", "\u7adc"},
            {"\u9b5a", "\u9ce5", "\u9e75", "\u9e7f", "\u9ebb", "\u9ec4", "\u9ed2", "\u4e80"},
            {"\u9ecd", "\u9ef9", "\u6b6f", "\u7121"},
            {"\u9efd", "\u9f0e", "\u9f13", "\u9f20"},
            {"\u9f3b", "\u9f4a", "\u6ef4"},
            {"\u9fa0"}
    };
    /**
     * Index-aligned with radicals: the label for radicals[i] is strokeCounts[i], so both arrays
     * must keep the same length (15 now) when groups are added or removed.
     */
    private final int[] strokeCounts = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 17};
    /**
     * Holds radicals in the order they were chosen; the click handler adds a radical only when it
     * is absent, so each one appears at most once.
     */
    final List<String> selectedRadicals = new LinkedList<>();
    /**
     * Holds only the cells that carry a radical, not the blank padding cells, so updateCells and
     * reset never touch padding.
     */
    private final List<TextView> cells = new LinkedList<>();
    /**
     * Filled by RadicalLookup.search during refreshResults and read by updateCells to decide which
     * unselected cells stay clickable.
     */
    private final SortedSet<String> enabledRadicals = new TreeSet<>();

    public RadicalSearchView(final Context context) {
        super(context);
        // All four constructors build the whole table at once; the field initializers have already
        // run here, so selectedRadicals and cells exist.
        buildRows();
    }

    public RadicalSearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        buildRows();
    }

    public RadicalSearchView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildRows();
    }

    public RadicalSearchView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildRows();
    }

    private void buildRows() {
        for (int i = 0; i < radicals.length; i++) {
            final String[] group = radicals[i];

            // The row is inflated without attaching and then added explicitly; its layout is
            // expected to hold the number cell at index 0 and the radical table at index 1.
            LinearLayout row = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.radical_search_row, this, false);
            addView(row);

            TextView numberCell = (TextView) row.getChildAt(0);
            numberCell.setText(String.format("%d", strokeCounts[i]));

            LinearLayout table = (LinearLayout) row.getChildAt(1);
            int counter = 0;

            // Rounds up to whole lines: a group of 29 gives 28 / 8 + 1 = 4 lines and 32 cells, the
            // last 3 blank; a group of 1 gives 1 line with 7 blanks.
            for (int line = 0; line < (group.length - 1) / columnCount + 1; ++line) {
                LinearLayout radicalLine = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.radical_list, table, false);
                table.addView(radicalLine);
                radicalLine.setWeightSum(columnCount);
                for (int column = 0; column < columnCount; ++column) {
                    TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.radical_cell, radicalLine, false);
                    radicalLine.addView(textView);
                    if (counter < group.length) {
                        final String s = group[counter];
                        // The selection is empty at construction, so this starts every cell
                        // unselected.
                        textView.setSelected(selectedRadicals.contains(s));
                        textView.setText(s);
                        cells.add(textView);
                        // A final copy so the listener updates the same cell it was created for.
                        final TextView view = textView;
                        textView.setOnClickListener(new OnClickListener() {
                            @Override
                            public final void onClick(final View v) {
                                boolean isSelected;
                                // Toggles this radical's membership and mirrors the new state on
                                // the cell before the results are refreshed.
                                if (selectedRadicals.contains(s)) {
                                    selectedRadicals.remove(s);
                                    isSelected = false;
                                } else {
                                    selectedRadicals.add(s);
                                    isSelected = true;
                                }
                                view.setSelected(isSelected);
                                refreshResults();
                            }
                        });
                    } else {
                        // Fill the rest of the last line with blank cells
                        textView.setText("\u3000");
                    }

                    ++counter;
                }
            }
        }
    }

    final void refreshResults() {
        // Cleared first so radicals enabled by an earlier selection do not stay enabled after the
        // selection changes.
        enabledRadicals.clear();
        final List<String> output;
        if (!selectedRadicals.isEmpty()) {
            output = new LinkedList<>();
            RadicalLookup.search(database, selectedRadicals, output, enabledRadicals);
        } else {
            // With nothing selected the query is skipped and an empty list is shown.
            output = Collections.emptyList();
        }
        suggestionView.setText(output);
        // Must run after the search, because it reads the enabledRadicals set the search just
        // filled.
        updateCells();
    }

    private void updateCells() {
        // With no selection, every radical is clickable again.
        if (selectedRadicals.isEmpty()) {
            for (TextView c: cells) {
                c.setEnabled(true);
            }
        } else {
            for (TextView c: cells) {
                String text = c.getText().toString();
                // Selected cells stay enabled even when the search did not list them, so the user
                // can always deselect them.
                if (selectedRadicals.contains(text)) {
                    c.setEnabled(true);
                    c.setSelected(true);
                } else {
                    // An unselected cell is usable only when its text is in enabledRadicals as
                    // filled by the last search.
                    c.setEnabled(enabledRadicals.contains(text));
                }
            }
        }
    }

    @Override
    public final void reset() {
        // Clears the selection; refreshResults then shows an empty list and, through updateCells,
        // enables every cell.
        selectedRadicals.clear();
        for (TextView cell: cells) {
            cell.setSelected(false);
        }
        refreshResults();
    }

    /**
     * Only stores the handle; nothing is queried until the next refresh.
     */
    public void setKradDatabase(SQLiteDatabase db) {
        this.database = db;
    }

    public void setSuggestionView(SuggestionView view) {
        this.suggestionView = view;
    }
}
