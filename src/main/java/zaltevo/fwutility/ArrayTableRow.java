/*
 * Holds what the array table shows for one array, reading live values from the firmware coupler
 * when there is one and otherwise from a snapshot taken at creation. The two factory methods
 * choose the mode: the node-based one builds a display-only row with a fixed status, and the
 * coupler-based one lets the status derive from the coupler. As a listener, the row feeds check
 * findings into its status and, for every event, asks the table to repaint its line on the Swing
 * event thread. Versions become text here, and empty or all-zero values are shown as the none
 * text.
 */
package zaltevo.fwutility;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.BytesToHexString;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.symbol.Convert;
import zaltevo.v1084api04.symbol.SAData;
import zaltevo.v1084api04.symbol.UnicodeTranslator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * One row of the upgrade utility's array table: an array, its firmware coupler (null for arrays
 * that cannot be upgraded from here) and its upgrade status. The row listens to the array's health
 * checks, whose findings become the status details, and to its coupler, which tells it when the
 * array's versions change.
 */
public class ArrayTableRow implements PropertyChangeListener, Comparable<ArrayTableRow>
{
	private final CFWDeviceCouplerInterfaceV2 m_Coupler;
	private final ArrayTableModel m_Model;
	private final CFWUpgradeStatus m_Status;
	private final String m_DisplayName;
	private final byte[] m_DisplayWWN;
	/**
	 * The three display fields are read only when m_Coupler is null; the coupler factory leaves
	 * them null.
	 */
	private final byte[] m_DisplayFirmware;

	private ArrayTableRow(CFWDeviceCouplerInterfaceV2 coupler, ArrayTableModel model, CFWUpgradeStatus status,
		String name, byte[] wwn, byte[] firmware)
	{
		m_Coupler = coupler;
		m_Model = model;
		m_Status = status;
		m_DisplayName = name;
		m_DisplayWWN = wwn;
		m_DisplayFirmware = firmware;
	}

	/**
	 * Creates the display-only row of an array that has no firmware coupler: an unsupported or
	 * unmanageable array, or one whose coupler could not be loaded.
	 *
	 * @param node the array's node
	 * @param saData the array's data as the domain manager knows it, or null
	 * @param model the table model
	 * @return the row
	 */
	public static ArrayTableRow createArrayTableRow(SADeviceNode node, SAData saData, ArrayTableModel model)
	{
		// Example: a node marked unsupported or unmanageable becomes not upgradeable, while a
		// supported, manageable node that reaches this factory is shown as unresponsive.
		int status = (node.isUnsupportedArray() || node.isArrayUnmanageable()) ? CFWUpgradeStatus.STATUS_NOT_UPGRADEABLE
			: CFWUpgradeStatus.STATUS_UNRESPONSIVE;
		byte[] wwn = node.getWorldWideNameBytes();
		byte[] firmware = null;
		if (saData != null)
		{
			firmware = saData.getFwVersion();
			// The node's own world-wide name takes priority; the one in the array data is used
			// only when the node has none.
			if (wwn == null && saData.getSaId() != null)
			{
				wwn = saData.getSaId().getWorldWideName();
			}
		}
		return new ArrayTableRow(null, model, new CFWUpgradeStatus(status), node.getName(), wwn, firmware);
	}

	/**
	 * Creates the row of an array served by a firmware coupler; its status is computed from the
	 * coupler's staged firmware.
	 *
	 * @param coupler the array's firmware coupler
	 * @param model the table model
	 * @return the row
	 */
	public static ArrayTableRow createArrayTableRow(CFWDeviceCouplerInterfaceV2 coupler, ArrayTableModel model)
	{
		return new ArrayTableRow(coupler, model, new CFWUpgradeStatus(coupler), null, null, null);
	}

	/**
	 * @return the row's upgrade status
	 */
	public CFWUpgradeStatus getCFWUpgradeStatus()
	{
		return m_Status;
	}

	/**
	 * @return the array's firmware coupler, or null for a display-only row
	 */
	public CFWDeviceCouplerInterfaceV2 getCoupler()
	{
		return m_Coupler;
	}

	/**
	 * @return whether the array can be upgraded from here (it has a coupler)
	 */
	public boolean isManageable()
	{
		return m_Coupler != null;
	}

	/**
	 * @return the array's world-wide name bytes
	 */
	byte[] getWorldWideNameBytes()
	{
		// With a coupler, every getter reads it on each call, so the row shows the coupler's
		// latest values without being rebuilt.
		return (m_Coupler != null) ? m_Coupler.getWorldWideName() : m_DisplayWWN;
	}

