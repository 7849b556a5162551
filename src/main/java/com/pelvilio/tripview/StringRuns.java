/*
 * Collapses a sequence of labels into runs of equal consecutive values. It keeps one label per
 * run, the index where each run starts, and the run number for every position. For labels A, A, B,
 * A: items is [A, B, A], groupStarts is [0, 2, 3] and groupIndices is [0, 0, 1, 2].
 */
package com.pelvilio.tripview;

import java.util.ArrayList;

public class StringRuns {
    public interface LabelProvider {
        String labelAt(int index);
    }
    private ArrayList<Object> items = new ArrayList<Object>();
    private ArrayList<Integer> groupIndices = new ArrayList<Integer>();
    private ArrayList<Integer> groupStarts = new ArrayList<Integer>();

    public StringRuns(int count, LabelProvider provider) {
        String prevItem = "";
        for (int idx = 0; idx < count; ++idx) {
            String item = provider.labelAt(idx);
            // idx == 0 forces the first label to open a run whatever prevItem starts as.
            if (idx == 0 || !prevItem.equals(item)) {
                items.add(item);
                groupStarts.add(idx);
                prevItem = item;
            }
            groupIndices.add(items.size() - 1);
        }
    }

    /**
     * An out-of-range group returns 0 instead of throwing; groupOf does the same for positions.
     */
    public int groupStart(int group) {
        if (group < groupStarts.size()) {
            return groupStarts.get(group);
        }
        return 0;
    }

    public int groupOf(int idx) {
        if (idx < groupIndices.size()) {
            return groupIndices.get(idx);
        }
        return 0;
    }

    public Object[] getItems() {
        return items.toArray();
    }
}
