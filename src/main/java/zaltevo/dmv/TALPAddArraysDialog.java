/*
 * Dialog that asks the user to add storage arrays either by automatic discovery or by entering
 * them manually. It shows a line of text that depends on whether the node provider already has an
 * array, then two radio buttons with explanations, then OK, Cancel and Help buttons. On OK the
 * dialog closes and then hands the chosen path to the tools or edit menu handler. Help is wired
 * through JavaHelp only when a help broker is supplied.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.v1084api04.shared.ParentModalDialog;
import zaltevo.v1084api04.shared.TextAreaNoFocus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

public class TALPAddArraysDialog extends ParentModalDialog implements ActionListener { 
		private final static String HELPTOPIC = "talp_add_sa";

		// dimensions
		private final static int NO_INSET = 0;
		/**
		 * Used for the panel borders, the vertical spacers, the gaps between buttons, and four
		 * times over as extra width in setSize.
		 */
		private final static int STANDARD_INSET = 12;
		/**
		 * Left indent that lines the explanation texts up under their radio buttons.
		 */
		private final static int TEXT_LEFT_INSET = 18;
		private final static int COLUMN_WIDTH = 40;
		/**
		 * Extra height added to the preferred height when sizing the dialog.
		 */
		private final static int VERTICAL_PADDING = 22;
		
		// readonly fields
		private NodeProvider m_NodeProvider;
		private EditMenuHandler m_EditMenuHandler;
		private ToolsMenuHandler m_ToolsMenuHandler;
		
		// user interface fields
		private JRadioButton m_AutomaticRadioButton;
		private JRadioButton m_ManualRadioButton;
		private JButton m_OKButton;
		private JButton m_CancelButton;
		private JButton m_HelpButton;

		/**
		 * The parameter names shadow the fields, so the constructor assigns them through this.
		 */
		public TALPAddArraysDialog(Window 		owner, 
				NodeProvider 				m_NodeProvider, 
				ToolsMenuHandler			m_ToolsMenuHandler,
				EditMenuHandler 			m_EditMenuHandler, 
				HelpBroker 					m_HelpBroker
			)
		{
			super(owner, false, true, false);

			Container pane = getContentPane();
			this.m_NodeProvider = m_NodeProvider;
			this.m_EditMenuHandler = m_EditMenuHandler;
			this.m_ToolsMenuHandler = m_ToolsMenuHandler;

			setTitle(Resource.getString("TITLE_ADD_ARRAYS"));

			pane.setLayout(new BorderLayout());
			pane.add(createMainPanel(), BorderLayout.CENTER);
			// createButtonPanel runs before setInitialFocusTo, so m_OKButton already exists when
			// focus is set.
			pane.add(createButtonPanel(), BorderLayout.SOUTH);

			setInitialFocusTo(m_OKButton);

			// A preferred size of 400x300 gives a 448x322 dialog.
			setSize(getPreferredSize().width 
					+ 4 * STANDARD_INSET,
					getPreferredSize().height + VERTICAL_PADDING);

			// register for help
			if (m_HelpBroker != null) {
				// With a null broker, the Help button gets no action at all, because this class
				// registers no listener on it.
				m_HelpBroker.enableHelpOnButton(m_HelpButton, HELPTOPIC, null);
				m_HelpBroker.enableHelpKey(getRootPane(), HELPTOPIC, null);
			}
		}

		//--------------------------------------------------------------------------------
		/** ActionListener implementation. Called when the user presses OK or Cancel */
		public void actionPerformed( ActionEvent e )
		{
			Object source = e.getSource();		

			if ( source == m_CancelButton ){
				// Sends WINDOW_CLOSING so that Cancel closes the dialog the same way the window's
				// close box does.
				this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
			} else if ( source == m_OKButton ){
				// The close event is dispatched first, so the dialog has already gone through its
				// closing handling before discovery or manual add starts.
				this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));

				// The radio buttons share a ButtonGroup and automatic starts selected, so manual
				// add runs only when the user picks manual.
				if ( m_AutomaticRadioButton.isSelected() )
				{
					autoDiscover();
				} else {
					addDevice();
				}
			}
		}

		/**
		 * Protected hooks that delegate to the menu handlers, so a subclass can redirect the two
		 * OK outcomes.
		 */
		protected void autoDiscover(){
			m_ToolsMenuHandler.autoDiscover();
		}

		protected void addDevice(){
			m_EditMenuHandler.addDevice();
		}
		
		private JPanel createMainPanel() 
		{
			Dimension verticalSpacerDim = new Dimension( 0, STANDARD_INSET );

			// allocate the result container panel
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel,
					BoxLayout.Y_AXIS));
			// The bottom inset is zero because the button panel's FlowLayout adds its own 12-pixel
			// vertical gap.
			mainPanel.setBorder(BorderFactory.createEmptyBorder(
					STANDARD_INSET,
					STANDARD_INSET, 
					NO_INSET, 
					STANDARD_INSET));

			// read-only array exists text panel
			String arrayText;
			int numRows;
			// With no array configured, a longer message is shown, so the text area gets three
			// rows instead of one.
			if ( m_NodeProvider.hasAtLeastOneArray() )
			{
				arrayText = Resource.getString("LABEL_ADD_ARRAYS");
				numRows = 1;
			}
			else
			{
				arrayText = Resource.getString("LABEL_ADD_ARRAYS_NONE_CONFIGURED");
				numRows = 3;
			}
			
			TextAreaNoFocus textAreaArraysAvailable = new TextAreaNoFocus(arrayText, numRows, COLUMN_WIDTH );
			textAreaArraysAvailable.setBackground(
					mainPanel.getBackground());
			// Every child is left-aligned so BoxLayout lines the text areas and radio buttons up
			// on one edge.
			textAreaArraysAvailable.setAlignmentX( Component.LEFT_ALIGNMENT );
			mainPanel.add(textAreaArraysAvailable);
			mainPanel.add( Box.createRigidArea( verticalSpacerDim ) );

			//  left indent for below
			Border indentBorder = BorderFactory.createEmptyBorder(
					NO_INSET, TEXT_LEFT_INSET,
					NO_INSET, NO_INSET);

			// radio button and text panel
			m_AutomaticRadioButton = new JRadioButton(Resource.getString("AUTOMATIC"));
			m_AutomaticRadioButton.setMnemonic(Resource.getChar("AUTOMATIC_MNEMONIC"));
			mainPanel.add(m_AutomaticRadioButton);

			// The variable is reused for each explanation text area; each instance is added before
			// it is replaced.
			textAreaArraysAvailable = new TextAreaNoFocus(Resource.getString("AUTOMATIC_TEXT"), 3, COLUMN_WIDTH );
			textAreaArraysAvailable.setBackground(mainPanel.getBackground());
			textAreaArraysAvailable.setBorder(indentBorder);
			textAreaArraysAvailable.setAlignmentX( Component.LEFT_ALIGNMENT );
			mainPanel.add(textAreaArraysAvailable);
			mainPanel.add( Box.createRigidArea( verticalSpacerDim ) );

			// radio button and text panel
			m_ManualRadioButton = new JRadioButton(Resource.getString("MANUAL"));
			m_ManualRadioButton.setMnemonic(Resource.getChar("MANUAL_MNEMONIC"));
			mainPanel.add(m_ManualRadioButton);

			textAreaArraysAvailable = new TextAreaNoFocus(Resource.getString("MANUAL_TEXT"), 5, COLUMN_WIDTH );
			textAreaArraysAvailable.setBackground(mainPanel.getBackground());
			textAreaArraysAvailable.setBorder(indentBorder);
			textAreaArraysAvailable.setAlignmentX( Component.LEFT_ALIGNMENT );
			mainPanel.add(textAreaArraysAvailable);

			// define the radio button group
			ButtonGroup group = new ButtonGroup();
			group.add(m_AutomaticRadioButton);
			group.add(m_ManualRadioButton);

			// Selecting automatic by default means that pressing OK straight away starts
			// discovery.
			m_AutomaticRadioButton.setSelected(true);

			return mainPanel;
		}
		//---------------------------------------------------------------
		/** Creates the panel to house the buttons at the bottom of the dialog. */    
		private JPanel createButtonPanel()
		{
			JPanel buttonPanel = new JPanel();
			// Centred row with 12-pixel horizontal and vertical gaps between and around the
			// buttons.
			buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 
					STANDARD_INSET,
					STANDARD_INSET));

			m_OKButton = new JButton();
			m_OKButton.setText( Resource.getString("BUTTON_OK") );
			m_OKButton.addActionListener(this);
			buttonPanel.add(m_OKButton);

			m_CancelButton = new JButton();
			m_CancelButton.setText( Resource.getString("BUTTON_CANCEL") );
			m_CancelButton.addActionListener(this);
			buttonPanel.add(m_CancelButton);

			m_HelpButton = new JButton();
			m_HelpButton.setText( Resource.getString("BUTTON_HELP") );
			m_HelpButton.setMnemonic( Resource.getChar( "BUTTON_HELP_MNEMONIC" ) );
			buttonPanel.add(m_HelpButton);

			// Makes Enter in the dialog trigger OK, and so run the selected add path.
			getRootPane().setDefaultButton(m_OKButton);

			return buttonPanel;
		}

	}
