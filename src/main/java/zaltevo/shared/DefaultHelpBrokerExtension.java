package zaltevo.shared;

import com.sun.java.help.impl.JHelpPrintHandler;

import zaltevo.trace.Trace;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.WeakHashMap;
import java.util.logging.Level;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.WindowPresentation;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This class manages Help System interaction with the DMV.
 * @see javax.help.DefaultHelpBroker
 */

public class DefaultHelpBrokerExtension extends DefaultHelpBroker
{
	/**
	 * Use this key when getting or saving the size dimension.
	 * Saved to and retrieved from GenericPreferenceStore (or it's derivative);
	 */
	public static final String HELP_WINDOW_SIZE_KEY = "zaltevo.shared.DefaultHelpBrokerExtension_SIZE";

	/**
	 * Use this key when getting or saving the location.
	 * Saved to and retrieved from GenericPreferenceStore;
	 */
	public static final String HELP_WINDOW_LOCATION_KEY = "zaltevo.shared.DefaultHelpBrokerExtension_LOCATION";

	/**
	 * Only one source is used, in this order: the array WWN, then the Hashtable, then the
	 * GenericPreferenceStore through reflection.
	 */
	private GenericPreferenceStore m_Preferences = null;
	private Hashtable m_PreferenceHashtable = null;
	private WindowListener m_WindowListener;
	private Point m_LastLocation;
	private Dimension m_LastSize;
	private Icon m_ApplicationIcon;
	private byte[] m_WWN;
	private Window m_HelpViewer = null;

	/**
	 * Constructor. Calls super.
	 */
	public DefaultHelpBrokerExtension(HelpSet hs)
	{
		super(hs);

	}

	/**
	 * Constructor. Calls super.
	 */
	public DefaultHelpBrokerExtension()
	{
	}

	/**
	 * Sets a preference store for the DefaultHelpBrokerExtension
	 * to store preferences.
	 */
	public void setPreferenceStore(GenericPreferenceStore prefs)
	{
		// A store that is also a Hashtable is used through direct get and put. The other field is
		// not cleared.
		if (prefs instanceof Hashtable)
		{
			m_PreferenceHashtable = (Hashtable)prefs;
		}
		else
		{
			m_Preferences = prefs;
		}
	}

	/**
	 * Sets a Hashtable for the DefaultHelpBrokerExtension
	 * to store preferences.
	 */
	public void setPreferenceHashtable(Hashtable prefs)
	{
		m_PreferenceHashtable = prefs;
	}

	public void setArrayWWN(byte[] WWN)
	{
		m_WWN = WWN;
	}

	/**
	 * Sets the application icon so that we can set the help window icon to match
	 * the application icon.
	 */
	public void setApplicationIcon(Icon icon)
	{
		m_ApplicationIcon = icon;
	}

	/**
	 * Restores the stored location and size for the Help window.
	 */
	public void restorePreferences()
	{
		Dimension dim = null;
		// Stored values must be a Point and a Dimension or the casts throw ClassCastException. A
		// missing value leaves the window as it is.
		m_LastLocation = (Point)getPreferenceFromPreferenceStore(HELP_WINDOW_LOCATION_KEY);
		dim = (Dimension)getPreferenceFromPreferenceStore(HELP_WINDOW_SIZE_KEY);

		if (m_LastLocation != null)
		{
			if (m_HelpViewer == null)
			{
				m_HelpViewer = getWindowPresentation().getHelpWindow();
			}
			// move the window to the last location
			m_HelpViewer.setLocation(m_LastLocation);
		}

		// The size goes through the broker's setSize, while the location is set on the window
		// directly.
		if (dim != null)
		{
			// Resize through the help broker
			super.setSize(dim);

		}
	}

