package zaltevo.samworks.uiframework;

import zaltevo.samworks.engine.EmbeddedPanel;
import zaltevo.samworks.interfaces.ActionHandler;

import java.awt.Window;

import javax.swing.JPanel;

/**
 *  Action handler that provides a small set of actions used when a stock menu or toolbar item
 *  is clicked.
 */
public class ApplicationActionHandler implements ActionHandler
{
    /** The exit application action */
    public static final String EXIT_ACTION = "exit";

    /** The user wants to view help, or hover over something to get a tooltip */
    public final static String HELP_ACTION = "help";  
    
    /**
     * The framework receives the exit and help requests.
     */
    public ApplicationActionHandler(ActionHandlerFramework actionHandlerFramework)
    {
        m_Framework = actionHandlerFramework;    
    }
   
    // ActionHandler APIs
    //--------------------------------------------------------------------------------------
    public void cancelAction()
    {
        throw new UnsupportedOperationException("The ApplicationActionHandler doesn't support canceling commands");    
    }

    public boolean doAction(String action, EmbeddedPanel embeddedPanel, Window parent)
    {
        throw new UnsupportedOperationException("The ApplicationActionHandler doesn't support embedded commands");
    }

    public boolean doAction(String action, Window parent)
    {
        // Matching ignores case, and a null action throws NullPointerException. "help" alone gives
        // a null topic. Otherwise one separator character is skipped, so "Help:Index" gives the
        // topic "Index".
        String lowerAction = action.toLowerCase();
        
        if (lowerAction.equals(EXIT_ACTION))
        {
            m_Framework.exit();
        }
        else if (lowerAction.startsWith(HELP_ACTION))
        {
            // The help topic keeps the case it was given in
            m_Framework.help(lowerAction.length() == HELP_ACTION.length() ? null : action.substring(HELP_ACTION.length() + 1));
        }
        else
        {
            // Any other action is reported as not handled.
            return false;    
        }
        
        return true;
    }

    public Object getActionData(String action)
    {
        throw new UnsupportedOperationException("The ApplicationActionHandler doesn't support action data commands");
    }

    public String getName()
    {
        throw new UnsupportedOperationException("The ApplicationActionHandler doesn't have a name");    
    }

    public boolean isActionSupported(String action)
    {
        action = action.toLowerCase();
        // This must accept the same actions that doAction handles.
        return (action.equals(EXIT_ACTION) || action.startsWith(HELP_ACTION));    
    }

    /**
     * Every other action, including ones this handler does not support, reports that it cancels.
     */
    public boolean doesActionCancel(String action)
    {
        // Help doesn't cancel.  Don't really want to interrupt this action set
        // and change to a new action set because the user wants help
        return !action.toLowerCase().startsWith(HELP_ACTION);
    }
    
    public boolean isDefault()
    {
        // This action handler is never default
        return false;
    }

    public void activate()
    {
        // NOP
    }
    
    public JPanel getSummaryPanel()
    {
        // Don't really have a custom summary panel
        return null;    
    }

    // Private Data
    //--------------------------------------------------------------------------------------
    private final ActionHandlerFramework m_Framework;

}
