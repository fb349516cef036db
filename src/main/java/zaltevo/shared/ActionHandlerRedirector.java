package zaltevo.shared;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.util.SelectionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;

/**
 * Routes action and item events from many buttons to named handler methods through one table keyed
 * by button.
 */
public class ActionHandlerRedirector implements ActionListener, ItemListener
{
  /**
   * Requested capacities outside 100 to 500 fall back to 100; for example, 50 or 600 both give a
   * table of initial capacity 100.
   */
  private static int MIN_CAPACITY = 100;
  private static int MAX_CAPACITY = 500;

  // Keep all of the actions for all of the menus in one Hashtable
  private Hashtable m_AbstractButtonActions;

  // Keep track of the last button that was clicked on by the user
  private AbstractButton m_LastInvokedButton;


  /**
   * Constructor with an initial capacity
   *
   * @param initialCapacity
   */
  public ActionHandlerRedirector(int initialCapacity)
  {
    // Set up hashtable
    if (initialCapacity >= MIN_CAPACITY && initialCapacity <= MAX_CAPACITY)
      m_AbstractButtonActions = new Hashtable(initialCapacity);
    else
      m_AbstractButtonActions = new Hashtable(MIN_CAPACITY);

  }


  /**
   * constructor
   */
  public ActionHandlerRedirector()
  {
    // Set up hashtable
    m_AbstractButtonActions = new Hashtable(MIN_CAPACITY);

  }

  /**
   * Action Listener method
   * @param e
   */
  public void actionPerformed(final ActionEvent e)
  {
    // The source is cast to AbstractButton, so only button events may reach this listener.
    ButtonAction buttonAction = getButtonAction((AbstractButton)e.getSource());

    if (buttonAction == null)
    {
      Trace.println(81, "ActionHandlerRedirector.actionPerformed: " +
        "no handler registered for object " + e.getSource());
    }
    else
    {
      // Recorded only when a handler exists. Enter-key invocations through the key listener do not
      // update it.
      m_LastInvokedButton = (AbstractButton)e.getSource();
      buttonAction.callMethod();
    }
  }


  /**
   * Method to handle state changes of items
   *
   */
  public void itemStateChanged(final ItemEvent event)
  {
    // Only buttons registered through registerCheckboxMenuItemHandler carry this listener, so the
    // stored action is expected to be a CheckboxButtonAction.
    CheckboxButtonAction buttonAction = (CheckboxButtonAction)m_AbstractButtonActions.get((AbstractButton)event.getSource());

    if (buttonAction == null)
    {
      Trace.println(81, "ActionHandlerRedirector.actionPerformed: " +
        "no handler registered for object " + event.getSource());
    }
    else
    {
      m_LastInvokedButton = (AbstractButton)event.getSource();
      // true when the item became selected, false for a deselection.
      buttonAction.callMethod(event.getStateChange() == ItemEvent.SELECTED);
    }
  }


  /**
   * method to return last item invoked.
   * @return
   */
  public AbstractButton getLastInvokedItem()
  {
    return m_LastInvokedButton;
  }


  /**
   * Method to add abutton action
   * @param button
   * @param buttonAction
   */
  protected void addButtonAction(AbstractButton button, ButtonAction buttonAction)
  {
    // Hashtable rejects null keys and values, and a second put for the same button replaces the
    // earlier action.
    m_AbstractButtonActions.put(button, buttonAction);
  }


  /**
   * Method to get a ButtomAction
   * @param button
   * @return
   */
  protected ButtonAction getButtonAction(AbstractButton button)
  {
    return (ButtonAction)m_AbstractButtonActions.get(button);
  }


  /**
   * Method to register a handler
   * @param button
   * @param handler
   * @param handlerMethodName
   */
  public void registerMenuItemHandler(AbstractButton button, AbstractActionMenuHandler handler,
                                      String handlerMethodName)
  {
    // Create the method instance and cache it
    final ButtonAction buttonAction = new ButtonAction(handler, handlerMethodName);

    // Registering the same button twice adds this listener twice, so each click would then run the
    // action twice.
    button.addActionListener(this);

    // Enter calls the action directly, bypassing actionPerformed and the last-invoked bookkeeping.
    KeyListener keyListener = new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        if (KeyEvent.VK_ENTER == e.getKeyCode())
        {
          buttonAction.callMethod();
        }
      }
    };

    button.addKeyListener(keyListener);

    addButtonAction(button, buttonAction);
  }


  /**
   * Method to register a handler
   * @param button
   * @param handler
   * @param handlerMethodName
   */
  public void registerCheckboxMenuItemHandler(AbstractButton button, AbstractActionMenuHandler handler,
                                              String handlerMethodName)
  {
    // Create the method instance and cache it
    final CheckboxButtonAction buttonAction = new CheckboxButtonAction(handler, handlerMethodName);

    // Checkbox items get only the item listener; no Enter-key listener is attached.
    button.addItemListener(this);

    addButtonAction(button, buttonAction);
  }


  /**
   * Removes the menu item.
   */
  public void unregisterMenuItem(AbstractButton menuItem)
  {
    // A button that was never registered is left untouched; only the action listener is removed
    // here.
    ButtonAction oldButtonAction = (ButtonAction)m_AbstractButtonActions.remove(menuItem);

    if (oldButtonAction != null)
    {
      menuItem.removeActionListener(this);
    }//fi
  }


  /**
   * Method to perform an action
   * @param MethodName
   * @param event
   */
  public void performAction(String MethodName, SelectionEvent event)
  {
    // Linear scan in which the first action whose handler method has this name runs, after its
    // handler receives the event. Hashtable enumeration order is unspecified, so with duplicate
    // names, which one runs is not defined.
    Enumeration actions = m_AbstractButtonActions.elements();
    boolean found = false;
    while (actions.hasMoreElements() && !found)
    {
      Object obj = actions.nextElement();
      if (obj instanceof ButtonAction)
      {
        if (((ButtonAction)obj).getHandlerMethod().getName().equals(MethodName))
        {
          found = true;
          ((ButtonAction)obj).getHandler().setCurrentSelectionEvent(event);
          ((ButtonAction)obj).callMethod();
        }
      }//fi
    }//wend
  }//end of method
}
