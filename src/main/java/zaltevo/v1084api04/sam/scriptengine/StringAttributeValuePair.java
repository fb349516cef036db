/*
 * Pairs an attribute type, kept by Attribute, with a string value fixed at construction; there is
 * no setter, so a different value needs a new pair.
 */
package zaltevo.v1084api04.sam.scriptengine;

/**
 * An attribute whose value is a string.
 */
public class StringAttributeValuePair extends Attribute
{
    private String m_Value;

    /**
     * Creates the pair.
     *
     * @param attributeType the attribute type
     * @param value the value
     */
    public StringAttributeValuePair(int attributeType, String value)
    {
        super(attributeType);
        m_Value = value;
    }

    /**
     * Returns the value.
     *
     * @return the value
     */
    public String getValue()
    {
        return m_Value;
    }
}
