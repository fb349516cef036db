/*
 * Reads a whole package file into memory and checks it in the constructor. Any object that exists
 * therefore has the signature, a separator, contents of firmware or nvsram, a matching size and
 * CRC32, a valid firmware version when it holds firmware, and a numeric or absent volume limit.
 * The header is kept as Properties and the image as its own byte array. The getters parse header
 * values on demand with the same helpers the constructor used. List values are comma-separated;
 * versions are four dotted numbers, and compatibility entries may use a wildcard.
 */
package zaltevo.v1084api04.sam.controllerdownload;

import zaltevo.v1084api04.symbol.CompatibleFirmware;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;

/**
 * Reads a controller download package: one firmware or NVSRAM image with the facts needed to check
 * it against an array. The format is plain text up to the image:
 * <pre>
 * ZALTEVO DOWNLOADABLE PACKAGE 1          (signature line)
 * contents=firmware                       (firmware or nvsram)
 * version=08.30.01.00                     (firmware: four numbers 0..255, the first at most 99;
 *                                          nvsram: any text)
 * boardTypes=3000                         (controller board IDs it fits; absent = any)
 * submodels=                              (controller submodels it fits; absent or empty = any)
 * compatibleFrom=08.10.*.*,08.20.*.*      (running versions it may replace; * = any number)
 * incompatibleFrom=07.*.*.*               (running versions it must not replace)
 * managementClasses=zaltevo.v1084api04.Manager   (management classes that serve it; firmware)
 * dacStoreLimit=                          (volume limit of its configuration area; absent = none)
 * imageSize=65536                         (bytes of the image)
 * imageCrc32=1a2b3c4d                     (CRC32 of the image, hexadecimal)
 * --                                      (separator line; lines end with LF)
 * image bytes to the end of the file
 * </pre>
 * Header lines are read as java.util.Properties (so "#" comments are allowed).
 */
public class DownloadablePackageWrapper
{
	/** The first line of every package. */
	public static final String SIGNATURE = "ZALTEVO DOWNLOADABLE PACKAGE 1";

	/**
	 * LF, two dashes, LF: the header's last line break is part of the match, so the header ends
	 * before it and the image starts right after the second LF.
	 */
	private static final byte[] SEPARATOR = "\n--\n".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Holds the header lines only; the signature line is never loaded into it.
	 */
	private final Properties m_Header = new Properties();
	private final byte[] m_Image;
	private final String m_Contents;

	/**
	 * Reads and checks a package file.
	 *
	 * @param file the file
	 * @throws FileNotDownloadableException when the file is no package or is damaged
	 * @throws FileNotFoundException when the file cannot be opened
	 * @throws IOException when the file cannot be read
	 */
	public DownloadablePackageWrapper(File file) throws FileNotDownloadableException, FileNotFoundException, IOException
	{
		byte[] data = readAll(file);
		byte[] signature = SIGNATURE.getBytes(StandardCharsets.US_ASCII);
		// The length check comes first, so a file shorter than the signature is reported as no
		// package without comparing padded bytes.
		if (data.length < signature.length || !Arrays.equals(Arrays.copyOf(data, signature.length), signature))
		{
			throw new FileNotDownloadableException(FileNotDownloadableException.NOT_A_PACKAGE, file.getName());
		}
		// Searches from the start of the file and takes the first match, so bytes in the image
		// cannot move where the header ends.
		int headerEnd = indexOf(data, SEPARATOR);
		if (headerEnd < 0)
		{
			throw new FileNotDownloadableException(FileNotDownloadableException.DAMAGED_PACKAGE, file.getName() + ": no image separator");
		}
		int imageStart = headerEnd + SEPARATOR.length;
		// With the 30-byte signature and the separator at offset 200, bytes 30 to 199 are loaded
		// as header and the image starts at 204. The line break after the signature stays in the
		// header bytes as a blank line for Properties.
		m_Header.load(new InputStreamReader(new ByteArrayInputStream(data, signature.length, headerEnd - signature.length),
			StandardCharsets.UTF_8));
		m_Image = Arrays.copyOfRange(data, imageStart, data.length);
		// Trimmed but case-sensitive: only firmware or nvsram in lower case pass.
		m_Contents = m_Header.getProperty("contents", "").trim();
		if (!"firmware".equals(m_Contents) && !"nvsram".equals(m_Contents))
		{
			throw new FileNotDownloadableException(FileNotDownloadableException.DAMAGED_PACKAGE, file.getName() + ": unknown contents");
		}
		try
		{
			// A missing size defaults to -1, which never equals an image length. A missing CRC
			// defaults to empty text, which throws NumberFormatException. Both end as a damaged
			// package.
			long size = Long.parseLong(m_Header.getProperty("imageSize", "-1").trim());
			// Parsed as a base-16 long, so a full 32-bit value such as ffffffff stays positive and
			// compares directly with CRC32.getValue.
			long crc = Long.parseLong(m_Header.getProperty("imageCrc32", "").trim(), 16);
			CRC32 check = new CRC32();
			check.update(m_Image);
			if (size != m_Image.length || crc != check.getValue())
			{
				throw new FileNotDownloadableException(FileNotDownloadableException.DAMAGED_PACKAGE,
					file.getName() + ": image size or checksum does not match");
			}
			// Only firmware needs a parsable version; NVSRAM version text is not checked.
			if (containsFirmwareImage() && getFirmwareVersionAsBytes() == null)
			{
				throw new FileNotDownloadableException(FileNotDownloadableException.DAMAGED_PACKAGE, file.getName() + ": bad version");
			}
			// Called only so that a non-numeric volume limit throws here, inside the
			// NumberFormatException handler, rather than later from a getter.
			getDacStoreLimit();
		}
		catch (NumberFormatException e)
		{
			throw new FileNotDownloadableException(FileNotDownloadableException.DAMAGED_PACKAGE, file.getName() + ": " + e.getMessage());
		}
	}

