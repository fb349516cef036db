package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SAPathInfo;
import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.trace.Trace;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.help.HelpBroker;
import javax.swing.SwingUtilities;

/**
 * Public method names match the action string constants. setCurrentTask records which action ran,
 * so windowClosed can tell which dialog closed.
 */
public class ViewMenuHandler
	extends AbstractActionMenuHandler
{
	public static final String VIEW_NAME = "viewByName";
	public static final String VIEW_STATUS = "viewByStatus";
	public static final String VIEW_MANAGE_TYPE = "viewByManagementType";
	public static final String VIEW_COMMENT = "viewByComment";
	public static final String PARTIALLY_MANAGED = "partiallyManagedDevice";

	public static final String VIEW_STATUSBAR = "viewStatusBar";
	public static final String VIEW_TOOLBAR = "viewToolBar";

	public final static int TASK_VIEW_NAME = 1;
	public final static int TASK_VIEW_STATUS = 2;
	public final static int TASK_VIEW_MANAGE_TYPE = 3;
	public final static int TASK_VIEW_COMMENT = 4;
	public final static int TASK_PARTIALLY_MANAGED = 5;
	public final static int TASK_VIEW_TOOLBAR = 6;
	public final static int TASK_VIEW_STATUSBAR = 7;
	
	Window m_Parent;
	MainView m_MainView;
	NodeProvider m_NodeProvider;
	HelpBroker m_HelpBroker;
	DeviceTable m_DeviceTable;
	EditMenuHandler m_EditMenuHandler;
	HelpBroker m_MainHelpBroker;

	public ViewMenuHandler (
		MainView mainView,
		DeviceTable deviceTable,
		NodeProvider nodeProvider,
		EditMenuHandler editMenuHandler)
	{
		m_Parent = mainView.getContainingWindow ();
		m_MainView = mainView;
		// Initialize the help broker so we don't have to do it in each function.
		m_HelpBroker = m_MainView.getHelpBroker ();
		m_NodeProvider = nodeProvider;

		m_DeviceTable = deviceTable;
		m_EditMenuHandler = editMenuHandler;
	}


	/**
	 *
	 * View Device Name
	 *
	 */

	public void viewByName ()
	{
		// The sort runs later on the event dispatch thread, and the current task is only updated
		// when that deferred block runs.
		SwingUtilities.invokeLater (
			new Runnable ()
			{
				public void run ()
				{
					setCurrentTask (ViewMenuHandler.TASK_VIEW_NAME);
					setCurrentTaskDescription (ViewMenuHandler.VIEW_NAME);
					// device name column
					int column = 0;
					// 0 is a model index. Converting it to the view index keeps the sort on the
					// name column after the user drags columns into a new order.
					column = 
					m_DeviceTable.convertColumnIndexToView (column);
					m_DeviceTable.setSortOnColumn (column, true);
				}
			});
	}


	/**
	 *
	 * View Device Status
	 *
	 */

	public void viewByStatus ()
	{
		SwingUtilities.invokeLater (
			new Runnable ()
			{
				public void run ()
				{
					setCurrentTask (ViewMenuHandler.TASK_VIEW_STATUS);
					setCurrentTaskDescription (ViewMenuHandler.VIEW_STATUS);

					// device status column
					int column = 2;
					column = 
					m_DeviceTable.convertColumnIndexToView (column);
					m_DeviceTable.setSortOnColumn (column, true);
				}
			});
	}


	/**
	 *
	 * View Device Management Type
	 *
	 */

	public void viewByManagementType ()
	{
		SwingUtilities.invokeLater (
			new Runnable ()
			{
				public void run ()
				{
					setCurrentTask (ViewMenuHandler.TASK_VIEW_MANAGE_TYPE);
					setCurrentTaskDescription (ViewMenuHandler.VIEW_MANAGE_TYPE);
					// management type column
					int column = 3;
					column = 
					m_DeviceTable.convertColumnIndexToView (column);
					m_DeviceTable.setSortOnColumn (column, true);
				}
			});
	}



	/**
	 *
	 * View Device Comment
	 *
	 */

	public void viewByComment ()
	{
		SwingUtilities.invokeLater (
			new Runnable ()
			{
				public void run ()
				{
					setCurrentTask (ViewMenuHandler.TASK_VIEW_COMMENT);
					setCurrentTaskDescription (ViewMenuHandler.VIEW_COMMENT);
					// comment column
					int column = 4;
					column = 
					m_DeviceTable.convertColumnIndexToView (column);
					m_DeviceTable.setSortOnColumn (column, true);
				}
			});
	}


	/**
	 *
	 * View Partially Managed Devices
	 *
	 */

	public void partiallyManagedDevice ()
	{
		SAPathInfo[] incompletePathInfos =
			m_NodeProvider.getIncompletePath ();

		// Set before the dialog opens, because windowClosed dispatches on the current task.
		setCurrentTask (ViewMenuHandler.TASK_PARTIALLY_MANAGED);
		setCurrentTaskDescription (ViewMenuHandler.PARTIALLY_MANAGED);

		if (null == incompletePathInfos ||
			incompletePathInfos.length == 0)
		{
			// Here we should add a dialog showing no path info
			// is availabe or something.
		}
		else
		{
			// Show the dialog.
			// Add listeners to the dialog.
			IncompletePathDialog dial =
				new IncompletePathDialog (
					m_HelpBroker,
					m_Parent,
					incompletePathInfos);
			// windowClosed reaches this handler only after the dialog is disposed, not when it is
			// merely hidden.
			dial.addWindowListener (this);	
			dial.setVisible (true);
		}
	}


	private void incompletePathDialog (WindowEvent evt)
	{
		// The cast holds because the TASK_PARTIALLY_MANAGED case only routes here for the dialog
		// opened in partiallyManagedDevice.
		IncompletePathDialog dial =
			(IncompletePathDialog) evt.getWindow ();

		// 1 means the user chose to add the device
		if (1 == dial.getResult ())
		{
			m_EditMenuHandler.addDevice ();
		}
	}



	/**
	 * Handle task specific windowClosed events.
	 */

	public void windowClosed (WindowEvent evt)
	{
		// If another task is set while the dialog is open, its close lands in the default branch
		// and the add-device choice is ignored.
		switch (getCurrentTask ())
		{
			case ViewMenuHandler.TASK_PARTIALLY_MANAGED :
				{
					incompletePathDialog (evt);
					break;
				}
			default :
			{
				Trace.println (
					81,
					"Unknown task for ViewMenuHandler.windowClosed");
			}
		}
	}

	//make the status bar either visible or invisible based on the boolean sent
	public void viewStatusBar (boolean visible)
	{
		m_MainView.setStatusBarVisible(visible);
	}

	//make the tool bar either visible or invisible based on the boolean sent
	public void viewToolBar(boolean visible)
	{
		m_MainView.setToolBarVisible(visible);
	}
}
