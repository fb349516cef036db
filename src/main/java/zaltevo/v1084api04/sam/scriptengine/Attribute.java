/*
 * Base type for script command attributes. It keeps only an integer attribute type, fixed when
 * built; callers compare that type with the constants here to know how to read the value a
 * subclass carries.
 */
package zaltevo.v1084api04.sam.scriptengine;

/**
 * One attribute given to a script command, named by its attribute type. The subclasses carry the
 * value.
 */
public class Attribute
{
    /** Attribute type of a controller id ("a" or "b"), carried as a string. */
    public static final int CONTROLLER = 130;

    /** Attribute type of a configuration database location, carried as a string. */
    public static final int DATABASE_LOCATION = 306;

    /** Attribute type of a configuration database content type, carried as an integer. */
    public static final int CONTENT_TYPE = 308;

    private int m_AttributeType;

    /**
     * Creates an attribute of the given type.
     *
     * @param attributeType the attribute type
     */
    public Attribute(int attributeType)
    {
        m_AttributeType = attributeType;
    }

    /**
     * Returns the attribute type.
     *
     * @return the attribute type
     */
    public int getAttributeType()
    {
        return m_AttributeType;
    }
}
