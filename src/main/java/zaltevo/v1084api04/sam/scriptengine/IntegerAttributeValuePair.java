/*
 * Pairs an attribute type, which goes to the Attribute base, with a fixed int value. ScriptParser
 * builds one for contentType, holding the number it parsed from the script.
 */
package zaltevo.v1084api04.sam.scriptengine;

/**
 * An attribute whose value is an integer.
 */
public class IntegerAttributeValuePair extends Attribute
{
    private int m_Value;

    /**
     * Creates the pair.
     *
     * @param attributeType the attribute type
     * @param value the value
     */
    public IntegerAttributeValuePair(int attributeType, int value)
    {
        super(attributeType);
        m_Value = value;
    }

    /**
     * Returns the value.
     *
     * @return the value
     */
    public int getValue()
    {
        return m_Value;
    }
}
