/*
 * Holds a script error as plain mutable fields: a type code, a description, a line and column
 * position, an error code string, a stop-on-error flag and a password. Each constructor fills only
 * the type or the description, and callers set the rest through setters. getMessage and toString
 * both return the stored description, so callers of either see the same text.
 */
package zaltevo.v1084api04.sam.scriptengine;

import zaltevo.shared.ScriptExceptionControl;

public class ScriptException extends ScriptExceptionControl
{
    /**
     * Line and column stay 0 until setLine or setColumn is called.
     */
    private int m_Line = 0;
    private int m_Column = 0;
    private int m_Type = 0;
    private String m_Description = "";
    private boolean m_StopOnError = false;
    private String m_Password = "";
    /**
     * Unlike the description and password, which start as empty strings, this stays null unless
     * setErrorCodeString is called.
     */
    private String m_ErrorCodeString = null;

    public ScriptException()
    {
    }

    public ScriptException(String message)
    {
        m_Description = message;
    }

    public ScriptException(int type)
    {
        m_Type = type;
    }

    public ScriptException(int type, String message)
    {
        m_Type = type;
        m_Description = message;
    }

    public int getType()
    {
        return m_Type;
    }

    public void setType(int id)
    {
        m_Type = id;
    }

    public int getLine()
    {
        return m_Line;
    }

    public void setLine(int lineNumber)
    {
        m_Line = lineNumber;
    }

    public int getColumn()
    {
        return m_Column;
    }

    public void setColumn(int columnNumber)
    {
        m_Column = columnNumber;
    }

    public String toString()
    {
        return m_Description;
    }

    public void setErrorCodeString(String errorCodeString)
    {
      m_ErrorCodeString = errorCodeString;
    }

    public String getErrorCodeString()
    {
      return m_ErrorCodeString;
    }

    /**
     * Returns the description field rather than any message kept by the superclass.
     */
    public String getMessage ()
    {
      return m_Description;
    }

    public void setStopOnError (boolean stopOnError)
    {
      m_StopOnError = stopOnError;
    }
    
    public boolean isStopOnErrorSet ()
    {
      return m_StopOnError;
    }

    public void setPassword (String password)
    {
      m_Password = password;
    }

    public String getPassword ()
    {
      return m_Password;
    }
}
