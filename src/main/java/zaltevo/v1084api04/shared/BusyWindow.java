/*
 * Shows a non-focusable, undecorated progress window over a parent and keeps the parent disabled,
 * with a wait cursor, until the window is hidden or disposed. m_ParentDisabled records whether
 * this window itself disabled the parent, so releaseParent re-enables it only then and only once.
 * m_Disposed makes every later setVisible(true) do nothing.
 */
package zaltevo.v1084api04.shared;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A small undecorated window with a "please wait" text and a running progress bar, shown over a
 * parent window while work goes on. While it is shown the parent is disabled and shows the wait
 * cursor. It may be hidden and shown again; a WINDOW_CLOSING event disposes it for good.
 */
public class BusyWindow extends JDialog
{
	private static final long serialVersionUID = 1L;

	/** The covered window, or null. */
	private final Window m_Parent;

	/** True while this window holds its parent disabled. */
	private boolean m_ParentDisabled = false;

	/** True once disposed. */
	private boolean m_Disposed = false;

	/**
	 * @param parent the window to cover, or null
	 */
	public BusyWindow(Window parent)
	{
		super(parent);
		m_Parent = parent;
		setUndecorated(true);
		setModal(false);
		// Not focusable, so showing it does not take keyboard focus from the parent's components.
		setFocusableWindowState(false);
		// Close requests go to the listener below, which disposes the window and so re-enables the
		// parent.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder(12, 16, 12, 16)));
		panel.add(new JLabel(SharedResource.getString("BUSY_WINDOW_TEXT")), BorderLayout.NORTH);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		panel.add(bar, BorderLayout.CENTER);
		getContentPane().add(panel);
		pack();

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				dispose();
			}
		});
	}

	/**
	 * Shows the window centred over the parent and disables the parent, or hides it and enables
	 * the parent again.
	 *
	 * @param visible true to show
	 */
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			if (m_Disposed)
				return;
			setLocationRelativeTo(m_Parent);
			// The parent is disabled only if it is shown and this window has not already disabled
			// it. A hidden parent or a repeated show leaves the parent's state alone, so
			// releaseParent never enables a parent this window did not disable.
			if (m_Parent != null && !m_ParentDisabled && m_Parent.isVisible())
			{
				m_ParentDisabled = true;
				m_Parent.setEnabled(false);
				m_Parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			super.setVisible(true);
		}
		else
		{
			super.setVisible(false);
			releaseParent();
		}
	}

	/**
	 * Enables the parent if this window disabled it.
	 */
	private void releaseParent()
	{
		if (m_ParentDisabled)
		{
			m_ParentDisabled = false;
			m_Parent.setCursor(Cursor.getDefaultCursor());
			m_Parent.setEnabled(true);
		}
	}

	/**
	 * Disposes the window for good and enables the parent.
	 */
	public void dispose()
	{
		// The flag is set first so that no later setVisible(true) shows the window again.
		m_Disposed = true;
		releaseParent();
		super.dispose();
	}

	/**
	 * @return true once the window was disposed (it is then not shown again)
	 */
	public boolean isDisposed()
	{
		return m_Disposed;
	}
}
