/*
 * Builds a Swing preferences panel that edits trace settings for every TraceComponent through a
 * tree of LoggerProperties nodes, and applies them when the dialog commits. find() builds the tree
 * from the current components. Selecting nodes runs updateProperties, which copies the values the
 * selected nodes share into the level and file controls. User edits go through
 * AbstractTreeNodeChange subclasses, which write into each selected node's LoggerProperties and
 * repaint it, while m_IsUpdating stops control changes made by updateProperties from being written
 * back. performCommitAction clears the root logger's handlers, walks the tree with saveTree to set
 * each component's level and handlers, and then sets global tracing from the Off/On/Cache radio
 * group.
 */
package zaltevo.trace.prefs;

import zaltevo.trace.LoggerFactory;
import zaltevo.trace.PreferenceFileHandler;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1084api04.shared.DoubleIcons;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel used to specify the trace options.
 */
public class LoggingPreferences extends DialogPanel implements TreeSelectionListener {
    /**
     * Internal padding that GridBagLayout adds to the package tree's scroll pane, on top of its
     * preferred size.
     */
    private static final int IPADX = 80; 
    private static final int IPADY = 50;
    /**
     * The scroll pane is square: both its minimum and preferred size are 300 by 300.
     */
    private static final int PACKAGE_SCROLLPANE_WIDTH = 300;
    private static final int PACKAGE_SCROLLPANE_HEIGHT = PACKAGE_SCROLLPANE_WIDTH;

    /**
     * Static channel for warnings, so the static getLoggingProperties can report failures as well
     * as the instance code.
     */
    private static TraceComponent m_TraceErrors = Trace.getErrorTraceComponent();

    private JCheckBox m_ConsoleCheckBox;
    private JRadioButton m_OffRadioButton;
    private JRadioButton m_OnRadioButton;
    private JRadioButton m_CacheRadioButton;
    private JLabel m_ModulesLabel;
    private JCheckBox m_FileCheckBox;
    private JComboBox m_FileHandlerComboBox;
    /**
     * Handler shown in the file combo when every selected node agrees on having no file handler at
     * all.
     */
    private FileHandler m_DefaultFileHandler;  
    /**
     * Remembered so that cancelling the file chooser can put the combo back on the handler chosen
     * before it.
     */
    private FileHandler m_LastSelectedFileHandler;
    /**
     * True while updateProperties is pushing node values into the controls.
     * AbstractTreeNodeChange.run and the file check box listener test it, so the listeners fired
     * by those programmatic changes leave the nodes untouched.
     */
    private boolean m_IsUpdating = false;
    private JCheckBox m_LevelCheckBox;
    private JComboBox m_LevelComboBox;
    private ButtonGroup m_OnOffButtonGroup = new ButtonGroup();
    private JTree m_PackageClassTree;
    private ConsoleHandler m_defaultConsoleHandler;
    private JButton m_RemoveCustomizationsButton;
    /**
     * True whenever the Off radio button is deselected, which covers both On and Cache.
     * performCommitAction passes it to Trace.setEnabled, and saveTree clears every component when
     * it is false.
     */
    private boolean m_GlobalTracing = false;
    /**
     * Set while the file chooser is showing, so the file check box listener ignores the
     * setSelected calls made around the dialog.
     */
    private boolean m_FileChooserOpen = false;

