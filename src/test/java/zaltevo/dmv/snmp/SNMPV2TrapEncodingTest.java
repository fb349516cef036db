/*
 * Builds SNMPv2c traps with SNMPMsgPackagerGeneric and decodes the bytes with a minimal BER reader
 * to check every field. readAll splits a byte range into tag-length-value elements, and readOne
 * requires exactly one. integer, unsigned, oid and text turn an element's content into a value.
 * Nested structures are read by calling readAll again on a parent's value. base appends a suffix
 * to BASE_OID to build the expected trap-specific OIDs. The reader has no bounds checks, so output
 * of the wrong shape surfaces as an exception rather than an assertion message.
 */
package zaltevo.dmv.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import zaltevo.dmv.SNMPMsgPackagerGeneric;

/**
 * Encodes an SNMPv2c trap the way the alert manager does (through {@link SNMPMsgPackagerGeneric},
 * a {@link SNMPV2MsgPackager}) and decodes the bytes with a small BER reader written here: the
 * community, the OIDs of every binding and their values must come back.
 */
public class SNMPV2TrapEncodingTest
{
	/**
	 * The prefix shared by the trap OID and every trap-specific binding OID the tests expect.
	 */
	private static final int[] BASE_OID = { 1, 3, 6, 1, 4, 1, 789, 1123, 1, 500 };

	/** One decoded BER element: its tag and its content bytes. */
	private static final class Tlv
	{
		final int tag;
		final byte[] value;

		Tlv(int tag, byte[] value)
		{
			this.tag = tag;
			this.value = value;
		}
	}

	/** Reads the elements laid one after another in a byte range. */
	private static List<Tlv> readAll(byte[] data)
	{
		List<Tlv> list = new ArrayList<Tlv>();
		int pos = 0;
		while (pos < data.length)
		{
			int tag = data[pos++] & 0xFF;
			// A length byte below 0x80 is the length itself; otherwise its low seven bits count
			// the length bytes that follow, so 0x82 0x01 0x2C means 300.
			int len = data[pos++] & 0xFF;
			if ((len & 0x80) != 0)
			{
				int n = len & 0x7F;
				len = 0;
				for (int i = 0; i < n; i++)
				{
					len = (len << 8) | (data[pos++] & 0xFF);
				}
			}
			list.add(new Tlv(tag, Arrays.copyOfRange(data, pos, pos + len)));
			pos += len;
		}
		return list;
	}

	private static Tlv readOne(byte[] data)
	{
		List<Tlv> all = readAll(data);
		assertEquals("exactly one element", 1, all.size());
		return all.get(0);
	}

	private static long integer(Tlv t)
	{
		// Starting from the sign-extended first byte keeps the two's-complement sign: content FF
		// reads as -1, while 00 80 reads as 128.
		long v = t.value[0]; // sign-extended first byte
		for (int i = 1; i < t.value.length; i++)
		{
			v = (v << 8) | (t.value[i] & 0xFF);
		}
		return v;
	}

	private static long unsigned(Tlv t)
	{
		long v = 0;
		for (byte b : t.value)
		{
			v = (v << 8) | (b & 0xFF);
		}
		return v;
	}

	private static int[] oid(Tlv t)
	{
		assertEquals("OBJECT IDENTIFIER tag", 0x06, t.tag);
		List<Integer> parts = new ArrayList<Integer>();
		int v = 0;
		boolean first = true;
		for (byte b : t.value)
		{
			// Each byte adds seven bits and a clear top bit ends a subidentifier, so 0x82 0x2C
			// gives 2*128+44 = 300; the first subidentifier packs two arcs as 40*x+y, so 43 gives
			// 1 and 3.
			v = (v << 7) | (b & 0x7F);
			if ((b & 0x80) == 0)
			{
				if (first)
				{
					parts.add(v / 40);
					parts.add(v % 40);
					first = false;
				}
				else
				{
					parts.add(v);
				}
				v = 0;
			}
		}
		int[] r = new int[parts.size()];
		for (int i = 0; i < r.length; i++)
		{
			r[i] = parts.get(i);
		}
		return r;
	}

	private static String text(Tlv t)
	{
		assertEquals("OCTET STRING tag", 0x04, t.tag);
		// ISO-8859-1 maps each byte to one char, so the string has exactly as many characters as
		// the content has bytes.
		return new String(t.value, StandardCharsets.ISO_8859_1);
	}

	private static int[] base(int... suffix)
	{
		int[] r = Arrays.copyOf(BASE_OID, BASE_OID.length + suffix.length);
		System.arraycopy(suffix, 0, r, BASE_OID.length, suffix.length);
		return r;
	}

