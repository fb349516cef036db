package zaltevo.v1084api04.shared;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the secondary windows a main window opened, so that asking for one that is
 * already open brings it to the front instead of opening another.
 */
public class WindowsManagement
{
	/** The open windows, in the order they were added. */
	private final List<Window> m_Windows = new ArrayList<Window>();

	/**
	 * An empty list.
	 */
	public WindowsManagement()
	{
	}

	/**
	 * Tracks a window until it is closed.
	 *
	 * @param window the window
	 */
	public synchronized void addWindow(final Window window)
	{
		if (window == null || m_Windows.contains(window))
			return;
		m_Windows.add(window);
		window.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				removeWindow(window);
			}
		});
	}

	/**
	 * Stops tracking a window.
	 *
	 * @param window the window
	 */
	public synchronized void removeWindow(Window window)
	{
		m_Windows.remove(window);
	}

	/**
	 * Brings the first open tracked window of a class to the front (de-iconifying a frame).
	 *
	 * @param windowClass the class
	 * @return true if such a window was open, false if the caller must open one
	 */
	public synchronized boolean toFront(Class<? extends Window> windowClass)
	{
		for (Window w : new ArrayList<Window>(m_Windows))
		{
			if (!w.isDisplayable())
			{
				m_Windows.remove(w);
				continue;
			}
			if (windowClass.isInstance(w))
			{
				if (w instanceof Frame && (((Frame) w).getExtendedState() & Frame.ICONIFIED) != 0)
					((Frame) w).setExtendedState(((Frame) w).getExtendedState() & ~Frame.ICONIFIED);
				w.setVisible(true);
				w.toFront();
				return true;
			}
		}
		return false;
	}
}
