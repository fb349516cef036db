/*
 * A Swing dialog panel for editing the application-wide java.util.logging options of the file
 * handler, the console handler and the in-memory cache handler. The constructor builds three
 * titled sub-panels and then fills their controls from LoggingPreferences, using lenient property
 * readers that fall back to defaults. ConfirmationContentPanel rejects inconsistent file count and
 * size limit combinations. performCommitAction merges the edited values into any existing logging
 * configuration, writes the result to a temporary file and points the
 * "java.util.logging.config.file" system property at it. The numeric fields share a verifier class
 * that keeps focus in a field until its text parses as an integer.
 */
package zaltevo.trace.prefs;

import zaltevo.shared.UserInterfaceConstants;
import zaltevo.trace.PreferenceFileHandler;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.MessagePanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class by which the user can set application wide logging options.  It
 * manages options for the log file handler, the in memory cache, and the
 * console output.
 *
 */
public class TraceSettingsDialog extends DialogPanel implements UserInterfaceConstants
{
    // default value fields
    public static final int DEFAULT_MAXIMUM_MEMORY_SIZE = 1000;

    // property suffixes for console handler
    private static final String CONSOLE_HANDLER_CLASS_NAME = ConsoleHandler.class.getName();
    /**
     * Each property key is the handler's fully qualified class name followed by a suffix from the
     * resource bundle. The same constant is used for reading in updateGUIComponents and for
     * writing in performCommitAction, so both sides always agree on the key.
     */
    public static final String CONSOLE_HANDLER_LEVEL = CONSOLE_HANDLER_CLASS_NAME +
                                                       Resource.getString("LEVEL_PROPERTY_SUFFIX");

    // text field width in columns
    private  static final int DEFAULT_NUMBER_COLUMNS = 8;

    // property suffixes for file handler
    private static final String FILE_HANDLER_CLASS_NAME = PreferenceFileHandler.class.getName();

    /**
     * Package-private so other classes in this package can look up the same file handler keys.
     */
    static final String FILE_HANDLER_APPEND = FILE_HANDLER_CLASS_NAME +
                                              Resource.getString("APPEND_PROPERTY_SUFFIX");
    static final String FILE_HANDLER_COUNT = FILE_HANDLER_CLASS_NAME +
                                             Resource.getString("COUNT_PROPERTY_SUFFIX");
    static final String FILE_HANDLER_LIMIT = FILE_HANDLER_CLASS_NAME +
                                             Resource.getString("LIMIT_PROPERTY_SUFFIX");
    private static final String MEMORY_HANDLER_CLASS_NAME = PreferenceMemoryHandler.class.getName();

    // property suffixes for the in memory cache
    static final String MEMORY_HANDLER_PUSH = MEMORY_HANDLER_CLASS_NAME +
                                              Resource.getString("PUSH_PROPERTY_SUFFIX");
    static final String MEMORY_HANDLER_SIZE = MEMORY_HANDLER_CLASS_NAME +
                                              Resource.getString("SIZE_PROPERTY_SUFFIX");
    private static final int DEFAULT_MEMORYHANDLER_SIZE = 1000;
    /**
     * Count 1 with limit 0 is the one pairing that the count-equals-1 rule in isDataValid expects,
     * so a dialog opened with no stored values passes validation unchanged.
     */
    private static final int DEFAULT_FILE_HANDLER_COUNT = 1;
    private static final int DEFAULT_FILE_HANDLER_LIMIT = 0;
    private static final boolean DEFAULT_FILE_HANDLER_APPEND = false;

    // default value fields
    private static final Level DEFAULT_CONSOLE_HANDLER_LEVEL = Level.INFO;

