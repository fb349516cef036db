package zaltevo.shared;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The menu upon which all other menus should be built.  This menu contains common
 * infrastructure that all menus are expected to take advantage of.
 */
public class BaseMenu extends JMenu implements PopupMenuListener
{
  /**
   * Member variable to handle the actual interaction between user and
   * action. This clean separation between the look of the menu and the
   * actions that are performed on the menu makes it easier to separate
   * the functionality of the action from the look of the menu and the
   * fields that are associated with that action.
   */
  private ActionHandlerRedirector m_ActionHandlerRedirector;

  /**
   * A list of menu handlers used by this menu for easy disposal.
   */
  private ArrayList m_Handlers;

  /**
   * A pointer to a popupMenu if needed for this menu.
   */
  private BaseMenu m_PopupMenu;

  /**
   * flag to indicate if this menu is a popup menu.
   */
  private boolean m_IsPopup;

  /**
   * Constructor
   *
   * @param actionHandlerRedirector    The action handler redirector
   * @param text    The text for the menu.
   * @param mnemonic    The mnemonic for the menu.
   */
  public BaseMenu(ActionHandlerRedirector actionHandlerRedirector, String text, char mnemonic)
  {
    super(text);

    // JMenu creates its popup lazily; the getPopupMenu call below creates it so the listener can
    // be attached.
    this.setMnemonic(mnemonic);

    // initialize the list of handlers for this menu
    m_Handlers = new ArrayList();

    // initialize the popup menu, but we dont know if it will
    // be needed yet.
    m_PopupMenu = null;

    // initialze the popup flag.
    m_IsPopup = false;

    // Set up the listener for this menu
    getPopupMenu().addPopupMenuListener(this);

    // The popup listener makes enableDisableMenu run each time this menu opens. Every add and
    // insert method below registers through this redirector, so it must be non-null before any of
    // them is called.
    m_ActionHandlerRedirector = actionHandlerRedirector;
  }

  /**
   * This is the constructor for requiring no text to be set in the menu
   *
   * @param actionHandlerRedirector    The action handler redirector
   */
  public BaseMenu(ActionHandlerRedirector actionHandlerRedirector)
  {
    super();

    // initialize the list of handlers for this menu
    m_Handlers = new ArrayList();

    // initialize the popup menu, but we dont know if it will
    // be needed yet.
    m_PopupMenu = null;

    // initialze the popup flag.
    m_IsPopup = false;

    // Set up the listener for this menu
    getPopupMenu().addPopupMenuListener(this);

    m_ActionHandlerRedirector = actionHandlerRedirector;
  }

  /**
   * This is the constructor for the popup menu.  We need to resist setting any handers that are already
   * set for the parent menu.
   */
  public BaseMenu()
  {
    super();

    m_Handlers = new ArrayList();
    m_PopupMenu = null;
    m_IsPopup = false;

    // Set up the listener for this menu
    getPopupMenu().addPopupMenuListener(this);

    // Menus built this way, including those from addBaseSubMenu and initializePopupMenu, have no
    // redirector. Call setActionHandlerRedirector before adding items, or the add methods throw
    // NullPointerException.
    m_ActionHandlerRedirector = null;
  }

  /**
   * Initialize the Menus
   */
  protected void initMenus()
  {
    // Initialize everything first
    initializeMenuHandlers();

    // Then create the items associated with this menu
    createMenuItems();
  }


  /**
   * Get a localized string that will be the
   * text set in the menu items
   * @param key
   * @return an empty string
   */
  protected String getString(String key)
  {
    // Subclasses override this with their bundle lookup. The base version ignores key, so items
    // added without an override have no text.
    return "";
  }

  /**
   * Get a localized character that will be the
   * text set in the menu items as a mnemonic
   * @param key
   * @return a blank char (space)
   */
  protected char getChar(String key)
  {
    // Also meant to be overridden; addBaseSubMenu calls the parent's version, not the new menu's.
    return ' ';
  }

  /**
   * Add a menu handler to the list of handlers.  Ideally, the handler would have
   * been created by this menu.
   */
  protected void addMenuHandler(AbstractActionMenuHandler menuHandler)
  {
    // Add our new menu to the list
    m_Handlers.add(menuHandler);
  }


