/*
 * Holds one read of the array's state. The constructor turns the array data, controller records,
 * tray records and volume names into arrays of info objects that are never replaced afterwards,
 * and treats a null input as an empty list. The getters hand out copies of those arrays, so
 * callers cannot reorder or swap the entries kept here. Controller lookups compare reference
 * tokens byte by byte. A static helper in the package formats the firmware version bytes as dotted
 * two-digit text.
 */
package zaltevo.v1084api04.sam.jal;

import zaltevo.v1084api04.symbol.CompatibleFirmware;
import zaltevo.v1084api04.symbol.ControllerData;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.SAData;
import zaltevo.v1084api04.symbol.TrayData;
import zaltevo.v1084api04.symbol.UnicodeTranslator;

import java.util.Arrays;

/**
 * A snapshot of what the array reports about itself, its controllers, trays and volumes.
 */
public class StorageArrayInfo
{
	private final SAData m_SAData;

	private final ControllerInfo[] m_ControllerInfos;

	private final VolumeInfo[] m_VolumeInfos;

	private final TrayInfo[] m_TrayInfos;

	/**
	 * @param saData the array's data
	 * @param controllers the array's controllers
	 * @param trays the array's trays, or null when not known
	 * @param volumeLabels the names of the array's volumes, or null when not known
	 */
	public StorageArrayInfo(SAData saData, ControllerData[] controllers, TrayData[] trays, String[] volumeLabels)
	{
		m_SAData = saData;
		// Each input list falls back to an empty array when null, so the info arrays are never
		// null and loops over them need no check.
		TrayData[] trayList = trays == null ? new TrayData[0] : trays;
		m_TrayInfos = new TrayInfo[trayList.length];
		for (int i = 0; i < trayList.length; i++)
		{
			// Only the tray's technology type is kept; the rest of the tray record is not stored.
			m_TrayInfos[i] = new TrayInfo(trayList[i].getTrayTechnologyType());
		}
		String[] labels = volumeLabels == null ? new String[0] : volumeLabels;
		m_VolumeInfos = new VolumeInfo[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			m_VolumeInfos[i] = new VolumeInfo(labels[i]);
		}
		ControllerData[] list = controllers == null ? new ControllerData[0] : controllers;
		m_ControllerInfos = new ControllerInfo[list.length];
		for (int i = 0; i < list.length; i++)
		{
			m_ControllerInfos[i] = new ControllerInfo(list[i]);
		}
	}

	/**
	 * @return the array's data
	 */
	public SAData getSaData()
	{
		return m_SAData;
	}

	/**
	 * @return the array's label
	 */
	public String getUserAssignedLabel()
	{
		if (m_SAData.getStorageArrayLabel() == null)
		{
			return "";
		}
		// A missing label gives empty text rather than null; otherwise the label's value goes
		// through UnicodeTranslator to become a string.
		return UnicodeTranslator.getString(m_SAData.getStorageArrayLabel().getValue());
	}

	/**
	 * @return the array's world-wide name
	 */
	public byte[] getWorldWideName()
	{
		return m_SAData.getSaId().getWorldWideName();
	}

	/**
	 * @return the firmware version as dotted text
	 */
	public String getFwVersionString()
	{
		return versionString(m_SAData.getFwVersion());
	}

	/**
	 * @return the controllers of the array
	 */
	public ControllerInfo[] getControllerInfos()
	{
		// clone copies only the array, so the info objects inside are still shared with this
		// snapshot.
		return m_ControllerInfos.clone();
	}

	/**
	 * The firmware versions the array's firmware stays compatible with. The array data the RPC
	 * client returns holds no such list.
	 *
	 * @return null: the array reports none
	 */
	public CompatibleFirmware[] getCompatibility()
	{
		return null;
	}

	/**
	 * Whether the array takes core dumps of its data path and the tag of the dump it holds. The
	 * array data the RPC client returns holds no core dump record, so the array counts as one
	 * that takes none.
	 *
	 * @return not enabled, tag 0: the array reports no core dump
	 */
	public DplCoreDumpData getDplCoreDumpData()
	{
		return new DplCoreDumpData(false, 0);
	}

	/**
	 * @return the trays of the array
	 */
	public TrayInfo[] getTrayInfos()
	{
		return m_TrayInfos.clone();
	}

	/**
	 * @return the volumes of the array
	 */
	public VolumeInfo[] getVolumeInfos()
	{
		return m_VolumeInfos.clone();
	}

	/**
	 * @param ref a controller reference
	 * @return the controller with that reference, or null
	 */
	public ControllerInfo getControllerInfoFor(ControllerRef ref)
	{
		if (ref == null)
		{
			return null;
		}
		for (int i = 0; i < m_ControllerInfos.length; i++)
		{
			ControllerRef own = m_ControllerInfos[i].getControllerRef();
			// Tokens are compared by content with Arrays.equals, because two ControllerRef objects
			// for the same controller need not be the same object. Controllers without a reference
			// are skipped, and the first match wins.
			if (own != null && Arrays.equals(own.getRefToken(), ref.getRefToken()))
			{
				return m_ControllerInfos[i];
			}
		}
		return null;
	}

	/**
	 * Formats version bytes as two-digit numbers separated by dots, e.g. {8,20,5} as "08.20.05".
	 *
	 * @param version the version bytes
	 * @return the text
	 */
	static String versionString(byte[] version)
	{
		StringBuilder text = new StringBuilder();
		if (version == null)
		{
			// A null version gives empty text, and an empty array also gives empty text because
			// the loop never runs.
			return "";
		}
		for (int i = 0; i < version.length; i++)
		{
			if (i > 0)
			{
				text.append('.');
			}
			// Masking with 0xff reads the byte as unsigned, so the byte -56 prints as 200. Values
			// below ten get a leading zero, so 7 prints as 07 while 200 stays three digits.
			int value = version[i] & 0xff;
			if (value < 10)
			{
				text.append('0');
			}
			text.append(value);
		}
		return text.toString();
	}
}
