/*
 * Filters a Swing file chooser by one extension, which the constructor normalises once so that
 * accept only needs a lower-case suffix comparison.
 */
package zaltevo.v1084api04.shared;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one extension (or every file when
 * no extension is given).
 */
public class ExtensionFileFilter extends FileFilter
{
	/** The extension without dot, lower case, or null for every file. */
	private final String m_Extension;

	/** The filter's description. */
	private final String m_Description;

	/**
	 * @param extension the extension, with or without a leading "." or "*.", or null for every
	 *        file
	 * @param description the text the chooser shows for the filter
	 */
	public ExtensionFileFilter(String extension, String description)
	{
		String ext = extension;
		if (ext != null)
		{
			ext = ext.trim();
			// Strips at most one star and then one dot, so *.TXT, .txt and txt all become txt; a
			// bare star or dot leaves an empty string, which becomes null and so accepts every
			// file.
			if (ext.startsWith("*"))
				ext = ext.substring(1);
			if (ext.startsWith("."))
				ext = ext.substring(1);
			ext = ext.length() == 0 ? null : ext.toLowerCase(Locale.ENGLISH);
		}
		m_Extension = ext;
		m_Description = description;
	}

	/**
	 * @return true for folders and for files with the extension
	 */
	public boolean accept(File f)
	{
		if (f.isDirectory() || m_Extension == null)
			return true;
		// The comparison includes the dot, so the extension txt rejects a file named mytxt but
		// accepts REPORT.TXT.
		return f.getName().toLowerCase(Locale.ENGLISH).endsWith("." + m_Extension);
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return m_Description;
	}

	/**
	 * @return the extension without dot, or null
	 */
	public String getExtension()
	{
		return m_Extension;
	}
}