	/**
	 * Called when the viewer window initializes everything
	 * for subsequent display.
	 */
	@Override
	public void initPresentation()
	{
		// Runs before the superclass call so the chosen presentation is already set when it
		// initializes.
		workaroundForWin2008Bug();
		super.initPresentation();

		if (m_HelpViewer == null)
		{
			m_HelpViewer = getWindowPresentation().getHelpWindow();
		}

		if (m_ApplicationIcon != null)
		{
			// The icon must be an ImageIcon. For a dialog the image goes on the owner frame found
			// by getFrameForComponent.
			if (m_HelpViewer instanceof Dialog)
			{
				JOptionPane.getFrameForComponent(m_HelpViewer).setIconImage(((ImageIcon)m_ApplicationIcon).getImage());
			}
			else
			{
				((Frame)m_HelpViewer).setIconImage(((ImageIcon)m_ApplicationIcon).getImage());
			}
		}
		// Instantiate our WindowListener
		m_WindowListener = new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Errors are only traced, so a failure here does not stop the window closing.
				try
				{
					m_LastLocation = getWindowPresentation().getHelpWindow().getLocation();
					m_LastSize = getWindowPresentation().getHelpWindow().getSize();
					storeWindowPreferences(getWindowPresentation().getHelpWindow());
				}
				catch (Exception hex)
				{
					Trace.println(79, Level.WARNING, "DefaultHelpBrokerExtension - caught exception while closing the window: " + e);
				}
			}
		};

		// Add our WindowListener
		m_HelpViewer.addWindowListener(m_WindowListener);
	}

	/**
	 * Called to toggle the visibility of the
	 * viewer window.  When hiding, the window's location
	 * and size are stored; when showing, they are restored.
	 */
	@Override
	public void setDisplayed(boolean show)
	{
		// The geometry is captured before the superclass hides the window.
		if (!show && getWindowPresentation().getHelpWindow() != null)
		{
			m_LastLocation = getWindowPresentation().getHelpWindow().getLocation();
			m_LastSize = getWindowPresentation().getHelpWindow().getSize();
			storeWindowPreferences(getWindowPresentation().getHelpWindow());
		}

		// Clear the activation window before changing the display state.
		getWindowPresentation().setActivationWindow(null);

		super.setDisplayed(show);

		// On show the presentation is initialized again. The saved location and size are then
		// reapplied after the superclass has displayed it.
		if (show)
		{
			initPresentation();
			// move the window to the last location
			if (m_LastLocation != null)
			{
				m_HelpViewer.setLocation(m_LastLocation);
			}
			if (m_LastSize != null)
			{
				// Resize through the help broker
				super.setSize(m_LastSize);
			}
		}
	}

	/**
	 * Releases this object and the resources it holds, including its reference to the preferences.
	 */
	public void dispose()
	{
		// The print handler entry is cleared before destroy, while the presentation still holds
		// its JHelp reference.
		if (getWindowPresentation() != null)
		{
			if (getWindowPresentation().getHelpWindow() != null)
			{
				getWindowPresentation().getHelpWindow().removeWindowListener(m_WindowListener);
				m_WindowListener = null;
			}
			workaroundJHelpPrintHandlerLeak(getWindowPresentation());
			getWindowPresentation().destroy();
		}
		m_Preferences = null;
	}

	/**
	 * Saves the Window's location and size to the configured preference store.
	 * 
	 * @param help the window to save the location and size of;
	 */
	private void storeWindowPreferences(Window help)
	{
		Point location = help.getLocation();
		Dimension size = help.getSize();

		savePreferenceToPreferenceStore(DefaultHelpBrokerExtension.HELP_WINDOW_LOCATION_KEY, location);
		savePreferenceToPreferenceStore(DefaultHelpBrokerExtension.HELP_WINDOW_SIZE_KEY, size);
	}

	/**
	 * Method that reads a preference from the correct preference store.
	 * For a GenericPreferenceStore this method uses reflection to invoke
	 * its get method.
	 * 
	 * @param key The key of the preference.
	 * @return the stored preference, or <code>null</code> if none was found.
	 */
	private Object getPreferenceFromPreferenceStore(String key)
	{
		Object ret = null;
		Method meth = null;
		Class params[] =
		{
			Object.class
		};
		Object oParams[] =
		{
			key
		};

		// The WWN has priority. With no source set the result is null.
		if (m_WWN != null)
		{
			ret = PreferenceStore.getArrayPreference(m_WWN, key);
		}
		else if (m_PreferenceHashtable != null)
		{
			ret = m_PreferenceHashtable.get(key);
		}
		else if (m_Preferences != null)
		{
			try
			{
				// Needs a public get(Object) on the runtime class. Any failure is traced and null
				// is returned.
				meth = m_Preferences.getClass().getMethod("get", params);
				if (meth != null)
				{
					ret = meth.invoke(m_Preferences, oParams);
				}
			}
			catch (Exception nsme)
			{
				Trace.println(79, "DefaultHelpBrokerExtension - caught exception getting preference: " + key);
			}
		}

		return ret;
	}

	/**
	 * Method that saves a preference to the correct preference store.
	 * For a GenericPreferenceStore this method uses reflection to invoke
	 * its put method.
	 * 
	 * @param key The key to be used in storing the preference. Must be some sort of String.
	 * @param pref The preference object that is to be stored.
	 */
	private void savePreferenceToPreferenceStore(String key, Object pref)
	{
		Method meth = null;

		Class params[] =
		{
			Object.class, Object.class
		};
		Object oParams[] =
		{
			key, pref
		};
		// With no source set, nothing is saved.
		if (m_WWN != null)
		{
			PreferenceStore.putArrayPreference(m_WWN, key, pref);
		}
		else if (m_PreferenceHashtable != null)
		{
			m_PreferenceHashtable.put(key, pref);
		}
		else if (m_Preferences != null)
		{
			try
			{
				// Needs a public put(Object, Object) on the runtime class. Failures are traced and
				// the value is dropped.
				meth = m_Preferences.getClass().getMethod("put", params);
				if (meth != null)
				{
					meth.invoke(m_Preferences, oParams);
				}
			}
			catch (Exception nsme)
			{
				Trace.println(79, "DefaultHelpBrokerExtension - caught exception saving preference." + key);
			}
		}
	}

	private void workaroundForWin2008Bug()
	{
		// On any other system the current presentation is kept.
		String OS_NAME = System.getProperty("os.name").toLowerCase();
		String OS_VER = System.getProperty("os.version");

		// On Windows version 6.x switch to the help set's "No Print Presentation"
		if (OS_NAME.startsWith("windows") && (OS_VER.startsWith("6")))
		{
			HelpSet helpSet = getHelpSet();
			if (helpSet != null)
			{
				HelpSet.Presentation presentSet = helpSet.getPresentation("No Print Presentation");
				if (presentSet != null)
				{
					setHelpSetPresentation(presentSet);
				}
				else
				{
					// Without that presentation the help set's current one stays in use.
					if (Trace.isTracing(54))
					{
						Trace.println(54, "No Print Presentation in .hs files");
					}
				}
			}
		}
	}

	private void workaroundJHelpPrintHandlerLeak(WindowPresentation pres)
	{
		// JHelpPrintHandler.handlers is keyed by JHelp object, but the JHelp reference was
		// never cleared from the map.  This leads to leaking a JHelp instance, plus
		// everything reachable from JHelp.  Manually clear out references to a particular
		// JHelp instance to prevent memory leakage.
		try
		{
			// Reads private fields by name, so a JavaHelp without "jhelp" or "handlers" lands in
			// the catch below.
			Field jhelpField = WindowPresentation.class.getDeclaredField("jhelp");
			jhelpField.setAccessible(true);
			JHelp jhelp = (JHelp)jhelpField.get(pres);
			if (jhelp == null)
			{
				Trace.getComponent(54).println(Level.INFO, "WindowPresentation had no JHelp reference, skipping workaround.");
				return;
			}

			Field handlersField = JHelpPrintHandler.class.getDeclaredField("handlers");
			handlersField.setAccessible(true);
			// handlers is a static field, hence get(null).
			WeakHashMap handlers = (WeakHashMap)handlersField.get(null);
			if (handlers == null)
			{
				Trace.getComponent(54).println(Level.INFO, "JHelpPrintHandler had no handlers map reference, skipping workaround.");
				return;
			}

			if (handlers.remove(jhelp) != null)
			{
				Trace.getComponent(54).println(Level.INFO, "Removed JHelp reference from JHelpPrintHandler handlers map.");
			}
		}
		catch (Exception e)
		{
			Trace.getComponent(54).println(Level.WARNING, "Error working around JHelpPrintHandler leak.  JavaHelp may have changed.");
			Trace.getComponent(54).printStackTrace(Level.WARNING, e);
			// Fails only when assertions are enabled. Otherwise the error is just traced and
			// dispose continues.
			assert (false);
		}
	}
}