  /**
   * Add a menu item to the menu
   * @param textName
   * @param mnemonicName
   * @param handlerMethodName
   * @param theHandler
   */
  protected JMenuItem addMenuItem(String textName, String mnemonicName, String handlerMethodName, AbstractActionMenuHandler theHandler)
  {
    //Get text
    String text = getString(textName);

    //Get mnemonic
    char mnemonic = getChar(mnemonicName);

    //Instantiate menu
    JMenuItem item = new JMenuItem(text,mnemonic);

    //Add menu item.
    add(item);

    //Set actionListener
    m_ActionHandlerRedirector.registerMenuItemHandler(item,theHandler,handlerMethodName);

    return item;
  }

  /**
   * Add a radio menu item to the menu
   * @param textName
   * @param mnemonicName
   * @param handlerMethodName
   * @param theHandler
   */
  protected JRadioButtonMenuItem addRadioMenuItem(String textName, String mnemonicName, String handlerMethodName, AbstractActionMenuHandler theHandler)
  {
    //Get text
    String text = getString(textName);

    //Get mnemonic
    char mnemonic = getChar(mnemonicName);

    //Instantiate menu
    JRadioButtonMenuItem item = new JRadioButtonMenuItem(text);
    // JRadioButtonMenuItem has no text-and-mnemonic constructor, so the mnemonic is set
    // separately. The item is registered for action events, so its handler runs on every click,
    // selected or not. No ButtonGroup is made here, so exclusivity is up to the caller.
    item.setMnemonic(mnemonic);

    //Add menu item.
    add(item);

    //Set actionListener
    m_ActionHandlerRedirector.registerMenuItemHandler(item,theHandler,handlerMethodName);

    return item;
  }

  /**
   * Purpose of this method is to create and return a JMenu
   * which is a sub menu that may exist within the popup menu.
   *
   * @param key key of the name of the submenu to appear within this menu.
   * @param mnemonicName key of the mnemonic of the submenu.
   * @return JMenu
   */
  public JMenu addSubMenu(String key, String mnemonicName)
  {
    // A plain JMenu, not a BaseMenu, so opening it does not run enableDisableMenu; its items'
    // state is driven from this menu.
    JMenu item = new JMenu();

    // Get text based on key
    String text = getString(key);

    // Obtain the mnenonic from the mnemonicName and set for the item
    item.setText(text);
    item.setMnemonic(getChar(mnemonicName));

    this.add(item);

    return item;
  }

  /**
   * Purpose of this method is to create and return a JMenu
   * which is a sub menu that may exist within the popup menu.
   * This menu takes a basemenu and using that basemenu take
   * the mnemonic name and key and adds as a menu
   *
   * @param key key of the name of the submenu to appear within this menu.
   * @param mnemonicName key of the mnemonic of the submenu.
   * @param parentBaseMenu menu used to look up the text and mnemonic.
   * @return BaseMenu
   */
  public BaseMenu addBaseSubMenu(String key, String mnemonicName, BaseMenu parentBaseMenu)
  {
    // The new menu has a null redirector and no handlers. Text and mnemonic come from
    // parentBaseMenu because the new instance's own getString and getChar are the base versions.
    BaseMenu item = new BaseMenu();

    // Get text based on key
    String text = parentBaseMenu.getString(key);

    // Obtain the mnenonic from the mnemonicName and set for the item
    item.setText(text);
    item.setMnemonic(parentBaseMenu.getChar(mnemonicName));

    this.add(item);

    return item;
  }


  /**
   * Add a menu item to a submenu of this menu
   * @param subMenu
   * @param textName
   * @param mnemonicName
   * @param handlerMethodName
   * @param theHandler
   */
  protected JMenuItem addSubMenuItem(JMenu subMenu, String textName, String mnemonicName, String handlerMethodName, AbstractActionMenuHandler theHandler)
  {
    //Get text
    String text = getString(textName);

    //Get mnemonic
    char mnemonic = getChar(mnemonicName);

    //Instantiate menu
    JMenuItem item = new JMenuItem(text,mnemonic);

    //Add menu item.
    subMenu.add(item);

    //Set actionListener
    m_ActionHandlerRedirector.registerMenuItemHandler(item,theHandler,handlerMethodName);

    return item;
  }

