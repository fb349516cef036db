/*
 * Calls a handler's one-argument boolean method reflectively with a check box item's new state.
 * Before the call the handler saves its current selection event, so the method can read it through
 * getSavedSelectionEvent. Reflection failures and exceptions thrown by the method are traced, not
 * rethrown, so the caller cannot tell whether the call succeeded.
 */
package zaltevo.shared;

import zaltevo.trace.Trace;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

/**
 * A ButtonAction for check box items: the handler method takes the new selected state as its
 * one boolean argument (for example viewStatusBar(boolean)).
 */
public class CheckboxButtonAction extends ButtonAction
{
	/**
	 * Looks up the public method handlerMethodName(boolean) on the handler.
	 * @param handler the handler that owns the method
	 * @param handlerMethodName the method name
	 */
	public CheckboxButtonAction(AbstractActionMenuHandler handler, String handlerMethodName)
	{
		// The method is looked up with a primitive boolean parameter, so
		// handlerMethodName(Boolean) would not match.
		super(handler, handlerMethodName, boolean.class);
	}

	/**
	 * Calls the handler method with the item's new state, after the handler saved its selection
	 * event.
	 * @param selected true when the item became selected
	 */
	public void callMethod(boolean selected)
	{
		if (getHandler() != null && getHandlerMethod() != null)
		{
			try
			{
				// Saving comes first, so the invoked method sees the selection that was current
				// when the item was toggled.
				getHandler().saveSelectionEvent();
				// The Boolean is unboxed by reflection to match the primitive parameter.
				getHandlerMethod().invoke(getHandler(), Boolean.valueOf(selected));
			}
			catch (IllegalAccessException e)
			{
				Trace.println(81, "CheckboxButtonAction.callMethod: IllegalAccessException " + e);
			}
			catch (IllegalArgumentException e)
			{
				Trace.println(81, "CheckboxButtonAction.callMethod: IllegalArgumentException " + e);
			}
			catch (InvocationTargetException e)
			{
				// An exception thrown inside the handler method arrives wrapped, so its own stack
				// trace is logged at SEVERE.
				Trace.println(81, "CheckboxButtonAction.callMethod: InvocationTargetException " + e);
				Trace.printStackTrace(81, Level.SEVERE, e.getTargetException());
			}
		}
		else
			Trace.println(81, "CheckboxButtonAction.callMethod: Handler or HandlerMethod are null");
	}
}