	@Test
	public void v2cTrapDecodesToItsCommunityOidsAndValues() throws Exception
	{
		StringBuilder longMessage = new StringBuilder();
		for (int i = 0; i < 20; i++)
		{
			longMessage.append("Drive fault ").append(i).append(". ");
		}
		// Ten sentences of 15 characters and ten of 16 make 310 characters, so the 255-character
		// cut applies.
		assertTrue("the description needs a long-form length and a cut", longMessage.length() > 255);

		SNMPMsgPackagerGeneric packager = new SNMPMsgPackagerGeneric();
		packager.setFailingHostIP(InetAddress.getByName("127.0.0.1"));
		packager.setCommunityName("private-community");
		packager.setNodeName("Array-With-A-Rather-Long-User-Label-Name");
		packager.setAlertErrCode("0x2010");
		packager.setAlertTime("2026-12-14 20:45:00");
		packager.setAlertMsg(longMessage.toString());
		packager.setFailingComponentType("Drive");
		packager.setFailingComponentLocation("Tray 1, slot 4");
		packager.setSysupTime(123456L);

		byte[] bytes = packager.buildSNMPMsg((byte) 2);

		Tlv message = readOne(bytes);
		assertEquals("message is a SEQUENCE", 0x30, message.tag);
		List<Tlv> parts = readAll(message.value);
		// An SNMPv2c message is a SEQUENCE of version, community and PDU, hence three parts.
		assertEquals(3, parts.size());
		assertEquals(0x02, parts.get(0).tag);
		assertEquals("version 1 is SNMPv2c", 1, integer(parts.get(0)));
		assertEquals("private-community", text(parts.get(1)));

		Tlv pdu = parts.get(2);
		assertEquals("SNMPv2-Trap-PDU tag", 0xA7, pdu.tag);
		List<Tlv> pduParts = readAll(pdu.value);
		assertEquals(4, pduParts.size());
		// A trap PDU carries request-id, error-status and error-index before its bindings list,
		// all zero here.
		assertEquals(0, integer(pduParts.get(0)));
		assertEquals(0, integer(pduParts.get(1)));
		assertEquals(0, integer(pduParts.get(2)));

		List<Tlv> bindings = readAll(pduParts.get(3).value);
		assertEquals("two standard bindings and nine of the trap", 11, bindings.size());

		List<Tlv> upTime = readAll(bindings.get(0).value);
		// Every binding is a SEQUENCE of OID and value; the first two are the standard sysUpTime
		// and snmpTrapOID bindings, with sysUpTime taken from setSysupTime.
		assertArrayEquals(new int[] { 1, 3, 6, 1, 2, 1, 1, 3, 0 }, oid(upTime.get(0)));
		assertEquals("TimeTicks tag", 0x43, upTime.get(1).tag);
		assertEquals(123456L, unsigned(upTime.get(1)));

		List<Tlv> trapOid = readAll(bindings.get(1).value);
		assertArrayEquals(new int[] { 1, 3, 6, 1, 6, 3, 1, 1, 4, 1, 0 }, oid(trapOid.get(0)));
		assertArrayEquals(base(0, 2), oid(trapOid.get(1)));

		List<Tlv> ipType = readAll(bindings.get(2).value);
		assertArrayEquals(base(1, 1, 1), oid(ipType.get(0)));
		assertEquals("IPv4 address type", 1, integer(ipType.get(1)));

		List<Tlv> ip = readAll(bindings.get(3).value);
		assertArrayEquals(base(1, 1, 2), oid(ip.get(0)));
		assertEquals("127.0.0.1", text(ip.get(1)));

		List<Tlv> hostName = readAll(bindings.get(4).value);
		assertArrayEquals(base(1, 1, 3), oid(hostName.get(0)));
		assertEquals(InetAddress.getByName("127.0.0.1").getHostName(), text(hostName.get(1)));

		// The label literal is exactly 30 characters, so the substring is the whole literal and
		// the longer node name must be cut to it.
		String[] expected = {
			"Array-With-A-Rather-Long-User-".substring(0, 30), // the user label is cut to 30 characters
			"0x2010",
			"2026-12-14 20:45:00",
			longMessage.substring(0, 255), // the description is cut to 255 characters
			"Drive",
			"Tray 1, slot 4" };
		for (int i = 0; i < expected.length; i++)
		{
			// Bindings 5 to 10 carry these values in order under base.1.1.4 to base.1.1.9, each as
			// an OCTET STRING.
			List<Tlv> binding = readAll(bindings.get(5 + i).value);
			assertArrayEquals(base(1, 1, 4 + i), oid(binding.get(0)));
			assertEquals(expected[i], text(binding.get(1)));
		}
	}

	@Test
	public void testTrapUsesTheSameLayout() throws Exception
	{
		SNMPMsgPackagerGeneric packager = new SNMPMsgPackagerGeneric();
		packager.setFailingHostIP(InetAddress.getByName("127.0.0.1"));
		packager.setCommunityName("public");
		packager.setNodeName("Test");
		packager.setAlertTime("now");
		packager.setAlertMsg("This is a test trap.");

		// The test trap is decoded along the same path: message, then PDU, then the PDU's fourth
		// part, the bindings.
		List<Tlv> parts = readAll(readOne(packager.buildSNMPTestMsg()).value);
		assertEquals("public", text(parts.get(1)));
		List<Tlv> bindings = readAll(readAll(parts.get(2).value).get(3).value);
		// Binding 8 is the fourth of the trap's text bindings, the description under base.1.1.7,
		// as in the test above.
		List<Tlv> description = readAll(bindings.get(8).value);
		assertArrayEquals(base(1, 1, 7), oid(description.get(0)));
		assertEquals("This is a test trap.", text(description.get(1)));
	}
}