  /**
   * Add a radio menu item as submenu to this menu
   * @param subMenu
   * @param textName
   * @param mnemonicName
   * @param handlerMethodName
   * @param theHandler
   */
  protected JRadioButtonMenuItem addRadioSubMenuItem(JMenu subMenu, String textName, String mnemonicName, String handlerMethodName, AbstractActionMenuHandler theHandler)
  {
    //Get text
    String text = getString(textName);

    //Get mnemonic
    char mnemonic = getChar(mnemonicName);

    //Instantiate menu
    JRadioButtonMenuItem item = new JRadioButtonMenuItem(text);
    // Same registration rule as addRadioMenuItem: an action listener, not an item listener.
    item.setMnemonic(mnemonic);

    //Add menu item.
    subMenu.add(item);

    //Set actionListener
    m_ActionHandlerRedirector.registerMenuItemHandler(item,theHandler,handlerMethodName);

    return item;
  }
  

  /**
   * Same as addRadioSubMenuItem, but does not use the resource bundle and will assign mnemonic
   * character ahead of time.
   *
   * @param subMenu        Parent menu
   * @param text           Text which is displayed in menu item
   * @param mnemonic       Mnemonic character such as 'A'
   * @param handlerMethodName
   * @param theHandler
   * @return The item added
   */
   protected JRadioButtonMenuItem addRadioSubMenuItemWithText(JMenu subMenu, String text, char mnemonic, String handlerMethodName, AbstractActionMenuHandler theHandler)
  {
    //Instantiate menu
    JRadioButtonMenuItem item = new JRadioButtonMenuItem(text);
    // The mnemonic is used as given; nothing here checks that it occurs in text.
    item.setMnemonic(mnemonic);

    //Add menu item.
    subMenu.add(item);

    //Set actionListener
    m_ActionHandlerRedirector.registerMenuItemHandler(item, theHandler, handlerMethodName);

    return item;
  }



  /**
   * Create all of the items associated with this menu.
   */
  protected void createMenuItems()
  {
  }

  /**
   * Enable or disable menu items and this menu based upon the current state of the system.
   */
  protected void enableDisableMenu()
  {
    // enable or disable the individual menu items of this menu.
    enableDisableMenuItems();
  }

  /**
   * Enable or disable menu items of which this menu is comprised.
   */
  protected void enableDisableMenuItems()
  {
  }

  /**
   * Accessor to the ActionHandlerRedirector.
   *
   * @returns The ActionHandlerRedirector.
   */
  public ActionHandlerRedirector getActionHandlerRedirector()
  {
    return m_ActionHandlerRedirector;
  }

  /**
   * Returns an array of all menu handlers.
   * @return an array of handlers.
   */
  protected AbstractActionMenuHandler[] getHandlers()
  {
    // A correctly sized array is filled in place, and an empty handler list gives an empty array.
    // The array is a snapshot, so later addMenuHandler calls do not show in it.
    AbstractActionMenuHandler[] handlers = new AbstractActionMenuHandler[m_Handlers.size()];

    // convert the list of handlers into an array
    handlers = (AbstractActionMenuHandler[]) m_Handlers.toArray(handlers);

    return handlers;
  }

  /**
   * Returns the popup menu for this menu, creating it if needed.
   */
  public JPopupMenu getMyPopupMenu()
  {
    // if no popup menu is available, initialize one.
    if (m_PopupMenu == null)
    {
      // set the popup menu up for this menu
      setPopupMenu(initializePopupMenu());
      // Done only the first time; later calls reuse the same BaseMenu. A null result from
      // initializePopupMenu would fail here. The method returns that menu's internal JPopupMenu,
      // not this menu's own.
      m_PopupMenu.setIsPopup();// sets the menu as a popupMenu
    }

    // return an instance of the new popup menu, or the previously created
    // menu.
    return m_PopupMenu.getPopupMenu();
  }

  /**
   * Set the flag signifying that this menu is a popup menu.
   */
  public void setIsPopup()
  {
    m_IsPopup = true;
  }

  /**
   * Determines if this menu is a popup menu.
   */
  public boolean isPopupMenu()
  {
    return m_IsPopup;
  }

  /**
   * Initialize the menu handlers.  It is ideal to put all of the construction of the menu
   * handlers that this menu uses inside of this method.
   */
  protected void initializeMenuHandlers()
  {
  }

