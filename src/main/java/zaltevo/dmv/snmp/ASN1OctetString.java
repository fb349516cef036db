/*
 * Holds OCTET STRING bytes fitted to an ASN1Size range when built: data inside the range is kept
 * as given, shorter data is padded up to the minimum, and longer data is cut to the maximum.
 */
package zaltevo.dmv.snmp;

import java.util.Arrays;

public class ASN1OctetString extends ASN1Data
{
	private static final int TYPE_OCTET_STRING = 4;
	private static final int MAXIMUM_LENGTH = 0xFFFF;
	
	/** The array bytes string */
	private byte[] m_DataBytes;
		
	public ASN1OctetString(final byte[] data, final ASN1Size size, final byte pad)
	{
		this(TYPE_OCTET_STRING, data, size, pad);
	}
	
	public ASN1OctetString(final int type, final byte[] data, final ASN1Size size, final byte pad)
	{
		super(type);

		// Caps the range at 65535 bytes by changing the given ASN1Size object itself.
		size.trimMaxRange(MAXIMUM_LENGTH);
		m_DataBytes = fitToSize(data, size, pad);
	}
	
	private byte[] fitToSize(final byte[] data, final ASN1Size size, final byte pad)
	{
		if(size.isValidSize(data.length))
		{
			return data;
		}

		byte[] newData = null;
		// For example, 2 bytes with size 4..4 and pad 0 become those bytes plus two zero bytes,
		// and 300 bytes with maximum 255 keep the first 255.
		if(data.length < size.getMinimum())
		{
			newData = new byte[size.getMinimum()];
			System.arraycopy(data, 0, newData, 0, data.length);
			Arrays.fill(newData, data.length, newData.length, pad);
		}
		else // data.length > size.getMaximum()
		{
			newData = new byte[size.getMaximum()];
			System.arraycopy(data, 0, newData, 0, newData.length);
		}
		
		return newData;
	}
	
	public byte[] getValue()
	{
		return m_DataBytes;
	}
}
