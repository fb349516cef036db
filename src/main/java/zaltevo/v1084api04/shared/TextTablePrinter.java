/*
 * Collects a header and rows of strings, then renders them as console text. widths() measures each
 * column over the header and all rows, and line() pads every cell but the last to its column width
 * and adds a two-space gap. getColHeader and getTableData each recompute the widths, so a row
 * added later widens both outputs alike.
 */
package zaltevo.v1084api04.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a table as plain text for a console: columns padded to their widest entry and
 * separated by two spaces, the header underlined with dashes.
 */
public class TextTablePrinter
{
	/** Spaces between columns. */
	private static final String GAP = "  ";

	private final String[] m_Headers;
	private final List<String[]> m_Rows = new ArrayList<String[]>();

	/**
	 * @param headers the column headings
	 */
	public TextTablePrinter(String[] headers)
	{
		m_Headers = headers.clone();
	}

	/**
	 * Adds a row; missing cells print empty, extra cells are dropped.
	 *
	 * @param row the cells
	 */
	public void addRowData(String[] row)
	{
		// Every stored row has exactly as many cells as there are headers and none of them is
		// null, which widths() relies on.
		String[] r = new String[m_Headers.length];
		for (int i = 0; i < r.length; i++)
			r[i] = (row != null && i < row.length && row[i] != null) ? row[i] : "";
		m_Rows.add(r);
	}

	/**
	 * @return the width of each column: its widest entry
	 */
	private int[] widths()
	{
		int[] w = new int[m_Headers.length];
		for (int i = 0; i < w.length; i++)
			w[i] = m_Headers[i] == null ? 0 : m_Headers[i].length();
		for (String[] r : m_Rows)
			for (int i = 0; i < w.length; i++)
				w[i] = Math.max(w[i], r[i].length());
		return w;
	}

	/**
	 * @param cells one line's cells
	 * @param w the column widths
	 * @return the padded line, without trailing spaces
	 */
	private static String line(String[] cells, int[] w)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < w.length; i++)
		{
			String c = cells[i] == null ? "" : cells[i];
			sb.append(c);
			if (i < w.length - 1)
			{
				// The last column is not padded. For headers {"Name","Id"} and a row {"alpha","7"}
				// the widths are 5 and 2, giving the lines "Name   Id" and "alpha  7".
				for (int p = c.length(); p < w[i]; p++)
					sb.append(' ');
				sb.append(GAP);
			}
		}
		// Trailing spaces are cut, so an empty last cell leaves no gap at the end of the line.
		int end = sb.length();
		while (end > 0 && sb.charAt(end - 1) == ' ')
			end--;
		sb.setLength(end);
		return sb.toString();
	}

	/**
	 * @return the heading line and a line of dashes under each heading
	 */
	public char[] getColHeader()
	{
		int[] w = widths();
		String[] dashes = new String[w.length];
		for (int i = 0; i < w.length; i++)
		{
			StringBuilder d = new StringBuilder();
			for (int k = 0; k < w[i]; k++)
				d.append('-');
			dashes[i] = d.toString();
		}
		return (line(m_Headers, w) + System.lineSeparator() + line(dashes, w)).toCharArray();
	}

	/**
	 * @return the rows, one line each
	 */
	public char[] getTableData()
	{
		int[] w = widths();
		StringBuilder sb = new StringBuilder();
		for (String[] r : m_Rows)
		{
			// Separators go only between rows, so the result has no final separator and is empty
			// when there are no rows.
			if (sb.length() > 0)
				sb.append(System.lineSeparator());
			sb.append(line(r, w));
		}
		return sb.toString().toCharArray();
	}
}
