/*
 * Shows a window with one array's current data and keeps at most one open per instance. start
 * reads the array on the calling thread into label/value rows, then posts the window work to the
 * Swing event thread through open. showWindow either builds the window or refreshes and raises the
 * one already open. m_Window is guarded by the instance lock, which showWindow, close and
 * isRunning all take.
 */
package zaltevo.v1084api04.sam.coupler;

import zaltevo.shared.ManagementAppV2;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.sam.main.ManagementWindowStandIn;
import zaltevo.v1084api04.symbol.SAData;

import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Opens the management window of one array. The per-array management program is not part of this
 * tree, so the window is the stand-in from stubs/, filled with what the array reports now.
 * Opening it again brings the open window to the front.
 */
public class SAManagementApp implements ManagementAppV2
{
	private static final int TRACE_COMPONENT = 21;

	private final StorageArrayFacade m_Facade;

	/**
	 * Null until the first window is shown and again after close; a disposed window is replaced on
	 * the next start.
	 */
	private ManagementWindowStandIn m_Window;

	/**
	 * @param facade the array the window is for
	 */
	public SAManagementApp(StorageArrayFacade facade)
	{
		m_Facade = facade;
	}

	/**
	 * Opens the window at the given position.
	 *
	 * @param startingX left edge on the screen
	 * @param startingY top edge on the screen
	 */
	public void start(final int startingX, final int startingY)
	{
		// The rows are built before posting, so the array read never runs on the event thread; the
		// task uses only the finished rows.
		final String[][] rows = buildRows();
		open(new Runnable()
		{
			public void run()
			{
				showWindow(rows, startingX, startingY, true);
			}
		});
	}

	/**
	 * Opens the window centred on the screen; the array's preferences hold nothing the stand-in
	 * window uses.
	 *
	 * @param arrayPreferences the array's stored preferences
	 */
	public void start(Hashtable arrayPreferences)
	{
		// The preferences are not read; the window is centred instead of placed.
		final String[][] rows = buildRows();
		open(new Runnable()
		{
			public void run()
			{
				showWindow(rows, 0, 0, false);
			}
		});
	}

	/**
	 * @return whether the window is open
	 */
	public synchronized boolean isRunning()
	{
		// A disposed window counts as not running, even while m_Window still refers to it.
		return m_Window != null && m_Window.isDisplayable();
	}

	/**
	 * Closes the window if it is open.
	 */
	public void close()
	{
		// The close is posted, so isRunning may still return true until the event thread has run
		// it.
		open(new Runnable()
		{
			public void run()
			{
				synchronized (SAManagementApp.this)
				{
					if (m_Window != null)
					{
						m_Window.dispose();
						m_Window = null;
					}
				}
			}
		});
	}

	/**
	 * Runs the task on the event thread.
	 */
	private void open(Runnable task)
	{
		// On the event thread the task runs at once; from any other thread it is queued, so the
		// call returns before the window changes.
		if (SwingUtilities.isEventDispatchThread())
		{
			task.run();
		}
		else
		{
			SwingUtilities.invokeLater(task);
		}
	}

	/**
	 * Shows the window with the array's data, or refreshes and raises the open one. Runs on the
	 * event thread.
	 */
	private synchronized void showWindow(String[][] rows, int x, int y, boolean atPosition)
	{
		// rows[0][1] is the name row's value, because buildRows always adds the name row first; an
		// unread array gives an empty name.
		String title = MessageFormat.format(Resource.getString("MANAGEMENT_WINDOW_TITLE"), new Object[] {rows[0][1]});
		// An open window is reused: its title and rows are refreshed, it is raised, and the given
		// position is ignored.
		if (m_Window != null && m_Window.isDisplayable())
		{
			m_Window.setTitle(title);
			m_Window.setRows(rows);
			m_Window.toFront();
			return;
		}
		m_Window = new ManagementWindowStandIn(title, Resource.getString("MANAGEMENT_WINDOW_HEADING"), rows);
		if (atPosition)
		{
			m_Window.setLocation(x, y);
		}
		else
		{
			// A null component centres the window on the screen.
			m_Window.setLocationRelativeTo(null);
		}
		m_Window.setVisible(true);
		Trace.println(TRACE_COMPONENT, Level.INFO, "SAManagementApp - opened for " + rows[0][1]);
	}