    /**
     * Creates a new LoggingPreferences panel.
     */
    public LoggingPreferences() {
        super (2,
               false);        
        JPanel onOffPanel = new JPanel();
        // Base constraints that every component below clones and adjusts. GridBagConstraints.clone
        // also copies the Insets, so changing insets.left on a copy leaves the base untouched.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        ContentPanel dialogContent = new ContentPanel(false);
        dialogContent.setLayout(new GridBagLayout());
        dialogContent.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        dialogContent.setMinimumSize(new Dimension(50, 100));

        onOffPanel.setLayout(new GridBagLayout());
        
        m_OffRadioButton = new JRadioButton(Resource.getString("OFF_BUTTON_LABEL")); // NOT LOCALIZABLE
        m_OffRadioButton.setMnemonic(Resource.getChar("OFF_BUTTON_LABEL_MNEMONIC")); // NOT LOCALIZABLE
        m_OffRadioButton.setMargin(new Insets(0, 0, 0, 0));
        m_OffRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Offsets the Off button 12 pixels more than the other buttons in its row, which lines it
        // up with the Modules label beneath.
        GridBagConstraints buttonsConstraints = (GridBagConstraints)gridBagConstraints.clone();
        buttonsConstraints.insets.left = 12;
        onOffPanel.add(m_OffRadioButton, buttonsConstraints);
        
        m_OnRadioButton = new JRadioButton(Resource.getString("ON_BUTTON_LABEL")); // NOT LOCALIZABLE
        m_OnRadioButton.setMnemonic(Resource.getChar("ON_BUTTON_LABEL_MNEMONIC")); // NOT LOCALIZABLE
        m_OnRadioButton.setMargin(new Insets(0, 0, 0, 0));
        m_OnRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        buttonsConstraints = (GridBagConstraints)gridBagConstraints.clone();
        buttonsConstraints.gridx = 1;
        onOffPanel.add(m_OnRadioButton, buttonsConstraints);

        m_CacheRadioButton = new JRadioButton(Resource.getString("CACHE_BUTTON_LABEL")); // NOT LOCALIZABLE
        m_CacheRadioButton.setMnemonic(Resource.getChar("CACHE_BUTTON_LABEL_MNEMONIC")); // NOT LOCALIZABLE
        m_CacheRadioButton.setMargin(new Insets(0, 0, 0, 0));
        m_CacheRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        buttonsConstraints = (GridBagConstraints)gridBagConstraints.clone();
        buttonsConstraints.gridx = 2;
        onOffPanel.add(m_CacheRadioButton, buttonsConstraints);

        m_OnOffButtonGroup.add(m_OffRadioButton);
        m_OnOffButtonGroup.add(m_OnRadioButton);
        m_OnOffButtonGroup.add(m_CacheRadioButton);
        // Off is the starting choice. initialOptions later moves the selection to On when tracing
        // is already enabled, and find() may already have picked Cache.
        m_OffRadioButton.setSelected(true);
        m_ConsoleCheckBox = new JCheckBox(Resource.getString("CONSOLE_CHECK_BOX_LABEL"));
        m_ConsoleCheckBox.setMnemonic(Resource.getChar("CONSOLE_CHECK_BOX_LABEL_MNEMONIC"));
        m_ConsoleCheckBox.setMargin(new Insets(0, 0, 0, 0));
        m_ConsoleCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        buttonsConstraints = (GridBagConstraints)gridBagConstraints.clone();
        buttonsConstraints.gridx = 3;
        // Only the console check box takes extra horizontal space, so the settings button is
        // pushed to the far right edge.
        buttonsConstraints.weightx = 1.0;
        onOffPanel.add(m_ConsoleCheckBox, buttonsConstraints);
        JButton settingsButton = new JButton(Resource.getString("SETTINGS_BUTTON_LABEL"));
        settingsButton.setMnemonic(Resource.getChar("SETTINGS_BUTTON_LABEL_MNEMONIC"));
        buttonsConstraints = (GridBagConstraints)gridBagConstraints.clone();
        buttonsConstraints.gridx = 5;
        buttonsConstraints.insets.right = 0;
        buttonsConstraints.anchor = GridBagConstraints.EAST;
        // The settings button takes the rest of its row and is anchored east.
        buttonsConstraints.gridwidth = GridBagConstraints.REMAINDER;
        onOffPanel.add(settingsButton, buttonsConstraints);
        m_ModulesLabel = new JLabel(Resource.getString("MODULES_LABEL")); // NOT LOCALIZABLE
        m_ModulesLabel.setDisplayedMnemonic(Resource.getChar("MODULES_LABEL_MNEMONIC")); // NOT LOCALIZABLE
        buttonsConstraints = (GridBagConstraints)gridBagConstraints.clone();
        buttonsConstraints.insets.left = 12;
        buttonsConstraints.gridy = 1;
        buttonsConstraints.fill = GridBagConstraints.BOTH;
        buttonsConstraints.gridwidth = 6;
        onOffPanel.add(m_ModulesLabel, buttonsConstraints);
        GridBagConstraints panelConstraints = (GridBagConstraints)gridBagConstraints.clone();
        panelConstraints.insets.right = 12;
        panelConstraints.weightx = 1.0;
        panelConstraints.gridwidth = 6;
        panelConstraints.fill = GridBagConstraints.HORIZONTAL;
        dialogContent.add(onOffPanel, panelConstraints);
        
        
        // Must run after the console check box and the cache radio button exist, because find()
        // sets both from the state of the existing components.
        DefaultMutableTreeNode top = find();
        
        DefaultTreeModel treeModel = new DefaultTreeModel(top);
        m_PackageClassTree = new JTree(treeModel);
        m_PackageClassTree.setMinimumSize(new Dimension(50, 50));
        JScrollPane scrollPane = new JScrollPane(m_PackageClassTree);
        panelConstraints = (GridBagConstraints)gridBagConstraints.clone();
        panelConstraints.gridy = 1;
        panelConstraints.weighty = 1.0;
        panelConstraints.weightx = 1.0;
        panelConstraints.fill = GridBagConstraints.BOTH;
        panelConstraints.gridwidth = 6;
        panelConstraints.ipadx = IPADX;
        panelConstraints.ipady = IPADY;
        panelConstraints.insets = new Insets(12, 12, 0, 12);
        dialogContent.add(scrollPane, panelConstraints);
        scrollPane.setMinimumSize(new Dimension(PACKAGE_SCROLLPANE_WIDTH, PACKAGE_SCROLLPANE_HEIGHT));
        scrollPane.setPreferredSize(new Dimension(PACKAGE_SCROLLPANE_WIDTH, PACKAGE_SCROLLPANE_HEIGHT));
        // Discontiguous selection lets several nodes be edited at once; each change action applies
        // to every selected path.
        m_PackageClassTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        //Listen for when the selection changes.
        m_PackageClassTree.getSelectionModel().addTreeSelectionListener(this);
        m_PackageClassTree.setCellRenderer(new TraceNodeRenderer());
        // Registering the tree with the tooltip manager lets the renderer's per-node status string
        // appear on hover.
        javax.swing.ToolTipManager.sharedInstance().registerComponent(m_PackageClassTree);
        m_RemoveCustomizationsButton = new JButton(Resource.getString("REMOVE_CUSTOMIZATION_LABEL"));
        m_RemoveCustomizationsButton.setMnemonic(Resource.getChar("REMOVE_CUSTOMIZATION_LABEL_MNEMONIC"));
        panelConstraints = (GridBagConstraints)gridBagConstraints.clone();
        panelConstraints.gridy = 2;
        panelConstraints.gridwidth = 4;
        panelConstraints.insets = new Insets(12, 12, 0, 0);
        dialogContent.add(m_RemoveCustomizationsButton, panelConstraints);
        // Stays disabled until a selection that holds a customization is made; updateProperties
        // and setTracingEnabled set its state after that.
        m_RemoveCustomizationsButton.setEnabled(false);
        
        Logger logger = LoggerFactory.getLogger(LoggingPreferences.class.getName(), true);
        logger.info("Starting"); // NOT LOCALIZABLE
        // The default file handler and the console handler are shared objects from HandlersCache,
        // so changing their level affects every node that uses them.
        m_DefaultFileHandler = HandlersCache.getHandlersCache().getDefaultFileHandler();
        m_defaultConsoleHandler = HandlersCache.getHandlersCache().getConsoleHandler();
      
        m_LevelCheckBox = new JCheckBox(Resource.getString("LEVEL_CHECK_BOX_LABEL"));
        m_LevelCheckBox.setMnemonic(Resource.getChar("LEVEL_CHECK_BOX_LABEL_MNEMONIC"));
        panelConstraints = (GridBagConstraints)gridBagConstraints.clone();
        panelConstraints.gridy = 3;
        panelConstraints.anchor = GridBagConstraints.NORTHWEST;
        panelConstraints.insets = new Insets(6, 12, 0, 0);
        dialogContent.add(m_LevelCheckBox, panelConstraints);
        m_LevelCheckBox.setMargin(new Insets(0, 0, 0, 0));
        

        // Level choices for a node, with ALL and OFF before the usual range from SEVERE down to
        // FINEST.
        m_LevelComboBox = new JComboBox(new DefaultComboBoxModel(new Level[] {
                                   Level.ALL,
                                   Level.OFF,
                                   Level.SEVERE,
                                   Level.WARNING,
                                   Level.INFO,
                                   Level.CONFIG,
                                   Level.FINE,
                                   Level.FINER,
                                   Level.FINEST
                                              }));
        panelConstraints = (GridBagConstraints)gridBagConstraints.clone();
        panelConstraints.gridx = 1;
        panelConstraints.gridy = 3;
        panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        panelConstraints.insets = new Insets(6, 6, 0, 12);
        dialogContent.add(m_LevelComboBox, panelConstraints);
        m_LevelComboBox.setSize(m_LevelComboBox.getPreferredSize());
        m_LevelComboBox.setRenderer(new LogComboBoxRenderer());

        m_FileCheckBox = new JCheckBox(Resource.getString("FILE_CHECK_BOX_LABEL"));
        m_FileCheckBox.setMnemonic(Resource.getChar("FILE_CHECK_BOX_LABEL_MNEMONIC"));
        m_FileCheckBox.setMargin(new Insets(0, 0, 0, 0));
        panelConstraints = (GridBagConstraints)gridBagConstraints.clone();
        panelConstraints.gridy = 4;
        panelConstraints.insets = new Insets(6, 12, 12, 0);
        dialogContent.add(m_FileCheckBox, panelConstraints);


        m_FileHandlerComboBox = new JComboBox();
        panelConstraints = (GridBagConstraints)gridBagConstraints.clone();
        panelConstraints.gridx = 1;
        panelConstraints.gridy = 4;
        panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        panelConstraints.insets = new Insets(6, 6, 12, 12);
        dialogContent.add(m_FileHandlerComboBox, panelConstraints);
        // A null skip argument means no cached handler is left out, so the first model lists every
        // cached file handler plus the browse entry at the end.
        m_FileHandlerComboBox.setModel(createFileHandlerComboBoxModel(null));
        setTitle(Resource.getString("TRACE_WINDOW_TITLE")); // NOT LOCALIZABLE
        
        // Listeners are attached only after the controls and tree are set up, so the setSelected
        // calls made earlier, including those in find(), trigger no actions.
        setListeners(settingsButton);
        
        // Expands the root so the first level of components is visible.
        m_PackageClassTree.expandRow(0);
        
        // Runs after setListeners so that selecting On goes through the Off button's item listener
        // and updates m_GlobalTracing.
        initialOptions();
        
        // Ties the Modules label's mnemonic to the tree, so the mnemonic moves focus there.
        m_ModulesLabel.setLabelFor(m_PackageClassTree);
        
        setContentPanel(dialogContent);
    }

