/*
 * Collects plain-text items with an optional bullet picture and left margin, and turns them into
 * one HTML ul element that HTMLDocumentWrapper.addList appends to its body. Items pass through
 * HTMLDocumentWrapper.escape, so callers hand in text, not markup.
 */
package zaltevo.v1084api04.shared;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A bulleted list for an {@link HTMLDocumentWrapper}: its items, an optional picture used as the
 * bullet and a left margin.
 */
public class DocumentList
{
	/**
	 * Kept in insertion order with duplicates as given; a null item renders as an empty li because
	 * escape turns null into an empty string.
	 */
	private final List<String> m_Items = new ArrayList<String>();
	private URL m_BulletIcon = null;
	private Integer m_LeftMargin = null;

	/**
	 * An empty list.
	 */
	public DocumentList()
	{
	}

	/**
	 * @param url the picture used as the bullet, or null for the standard bullet
	 */
	public void setBulletIcon(URL url)
	{
		m_BulletIcon = url;
	}

	/**
	 * @param margin the left margin in pixels, or null for the default
	 */
	public void setLeftMargin(Integer margin)
	{
		m_LeftMargin = margin;
	}

	/**
	 * @param item a plain-text item to append
	 */
	public void add(String item)
	{
		m_Items.add(item);
	}

	/**
	 * @return the items in order
	 */
	public Object[] getItems()
	{
		return m_Items.toArray();
	}

	/**
	 * @return the list as HTML
	 */
	String toHTML()
	{
		// The style attribute is built separately so it is written only when the icon or the
		// margin is set; for example, a margin of 20 alone gives a ul with style margin-left:
		// 20px;.
		StringBuilder sb = new StringBuilder("<ul");
		StringBuilder style = new StringBuilder();
		if (m_BulletIcon != null)
			style.append("list-style-image: url(").append(m_BulletIcon.toExternalForm()).append(");");
		if (m_LeftMargin != null)
			style.append("margin-left: ").append(m_LeftMargin.intValue()).append("px;");
		if (style.length() > 0)
			sb.append(" style=\"").append(style).append('"');
		sb.append('>');
		for (String item : m_Items)
			sb.append("<li>").append(HTMLDocumentWrapper.escape(item)).append("</li>");
		sb.append("</ul>");
		return sb.toString();
	}
}
