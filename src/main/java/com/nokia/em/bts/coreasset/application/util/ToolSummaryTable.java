package com.nokia.em.bts.coreasset.application.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text table of named columns, each as wide as its widest cell. Rows shorter than the column
 * list are padded with empty cells. Without a header only the cells are written.
 */
public class ToolSummaryTable
{
	private static final String LF = System.getProperty("line.separator");
	private static final String GAP = "  ";

	private boolean myHeader = true;
	private List<String> myColumns = new ArrayList<String>();
	private List<List<String>> myRows = new ArrayList<List<String>>();

	public ToolSummaryTable() {
	}

	public ToolSummaryTable(boolean header) {
		myHeader = header;
	}

	public ToolSummaryTable(String... columns) {
		myColumns.addAll(Arrays.asList(columns));
	}

	public void addColumn(String name) {
		myColumns.add(name);
	}

	/**
	 * Adds a column and puts its values into the rows from the first on, adding rows as needed.
	 */
	public void addColumn(String name, String... values) {
		// The new column's index; shorter rows are padded with empty cells so each value lands
		// under it.
		int column = myColumns.size();
		myColumns.add(name);
		// Values past the last row add rows; rows past the last value get no cell and print it
		// empty.
		for (int i = 0; i < values.length; i++) {
			if (i == myRows.size()) {
				myRows.add(new ArrayList<String>());
			}
			List<String> row = myRows.get(i);
			while (row.size() < column) {
				row.add("");
			}
			row.add(values[i]);
		}
	}

	public boolean hasColumn(String name) {
		return myColumns.contains(name);
	}

	public void addRow(List<String> values) {
		myRows.add(new ArrayList<String>(values));
	}

	public int getRowCount() {
		return myRows.size();
	}

	@Override
	public String toString() {
		// Only named columns are sized, so cells beyond the column list are never printed.
		int[] widths = new int[myColumns.size()];
		for (int c = 0; c < widths.length; c++) {
			// Without a header the column names do not widen their columns.
			widths[c] = myHeader ? myColumns.get(c).length() : 0;
			for (List<String> row : myRows) {
				widths[c] = Math.max(widths[c], cell(row, c).length());
			}
		}
		StringBuilder sb = new StringBuilder();
		if (myHeader) {
			appendLine(sb, myColumns, widths);
			List<String> underline = new ArrayList<String>();
			for (int width : widths) {
				underline.add("-".repeat(width));
			}
			appendLine(sb, underline, widths);
		}
		for (List<String> row : myRows) {
			appendLine(sb, row, widths);
		}
		return sb.toString();
	}

	private void appendLine(StringBuilder sb, List<String> cells, int[] widths) {
		StringBuilder line = new StringBuilder();
		for (int c = 0; c < widths.length; c++) {
			String value = cell(cells, c);
			line.append(value).append(" ".repeat(widths[c] - value.length())).append(GAP);
		}
		// Drops the padding and gap after the last cell, e.g. cells "ab" and "c" in widths 3 and 1
		// give "ab   c".
		sb.append(line.toString().replaceAll("\\s+$", "")).append(LF);
	}

	private static String cell(List<String> row, int column) {
		String value = column < row.size() ? row.get(column) : null;
		return value == null ? "" : value;
	}
}