    // gui fields
    private javax.swing.JCheckBox m_AppendCheckBox;
    /**
     * The selection is saved under CONSOLE_HANDLER_LEVEL and is also applied at once to the live
     * console handler on commit.
     */
    private javax.swing.JComboBox m_ConsoleOutputLevelComboBox;
    private javax.swing.JFormattedTextField m_FileCountTextField;
    private javax.swing.JFormattedTextField m_LimitTextField;
    private javax.swing.JFormattedTextField m_MemoryHandlerSizeTextField;
    /**
     * The selection is saved as the memory handler's push level under MEMORY_HANDLER_PUSH.
     */
    private javax.swing.JComboBox m_TriggerLevelComboBox;

    /** Creates new TraceSettingsDialog */
    public TraceSettingsDialog()
    {
        super(2, false);
        setRunCommitInBackground(false);
        // initComponents must run first because updateGUIComponents dereferences the fields that
        // the create*Panel methods assign; reversing the order would throw a NullPointerException.
        initComponents();
        updateGUIComponents();
        setTitle(Resource.getString("TRACE_SETTING_WINDOW_TITLE"));

    }

    /**
     * Matching is case-insensitive but untrimmed: "TRUE" or "1" gives true, "False" or "0" gives
     * false, and anything else (for example "yes" or " true") gives defaultValue, as does a
     * missing key.
     */
    static boolean getBooleanProperty(Properties properties, String propertyName, boolean defaultValue)
    {
        String value = properties.getProperty(propertyName);
        if (value == null)
            return defaultValue;
        String lowerCaseValue = value.toLowerCase();

        if (lowerCaseValue.equals("true") || lowerCaseValue.equals("1"))
            return true;
        else if (lowerCaseValue.equals("false") || lowerCaseValue.equals("0"))
            return false;
        else
            return defaultValue;
    }

    /**
     * Surrounding whitespace is trimmed before decimal parsing, so " 5 " gives 5, while "5k" or an
     * overflowing value gives defaultValue. The result is boxed and is never null.
     */
    static Integer getIntProperty(Properties properties, String propertyName, int defaultValue)
    {
        String value = properties.getProperty(propertyName);
        if (value == null)
            return defaultValue;

        Integer result = null;
        try
        {
            result = Integer.valueOf(value.trim());
        }
        catch (NumberFormatException nfe)
        {
            result = defaultValue;
        }

        return result;
    }

    /**
     * Level.parse accepts a level name such as "WARNING" or an integer such as "900", which maps
     * to WARNING. Unknown names throw and fall back to defaultValue, so "verbose" yields the
     * default.
     */
    static Level getLevelProperty(Properties properties, String propertyName, Level defaultValue)
    {
        String value = properties.getProperty(propertyName);
        if (value == null)
            return defaultValue;

        Level result = null;
        try
        {
            result = Level.parse(value.trim());
        }
        catch (Exception exc)
        {
            result = defaultValue;
        }

        return result;
    }