  /**
   * Initialize the popup menu for this menu.
   */
  protected BaseMenu initializePopupMenu()
  {
    // The default popup has no redirector, handlers or items; subclasses override this to populate
    // it.
    return new BaseMenu();
  }

  /**
   * Insert an item into an existing menu.
   *
   * @param textName The text name for the item being inserted.
   * @param mnemonicName The mnemonic name for the item being inserted.
   * @param theHandler The handler for the item being inserted.
   * @param handlerMethodName The method for the item being inserted.
   * @param position The position at which the inserted item should appear.
   */
  protected JMenuItem insertMenuItem(String textName, String mnemonicName, AbstractActionMenuHandler theHandler, String handlerMethodName, int position)
  {
    JMenuItem mi = new JMenuItem(getString(textName));
    char i1Mnemonic = getChar(mnemonicName);
    mi.setMnemonic(i1Mnemonic);
    // position is an index among the menu's components: -1 appends, and a value beyond the current
    // count throws IllegalArgumentException.
    this.add(mi, position);

    // Set up the action handler for this menu item
    m_ActionHandlerRedirector.registerMenuItemHandler(mi, theHandler, handlerMethodName);

    // return the menu item just created.
    return mi;
  }

  /**
   * Insert a submenu into an existing menu.
   *
   * @param key The text name for the item being inserted.
   * @param mnemonicName The mnemonic name for the item being inserted.
   * @param position The position at which the inserted item should appear.
   */
  protected JMenu insertSubMenu(String key, String mnemonicName, int position)
  {
    JMenu item = new JMenu();

    // Get text based on key
    String text = getString(key);

    // Obtain the mnenonic from the mnemonicName and set for the item
    item.setText(text);
    item.setMnemonic(getChar(mnemonicName));

    // Same index rule as insertMenuItem.
    this.add(item, position);

    return item;
  }

  /**
   * Methods for removing JMenuItems from a JMenu.
   *
   * @param menuItem menuItem to remove
   */
  public void removeMenuItems(JComponent menuItem)
  {
    // The fixed-arity overloads just wrap their arguments into an array.
    removeMenuItems(new JComponent[]
                    {menuItem});
  }

  /**
   * Methods for removing JMenuItems from a JMenu.
   *
   * @param menuItem1 menuItem to remove
   */
  public void removeMenuItems(JComponent menuItem1, JComponent menuItem2)
  {
    removeMenuItems(new JComponent[]
                    {menuItem1, menuItem2});
  }

  /**
   * Methods for removing JMenuItems from a JMenu.
   *
   * @param menuItem1 menuItem to remove
   */
  public void removeMenuItems(JComponent menuItem1, JComponent menuItem2, JComponent menuItem3)
  {
    removeMenuItems(new JComponent[]
                    {menuItem1, menuItem2, menuItem3});
  }

  /**
   * Methods for removing JMenuItems from a JMenu.
   *
   * @param menuItem1 menuItem to remove
   */
  public void removeMenuItems(JComponent menuItem1, JComponent menuItem2, JComponent menuItem3, JComponent menuItem4)
  {
    removeMenuItems(new JComponent[]
                    {menuItem1, menuItem2, menuItem3, menuItem4});
  }

  /**
   * Remove an array of menu items from the menu.
   *
   * @param menuItems an array of menu items to removed from the menu.
   */
  public void removeMenuItems(JComponent[] menuItems)
  {
    // loop through and remove all of the menu items
    for (int i = 0; i < menuItems.length; i++)
    {
      // Removal affects the menu only; the item's registration in the redirector and its listeners
      // remain.
      remove(menuItems[i]);
    }
  }

  /**
   * Adds a separator between menu items.
   *
   * @return the separator added to this menu
   */
  public JSeparator addMenuSeparator()
  {
    // JPopupMenu.Separator draws as a menu separator and is not a JMenuItem, so checkEnabled
    // ignores it.
    JSeparator separator = new JPopupMenu.Separator();
    add(separator);

    return separator;
  }


  /**
   * Indicates that this menu can not be traversed with the keyboard focus
   */
  public boolean isFocusTraversable()
  {
    // Overrides the Component method so the menu is skipped by keyboard focus traversal.
    return false;
  }

