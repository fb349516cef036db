package zaltevo.dmv;

import zaltevo.shared.AlertInfoV4.AlertPriority;
import zaltevo.v1084api04.shared.DataStoreException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class provides the contents of the alert UI Filters panel. It is
 * agnostic as to whether it's a panel in a modal dialog or on a tab in a normal
 * window.
 */
class AlertUIFilterPanel
	extends JPanel
{
    // ------------
    // Constructors
    // ------------
    
    /**
     * Constructs a AlertUIFilterPanel.
     * 
     * @param alertManager the alert manager.
     */
    AlertUIFilterPanel(
            AlertManager alertManager)
    {
        // The working set is a new HashSet built from the manager's set, so checkbox toggles
        // change only this panel's copy until saveData is called.
        m_AlertManager = alertManager;
        m_OriginalPriorities = m_AlertManager.getFilteredAlertPriorities();
        m_FilteredPriorities = new HashSet<AlertPriority>(m_OriginalPriorities);
        
        initComponents();
    }

    
    // ---------
    // Accessors
    // ---------
    
    /**
     * Copies the data from the panel to the alert manager.
     * 
     * @param configurationPersisted passed on to the alert manager together
     * with the filtered priorities.
     * 
     * @throws DataStoreException if there is data store error.
     */
    void saveData(
            boolean configurationPersisted) throws DataStoreException
    {
        // m_OriginalPriorities is not updated here, so isDataChanged keeps comparing against the
        // priorities read at construction.
        m_AlertManager.setFilteredAlertPriorities(
                m_FilteredPriorities,
                configurationPersisted);
    }
    
    /**
     * Determines whether the data in the panel's controls have been changed 
     * and thus need to be saved back to the alert manager.
     * 
     * @return <code>true</code> if at least one of the controls' data have
     * been changed.
     */
    boolean isDataChanged()
    {
        // Set equality ignores order, so unchecking a box and checking it again returns to equal
        // sets and reports no change.
        return !m_OriginalPriorities.equals(m_FilteredPriorities);
    }
    

    // ---------------
    // Private Methods
    // ---------------
    
    /**
     * Initializes the panel's child components.
     */
    private void initComponents()
    {
        GroupLayout layout = new GroupLayout(this);
        JLabel introLabel =
            new JLabel(Resource.getString("ALERT_FILTER_INTRO_LABEL"));
        JLabel selectLabel =
            new JLabel(Resource.getString("ALERT_FILTER_SELECT_LABEL"));
        
        // One parallel horizontal group puts every component in a single column. The sequential
        // vertical group stacks them top to bottom, so each component must be added to both
        // groups.
        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup();
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        
        hGroup.addComponent(introLabel);
        hGroup.addComponent(selectLabel);
        
        vGroup.addComponent(introLabel);
        // A 12-pixel gap separates the intro from the select prompt, and a 6-pixel gap separates
        // the prompt from the first check box.
        vGroup.addGap(12);
        vGroup.addComponent(selectLabel);
        vGroup.addGap(6);
        
        // The check boxes appear in the enum's declaration order, one per AlertPriority constant.
        AlertPriority[] alertPriorities = getAlertPriorities();
        
        for (AlertPriority alertPriority : alertPriorities)
        {
            JCheckBox priorityCheckBox = buildPriorityCheckBox(alertPriority);
            
            hGroup.addComponent(priorityCheckBox);
            vGroup.addComponent(priorityCheckBox);
        }
        
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);

        setLayout(layout);
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    }
    
    /** 
     * @return all possible <tt>AlertPriority</tt>s. 
     */
    private AlertPriority[] getAlertPriorities()
    {
        return AlertPriority.values();
    }
    
    /**
     * Builds a check box for a particular alert priority.
     * 
     * @param targetAlertPriority the alert priority for which to build the 
     * check box.
     * 
     * @return a new check box
     */
    private JCheckBox buildPriorityCheckBox(
            AlertPriority targetAlertPriority)
    {
        // Both resource keys are built from the constant name, e.g. ALERT_PRIORITY_CRITICAL and
        // ALERT_PRIORITY_CRITICAL_MNEMONIC, so every AlertPriority constant needs both entries.
        String priorityString = 
            Resource.getString("ALERT_PRIORITY_" + targetAlertPriority.name());
        char mnemonic = 
            Resource.getChar(
                    "ALERT_PRIORITY_" + targetAlertPriority.name() + "_MNEMONIC");
        
        // The set holds the priorities being filtered out. A check box is therefore checked only
        // when its priority is absent from the set.
        boolean isSelected = !m_FilteredPriorities.contains(targetAlertPriority);
        JCheckBox priorityCheckBox = new JCheckBox(priorityString, isSelected);
        
        priorityCheckBox.setMnemonic(mnemonic);
        priorityCheckBox.addActionListener(new PriorityActionListener(targetAlertPriority));
        
        return priorityCheckBox;
    }


    // ----------------------------		
    // Inner Class PriorityActionListener
    // ----------------------------		
    
    /**
     * An inner class to handle user action.
     */
    private class PriorityActionListener
    implements ActionListener
    {
        /**
         * Constructs a PriorityActionListener.
         *  
         * @param targetPriority the target alert priority.
         */
        PriorityActionListener(
                AlertPriority targetPriority)
            {
                assert targetPriority != null;
                mi_Priority = targetPriority;
            }
        
        public void actionPerformed(
                ActionEvent actionEvent)
        {
            Object source = actionEvent.getSource();
            
            // With assertions disabled, a source other than a JCheckBox fails at the cast with a
            // ClassCastException instead.
            assert source instanceof JCheckBox;
            
            JCheckBox checkBox = (JCheckBox) source;
            
            // This mirrors the mapping in buildPriorityCheckBox: checking a box removes its
            // priority from the filtered set, and unchecking adds it back.
            if (checkBox.isSelected())
            {
                m_FilteredPriorities.remove(mi_Priority);
            } else
            {
                m_FilteredPriorities.add(mi_Priority);
            }
            
        }
     
        // ---------
        // Non-API Fields
        // ---------
        
        private final AlertPriority mi_Priority;
    }


    // ------
    // Fields
    // ------
    
    private final AlertManager                          m_AlertManager;
    private Set<AlertPriority>                          m_FilteredPriorities;
    private Set<AlertPriority>                          m_OriginalPriorities;
}