    /**
     * Writes the merged logging properties to a fresh temp file and, only if every step succeeds,
     * makes that file the JVM's logging configuration file. Any exception leaves the system
     * property unchanged.
     */
    public void performCommitAction()
    {
        Properties props = new Properties();
        BufferedOutputStream outStream = null;
        BufferedInputStream inStream = null;
        File tempFile = null;

        try
        {
            // Create a temp file and use it to store logging preferences.
            tempFile = File.createTempFile(Resource.getString("TEMP_FILE_PREFIX"), Resource.getString("TEMP_FILE_SUFFIX"));
            // The file is removed when the JVM exits, so the configuration it holds applies only
            // to the current run.
            tempFile.deleteOnExit();

            // Save all previously stored properties that the UI is not managing.
            // With no configuration file set there is nothing to keep, and only the managed keys
            // are written.
            String configFile = System.getProperty("java.util.logging.config.file");
            // Loading the current file first keeps keys this dialog does not manage, and the put
            // calls below then overwrite the managed keys. An unreadable file raises an exception,
            // and nothing is saved.
            if (configFile != null)
            {
                inStream = new BufferedInputStream(new FileInputStream(configFile));
                props.load(inStream);
            }

            // Save the properties managed by the UI.
            props.put(FILE_HANDLER_COUNT, m_FileCountTextField.getValue().toString());
            props.put(FILE_HANDLER_LIMIT, m_LimitTextField.getValue().toString());
            props.put(FILE_HANDLER_APPEND, Boolean.toString(m_AppendCheckBox.isSelected()));
            props.put(MEMORY_HANDLER_PUSH, ((Level)m_TriggerLevelComboBox.getSelectedItem()).getName());
            // The live console handler gets its new level here, before the file is written, so the
            // change stays in effect even if writing the file later fails.
            HandlersCache.getHandlersCache().getConsoleHandler().setLevel(((Level)m_ConsoleOutputLevelComboBox.
                                                                               getSelectedItem()));
            props.put(MEMORY_HANDLER_SIZE, m_MemoryHandlerSizeTextField.getValue().toString());
            props.put(CONSOLE_HANDLER_LEVEL, ((Level)m_ConsoleOutputLevelComboBox.getSelectedItem()).getName());
            outStream = new BufferedOutputStream(new FileOutputStream(tempFile));
            props.store(outStream, null);
        }
        catch (Exception exc)
        {
            // Unable to save the properties to file.
            tempFile = null;
        	exc.printStackTrace();
        	return;
        }
        finally
        {
            // Runs on both success and failure. Each stream is closed independently, and close
            // errors are ignored so that one failure cannot skip the other close or the property
            // update.
            if (inStream != null)
            {
                try
                {
                    inStream.close();
                }
                catch (IOException ioe)
                {

                }
            }
            if (outStream != null)
            {
                try
                {
                    outStream.close();
                }
                catch (IOException ioe)
                {

                }
            }

            // Update java.util.logging configuration property.
            if (tempFile != null)
                System.setProperty("java.util.logging.config.file", tempFile.getPath());

        }
    }