  /**
   * Allows the menu to be notified of selection events that are relevant to the tree in order
   * to update the menu enabled status if visible.
   *
   * @param event The event which indicates which nodes are selected.
   */
  public void selectionEventOccured(EventObject event)
  {
    // Every handler receives the event even while the menu is hidden, so its state is current when
    // the menu next opens.
    Iterator handlers = m_Handlers.iterator();
    while (handlers.hasNext())
    {
      ((AbstractActionMenuHandler)handlers.next()).setCurrentSelectionEvent(event);
    }

    // if this menu is visible, then update the menu items.
    if (isVisible())
    {
      // Only the items are refreshed here. Subclass logic in enableDisableMenu itself does not
      // run, unlike in updateMenu.
      enableDisableMenuItems();
    }
  }

  /**
   * Set the ActionHandlerRedirector for this menu item.
   */
  protected void setActionHandlerRedirector(ActionHandlerRedirector theRedirector)
  {
    m_ActionHandlerRedirector = theRedirector;
  }

  /**
   * Allows the handlers to be set externally.  This should be based on the way the menu
   * indicates that it is used for popup or not.  If the menu is used for popups, all of
   * the handlers except for the first in the list should be used as they will be used for
   * properties changes.
   */
  protected void setHandlers(AbstractActionMenuHandler[] theHandlers)
  {
  }

  /**
   * Sets the reference to a menu which is a popup menu.
   *
   * @param theBaseMenu Menu refferred to a popup menu which represents this menu
   */
  protected void setPopupMenu(BaseMenu theBaseMenu)
  {
    m_PopupMenu = theBaseMenu;
  }

  /**
   * Dispose method for disposing all of the menu handlers associated with a menu
   */
  public void dispose()
  {
    // loop through all of the menu handlers to destroy each of them.
    Iterator handlers = m_Handlers.iterator();
    // The handler list is not cleared, so calling dispose twice disposes each handler twice.
    while (handlers.hasNext())
    {
      AbstractActionMenuHandler menuHandler = (AbstractActionMenuHandler)handlers.next();

      // destroy the current menu handler.
      menuHandler.dispose();
    }
  }

  /**
   * This implementation provides a the necessary hook into the popup infrastructure used
   * to implement popup menus.  The menu is set up so that if it is a popup menu, each
   * menu handler will receive a property change notification.  This is accomplished by
   * conditioning popup menus to process property changes (in initializePopupMenu) and
   * conditioning non popup menu handlers to ignore property changes.
   */
  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
  {
    // Notify the current menu that it should update the menu items based on the current state
    // of the system.
    enableDisableMenu();
  }

  /**
   * This implementation provides a the necessary hook into the popup infrastructure used
   * to implement popup menus.  The menu is set up so that if it is a popup menu, each
   * menu handler will receive a property change notification.  This is accomplished by
   * conditioning popup menus to process property changes (in initializePopupMenu) and
   * conditioning non popup menu handlers to ignore property changes.
   */
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
  }

  /**
   * This implementation provides a the necessary hook into the popup infrastructure used
   * to implement popup menus.  The menu is set up so that if it is a popup menu, each
   * menu handler will receive a property change notification.  This is accomplished by
   * conditioning popup menus to process property changes (in initializePopupMenu) and
   * conditioning non popup menu handlers to ignore property changes.
   */
  public void popupMenuCanceled(PopupMenuEvent e)
  {
  }

  /**
   * Allow the menu to update, enabling/disabling items as needed.
   */
  public void updateMenu()
  {
    // if this menu is visible, then update the menu items.
    if (isVisible())
    {
      // Goes through enableDisableMenu, so subclass overrides of that method also run.
      enableDisableMenu();
    }
  }

  /**
   * Walk through all the components in the menu and sets enabled/disabled status depending on whether
   * there is or no an enabled menu item.
   */
  public void checkEnabled()
  {
    // Enabled only if at least one visible, enabled JMenuItem exists. A JMenu counts, since it is
    // a JMenuItem, while separators do not. An empty menu ends up disabled.
    boolean b = false;

    for (int i = 0; i < getMenuComponentCount(); i++)
    {
      Component comp = getMenuComponent(i);
      if ((comp instanceof JMenuItem)
        && comp.isVisible()
        && comp.isEnabled())
      {
        b = true;
        break;
      }
    }
    setEnabled(b);
  }
}