    /**
     * Wires every control to its action. Level and file edits go through the
     * AbstractTreeNodeChange subclasses, which apply to all selected nodes; the console check box
     * applies to the root node only.
     */
    private void setListeners(JButton settingsButton) {
        m_ConsoleCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The console setting always goes to the root node, whatever nodes are selected.
                new SetConsoleAction().run(m_ConsoleCheckBox);
            }
        });
        m_OffRadioButton.getModel().addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent itemEvent) {
                int stateChange = itemEvent.getID();
                // Listens to the Off button alone. Moving the selection to either On or Cache
                // deselects Off, so one listener covers the whole group.
                if (stateChange == ItemEvent.ITEM_STATE_CHANGED) {
                    m_GlobalTracing =
                        (itemEvent.getStateChange() == ItemEvent.DESELECTED);
                    setTracingEnabled(m_GlobalTracing);
                }
            }
        });    
        m_RemoveCustomizationsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Clears level, console and file customizations on every selected node, repaints
                // those nodes, then refreshes the controls from the new values.
                removeCustomizedProperties(true, true, true);
                updateTreeNodes();
                updateProperties();
            }
        });
        m_LevelCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Toggles whether the selected nodes set their own level; the level currently
                // shown in the combo goes with the request.
                new SetLevelInheritedAction().run((Level)m_LevelComboBox.getSelectedItem());
            }
        });
        m_LevelComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent itemEvent) {
                // Changing the combo fires DESELECTED for the old item and then SELECTED for the
                // new one, so only SELECTED is acted on to apply each change once.
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    new SetLevelAction().run((Level)itemEvent.getItem());
                }
            }
        });
        m_FileHandlerComboBox.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent itemEvent) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    // The item may be a FileHandler or the browse string; SetFileHandlerAction
                    // tells them apart.
                    new SetFileHandlerAction().run(itemEvent.getItem());
                }
            }
        });

            settingsButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                    settingsButtonActionPerformed(actionEvent);
                }
            });

            m_FileCheckBox.getModel().addItemListener(new java.awt.event.ItemListener() {

                public void itemStateChanged(java.awt.event.ItemEvent itemEvent) {
                    int stateChange = itemEvent.getID();
                    // Ignored while the file chooser is open, so the check box changes made around
                    // the dialog do not start another action.
                    if (stateChange == ItemEvent.ITEM_STATE_CHANGED && !m_FileChooserOpen) {
                        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                            m_FileHandlerComboBox.setEnabled(true);
                            // Checking the box applies whatever item the combo shows. If that is
                            // the browse entry, the file chooser opens.
                            new SetFileHandlerAction().run(m_FileHandlerComboBox.getSelectedItem());
                        }
                        else {
                            m_FileHandlerComboBox.setEnabled(false);
                            // Unchecking clears only the file handler of the selected nodes, and
                            // only when the user did it; updateProperties unchecking the box
                            // leaves the nodes alone.
                            if (!m_IsUpdating) {
                                removeCustomizedProperties(false, false, true);
                                updateTreeNodes();
                                updateProperties();
                            }
                            
                        }
                    }
                }
            });

    }
   
    /**
     * Syncs the radio buttons with Trace.isEnabled(). A Cache selection made by find() is kept.
     * setTracingEnabled is called directly because calling setSelected(false) on On while Off is
     * already selected fires no event.
     */
    private void initialOptions() {

        m_GlobalTracing = Trace.isEnabled();
        if (!m_CacheRadioButton.isSelected()) {
            m_OnRadioButton.setSelected(m_GlobalTracing);
        }
        setTracingEnabled(m_GlobalTracing);
    }

    /**
     * Loads the logging configuration file named by the java.util.logging.config.file system
     * property. Any failure is logged as a warning, including an unset property, for which new
     * File(null) throws, or a file that cannot be read. The method still returns the Properties,
     * which may then be empty or only partly loaded.
     */
    public static Properties getLoggingProperties() {
        Properties properties = new Properties();
        BufferedInputStream inputFileStream = null;
        try {
            File logConfigFile = new File(System.getProperty("java.util.logging.config.file")); // NOT LOCALIZABLE
            inputFileStream = new BufferedInputStream(new FileInputStream(logConfigFile));
            properties.load(inputFileStream);
        }
        catch (Exception e) {
            m_TraceErrors.printStackTrace(Level.WARNING, e);
        }
        finally {
            // The stream is closed in finally whether or not loading succeeded; a failure while
            // closing is only logged.
            try {
                if (inputFileStream != null) {
                    inputFileStream.close();
                }
            }
            catch (Exception e) {
                m_TraceErrors.printStackTrace(Level.WARNING, e);
            }
        }
        return properties;
    }
    
    /**
     * Applies the settings of the tree to the trace components.
     */
    public void performCommitAction() throws Exception {
        // Clears the root logger's handlers first, so handlers from earlier settings do not stay
        // attached on top of those saveTree adds.
        removeAllHandlers(LoggerFactory.getLogger("", false)); // NOT LOCALIZABLE
        // The tree is saved before tracing is enabled, so components already carry their new
        // levels and handlers when tracing switches on.
        saveTree((DefaultMutableTreeNode)m_PackageClassTree.getModel().getRoot());
        Trace.setEnabled(m_GlobalTracing);
        super.performCommitAction();
    }

    /**
     * Applies one node's LoggerProperties to its TraceComponent, then recurses into the children
     * in pre-order. The level and limit below are the push level and buffer size used for memory
     * handlers when the config file lacks them or holds bad values.
     */
    private void saveTree(DefaultMutableTreeNode node) {
        Level level = Level.WARNING;
        int limit = 1000;
        LoggerProperties properties = (LoggerProperties)node.getUserObject();
        TraceComponent component = properties.getTraceComponent();
        // With tracing off, or with nothing customized on this node, the component goes back to an
        // inherited level and no handlers. This happens only if a logger with that name already
        // exists.
        if (!m_GlobalTracing
                || (!properties.isLevelSet() &&
                        !properties.isFileHandlerSet() && 
                        !properties.isConsoleHandlerSet())) {

            if (LoggerFactory.getLogger(properties.getLoggerName(), false) != null) {
                component.setLevel(null);
                component.removeAllHandlers();
            }
        }
        else {
            if (properties.isLevelSet()) {
                component.setLevel(properties.getLevel());
            }
            else {
                // A null level makes the component inherit its level instead of keeping one set by
                // an earlier commit.
                component.setLevel(null);    
            }
            // Handlers are cleared before the chosen ones are added, so repeated commits do not
            // stack duplicate handlers.
            component.removeAllHandlers();
            if (properties.isFileHandlerSet()) {
                // In Cache mode the file handler is wrapped in a PreferenceMemoryHandler, which
                // uses the limit and push level read from the config file.
                if (m_CacheRadioButton.isSelected()) {
                    Properties traceProperties = getLoggingProperties();
                    try {
                        // The level is parsed before the limit. If the level is missing,
                        // Level.parse(null) throws and the limit stays 1000. If only the size is
                        // missing, the parsed level is kept and the limit stays 1000.
                        level = Level.parse(traceProperties.getProperty(TraceSettingsDialog.MEMORY_HANDLER_PUSH));
                        limit = Integer.parseInt(traceProperties.getProperty(TraceSettingsDialog.MEMORY_HANDLER_SIZE));
                    }
                    catch (Exception e) {
                        m_TraceErrors.printStackTrace(Level.WARNING, e);
                    }
                    component.addHandler(new PreferenceMemoryHandler(
                            (PreferenceFileHandler)properties.getFileHandler(),
                            limit, level));
                }
                else {
                    component.addHandler(properties.getFileHandler());
                }
            }
            if (properties.isConsoleHandlerSet()) {
                // The console handler is added alongside any file handler, so one component can
                // write to both.
                component.addHandler(properties.getConsoleHandler());                            
            }
        }
        if (!node.isLeaf()) {
            Enumeration children = node.children();
            while (children.hasMoreElements()) {
                saveTree((DefaultMutableTreeNode)children.nextElement());
            }                        
        }
    }
    
    /**
     * A null logger is ignored. getHandlers returns an array, so removing handlers inside the loop
     * does not disturb the iteration.
     */
    private void removeAllHandlers(Logger logger) {
        if (logger == null) return;
        Handler[] handlers = logger.getHandlers();
        for (int i=0; i<handlers.length; i++) {
            logger.removeHandler(handlers[i]);
        }
    }
    
    /**
     * Enables the options according to the selection in the tree.
     */
    public void valueChanged(TreeSelectionEvent e) {
        final DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)m_PackageClassTree.getLastSelectedPathComponent();
        
        /* if nothing is selected */ 
        if (node == null) {
            // With nothing selected, every per-node control is disabled, including the remove
            // button.
            setOptionsEnabled(false);
            m_RemoveCustomizationsButton.setEnabled(false);
            return;
        }
        setOptionsEnabled(true);    
        // Copies the values the current selection shares into the level and file controls.
        updateProperties();
    }
    
    /**
     * Each flag picks one customization to clear on the selected nodes. A null or empty selection
     * changes nothing, and nodes whose user object is not a LoggerProperties are skipped.
     */
    protected void removeCustomizedProperties(final boolean unsetLevel, final boolean unsetConsole, final boolean unsetFile) {
        TreePath[] selections = m_PackageClassTree.getSelectionPaths();
        if (selections != null && selections.length > 0) {
            for (int i=0; i<selections.length; i++) {
                final TreeNode node = (TreeNode)selections[i].getLastPathComponent();
                if (node instanceof DefaultMutableTreeNode) {
                    final Object object = ((DefaultMutableTreeNode)node).getUserObject();
                    if (object instanceof LoggerProperties) {
                        LoggerProperties loggerProperties = (LoggerProperties)object;
                        if (unsetLevel) {
                            loggerProperties.setLevel(null);
                        }
                        if (unsetConsole) {
                            loggerProperties.setConsoleHandler(null);
                        }
                        if (unsetFile) {
                            loggerProperties.setFileHandler((FileHandler)null);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Lists every cached file handler except one equal to skip, then always appends the browse
     * entry, so the model is never empty. For example, with cached handlers A and B and skip B,
     * the model is [A, browse].
     */
    private final DefaultComboBoxModel createFileHandlerComboBoxModel(FileHandler skip) {
        Iterator iterator = HandlersCache.getHandlersCache().getFileHandlers().iterator();
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        FileHandler fileHandler;
        while (iterator.hasNext()) {
            fileHandler = (FileHandler)iterator.next();
            if (skip == null || !skip.equals(fileHandler)) {
                comboBoxModel.addElement(fileHandler);
            }
        }
        
        comboBoxModel.addElement(Resource.getString("BROWSE_ITEM")); // NOT LOCALIZABLE
        return comboBoxModel;
    }
                
    /**
     * Applies a file handler chosen in the combo to the selected nodes. When the browse entry is
     * chosen, it first asks for a file and creates or fetches a handler for it.
     */
    private class SetFileHandlerAction extends AbstractTreeNodeChange<Object> {

        
        /**
         * Causes the appropriate action or prompt to appear based
         * on whether the item selected is a file handler or "Browse..."
         */
        public void run(Object object) {
            // Nothing happens while the combo is disabled, for example during setModel or
            // setSelectedItem calls made while the file check box is unchecked.
            if (!m_FileHandlerComboBox.isEnabled()) {
                return;
            }
            // A handler item is applied straight away and remembered, so a later cancelled browse
            // can return to it.
            if (object instanceof FileHandler) {
                super.run(object);                
                m_LastSelectedFileHandler = (FileHandler)object;
            }
            else if (m_FileCheckBox.isSelected()) {
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setDialogTitle(Resource.getString("SELECT_TRACE_FILE_TITLE")); // NOT LOCALIZABLE
                m_FileChooserOpen = true;
                int fileChooserReturnValue = fileChooser.showDialog(
                                                 LoggingPreferences.this,
                                                 Resource.getString("OK_BUTTON_LABEL"));
                // Keeps the file check box checked after the dialog; m_FileChooserOpen is still
                // set here, so its listener does nothing.
                m_FileCheckBox.setSelected(true);
                if (fileChooserReturnValue == JFileChooser.APPROVE_OPTION) {
                    String fileName = fileChooser.getSelectedFile().getAbsolutePath();
                    try {
                        PreferenceFileHandler fileHandler = null;
                        // HandlersCache returns a handler for the chosen path. The model is then
                        // rebuilt so that handler is listed, leaving out the handler inherited
                        // from the first selected node's parent.
                        fileHandler = HandlersCache.getHandlersCache().getFileHandler(fileName);
                        m_FileHandlerComboBox.setModel(createFileHandlerComboBoxModel(getParentFileHandler()));
                        m_FileHandlerComboBox.setSelectedItem(fileHandler);
                        m_FileHandlerComboBox.setSize(m_FileHandlerComboBox.getPreferredSize());
                        // Applies the new handler to every selected node through the base class.
                        super.run(fileHandler);
                    }
                    catch (SecurityException e) {
                        Trace.printStackTrace(107, Level.WARNING, e);
                    }
                    catch (IOException e) {
                        Trace.printStackTrace(107, Level.WARNING, e);
                    }
                }
                else {
                    // On cancel, the combo goes back to the last handler chosen when one exists
                    // and the model holds more than the browse entry; otherwise the file box is
                    // unchecked. Because the flag is still set, that uncheck does not clear the
                    // nodes' file handlers.
                    if (m_LastSelectedFileHandler != null &&
                            m_FileHandlerComboBox.getModel().getSize() > 1) {
                        m_FileHandlerComboBox.setSelectedItem(m_LastSelectedFileHandler);
                    }
                    else {
                        m_FileCheckBox.setSelected(false);
                    }
                }
                m_FileChooserOpen = false;
            }
        }
        
        /**
         * Only the first selected path is used. Returns null when there is no selection or the
         * node has no user object.
         */
        private FileHandler getParentFileHandler() {
            TreePath[] selections = m_PackageClassTree.getSelectionPaths();
            if (selections != null && selections.length > 0) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode)selections[0].getLastPathComponent();
                final Object object = node.getUserObject();
                if (object != null) {
                    return ((LoggerProperties)object).getParentFileHandler();
                }
            }
            return null;
        }
                    
        /**
         * Sets a node's options for the type of file handler specified.
         */
        protected void doChange(Object parameter, LoggerProperties loggerProperties) {
            // With the file check box unchecked the node's file handler is set to null, so running
            // this action then clears it.
            loggerProperties.setFileHandler(m_FileCheckBox.isSelected() ?
                    (FileHandler)parameter : null);
        }
    }
    
    /**
     * A checked level box gives the selected nodes the combo's level. An unchecked box passes null
     * so they inherit it. The combo's enabled state follows the box.
     */
    public class SetLevelInheritedAction extends SetLevelAction {
        protected void doChange(Level parameter, LoggerProperties loggerProperties) {
            boolean levelSet = m_LevelCheckBox.isSelected();
            super.doChange(levelSet ? parameter : null, loggerProperties);
            m_LevelComboBox.setEnabled(levelSet);
        }
    }
    /**
     * Writes the given level, which may be null, into each selected node through
     * AbstractTreeNodeChange.
     */
    private class SetLevelAction extends AbstractTreeNodeChange<Level> {
                    
        /**
         * Sets a node's tracing settings for the level specified.  A null 
         * level is acceptable.
         */
        protected void doChange(Level level, LoggerProperties logAdapter) {
            logAdapter.setLevel(level);
        }
    }
    /**
     * Unlike the other actions this one works on the root node alone and ignores the tree
     * selection.
     */
    private class SetConsoleAction {
        protected void doChange(AbstractButton checkBox, LoggerProperties logAdapter) {
            // Setting ConsoleHandler and Level
            if (checkBox.isSelected()) {
                // The console level comes from the config file and defaults to ALL when the key is
                // absent. It is trimmed before Level.parse, and it is set on the shared console
                // handler itself.
                String consoleLevel = LoggingPreferences.getLoggingProperties()
                                          .getProperty(TraceSettingsDialog.CONSOLE_HANDLER_LEVEL,
                                                       Level.ALL.getName());
                m_defaultConsoleHandler
                    .setLevel(Level.parse(consoleLevel.trim()));
                logAdapter.setConsoleHandler(m_defaultConsoleHandler);
            }
            else {
                logAdapter.setConsoleHandler(null);
            }
        }

        /**
         * After the root changes, nodeChanged and updateUI repaint the tree so children showing
         * inherited values are redrawn too.
         */
        public void run(AbstractButton checkBox) {
            DefaultTreeModel treeModel = (DefaultTreeModel)m_PackageClassTree.getModel();
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
            
            doChange(checkBox, (LoggerProperties)rootNode.getUserObject());
            treeModel.nodeChanged(rootNode);
            m_PackageClassTree.updateUI();
        }
    }
          
    /**
     * Builds the tree from Trace's components and links each node to its parent's node by tag. A
     * parent's node must already be in the map when its child is met, so the parent must come
     * earlier in getTraceComponents() order. The root is the component with no parent.
     */
    private final DefaultMutableTreeNode find() {
        DefaultMutableTreeNode root = null;
        boolean tracingInMemory = false;
        
        
        Trace trace = Trace.getTrace();

        /* Get a "flat" map of the logprop tree.
        */
        Map<String, DefaultMutableTreeNode> hashtable = new java.util.LinkedHashMap<String, DefaultMutableTreeNode>();
        
        /* create all the nodes.
         */
        Iterator traceComponentIterator = trace.getTraceComponents().values().iterator();
        TraceComponent traceComponent;
        LoggerProperties loggerProperties;
        while (traceComponentIterator.hasNext()) {
                
            traceComponent = (TraceComponent)traceComponentIterator.next();
            TraceComponent parentTraceComponent = traceComponent.getParent();
            DefaultMutableTreeNode parentNode =
                parentTraceComponent != null
                    ? hashtable.get(traceComponent.getParentTag())
                    : null;
            loggerProperties = new LoggerProperties(traceComponent);
            // Any component that already has a memory handler means tracing was cached, which is
            // recorded to select the Cache radio button below.
            if (loggerProperties.getMemoryHandler() != null) {
                tracingInMemory = true;
            }
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(loggerProperties);
            hashtable.put(traceComponent.getTag(), node);
            if (parentTraceComponent == null) {
                root = node;
                // The root gets a placeholder parent with empty names, so it can resolve parent
                // lookups like any other node.
                loggerProperties.setParent(new LoggerProperties(
                                                   "", // NOT LOCALIZABLE
                                                   "")); // NOT LOCALIZABLE
                // The console check box starts out reflecting whether the root already has a
                // console handler.
                if (loggerProperties.isConsoleHandlerSet()) {
                    m_ConsoleCheckBox.setSelected(loggerProperties.getConsoleHandler() != null);
                }
                // If the root has no file handler of its own, it takes the placeholder parent's
                // file handler and the placeholder's is cleared. That moves the value onto the
                // root rather than letting the root inherit it.
                if (!loggerProperties.isFileHandlerSet()) {
                    loggerProperties.setFileHandler(loggerProperties.getParent().getFileHandler());
                    loggerProperties.getParent().setFileHandler(null);
                }
            }
            else {
                // Children link to their parent's LoggerProperties, which is where inherited
                // values come from.
                loggerProperties.setParent(((LoggerProperties)parentNode.getUserObject()));
                parentNode.add(node);
            }
        }
        
        if (tracingInMemory) {
            m_CacheRadioButton.setSelected(tracingInMemory);
        }
        
        return root;
    }

    
    /**
     * A node counts as customized when it sets its own level, console handler or file handler.
     */
    private boolean isCustomized(LoggerProperties loggerProperties) {
        return (loggerProperties.isLevelSet() ||
                loggerProperties.isConsoleHandlerSet() ||
                loggerProperties.isFileHandlerSet());
    }
    
    /**
     * Each combo is enabled only when its check box is checked as well; the console box is handled
     * in setTracingEnabled.
     */
    private final void setOptionsEnabled(final boolean b) {
        m_LevelCheckBox.setEnabled(b);
        m_LevelComboBox.setEnabled(m_LevelCheckBox.isSelected() && b);
        m_FileCheckBox.setEnabled(b);
        m_FileHandlerComboBox.setEnabled(m_FileCheckBox.isSelected() && b);
    }

    private void settingsButtonActionPerformed(ActionEvent actionEvent) {
        // The settings dialog is a child of this panel.
        showChild(new TraceSettingsDialog(), false);
    }
    
    /**
     * Enables or disables the tracing controls.
     */
    private final void setTracingEnabled(boolean globalTracing) {
        // The per-node controls need tracing to be on and a node to be selected; the tree and the
        // console box need tracing only.
        m_PackageClassTree.setEnabled(globalTracing);
        m_ConsoleCheckBox.setEnabled(globalTracing);
        setOptionsEnabled(globalTracing && !m_PackageClassTree.isSelectionEmpty());
        m_RemoveCustomizationsButton.setEnabled(globalTracing && !m_PackageClassTree.isSelectionEmpty());
        if (globalTracing) {
            m_PackageClassTree.updateUI();
        }
    }
    
    /**
     * Compares the first selected node with each other selected node, and shows a value only when
     * they all agree. m_IsUpdating is held for the whole method so the control changes made here
     * do not write back into the nodes.
     */
    private void updateProperties() {
        boolean isLevelSame = true;
        Level level = null;
        boolean isLevelSetSame = true;
        boolean isConsoleHandlerSame = true;
        boolean isFileSame = true;
        boolean isFileSetSame = true;
        boolean consoleHandlerSet;
        boolean isCustomized = false;
        
        try {
            m_IsUpdating = true;
            if (!m_PackageClassTree.isSelectionEmpty()) {
                LoggerProperties loggerProperties;
                TreePath[] selectedNodes = m_PackageClassTree.getSelectionPaths();
                loggerProperties = (LoggerProperties)((DefaultMutableTreeNode)selectedNodes[0].getLastPathComponent()).getUserObject();
                level = loggerProperties.getLevel();
    
                boolean levelSet = loggerProperties.isLevelSet();
                consoleHandlerSet = loggerProperties.isConsoleHandlerSet();
                FileHandler fileHandler = loggerProperties.getFileHandler();
                boolean isFileHandlerSet = loggerProperties.isFileHandlerSet();
    
                isCustomized |= isCustomized(loggerProperties);
    
                // The loop stops once the level, file and console comparisons have all failed,
                // since those are the only flags in its condition.
                for (int node=1;
                        node < selectedNodes.length &&
                            (isLevelSame | isFileSame | isConsoleHandlerSame);
                        node++) {
                    loggerProperties =
                        (LoggerProperties)((DefaultMutableTreeNode)selectedNodes[node].getLastPathComponent()).getUserObject();
                    // Both levels must be non-null and equal. Two nodes that both have a null
                    // level therefore count as different, and the combo shows nothing.
                    isLevelSame &= (level != null && level.equals(loggerProperties.getLevel()));
                    isLevelSetSame &= levelSet == loggerProperties.isLevelSet();
                    isFileSame &= (fileHandler == null && loggerProperties.getFileHandler() == null) ||
                                      (fileHandler != null && fileHandler.equals(loggerProperties.getFileHandler()));
                    isFileSetSame &= isFileHandlerSet == loggerProperties.isFileHandlerSet();
                    isConsoleHandlerSame &= consoleHandlerSet == loggerProperties.isConsoleHandlerSet();
                    isCustomized |= isCustomized(loggerProperties);
                }
                
                if (!isLevelSame) {
                    level = null;
                }
                // The level box is left unchecked and the combo disabled unless every node agrees
                // on whether it sets its level and the first one does. For example, if A sets
                // WARNING and B inherits, the box ends up unchecked.
                final boolean setLevel = !isLevelSetSame || !levelSet;
                m_LevelComboBox.setSelectedItem(level);
                m_LevelComboBox.setEnabled(!setLevel);
                m_LevelCheckBox.setSelected(!setLevel);
                if (!isFileSame) {
                    fileHandler = null;
                }
                else {
                    // When all nodes agree on having no file handler, the default file handler is
                    // shown instead of an empty choice.
                    if (fileHandler == null) {
                        fileHandler = m_DefaultFileHandler;
                    }
                }
                m_LastSelectedFileHandler = fileHandler;
                // loggerProperties now holds the last node visited, so that node's inherited
                // parent handler is the one left out of the rebuilt model.
                m_FileHandlerComboBox.setModel(createFileHandlerComboBoxModel(loggerProperties.getParentFileHandler()));
                m_FileHandlerComboBox.setSize(m_FileHandlerComboBox.getPreferredSize());
                m_FileHandlerComboBox.setSelectedItem(fileHandler);
                
                // The file box is checked only when all nodes agree on the set state and the first
                // one sets its own handler.
                m_FileCheckBox.setSelected(isFileSetSame && isFileHandlerSet);
                
                m_RemoveCustomizationsButton.setEnabled(isCustomized);            
            }
        } finally {
            // The flag is cleared in finally, so an exception cannot leave later user edits
            // ignored.
            m_IsUpdating = false;
        }
    }
    
    /**
     * Repaints every selected node after its properties change.
     */
    private void updateTreeNodes() {
        TreePath[] selectedNodes = m_PackageClassTree.getSelectionPaths();
        for (int i=0; i<selectedNodes.length; i++) {
            ((DefaultTreeModel)m_PackageClassTree.getModel()).nodeChanged((TreeNode)(selectedNodes[i].getLastPathComponent()));
           
        }
    } 

    /**
     * Shared template for tree edits. run applies doChange to each selected node's
     * LoggerProperties, then repaints it. Subclasses supply only doChange.
     */
    private abstract class AbstractTreeNodeChange<T> {
    
        public void run(T parameter) {
            // Skipped while updateProperties is driving the controls, and when nothing is
            // selected.
            if (m_IsUpdating || m_PackageClassTree.isSelectionEmpty()) {
                return;
            }
            
            final DefaultTreeModel model = (DefaultTreeModel)m_PackageClassTree.getModel();
            final TreePath[] selections = m_PackageClassTree.getSelectionPaths();
            for (int node=0; node < selections.length; node++) {       
                final DefaultMutableTreeNode treeNode =
                    (DefaultMutableTreeNode)selections[node].getLastPathComponent();
                LoggerProperties loggerProperties =
                    (LoggerProperties)treeNode.getUserObject();
                
                doChange(parameter, loggerProperties);
                model.nodeChanged(treeNode);
                // Non-root nodes are reloaded so their subtree is redrawn with the new inherited
                // values; a change to the root redraws the whole tree.
                if (!treeNode.isRoot()) {
                    model.reload(treeNode);
                }
                else {
                    m_PackageClassTree.updateUI();
                }
            }
        }
        
        protected abstract void doChange(T parameter, LoggerProperties loggerProperties);              

    }

    /**
     * Draws each node with a level icon, either set or inherited, plus a file icon when one
     * applies. A node whose subtree sets a level or file handler is drawn in bold.
     */
    private class TraceNodeRenderer extends DefaultTreeCellRenderer {
        
        /**
         * Icons keyed by Level: one set for levels a node sets itself, another for levels it
         * inherits.
         */
        private HashMap<Level, Icon> m_actualIcons;
        private HashMap<Level, Icon> m_inheritedIcons;
        private Font m_defaultFont;
        private Font m_setOnFont;
        private Icon m_InheritedFileIcon;
        private Icon m_FileIcon;
        
        /* Loads the icons for the levels, set and inherited, and for
         * the file handlers.
         */
        public TraceNodeRenderer() {
            m_actualIcons = new HashMap<Level, Icon>();
            m_inheritedIcons = new HashMap<Level, Icon>();
            m_actualIcons.put(Level.WARNING, Resource.getIcon("WARNING_ICON")); // NOT LOCALIZABLE
            m_actualIcons.put(Level.SEVERE, Resource.getIcon("SEVERE_ICON")); // NOT LOCALIZABLE
            m_actualIcons.put(Level.ALL, Resource.getIcon("ALL_ICON")); // NOT LOCALIZABLE
            m_actualIcons.put(Level.OFF, Resource.getIcon("OFF_ICON")); // NOT LOCALIZABLE
            m_actualIcons.put(Level.INFO, Resource.getIcon("INFO_ICON")); // NOT LOCALIZABLE
            m_actualIcons.put(Level.CONFIG, Resource.getIcon("CONFIG_ICON")); // NOT LOCALIZABLE
            m_actualIcons.put(Level.FINE, Resource.getIcon("FINE_ICON")); // NOT LOCALIZABLE
            m_actualIcons.put(Level.FINER, Resource.getIcon("FINER_ICON")); // NOT LOCALIZABLE
            m_actualIcons.put(Level.FINEST, Resource.getIcon("FINEST_ICON")); // NOT LOCALIZABLE
            m_inheritedIcons.put(Level.WARNING, Resource.getIcon("INHERITED_WARNING_ICON")); // NOT LOCALIZABLE
            m_inheritedIcons.put(Level.SEVERE, Resource.getIcon("INHERITED_SEVERE_ICON")); // NOT LOCALIZABLE
            m_inheritedIcons.put(Level.ALL, Resource.getIcon("INHERITED_ALL_ICON")); // NOT LOCALIZABLE
            m_inheritedIcons.put(Level.OFF, Resource.getIcon("INHERITED_OFF_ICON")); // NOT LOCALIZABLE
            m_inheritedIcons.put(Level.INFO, Resource.getIcon("INHERITED_INFO_ICON")); // NOT LOCALIZABLE
            m_inheritedIcons.put(Level.CONFIG, Resource.getIcon("INHERITED_CONFIG_ICON")); // NOT LOCALIZABLE
            m_inheritedIcons.put(Level.FINE, Resource.getIcon("INHERITED_FINE_ICON")); // NOT LOCALIZABLE
            m_inheritedIcons.put(Level.FINER, Resource.getIcon("INHERITED_FINER_ICON")); // NOT LOCALIZABLE
            m_inheritedIcons.put(Level.FINEST, Resource.getIcon("INHERITED_FINEST_ICON")); // NOT LOCALIZABLE
            m_FileIcon = Resource.getIcon("FILE_ICON");
            m_InheritedFileIcon = Resource.getIcon("INHERITED_FILE_ICON");
        }

        /**
         * The first icon is the level icon, taken from the set or inherited map. A file icon
         * follows when the node sets its own handler, or an inherited-file icon when it only
         * resolves one. Two icons are joined with DoubleIcons.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        
            LoggerProperties loggerProperties = null;
            List<Icon> icons = new ArrayList<Icon>();
            Icon iconToSet = null;
            Icon newIcon = null;
            if (value instanceof DefaultMutableTreeNode) {
                Object obj = (((DefaultMutableTreeNode)value).getUserObject());
                if (obj instanceof LoggerProperties) {
                    loggerProperties = (LoggerProperties)obj;
                    if (((LoggerProperties)obj).isLevelSet()) {
                        // A level missing from the map, null included, gives a null icon. It still
                        // counts as a list entry, so a node without a file handler ends up with no
                        // icon.
                        newIcon = m_actualIcons.get(loggerProperties.getLevel());
                    }
                    else {
                        newIcon = m_inheritedIcons.get(loggerProperties.getLevel());
                    }
                    icons.add(newIcon);
                    if ((loggerProperties).isFileHandlerSet()) {
                        icons.add(m_FileIcon);
                    }
                    else if ((loggerProperties).getFileHandler() != null) {
                        icons.add(m_InheritedFileIcon);
                    }
                    switch (icons.size()) {
                        case 0:
                            iconToSet = null;
                            break;
                        case 1:
                            iconToSet = icons.get(0);
                            break;
                        case 2:
                            iconToSet = new DoubleIcons(icons.get(0), icons.get(1), 1);
                            break;
                        case 3:
                            iconToSet = new DoubleIcons(
                                    icons.get(0),
                                    new DoubleIcons(icons.get(1), icons.get(2), 1),
                                    1);
                            break;
                        default:
                            m_TraceErrors.println(Level.WARNING, "Adding more than 3 icon.");
                            break;
                    }				
                }
            }
            // The superclass call resets the label for this row, so the icon, tooltip and font are
            // set after it.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            // Both fonts are taken once, from the first render: the default font and a bold copy
            // of the same face and size.
            if (m_defaultFont == null) {
                m_defaultFont = getFont();
                m_setOnFont = new Font(m_defaultFont.getName(), Font.BOLD, m_defaultFont.getSize());
            }
            setIcon(iconToSet);
            // Clearing the disabled icon makes a disabled tree draw from the icon just set rather
            // than one left from an earlier row.
            setDisabledIcon(null);
            if (loggerProperties != null) {
                setToolTipText(loggerProperties.getStatusString());
            }
            // Bold marks nodes that customize something themselves or below them.
            if (isSetOn(value)) {
                setFont(m_setOnFont);
            }
            else {
                setFont(m_defaultFont);
            }
            return this;
        }

        /**
         * True when the node sets its own level or file handler, or when any descendant does; it
         * searches the children recursively. A console handler alone does not count.
         */
        private boolean isSetOn(Object obj) {
            if (obj == null || !(obj instanceof DefaultMutableTreeNode)) {
                return false;
            }
            DefaultMutableTreeNode traceNode = (DefaultMutableTreeNode)obj;
            Object userObject = traceNode.getUserObject();
            if (!(userObject instanceof LoggerProperties)) {
                return false;
            }
            LoggerProperties loggerProperties = (LoggerProperties)userObject;
            if (loggerProperties.isLevelSet() || 
                    loggerProperties.isFileHandlerSet()) {
                return true;                
            }
            if (!traceNode.isLeaf()) {
                for (Enumeration children = traceNode.children(); children.hasMoreElements();) {
                    if (isSetOn(children.nextElement())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
