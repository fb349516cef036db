package zaltevo.dmv.snmp;

/**
 * Representation for ASN.1 BER encoding of the OBJECT IDENTIFIER type.
 * Used to specify a node within the ASN.1 global hierarchy.
 */
public class ASN1ObjectIdentifier extends ASN1Data
{
	/**
	 * Universal OBJECT IDENTIFIER tag.
	 */
	private static final int TYPE_OID = 6;
	/**
	 * The encoder reads the first two entries, so an identifier needs at least two subidentifiers
	 * to be encoded.
	 */
	private int[] m_Identifiers;

	/**
	 * Construct object identifier from list of identifiers.
	 * @param identifiers - list of subidentifiers
	 */
	public ASN1ObjectIdentifier(final int... identifiers)
	{
		this(null, identifiers);
	}

	/**
	 * Construct object identifier from prefix and modifier component
	 * parts.  Either list part may be null.
	 * @param prefixIdentifierParts	- list of subidentifiers that make
	 * up the prefix component of the object identifier.
	 * @param postfixIdentifierParts - list of subdentifiers that make
	 * up the postfix component of the object identifier.
	 */
	public ASN1ObjectIdentifier(final int[] prefixIdentifierParts, final int... postfixIdentifierParts)
	{
		super(TYPE_OID);

		// If only one part is given, that array itself is kept rather than copied, so later
		// changes to it alter this identifier.
		if (postfixIdentifierParts == null && prefixIdentifierParts == null)
		{
			m_Identifiers = new int[0];
		}
		else if (postfixIdentifierParts == null && prefixIdentifierParts != null)
		{
			m_Identifiers = prefixIdentifierParts;
		}
		else if (postfixIdentifierParts != null && prefixIdentifierParts == null)
		{
			m_Identifiers = postfixIdentifierParts;
		}
		else
		{
			// Both parts present: prefix {1,3,6} and postfix {1,4} give {1,3,6,1,4}.
			m_Identifiers = new int[prefixIdentifierParts.length + postfixIdentifierParts.length];
			
			System.arraycopy(prefixIdentifierParts, 0, m_Identifiers, 0, prefixIdentifierParts.length);
			System.arraycopy(postfixIdentifierParts, 0, m_Identifiers, prefixIdentifierParts.length, postfixIdentifierParts.length);
		}
	}
	
	/**
	 * Get array of identifier parts 
	 * @return the subidentifiers of the object identifier
	 */
	public int[] getIdentifiers()
	{
		return m_Identifiers;
	}
}