    /**
     * Create the cache options panel
     *
     * @return the cache options panel
     *
     */
    private JPanel createCacheOptionsPanel()
    {
        // No gridx or gridy is set, so the four components are placed left to right in a single
        // row. The weightx of 1 on the size field gives it all of the extra width.
        JPanel result = new JPanel();
        result.setLayout(new GridBagLayout());
        result.setBorder(BorderFactory.createTitledBorder(Resource.getString("CACHE_OPTIONS_TITLE")));
        GridBagConstraints gridBagConstraints;

        JLabel triggerLevelLabel = new JLabel();
        triggerLevelLabel.setText(Resource.getString("TRIGGER_LEVEL_LABEL"));
        triggerLevelLabel.setDisplayedMnemonic(Resource.getChar("TRIGGER_LEVEL_LABEL_MNEMONIC"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(12, 12, 12, 0);
        result.add(triggerLevelLabel, gridBagConstraints);

        // The combo box holds the nine standard levels. When a stored level is not among them (for
        // example a value parsed from "850"), setSelectedItem on this non-editable combo keeps the
        // current selection, which is initially Level.ALL.
        m_TriggerLevelComboBox = new JComboBox(new DefaultComboBoxModel(new Level[] {Level.ALL,
                                                                                     Level.OFF,
                                                                                     Level.SEVERE,
                                                                                     Level.WARNING,
                                                                                     Level.INFO,
                                                                                     Level.CONFIG,
                                                                                     Level.FINE,
                                                                                     Level.FINER,
                                                                                     Level.FINEST}));
        triggerLevelLabel.setLabelFor(m_TriggerLevelComboBox);
        m_TriggerLevelComboBox.setRenderer(new LogComboBoxRenderer());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 6, 12, 0);
        result.add(m_TriggerLevelComboBox, gridBagConstraints);

        JLabel maximumMemoryLabel = new JLabel(Resource.getString("MAX_RECORDS_LABEL"));
        maximumMemoryLabel.setDisplayedMnemonic(Resource.getChar("MAX_RECORDS_LABEL_MNEMONIC"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(12, 12, 12, 0);
        result.add(maximumMemoryLabel, gridBagConstraints);

        // The Integer initial value makes the field parse its text as an integer, so the
        // verifier's stringToValue call rejects non-numeric text such as "abc".
        m_MemoryHandlerSizeTextField = new JFormattedTextField(new Integer(DEFAULT_MAXIMUM_MEMORY_SIZE));
        maximumMemoryLabel.setLabelFor(m_MemoryHandlerSizeTextField);
        // On focus loss, valid text is committed to the value and invalid text reverts to the last
        // committed value.
        m_MemoryHandlerSizeTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        // Each field gets its own verifier instance, so the failure counters are kept per field.
        m_MemoryHandlerSizeTextField.setInputVerifier(new FormattedTextFieldVerifier());
        m_MemoryHandlerSizeTextField.setColumns(DEFAULT_NUMBER_COLUMNS);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(12, 6, 12, 12);
        result.add(m_MemoryHandlerSizeTextField, gridBagConstraints);

        return result;
    }

    /**
     * Create the console options panel
     *
     * @return the console options panel
     *
     */
    private JPanel createConsoleOptionsPanel()
    {
        JPanel result = new JPanel();
        // Left alignment with a 12-pixel horizontal gap lines up the label and combo box at the
        // panel's left edge.
        FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
        fl.setHgap(12);
        result.setLayout(fl);
        result.setBorder(BorderFactory.createTitledBorder(Resource.getString("CONSOLE_OPTIONS_TITLE")));

        JLabel outputLevelLabel = new JLabel();
        outputLevelLabel.setText(Resource.getString("LEVEL_LABEL"));
        outputLevelLabel.setDisplayedMnemonic(Resource.getChar("LEVEL_LABEL_MNEMONIC"));
        result.add(outputLevelLabel);

        m_ConsoleOutputLevelComboBox = new JComboBox(new DefaultComboBoxModel(new Level[] {Level.ALL,
                                                                                           Level.OFF,
                                                                                           Level.SEVERE,
                                                                                           Level.WARNING,
                                                                                           Level.INFO,
                                                                                           Level.CONFIG,
                                                                                           Level.FINE,
                                                                                           Level.FINER,
                                                                                           Level.FINEST}));
        outputLevelLabel.setLabelFor(m_ConsoleOutputLevelComboBox);
        m_ConsoleOutputLevelComboBox.setRenderer(new LogComboBoxRenderer());
        result.add(m_ConsoleOutputLevelComboBox);

        return result;
    }

    /**
     * Create the file options panel
     *
     * @return the file options panel
     *
     */
    private JPanel createFileOptionsPanel()
    {
        JPanel result = new JPanel();
        result.setLayout(new GridBagLayout());

        JLabel rotatingFileLabel = new JLabel(Resource.getString("FILE_COUNT_LABEL"));
        rotatingFileLabel.setDisplayedMnemonic(Resource.getChar("FILE_COUNT_LABEL_MNEMONIC"));
        rotatingFileLabel.setToolTipText("FILE_COUNT_LABEL_TOOLTIP");
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.EAST;
        gc.insets = new Insets(12, 12, 12, 0);
        result.add(rotatingFileLabel, gc);

        // Starts at DEFAULT_FILE_HANDLER_COUNT; updateGUIComponents replaces the value with the
        // stored one.
        m_FileCountTextField = new JFormattedTextField(new Integer(DEFAULT_FILE_HANDLER_COUNT));
        m_FileCountTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        m_FileCountTextField.setInputVerifier(new FormattedTextFieldVerifier());
        m_FileCountTextField.setColumns(DEFAULT_NUMBER_COLUMNS);

        GridBagConstraints c1 = new GridBagConstraints();
        c1.anchor = GridBagConstraints.WEST;
        c1.insets = new Insets(12, 6, 12, 0);
        rotatingFileLabel.setLabelFor(m_FileCountTextField);
        m_FileCountTextField.setToolTipText("FILE_COUNT_TEXTFIELD_TOOLTIP");
        result.add(m_FileCountTextField, c1);
        rotatingFileLabel.setLabelFor(m_FileCountTextField);
        JLabel logFileSizeLabel = new JLabel(Resource.getString("LIMIT_LABEL"));
        logFileSizeLabel.setDisplayedMnemonic(Resource.getChar("LIMIT_LABEL_MNEMONIC"));
        logFileSizeLabel.setToolTipText("LIMIT_LABEL_TOOLTIP");
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.EAST;
        gc.insets = new Insets(12, 12, 12, 0);
        result.add(logFileSizeLabel, gc);

        m_LimitTextField = new JFormattedTextField(new Integer(DEFAULT_FILE_HANDLER_LIMIT));
        m_LimitTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        m_LimitTextField.setInputVerifier(new FormattedTextFieldVerifier());
        m_LimitTextField.setColumns(DEFAULT_NUMBER_COLUMNS);

        c1 = new GridBagConstraints();
        c1.anchor = GridBagConstraints.WEST;
        c1.insets = new Insets(12, 6, 12, 0);
        logFileSizeLabel.setLabelFor(m_LimitTextField);
        m_LimitTextField.setToolTipText("LIMIT_LABEL_TOOLTIP");
        result.add(m_LimitTextField, c1);
        logFileSizeLabel.setLabelFor(m_LimitTextField);
        m_AppendCheckBox = new JCheckBox(Resource.getString("APPEND_CHECK_BOX"));
        m_AppendCheckBox.setMnemonic(Resource.getChar("APPEND_CHECK_BOX_MNEMONIC"));
        m_AppendCheckBox.setToolTipText("APPEND_CHECKBOX_TOOLTIP");
        c1 = new GridBagConstraints();
        c1.weightx = 1.0;
        c1.anchor = GridBagConstraints.WEST;
        // REMAINDER makes the append check box the last cell in the row, after the count and limit
        // pairs.
        c1.gridwidth = GridBagConstraints.REMAINDER;
        c1.insets = new Insets(12, 12, 12, 12);
        result.add(m_AppendCheckBox, c1);

        result.setBorder(BorderFactory.createTitledBorder(Resource.getString("FILE_OPTIONS_TITLE")));

        return result;
    }

    /**
     * Initialize all the components on TraceSettingsDialog
     *
     */
    private void initComponents()
    {
        // The content panel is a ConfirmationContentPanel so that its isDataValid checks the file
        // count and limit pairing.
        ContentPanel cp = new ConfirmationContentPanel();
        cp.setLayout(new GridBagLayout());
        GridBagConstraints gbc;

        // File Options
        JPanel fileOptionsPanel = createFileOptionsPanel();
        // File and console panels each take a full row (REMAINDER) and stretch horizontally.
        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        cp.add(fileOptionsPanel, gbc);

        // Console Output Options
        JPanel consoleOptionsPanel = createConsoleOptionsPanel();
        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 0, 0, 0);
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        cp.add(consoleOptionsPanel, gbc);

        // Cache Options
        JPanel cacheOptionsPanel = createCacheOptionsPanel();
        // The cache panel's weighty of 1 with a NORTHWEST anchor pushes all extra vertical space
        // below it, keeping the three panels stacked at the top.
        gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(12, 0, 0, 0);
        cp.add(cacheOptionsPanel, gbc);
        setContentPanel(cp);
    }

    /**
     * Update all the GUI components with stored property values
     *
     */
    private void updateGUIComponents()
    {
        // Each control is set from these properties. A missing or malformed entry falls back to
        // the matching default through the get*Property helpers.
        Properties props = LoggingPreferences.getLoggingProperties();

        // Update File Options Components
        m_FileCountTextField.setValue(getIntProperty(props, FILE_HANDLER_COUNT, DEFAULT_FILE_HANDLER_COUNT));
        m_LimitTextField.setValue(getIntProperty(props, FILE_HANDLER_LIMIT, DEFAULT_FILE_HANDLER_LIMIT));
        m_AppendCheckBox.setSelected(getBooleanProperty(props, FILE_HANDLER_APPEND, DEFAULT_FILE_HANDLER_APPEND));

        // Update Cache Options Components
        m_TriggerLevelComboBox.setSelectedItem(getLevelProperty(props, MEMORY_HANDLER_PUSH, Level.SEVERE));   // default is SEVERE
        m_MemoryHandlerSizeTextField.setValue(getIntProperty(props, MEMORY_HANDLER_SIZE, DEFAULT_MAXIMUM_MEMORY_SIZE));   // default is 1000

        // Update Console Output Options Components
        m_ConsoleOutputLevelComboBox.setSelectedItem(getLevelProperty(props, CONSOLE_HANDLER_LEVEL, DEFAULT_CONSOLE_HANDLER_LEVEL));
    }

    /**
     * When verification fails, Swing keeps focus in the field. The first two consecutive failures
     * select the text and beep; the third shows an error dialog and resets the count, so failures
     * four to six repeat the same cycle. A successful parse does not reset the counter.
     */
    public class FormattedTextFieldVerifier extends InputVerifier
    {
        private int m_Count = 0;
        private final int MAX_COUNT = 3;
        public boolean verify(JComponent input)
        {
            // Components that are not formatted text fields, or that have no formatter, always
            // pass.
            if (input instanceof JFormattedTextField)
            {
                JFormattedTextField ftf = (JFormattedTextField)input;
                JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
                if (formatter != null)
                {
                    String text = ftf.getText();
                    try
                    {
                        // The parse only checks the text and does not commit it; COMMIT_OR_REVERT
                        // performs the commit when focus leaves the field.
                        formatter.stringToValue(text);
                        return true;
                    }
                    catch (ParseException exc)
                    {
                        m_Count++;
                        // Selecting all of the text lets the user overwrite the bad entry
                        // directly.
                        ftf.selectAll();
                        if (m_Count < MAX_COUNT)
                            Toolkit.getDefaultToolkit().beep();
                        else
                        {
                            m_Count = 0;
                            MessagePanel msgPanel = new MessagePanel(Resource.getString("ERROR_TITLE"),
                                                      Resource.getString("NUMBER_PARSING_EXCEPTION_TEXT"),
                                                      2,
                                                      3,
                                                      false);

                            msgPanel.showDialog(TraceSettingsDialog.this.getParentWindow(), true);
                        }

                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Validation rules: a file count of exactly 1 requires a limit of 0, and a count above 1
     * requires a nonzero limit. For example, count 1 with limit 1000 is rejected with focus on the
     * limit field; count 3 with limit 0 is rejected with focus on the count field; count 3 with
     * limit 5000, or count 0, passes.
     */
    class ConfirmationContentPanel extends ContentPanel
    {

        public ConfirmationContentPanel()
        {
            super(false);
        }

        public boolean isDataValid()
        {
            // The literal 1 is autoboxed to an Integer, so equals compares numerically against the
            // field's Integer value.
            if (m_FileCountTextField.getValue().equals(1))
            {
                if (((Integer)m_LimitTextField.getValue()).intValue() > 0)
                {
                    m_LimitTextField.requestFocus();
                    MessagePanel msgPanel = new MessagePanel(Resource.getString("WARNING_TITLE"),
                                                      Resource.getString("FILE_SIZE_LIMIT_WARNING_TEXT"),
                                                      2,
                                                      3,
                                                      false);

                    msgPanel.showDialog(TraceSettingsDialog.this.getParentWindow(), true);
                    return false;
                }
            }

            if (((Integer)m_FileCountTextField.getValue()).intValue() > 1)
            {
                if (((Integer)m_LimitTextField.getValue()).intValue() == 0)
                {
                    m_FileCountTextField.requestFocus();
                    MessagePanel msgPanel = new MessagePanel(Resource.getString("WARNING_TITLE"),
                                                      Resource.getString("SET_ROTATIING_FILES_WARNING_TEXT"),
                                                      2,
                                                      3,
                                                      false);

                    msgPanel.showDialog(TraceSettingsDialog.this.getParentWindow(), true);
                    return false;
                }
            }

            return true;
        }
    }
}
