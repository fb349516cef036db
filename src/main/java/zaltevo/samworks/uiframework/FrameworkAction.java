package zaltevo.samworks.uiframework;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 *  Framework action.  This is basically a regular {@link AbstractAction} which adds some
 *  additional parameters.
 */
public class FrameworkAction extends AbstractAction
{
    /** Key used for storing Action strings */
    public final static String ACTION = "Action";
    
    /** Key used for storing Category strings */
    public final static String CATEGORY = "Category";
    
    /** Key used for storing Subcategory strings */
    public final static String SUBCATEGORY = "Subcategory";

    /** Key used for storing Content Title strings */
    public final static String CONTENT_TITLE = "ContentTitle";
    
    /** Key used for identifying whether the {@link #CONTENT_TITLE} value should be displayed as an embedded panel title **/
    public final static String EMBEDDED = "Embedded";
    
    /** Key used for storing Icon Path strings */
    public final static String ICON_PATH = "IconPath";
    
    /** Key used for identifying where the icon for this action should be located in the Action panel */
    public final static String ICON_PLACEMENT = "IconPlacement";
    
    /** Construct a new FrameworkAction */
    public FrameworkAction(ActionHandlerFramework actionHandlerFramework)
    {
        // This may be null, and actionPerformed then does nothing.
        m_ActionHandlerFramework = actionHandlerFramework;
    }

    // Action interface
    //-------------------------------------------------------------------------------------
    /** Performed when the user clicks this action.  This simply forwards the action onto the framework. */
    public void actionPerformed(ActionEvent event)
    {
        if (m_ActionHandlerFramework != null)
        {
            // Passes the action itself, so the values stored under its keys travel with it.
            m_ActionHandlerFramework.doAction(this);    
        }
    }
    
    // Object overrides
    //-------------------------------------------------------------------------------------
    /** Gets the action associated with this object */
    public String toString()
    {
        // Returns null when no ACTION value is stored. A non-String value under ACTION makes the
        // cast throw ClassCastException.
        return (String)getValue(ACTION);    
    }
    
    // Private members
    //-------------------------------------------------------------------------------------
    /** The framework for this action */
    private ActionHandlerFramework m_ActionHandlerFramework;
    
}
