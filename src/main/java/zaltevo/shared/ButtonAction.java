package zaltevo.shared;

import zaltevo.trace.Trace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;

/**
 * Instances of ButtonAction hold onto the handler and the method to be invoked.
 */
public class ButtonAction
{

  /** The method which is used as the handler by this menu item. */
  private Method m_HandlerMethod;

  /** The menu handler which is provides handling services for the menu item. */
  private AbstractActionMenuHandler m_Handler;

  /**
   * Create the instance of this Class.
   *
   * @param  theHandler  The handler which is used in the handling of this action
   *         event.
   * @param  theHandlerMethodName  String name of the method in the handler which
   *         to invoke.
   */
  public ButtonAction(AbstractActionMenuHandler theHandler, String theHandlerMethodName, Class ... parameterTypes)
  {
    // Create the method instance and cache it
    Method handlerMethod = null;

    try
    {
       // getMethod finds only public methods, including inherited ones, with exactly these
       // parameter types; with none given it looks for a no-argument method. A null handler throws
       // NullPointerException here.
       handlerMethod = theHandler.getClass().getMethod(theHandlerMethodName, parameterTypes);
    }
    catch (NoSuchMethodException e)
    {
      Trace.println(81, "ButtonAction: No such method exception, " + "name=" + theHandlerMethodName);
    }
    catch (SecurityException e)
    {
      Trace.println(81, "ButtonAction.ctor(): security violation for method, " + "name=" + theHandlerMethodName);
    }

    // If the lookup failed, the method stays null: construction still succeeds, and callMethod
    // only traces.
    m_HandlerMethod = handlerMethod;
    m_Handler  = theHandler;
  }

  /**
   * Accessor to the handler prompted to handle defined action
   * @return  The handler used to handle the action associated with the menuItem.
   */
  public AbstractActionMenuHandler getHandler()
  {
    return m_Handler;
  }

  /**
   * Accessor to the handler method prompted to handle defined action
   * @return  The handler method used to handle the action associated with the menuItem.
   */
  public Method getHandlerMethod()
  {
    return m_HandlerMethod;
  }

  /** Sets the caller handler used to handle this action. */
  public void setHandler(AbstractActionMenuHandler theHandler)
  {
    m_Handler = theHandler;
  }

  /** Set the caller handler used to handle the action for this button action.
   *
   * @param theHandlerMethod  The method which is invoked in the handler for the
   *        button action.
   */
  public void setHandlerMethod(Method theHandlerMethod)
  {
    // The method must belong to the handler's class, or invoke fails with
    // IllegalArgumentException, which callMethod traces.
    m_HandlerMethod = theHandlerMethod;
  }

  /** This is the method which makes the actual method call. */
  public void callMethod()
  {
    if (m_Handler != null && m_HandlerMethod != null)
    {
      // saveSelectionEvent runs first on every call, before the handler method.
      try
      {
       // tell the handler to save the current selection event
        m_Handler.saveSelectionEvent();

        // Invoked with no arguments, so a method looked up with parameter types fails here with
        // IllegalArgumentException, which is traced below.
        m_HandlerMethod.invoke(m_Handler);
      }
      catch (IllegalAccessException e)
      {
        Trace.println(81, "ButtonAction.callMethod: IllegalAccessException " + e);
      }
      catch (IllegalArgumentException e)
      {
        Trace.println(81, "ButtonAction.callMethod: IllegalArgumentException " + e);
      }
      catch (InvocationTargetException e)
      {
        // Wraps whatever the handler threw. Its stack is traced at SEVERE and nothing is rethrown,
        // so the caller never sees handler failures.
        Trace.println(81, "ButtonAction.callMethod: InvocationTargetException " + e);
        Trace.printStackTrace(81, Level.SEVERE, e.getTargetException());
      }
    }
    else
      Trace.println(81, "ButtonAction.callMethod: Handler or HandlerMethod are null");
  }
}//ButtonAction
