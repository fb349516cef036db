package zaltevo.samworks.uiframework;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 *  Model that is used to synchronize the current selection between a list and combo box.
 *  This model guarantees that the selection in the combo boxes list is always the same as the list
 */
public class ActionHandlerListDataModel extends AbstractListModel implements ComboBoxModel, ListDataListener
{
    /**
     * Registers itself on the wrapped list, so every change to that list resyncs the selection
     * before the change is forwarded.
     */
    public ActionHandlerListDataModel(ListModel actionHandlerList)
    {
        m_ActionHandlerList = actionHandlerList;
        m_ActionHandlerList.addListDataListener(this);   
    }
    
    public Object getElementAt(int i)
    {
        return m_ActionHandlerList.getElementAt(i);    
    }

    public Object getSelectedItem()
    {
        return m_SelectedActionHandler;    
    }

    public int getSize()
    {
        return m_ActionHandlerList.getSize();
    }

    public void setSelectedItem(Object object)
    {
        // Only update and fire change event if not the same
        if ((m_SelectedActionHandler != null && m_SelectedActionHandler.equals(object) == false) || 
            (m_SelectedActionHandler == null && object != null))
        {
            // When both values are null or they are equal, nothing is stored and no event fires.
            m_SelectedActionHandler = object;
            // A value that is not in the list gets index -1, so the next list change replaces it
            // with the first element.
            m_SelectedIndex = indexOf(object);
            
            // Tell this model that the entire list changed
            fireContentsChanged(this, -1, -1);                
        }
    }

    public void intervalAdded(ListDataEvent event)
    {
        // The selection is corrected before listeners hear of the change, so they never see a
        // selected item the list has lost.
        updateSelectedItem();        
        fireIntervalAdded(event.getSource(), event.getIndex0(), event.getIndex1());
    }

    public void intervalRemoved(ListDataEvent event)
    {
        updateSelectedItem();
        fireIntervalRemoved(event.getSource(), event.getIndex0(), event.getIndex1());
    }

    public void contentsChanged(ListDataEvent event)
    {
        updateSelectedItem();
        fireContentsChanged(event.getSource(), event.getIndex0(), event.getIndex1());  
    }
    
    boolean contains(Object object)
    {
        return indexOf(object) != -1;    
    }
    
    int indexOf(Object object)
    {
        int size = m_ActionHandlerList.getSize();
        
        for (int i = 0; i < size; i++)
        {
            // The first match wins, so with duplicates the lowest index is used.
            if (m_ActionHandlerList.getElementAt(i).equals(object))
            {
                return i;    
            }
        }

        return -1;
    }
    
    private synchronized void updateSelectedItem()
    {
        // This is the index we'll return to the combo box before we set our value
        int comboSelectionIndex = m_SelectedIndex;

        // If we don't have any data, deselect any selected item
        if (getSize() > 0)
        {
            // Consider anything invalid?
            if (m_SelectedIndex != -1 && m_SelectedActionHandler != null)
            {
                // If the user selected the last item, then the index might be past the end of the list
                if (m_SelectedIndex >= getSize())
                {
                    // Example: in [A,B,C] with C selected at 2, removing C leaves size 2, so B
                    // becomes selected. If the item is still in the list, just the index is updated.
                    m_SelectedIndex = indexOf(m_SelectedActionHandler);

                    if (m_SelectedIndex == -1)
                    {
                        setSelectedItem(getElementAt(getSize() - 1));
                    }
                }
                // If the object in the list doesn't match the currently selected data, then it 
                // is possible the list changed, so check if our previously selected item is in the list
                else if (getElementAt(m_SelectedIndex).equals(m_SelectedActionHandler) == false)
                {
                    // Only update if we can't find the previously selected item elsewhere
                    // in the list
                    m_SelectedIndex = indexOf(m_SelectedActionHandler);
                
                    if (m_SelectedIndex == -1)
                    {
                        // Example: in [A,B,C] with B selected at 1, removing B puts C at 1, so C
                        // is selected. If the item only moved, just the index is updated and no
                        // event fires.
                        setSelectedItem(getElementAt(comboSelectionIndex));
                    }
                }
            }
            // We already know we have data at this point, so doesn't matter if we had 
            // something selected or not, 
            else
            {
                // The list should keep something selected, so if we don't have 
                // anything selected, then select the first one
                setSelectedItem(getElementAt(0));
            }
        }
        // Don't have data, so clear selection 
        else
        {
            // This fires only if something was selected, because null-to-null is ignored.
            setSelectedItem(null);
        }
    }

    // Private data
    //-------------------
    private ListModel m_ActionHandlerList;
    private Object m_SelectedActionHandler = null;
    private int m_SelectedIndex = -1;
}
