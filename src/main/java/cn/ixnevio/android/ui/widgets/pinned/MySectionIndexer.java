/*
 * Holds section labels with a row count for each section; the constructor turns the counts into
 * start rows, and both lookups use those arrays.
 */
package cn.ixnevio.android.ui.widgets.pinned;

import android.widget.SectionIndexer;

/**
 * 按首字母分段：每段的起始位置由前面各段的人数累加得到
 */
public class MySectionIndexer implements SectionIndexer {

	private final String[] sections;

	private final int[] counts;

	private final int[] positions;

	public MySectionIndexer(String[] sections, int[] counts) {
		this.sections = sections;
		this.counts = counts;
		// sections and counts are read by the same index, so they must be the same length.
		positions = new int[counts.length];
		int position = 0;
		// Counts {3, 0, 2} give start rows {0, 3, 3}.
		for (int i = 0; i < counts.length; i++) {
			positions[i] = position;
			position += counts[i];
		}
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	/** The first row of the section, or -1 for a section outside the list. */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= sections.length) {
			return -1;
		}
		return positions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < positions.length; i++) {
			// An empty section matches no row: in the example, row 3 skips section 1 and gives 2.
			// Rows past the last section give -1.
			if (position >= positions[i] && position < positions[i] + counts[i]) {
				return i;
			}
		}
		return -1;
	}
}
