package zaltevo.v1084api04.sam.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Writes a simple comma-separated report: a title line, a heading line and one line per row.
 * Fields holding a comma, a quote or a line break are quoted, with quotes doubled.
 */
public class CSVWriter
{
	private final File m_File;

	private String m_Title;

	private String[] m_Headings = new String[0];

	private ArrayList<String[]> m_Rows = new ArrayList<String[]>();

	/**
	 * @param file the file the report goes to
	 */
	public CSVWriter(File file)
	{
		m_File = file;
	}

	/**
	 * @param title the first line of the report, or null for none
	 */
	public void setTitle(String title)
	{
		m_Title = title;
	}

	/**
	 * @param headings the column headings
	 */
	public void setHeadings(String[] headings)
	{
		m_Headings = headings == null ? new String[0] : (String[]) headings.clone();
	}

	/**
	 * @param rows the rows of the report
	 * @throws IOException never; declared for callers that write as they go
	 */
	public void setOutputData(ArrayList<String[]> rows) throws IOException
	{
		m_Rows = rows == null ? new ArrayList<String[]>() : new ArrayList<String[]>(rows);
	}

	/**
	 * Writes the report to the file, replacing it.
	 *
	 * @throws IOException when the file cannot be written
	 */
	public void writeSimpleReport() throws IOException
	{
		Writer out = new OutputStreamWriter(new FileOutputStream(m_File), "UTF-8");
		try
		{
			if (m_Title != null)
			{
				out.write(quote(m_Title));
				out.write("\r\n");
			}
			if (m_Headings.length > 0)
			{
				writeLine(out, m_Headings);
			}
			for (int i = 0; i < m_Rows.size(); i++)
			{
				writeLine(out, m_Rows.get(i));
			}
		}
		finally
		{
			out.close();
		}
	}

	private static void writeLine(Writer out, String[] fields) throws IOException
	{
		for (int i = 0; i < fields.length; i++)
		{
			if (i > 0)
			{
				out.write(',');
			}
			out.write(quote(fields[i]));
		}
		out.write("\r\n");
	}

	private static String quote(String field)
	{
		if (field == null)
		{
			return "";
		}
		if (field.indexOf(',') < 0 && field.indexOf('"') < 0 && field.indexOf('\n') < 0 && field.indexOf('\r') < 0)
		{
			return field;
		}
		return "\"" + field.replace("\"", "\"\"") + "\"";
	}
}
