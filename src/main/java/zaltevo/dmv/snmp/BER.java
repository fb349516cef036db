/*
 * Turns an ASN1Data tree into BER type, length, value bytes. For each node, encodeTypeAndLength
 * first works out the value length through the getValueLength overloads, then the matching encode
 * overload writes the value, so the two families must agree byte for byte. Sequences recurse, and
 * nested lengths are recomputed at each level. Dispatch goes by instanceof, so subclasses such as
 * SNMPTimeTicks take their base class path while the tag byte still comes from getType.
 */
package zaltevo.dmv.snmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class BER 
{	
	private static final int TYPE_SIZE = 1;
	private static final int LENGTH_SHORT_FORM_MAX_BITS = 7;
	private static final int BITS_PER_BYTE = 8;
	private static final int BYTES_PER_INT = 4;
	private static final int INTEGER_MAX_BYTES = 8;
	private static final int LONG_FORM_BIT_FIELD = 0x80;
	
	private static final int BASE_128_BIT_COUNT = 7;
	private static final int BASE_128_MORE_OCTETS_BIT_FIELD = 0x80;

	private static final int LENGTH_SHORT_FORM_SIZE = 1;
	private static final int LENGTH_LONG_FORM_HEADER_SIZE = 1;
	
	private static final int FIRST_LEVEL_OID_OFFSET = 0;
	private static final int SECOND_LEVEL_OID_OFFSET = 1;
	private static final int THIRD_LEVEL_OID_OFFSET = 2;
	
	private static final int BASE_128_MAX_BYTE_COUNT = 5;
	private static final int BASE_128_MIN_BYTE_COUNT = 1;
	
	/* ISO Latin Standard string used for converting data to ASCII */
	private static final String ISO_LATIN_STR = "ISO-8859-1";
	
	/**
	 * Get the ascii byte representation of a string based on the ISO Latin Standard
	 * @param str - the string to be converted to ascii bytes
	 * @return the ascii byte representation of a string based on the ISO Latin Standard 
	 */
	public static byte[] getASCII(final String str) throws EncodingException
	{
		byte[] ascii;
		
		// A null string yields an empty array, and ISO-8859-1 gives one byte per character.
		if(str == null)
		{
			ascii = new byte[0];
		}
		else
		{
			try
			{
				ascii = str.getBytes(ISO_LATIN_STR);
			}
			catch(final UnsupportedEncodingException e)
			{
				throw new EncodingException("UnsupportedEncodingException when converting " 
											+ str + " to ASCII.  Charset " + ISO_LATIN_STR 
											+ " may not be supported.", e);
			}
		}
		
		return ascii;
	}
	
	public static byte[] encode(final ASN1Data data) throws EncodingException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
		try 
		{
			BER.encode(bos, data);
		}
		catch (IOException e) 
		{
			throw new EncodingException("An IOException occurred during BER encoding." , e);
		}
		
		return bos.toByteArray();
	}
	
	private static void encode(final OutputStream os, final ASN1Data data) throws IOException, EncodingException
	{
		encodeTypeAndLength(os, data);
		
		if(data instanceof ASN1Integer)
		{
			encode(os, (ASN1Integer)data);
		}
		else if(data instanceof ASN1OctetString)
		{
			encode(os, (ASN1OctetString)data);
		}
		else if(data instanceof ASN1ObjectIdentifier)
		{
			encode(os, (ASN1ObjectIdentifier)data);
		}
		else if(data instanceof ASN1Sequence)
		{
			encode(os, (ASN1Sequence)data);
		}
		else
		{
			throw new EncodingException("Unable to BER encode unknown ASN1Data class " 
					 					+ data.getClass().getName() + " of type " + data.getType() + ")");
		}
	}
	
	private static void encode(final OutputStream os, final ASN1Integer integerToEncode) throws IOException
	{
		encodeInteger(os, integerToEncode.getValue());
	}
	
	private static void encode(final OutputStream os, final ASN1OctetString octetString) throws IOException
	{
		// An empty string gets only its tag and a zero length byte.
		if(getValueLength(octetString) > 0)
		{
			os.write(octetString.getValue());
		}
	}
	
	private static void encode(final OutputStream os, final ASN1ObjectIdentifier objectIdentifier) throws IOException
	{
		int[] identifiers = objectIdentifier.getIdentifiers();
		
		// The first two subidentifiers fold into one value, so an OID needs at least two entries;
		// 1.3 becomes 43, written as the byte 0x2B.
		int oneTwoAggregate = BER.getOidRootSubidentifier(identifiers[FIRST_LEVEL_OID_OFFSET], identifiers[SECOND_LEVEL_OID_OFFSET]);		
		BER.encodeBase128(os, oneTwoAggregate);
		
		// Each later subidentifier is a separate base-128 group, so 6 becomes 0x06 and 300 becomes
		// 0x82 0x2C.
		for(int identifiersOffset = THIRD_LEVEL_OID_OFFSET; identifiersOffset < identifiers.length; identifiersOffset++)
		{
			BER.encodeBase128(os, identifiers[identifiersOffset]);
		}	
	}
	
	private static void encode(final OutputStream os, final ASN1Sequence sequence) throws IOException, EncodingException
	{
		for(ASN1Data data : sequence.getValueList())
		{
			BER.encode(os, data);
		}
	}
	
	private static void encodeTypeAndLength(final OutputStream os, final ASN1Data data) throws IOException, EncodingException
	{
		// Only the low eight bits of the type are written, so every tag is one byte.
		os.write(data.getType());
		encodeLength(os, getValueLength(data));
	}
	
	private static int getValueLength(final ASN1Data data) throws EncodingException
	{
		int length = 0;
		if(data instanceof ASN1Integer)
		{
			length = getValueLength((ASN1Integer)data);
		}
		else if(data instanceof ASN1OctetString)
		{
			length = getValueLength((ASN1OctetString)data);
		}
		else if(data instanceof ASN1ObjectIdentifier)
		{
			length = getValueLength((ASN1ObjectIdentifier)data);
		}
		else if(data instanceof ASN1Sequence)
		{
			length = getValueLength((ASN1Sequence)data);
		}
		else
		{
			throw new EncodingException("Unable to BER encode unknown ASN1Data class " 
					 					+ data.getClass().getName() + " of type " + data.getType() + ")");
		}
		
		return length;
	}
	
	private static int getValueLength(final ASN1Integer data)
	{
		return getIntegerLength(data.getValue());
	}
	
	private static int getValueLength(final ASN1OctetString octetString)
	{
		return octetString.getValue().length;
	}
	
	private static int getValueLength(final ASN1ObjectIdentifier objectIdentifier)
	{
		int length = 0;
		int[] identifiers = objectIdentifier.getIdentifiers();
		
		int oneTwoAggregate = BER.getOidRootSubidentifier(identifiers[FIRST_LEVEL_OID_OFFSET], identifiers[SECOND_LEVEL_OID_OFFSET]);
		length += getBase128Length(oneTwoAggregate);
		
		for(int identifiersOffset = THIRD_LEVEL_OID_OFFSET; identifiersOffset < identifiers.length; identifiersOffset++)
		{
			length += getBase128Length(identifiers[identifiersOffset]);
		}	
		
		return length;
	}
	
	private static int getValueLength(final ASN1Sequence sequence) throws EncodingException
	{
		int length = 0;
		
		for(ASN1Data data : sequence.getValueList())
		{
			// Each child counts its tag, its length bytes and its value, so INTEGER 5 adds 3.
			length += BER.getTotalLength(data);
		}
		
		return length;
	}
	
	private static int getTotalLength(final ASN1Data data) throws EncodingException
	{
		int length = 0;
		
		int valueLength = getValueLength(data);
		length += TYPE_SIZE;
		length += getLengthLength(valueLength);
		length += valueLength;
		
		return length;
	}
	
	private static void encodeLength(final OutputStream os, final int length) throws IOException
	{
		int lengthLength = BER.getLengthLength(length);
		
		// Lengths below 128 use the short form: one byte holding the length itself.
		if(lengthLength == LENGTH_SHORT_FORM_SIZE)
		{
			os.write(length);
		}
		else
		{
			// In the long form, the first byte sets 0x80 and gives the count of length bytes that
			// follow; 300 gives 0x82, then 0x01 0x2C.
			os.write(LONG_FORM_BIT_FIELD | (lengthLength - LENGTH_LONG_FORM_HEADER_SIZE));
			
			for(int insig = lengthLength - LENGTH_LONG_FORM_HEADER_SIZE; insig > 0; insig--)
			{
				// The most significant byte goes first, and write keeps only the low eight bits.
				os.write(length >> (insig - 1) * BITS_PER_BYTE);
			}
		}
	}
	
	/**
	 * Counts length bytes, including the long-form header: 1 below 128, 2 below 256, 3 below
	 * 65536, and 4 below 2^24.
	 */
	private static int getLengthLength(final int length)
	{
		int byteCount = 1;
		if(length < 1 << byteCount * LENGTH_SHORT_FORM_MAX_BITS)
		{
			return byteCount;
		}
		else
		{
			for(; byteCount < BYTES_PER_INT; byteCount++)
			{
				if(length < 1 << byteCount * BITS_PER_BYTE)
				{
					return byteCount + LENGTH_LONG_FORM_HEADER_SIZE;
				}
			}
		}
		
		// Lengths of 2^24 or more take a header plus four bytes, 5 in all.
		return INTEGER_MAX_BYTES - BYTES_PER_INT + LENGTH_LONG_FORM_HEADER_SIZE;
	}
	
	private static void encodeBase128(final OutputStream os, final int value) throws IOException
	{
		int base128Length = BER.getBase128Length(value);
		
		for(int base128ValueIndex = base128Length; base128ValueIndex > BASE_128_MIN_BYTE_COUNT; base128ValueIndex--)
		{
			// Every group but the last carries the 0x80 more-octets flag, and the shift picks
			// seven-bit groups from the top, so 300 >> 7 is 2, written as 0x82.
			os.write(BASE_128_MORE_OCTETS_BIT_FIELD | (value >> ((base128ValueIndex - 1) * BASE_128_BIT_COUNT)));
		}
		
		// Clearing 0x80 and letting write drop the higher bits leaves the low seven bits
		// unflagged, so 300 gives 0x2C.
		int lastWrittenByte = (~BASE_128_MORE_OCTETS_BIT_FIELD) & value;
		os.write(lastWrittenByte);
	}
	
	private static void encodeInteger(final OutputStream os, final long integer) throws IOException
	{
		// Writes the two's complement value most significant byte first, so 300 becomes 0x01 0x2C
		// and -1 becomes 0xFF.
		for(int intEncodeIndex = BER.getIntegerLength(integer); intEncodeIndex > 0; intEncodeIndex--)
		{
			os.write((int)((integer >> (intEncodeIndex - 1) * BITS_PER_BYTE)) & 0xFF);
		}
	}
	
	/**
	 * Finds the fewest bytes whose signed range holds the value: 127 and -128 fit in 1, while 128
	 * needs 2 (0x00 0x80).
	 */
	private static int getIntegerLength(final long integer)
	{
		int byteCount = 1;
		if(integer < 1L << byteCount * BITS_PER_BYTE - 1 
		   && integer >= -(1L << byteCount * BITS_PER_BYTE - 1))
		{
			return byteCount;
		}
		else
		{
			for(; byteCount < INTEGER_MAX_BYTES; byteCount++)
			{
				if(integer < 1L << byteCount * BITS_PER_BYTE - 1 
				   && integer >= -(1L << byteCount * BITS_PER_BYTE - 1))
				{
					return byteCount;
				}
			}
		}
		
		// Values beyond the seven-byte signed range use all eight bytes.
		return INTEGER_MAX_BYTES;
	}
	
	/**
	 * Counts seven-bit groups: 1 below 128, 2 below 16384, and 5 at 2^28 and above.
	 */
	private static int getBase128Length(final int value)
	{
		int shiftTotal = 1;
		if(value < 1 << shiftTotal * BASE_128_BIT_COUNT)
		{
			return shiftTotal;
		}
		else
		{	
			for(; shiftTotal < BASE_128_MAX_BYTE_COUNT; shiftTotal++)
			{
				if(value < 1 << shiftTotal * BASE_128_BIT_COUNT)
				{
					return shiftTotal;
				}
			}
		}
		
		return BASE_128_MAX_BYTE_COUNT;
	}
	
	/** Per X.208 BER encoding rules, the first two subidentifiers are
	 *  aggregated into an aggregated number that is encoded via Base128 */
	private static int getOidRootSubidentifier(final int item1, final int item2)
	{
		// For 1 and 3 this gives 1 * 40 + 3 = 43.
		return (item1 * 40) + item2;
	}
}
