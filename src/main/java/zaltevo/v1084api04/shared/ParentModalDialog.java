/*
 * Gives a JDialog parent-only modality by hand. Showing it disables the owner window, and every
 * way of ending it (Escape, the close box, closeWindow or dispose) enables the owner again. The
 * flags m_ParentDisabled and m_Closed make restoring and closing happen at most once, and a closed
 * dialog cannot be shown again. Subclasses set their answer before calling closeWindow, so
 * listeners see it in windowClosed.
 */
package zaltevo.v1084api04.shared;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A dialog that is modal to its parent window only: while it is shown its parent is disabled, and
 * closing it enables the parent again. {@code setVisible(true)} does not block, so callers add
 * their window listeners after showing it and learn of the end through {@code windowClosed}.
 * Escape and the window's close box call {@link #closeWindow()}.
 */
public class ParentModalDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/** The window disabled while this dialog shows, or null. */
	private Window m_Parent;

	/** True while this dialog holds its parent disabled. */
	private boolean m_ParentDisabled = false;

	/** True once closeWindow ran. */
	private boolean m_Closed = false;

	/** Component that gets the focus when the dialog opens, or null. */
	private Component m_InitialFocus = null;

	/** Whether the parent is disabled while this dialog shows. */
	private boolean m_DisableParent = true;

	/**
	 * A resizable dialog that disables its parent while shown.
	 *
	 * @param parent the owning window, or null
	 */
	public ParentModalDialog(Window parent)
	{
		this(parent, true, true, true);
	}

	/**
	 * @param parent the owning window, or null
	 * @param disableParent whether the parent is disabled while this dialog is shown
	 * @param resizable whether the user may resize the dialog
	 * @param escapeCloses whether the Escape key closes the dialog
	 */
	public ParentModalDialog(Window parent, boolean disableParent, boolean resizable, boolean escapeCloses)
	{
		super(parent);
		m_Parent = parent;
		m_DisableParent = disableParent;
		// The dialog is not modal, so setVisible returns at once; the owner is disabled in
		// setVisible instead.
		setModal(false);
		setResizable(resizable);
		// The close box does nothing by itself; windowClosing below routes it through closeWindow
		// so the owner is enabled again.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeWindow();
			}

			public void windowOpened(WindowEvent e)
			{
				// Focus is requested once the window is open, when requestFocusInWindow can take
				// effect; setInitialFocusTo covers a dialog that is already showing.
				if (m_InitialFocus != null)
					m_InitialFocus.requestFocusInWindow();
			}
		});
		if (escapeCloses)
		{
			getRootPane().registerKeyboardAction(e -> closeWindow(), KeyStroke.getKeyStroke("ESCAPE"),
					JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
	}

	/**
	 * Whether callers must disable their windows themselves while a dialog of this kind shows. The
	 * dialogs of this kit are never application-modal, so callers that want their window disabled
	 * do it themselves when this returns false.
	 *
	 * @return false: dialogs here are parent-modal and never block
	 */
	public static boolean isModalRequired()
	{
		return false;
	}

	/**
	 * @param c the component that receives the focus when the dialog opens
	 */
	public void setInitialFocusTo(Component c)
	{
		m_InitialFocus = c;
		if (isShowing() && c != null)
			c.requestFocusInWindow();
	}

	/**
	 * Shows or hides the dialog without blocking. Showing it the first time disables the parent
	 * and centres the dialog over it.
	 *
	 * @param visible true to show
	 */
	public void setVisible(boolean visible)
	{
		if (visible && !isShowing())
		{
			// A closed dialog has been disposed and stays closed, so showing it again is ignored.
			if (m_Closed)
				return;
			if (getWidth() == 0 || getHeight() == 0)
				pack();
			setLocationRelativeTo(m_Parent);
			// The owner is disabled only if it is visible and this dialog has not already disabled
			// it, so a hide and show cycle does not disable it twice.
			if (m_DisableParent && m_Parent != null && !m_ParentDisabled && m_Parent.isVisible())
			{
				m_ParentDisabled = true;
				m_Parent.setEnabled(false);
			}
		}
		super.setVisible(visible);
		if (visible)
			toFront();
	}

	/**
	 * Closes the dialog: enables the parent again and disposes this window, which sends
	 * windowClosed to the listeners.
	 */
	protected void closeWindow()
	{
		if (m_Closed)
			return;
		// The flag is set before dispose, so a second call, such as Escape followed by
		// windowClosing, returns at once.
		m_Closed = true;
		restoreParent();
		dispose();
	}

	/**
	 * Enables the parent if this dialog disabled it.
	 */
	private void restoreParent()
	{
		if (m_ParentDisabled)
		{
			m_ParentDisabled = false;
			m_Parent.setEnabled(true);
			m_Parent.toFront();
		}
	}

	/**
	 * Disposing the dialog by any path also gives the parent back its input.
	 */
	public void dispose()
	{
		// Disposing directly, without closeWindow, still enables the owner; the flag in
		// restoreParent stops closeWindow and dispose from doing it twice.
		restoreParent();
		super.dispose();
	}
}