	/**
	 * @return the array's world-wide name as hexadecimal text, as the domain nodes give it
	 */
	public String getWorldWideName()
	{
		byte[] wwn = getWorldWideNameBytes();
		// A row with no world-wide name gives an empty string, which keeps the second comparison
		// in compareTo from meeting null.
		return (wwn == null) ? "" : BytesToHexString.getHexString(wwn);
	}

	/**
	 * @return the array's world-wide name as text; the firmware log of the array is kept under
	 *         the bytes of this text (see CFWLogger)
	 */
	public String getArrayWWN()
	{
		return getWorldWideName();
	}

	/**
	 * @return the array's name
	 */
	public String getArrayName()
	{
		return (m_Coupler != null) ? m_Coupler.getArrayName() : m_DisplayName;
	}

	/**
	 * @return the running firmware version as text
	 */
	public String getCurrentFirmwareVersion()
	{
		return versionText((m_Coupler != null) ? m_Coupler.getCurrentFirmwareByteArray() : m_DisplayFirmware);
	}

	/**
	 * @return the staged firmware version as text, or the "none" text
	 */
	public String getStagedFirmwareVersion()
	{
		return versionText((m_Coupler != null) ? m_Coupler.getStagedFirmwareByteArray() : null);
	}

	/**
	 * @return the running NVSRAM version, or the "none" text
	 */
	public String getCurrentNVSRAMVersion()
	{
		return text((m_Coupler != null) ? m_Coupler.getCurrentNVSRAMVersion() : null);
	}

	/**
	 * @return the staged NVSRAM version, or the "none" text
	 */
	public String getStagedNVSRAMVersion()
	{
		return text((m_Coupler != null) ? m_Coupler.getStagedNVSRAMVersion() : null);
	}

	/**
	 * Takes the findings of a health check into the status (a check that finds nothing moves the
	 * row out of the checking state), and repaints the row when the coupler reports new versions.
	 *
	 * @param event a finding or a change notice
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		String name = event.getPropertyName();
		Trace.println(79, Level.FINE, "ArrayTableRow " + getArrayName() + " - " + name);
		// Only check findings change the status. The optimal name is compared by identity, so a
		// check must fire that constant itself. Every other finding, including the needs-attention
		// OK, is added as a detail.
		if (event.getSource() instanceof AbstractCheckConditionsThread)
		{
			if (name == AbstractCheckConditionsThread.ALL_CONDITIONS_OK_OPTIMAL)
			{
				// nothing to list: the array is upgradeable (pending when firmware is staged)
				m_Status.setStatus(CFWUpgradeStatus.STATUS_UPGRADEABLE_OPTIMAL);
			}
			else
			{
				m_Status.addStatusDetail(event);
			}
		}
		// The repaint is queued for every event, coupler notices included, because events can
		// arrive on a check thread and table events must be fired on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				int row = m_Model.getRowForObject(ArrayTableRow.this);
				// The row is looked up again when the task runs because it may have been removed
				// in the meantime; a negative index is skipped.
				if (row >= 0)
				{
					m_Model.fireTableRowsUpdated(row, row);
				}
			}
		});
	}

	/**
	 * Orders rows by array name, then by world-wide name.
	 *
	 * @param other another row
	 * @return the order
	 */
	public int compareTo(ArrayTableRow other)
	{
		// String.valueOf turns a null name into the text null, so an unnamed row sorts as if it
		// had that name instead of throwing an exception.
		int order = String.valueOf(getArrayName()).compareTo(String.valueOf(other.getArrayName()));
		return (order != 0) ? order : getWorldWideName().compareTo(other.getWorldWideName());
	}

	/**
	 * @param wwn a world-wide name
	 * @return whether this row is the array's
	 */
	boolean isFor(byte[] wwn)
	{
		// The null check matters: Arrays.equals treats two nulls as equal, so without it a null
		// argument would match any row whose bytes are null.
		return wwn != null && Arrays.equals(wwn, getWorldWideNameBytes());
	}

	/**
	 * @return the array name, for lists
	 */
	public String toString()
	{
		return getArrayName();
	}

	/**
	 * @param version version bytes
	 * @return their text, or the "none" text when absent or all zero
	 */
	private static String versionText(byte[] version)
	{
		if (version == null || version.length == 0)
		{
			return Resource.getString("VERSION_NONE");
		}
		// Example: {0,0,0,0}, which the coupler reports when nothing is staged, gives the none
		// text, as does an empty array. A single nonzero byte sends the whole array to
		// Convert.toVersionString.
		boolean zero = true;
		for (int i = 0; i < version.length; i++)
		{
			zero &= version[i] == 0;
		}
		return zero ? Resource.getString("VERSION_NONE") : Convert.toVersionString(version);
	}

	/**
	 * @param value a text
	 * @return the text, or the "none" text when empty
	 */
	private static String text(String value)
	{
		return (value == null || value.length() == 0) ? Resource.getString("VERSION_NONE") : value;
	}
}