	/**
	 * @return whether the package holds a firmware image
	 */
	public boolean containsFirmwareImage()
	{
		return "firmware".equals(m_Contents);
	}

	/**
	 * @return whether the package holds an NVSRAM image
	 */
	public boolean containsNVSRAMImage()
	{
		return "nvsram".equals(m_Contents);
	}

	/**
	 * @return the controller board IDs the image fits, or null for any
	 */
	public String[] getCompatibleBoardTypes()
	{
		return list("boardTypes");
	}

	/**
	 * @return the controller submodels the image fits, or null for any
	 */
	public String[] getCompatibleSubmodels()
	{
		return list("submodels");
	}

	/**
	 * @return the firmware version of the image (four bytes), or null when the package holds no
	 *         firmware or the version is not four numbers with the first at most 99
	 */
	public byte[] getFirmwareVersionAsBytes()
	{
		if (!containsFirmwareImage())
		{
			return null;
		}
		// Wildcards are refused here, so a package version containing * counts as bad.
		byte[] version = parseVersion(m_Header.getProperty("version", ""), false);
		return (version == null || version[0] > 99) ? null : version;
	}

	/**
	 * @return the version text of the image as written in the package
	 */
	public String getVersionString()
	{
		return m_Header.getProperty("version", "").trim();
	}

	/**
	 * @return the running versions the firmware may (compatible) or must not (incompatible) replace
	 */
	public CompatibleFirmware[] getFirmwareCompatibilities()
	{
		List<CompatibleFirmware> list = new ArrayList<CompatibleFirmware>();
		addCompatibilities(list, "compatibleFrom", true);
		addCompatibilities(list, "incompatibleFrom", false);
		// Compatible entries come first, then incompatible ones, each group in header order.
		return list.toArray(new CompatibleFirmware[list.size()]);
	}

	/**
	 * @return the management classes that serve arrays running this firmware (empty when none)
	 */
	public String[] getManagementClassNames()
	{
		String[] names = list("managementClasses");
		// Unlike the other list getters, an absent key gives an empty array, never null.
		return (names == null) ? new String[0] : names;
	}

	/**
	 * @return whether the image's configuration area limits the number of volumes
	 */
	public boolean isDacStoreLimited()
	{
		return getDacStoreLimit() >= 0;
	}

	/**
	 * @return the volume limit of the image's configuration area, -1 when there is none
	 */
	public int getDacStoreLimit()
	{
		String value = m_Header.getProperty("dacStoreLimit", "").trim();
		// An empty or absent value gives -1 for no limit; a number such as 256 is returned as is.
		return (value.length() == 0) ? -1 : Integer.parseInt(value);
	}

	/**
	 * @return the image bytes
	 */
	public byte[] getImage()
	{
		// Returns a copy, so callers cannot change the image the constructor checked.
		return m_Image.clone();
	}

	/**
	 * @param key a list key
	 * @return its comma-separated values, or null when the key is absent or empty
	 */
	private String[] list(String key)
	{
		String value = m_Header.getProperty(key);
		if (value == null || value.trim().length() == 0)
		{
			return null;
		}
		// Pieces that are empty after trimming are dropped: a, ,b gives a and b, and two commas
		// alone give an empty array rather than null.
		String[] parts = value.split(",");
		List<String> items = new ArrayList<String>();
		for (String part : parts)
		{
			if (part.trim().length() > 0)
			{
				items.add(part.trim());
			}
		}
		return items.toArray(new String[items.size()]);
	}

	private void addCompatibilities(List<CompatibleFirmware> list, String key, boolean compatible)
	{
		String[] versions = list(key);
		if (versions == null)
		{
			return;
		}
		for (String text : versions)
		{
			// Texts that are not a valid version are skipped without error, so a mistyped entry is
			// absent from the result.
			byte[] version = parseVersion(text, true);
			if (version != null)
			{
				CompatibleFirmware entry = new CompatibleFirmware();
				entry.setFwVersion(version);
				entry.setCompatible(compatible);
				list.add(entry);
			}
		}
	}

	/**
	 * @param text "a.b.c.d"
	 * @param wildcards whether "*" (any, -1) is allowed
	 * @return the four bytes, or null when the text is not such a version
	 */
	private static byte[] parseVersion(String text, boolean wildcards)
	{
		String[] parts = text.trim().split("\\.");
		if (parts.length != 4)
		{
			return null;
		}
		byte[] version = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			String part = parts[i].trim();
			if (wildcards && "*".equals(part))
			{
				version[i] = -1;
				continue;
			}
			int value;
			try
			{
				value = Integer.parseInt(part);
			}
			catch (NumberFormatException e)
			{
				return null;
			}
			if (value < 0 || value > 255)
			{
				return null;
			}
			version[i] = (byte) value;
		}
		return version;
	}

	private static byte[] readAll(File file) throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			// Sized from the file's reported length. If the file ends early, the bytes read so far
			// are returned; bytes past the reported length are never read.
			byte[] data = new byte[(int) Math.max(0, file.length())];
			int read = 0;
			while (read < data.length)
			{
				int n = in.read(data, read, data.length - read);
				if (n < 0)
				{
					return Arrays.copyOf(data, read);
				}
				read += n;
			}
			return data;
		}
		finally
		{
			in.close();
		}
	}

	private static int indexOf(byte[] data, byte[] pattern)
	{
		// Byte-by-byte search returning where the first match starts, or -1. The loop stops once
		// fewer bytes remain than the pattern, so it never indexes past the end of the data.
		outer:
		for (int i = 0; i + pattern.length <= data.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