	/**
	 * Reads the array now (on the calling thread, not the event thread).
	 *
	 * @return label/value rows: name, world-wide name, state, versions, management class, controllers
	 */
	private String[][] buildRows()
	{
		List<String[]> rows = new ArrayList<String[]>();
		SAData saData = null;
		StorageArrayInfo info = null;
		// If either read fails, whatever getSaData returns is used instead, even when readSAData
		// had succeeded, and info stays null.
		try
		{
			saData = m_Facade.readSAData();
			info = m_Facade.getStorageArrayInfo();
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.println(TRACE_COMPONENT, Level.WARNING, "SAManagementApp - array not read: " + e.getErrorString());
			saData = m_Facade.getSaData();
		}
		String label = saData == null ? "" : StorageArrayFacade.getLabel(saData);
		rows.add(new String[] {Resource.getString("ROW_NAME"), label});
		rows.add(new String[] {Resource.getString("ROW_WWN"), m_Facade.getWorldWideNameString()});
		String state;
		// A null info means a read failed, so the state is unresponsive whatever saData holds;
		// otherwise saData is the fresh read, and needs attention outranks fixing as in the
		// monitor.
		if (info == null)
		{
			state = Resource.getString("STATE_UNRESPONSIVE");
		}
		else if (saData.getNeedsAttention())
		{
			state = Resource.getString("STATE_NEEDS_ATTENTION");
		}
		else if (saData.getFixing())
		{
			state = Resource.getString("STATE_FIXING");
		}
		else
		{
			state = Resource.getString("STATE_OPTIMAL");
		}
		rows.add(new String[] {Resource.getString("ROW_STATE"), state});
		// Version and class rows appear only when some SAData is at hand, from the fresh read or
		// from the fallback.
		if (saData != null)
		{
			rows.add(new String[] {Resource.getString("ROW_FIRMWARE"), StorageArrayFacade.versionString(saData.getFwVersion())});
			rows.add(new String[] {Resource.getString("ROW_APP_VERSION"), StorageArrayFacade.versionString(saData.getAppVersion())});
			rows.add(new String[] {Resource.getString("ROW_MANAGEMENT_CLASS"), saData.getManagementClassName()});
		}
		// Controller rows need the fresh StorageArrayInfo, so an array that could not be read
		// shows none.
		if (info != null)
		{
			ControllerInfo[] controllers = info.getControllerInfos();
			for (int i = 0; i < controllers.length; i++)
			{
				// Each controller gives one row, with its slot name as label and its serial
				// number, addresses and active or inactive as value; only STATUS_OPTIMAL counts as
				// active.
				rows.add(new String[] {
						MessageFormat.format(Resource.getString("ROW_CONTROLLER"), new Object[] {controllers[i].getControllerSlotName()}),
						MessageFormat.format(Resource.getString("ROW_CONTROLLER_VALUE"), new Object[] {
								controllers[i].getSerialNumber(), addressText(m_Facade.getAddressesOf(controllers[i])),
								controllers[i].getStatus().getValue() == ControllerInfo.STATUS_OPTIMAL
										? Resource.getString("CONTROLLER_ACTIVE") : Resource.getString("CONTROLLER_INACTIVE")})});
			}
		}
		return rows.toArray(new String[rows.size()][]);
	}

	/**
	 * @return the addresses separated by commas
	 */
	private static String addressText(InetAddress[] addresses)
	{
		// Example: addresses a and b give "a, b"; an empty array gives an empty string.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < addresses.length; i++)
		{
			if (i > 0)
			{
				text.append(", ");
			}
			text.append(addresses[i].getHostAddress());
		}
		return text.toString();
	}
}
