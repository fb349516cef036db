package zaltevo.dmv;

import static org.junit.Assert.fail;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.shared.PreferenceStore;
import zaltevo.standin.ArrayStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * What the tests that drive the window, its dialogs and the array stand-in share: the stand-in's
 * arrays moved to a test's own loopback addresses, the discovery targets, a node provider as the
 * window makes it, waits on the event thread with a bound, finding menu items, buttons and
 * components by text or type, and running a main class of the program in its own process.
 */
public final class WindowTestSupport
{
	/** Property naming the addresses the stand-in's discovery probe goes to. */
	private static final String BROADCAST_TARGETS = "zaltevo.stub.broadcast.targets";

	/** The first failure of a step run with later(), reported by the next wait. */
	private static final AtomicReference<Throwable> s_EdtFailure = new AtomicReference<Throwable>();

	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private WindowTestSupport()
	{
	}

	/**
	 * Reads the stand-in's arrays from stubs/arrays.properties with every address moved from
	 * 127.0.0.x to the given network.
	 *
	 * @param network the first three parts of the addresses with their dot, as "127.0.8."
	 * @return the moved description
	 * @throws IOException when the description cannot be read
	 */
	public static Properties arrays(String network) throws IOException
	{
		// The file is opened relative to the working directory, so tests must run from the
		// directory that holds stubs/.
		Properties description = new Properties();
		InputStream in = new FileInputStream("stubs/arrays.properties");
		try
		{
			description.load(in);
		}
		finally
		{
			in.close();
		}
		Properties moved = new Properties();
		for (String key : description.stringPropertyNames())
			moved.setProperty(key, description.getProperty(key).replace("127.0.0.", network));
		return moved;
	}

	/**
	 * Sends the stand-in's discovery probe to the given addresses only.
	 *
	 * @param range the addresses, as "127.0.8.1-8"
	 * @return the targets set before, for restoreBroadcastTargets
	 */
	public static String setBroadcastTargets(String range)
	{
		// Returns the previous value, null when the property was unset, so restoreBroadcastTargets
		// can tell clearing from setting.
		String old = System.getProperty(BROADCAST_TARGETS);
		System.setProperty(BROADCAST_TARGETS, range);
		return old;
	}

	/**
	 * Puts back the discovery targets setBroadcastTargets replaced.
	 *
	 * @param old what setBroadcastTargets returned
	 */
	public static void restoreBroadcastTargets(String old)
	{
		// Null means the property was unset before, so clearing it restores that state exactly;
		// setting it to some value would not.
		if (old == null)
			System.clearProperty(BROADCAST_TARGETS);
		else
			System.setProperty(BROADCAST_TARGETS, old);
	}

	/**
	 * Makes a node provider on the data directory with the array device factory, as the window
	 * does; it is not started.
	 *
	 * @return the node provider
	 * @throws Exception when the data store cannot be opened
	 */
	public static NodeProvider newNodeProvider() throws Exception
	{
		// The preference store is set up on the same data store, with this provider, and the array
		// device factory is added before anyone calls start; getInstance is called for its effect
		// and its result is not kept.
		DmvDataStore dataStore = new DmvDataStore(true);
		NodeProvider nodeProvider = new NodeProvider(dataStore);
		PreferenceStore.getInstance(dataStore.getDataStore(), nodeProvider);
		nodeProvider.addDeviceFactory(new SYMbolDeviceFactory(nodeProvider));
		return nodeProvider;
	}

	/**
	 * Starts the stand-in's arrays on their own addresses (127.0.0.x) and a node provider on the
	 * data directory, and adds array A by its address 127.0.0.2.
	 *
	 * @return the started node provider
	 * @throws Exception when the stand-in or the node provider cannot start
	 */
	public static NodeProvider startArrayA() throws Exception
	{
		ArrayStandIn.start(arrays("127.0.0."));
		NodeProvider nodeProvider = newNodeProvider();
		// as the window and the monitor do: stored nodes get their coupler locks and start threads
		nodeProvider.start();
		// Here discovery runs after start, unlike TALPArrayManagerTest.setUp, which discovers with
		// an unstarted provider and flushes before loading.
		nodeProvider.discoverDevices(InetAddress.getByName("127.0.0.2"));
		return nodeProvider;
	}

	/**
	 * Stops the node provider, if there is one, and the stand-in.
	 *
	 * @param nodeProvider what startArrayA gave, or null
	 */
	public static void stopArrays(NodeProvider nodeProvider)
	{
		if (nodeProvider != null)
		{
			nodeProvider.stop();
		}
		ArrayStandIn.stop();
	}

	/**
	 * Waits at most 30 seconds for the array with the world-wide name; a node loaded from an
	 * earlier test's data store may keep status 0 (not yet checked) a while.
	 *
	 * @param nodeProvider the node provider the array is added to
	 * @param worldWideName the array's world-wide name
	 * @return its node
	 * @throws Exception when interrupted
	 */
	public static SADeviceNode waitForNode(NodeProvider nodeProvider, String worldWideName) throws Exception
	{
		SADeviceNode found = null;
		long end = System.currentTimeMillis() + 30000L;
		// Polls every 200 ms for up to 30 seconds. Once a node is found, the loop also stops after
		// 5 seconds have passed (end minus 25000) even if its status is still 0. Example: found at
		// 1 s with status 0, polling goes on to about 5 s, and that node is returned.
		while ((found == null || found.getStatus() == 0) && System.currentTimeMillis() < end)
		{
			Thread.sleep(200L);
			DomainNode[] nodes = nodeProvider.getNodes();
			for (int i = 0; i < nodes.length; i++)
			{
				// When several nodes match, the last one in the array is kept.
				if (nodes[i] instanceof SADeviceNode && worldWideName.equalsIgnoreCase(nodes[i].getWorldWideName()))
				{
					found = (SADeviceNode) nodes[i];
				}
			}
			if (found != null && System.currentTimeMillis() > end - 25000L)
			{
				break;
			}
		}
		// Only a missing node fails here; a node still at status 0 is returned.
		if (found == null)
		{
			fail("array A was not added");
		}
		return found;
	}

	/**
	 * Runs MainScreen.main and waits for a window other than the old one to show its view.
	 *
	 * @param old a window started before, or null
	 * @param timeout the most milliseconds to wait
	 * @return the window
	 * @throws Exception when it does not show in time
	 */
	public static MainScreen startWindow(final MainScreen old, long timeout) throws Exception
	{
		// main runs on this thread and the window is looked for afterwards on the event thread; it
		// counts only when it is not old, is visible and has a device view.
		MainScreen.main(new String[0]);
		return waitFor(new Callable<MainScreen>()
		{
			public MainScreen call()
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof MainScreen && w != old && w.isVisible() && ((MainScreen)w).getDeviceView() != null)
						return (MainScreen)w;
				}
				return null;
			}
		}, timeout);
	}

	/** What a child process printed and its exit code. */
	public static final class ProgramRun
	{
		/** What it printed on standard output and error. */
		public final String	output;

		/** Its exit code. */
		public final int	exitCode;

		ProgramRun(String output, int exitCode)
		{
			this.output = output;
			this.exitCode = exitCode;
		}
	}

	/**
	 * Runs a main class of the program in its own process on the test class path and the data
	 * directory, and waits for it a bounded time.
	 *
	 * @param dataDirectory the data directory
	 * @param timeoutSeconds the most seconds to wait
	 * @param options further options for the virtual machine, as "-Dname=value"
	 * @param mainClass the main class
	 * @param args its arguments
	 * @return what it printed and its exit code
	 * @throws Exception when it cannot be started or does not end in time
	 */
	public static ProgramRun runProgram(File dataDirectory, long timeoutSeconds, List<String> options, String mainClass,
			String... args) throws Exception
	{
		List<String> command = new ArrayList<String>();
		// Uses the test's own java binary and class path so the child sees the test classes.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		// Name lookups in the child go through /etc/hosts.
		command.add("-Djdk.net.hosts.file=/etc/hosts");
		command.addAll(options);
		command.add("-Dzaltevo.datadir=" + dataDirectory.getAbsolutePath());
		command.add(mainClass);
		for (String a : args)
			command.add(a);
		// Standard error is merged into standard output so one reader collects both, in order.
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Closing the child's input gives it end of input at once, so a program that reads
		// standard input does not wait on the test.
		process.getOutputStream().close();
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The output is drained on its own thread while this thread waits, so a child that fills
		// the pipe cannot block until the timeout.
		Thread reader = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					InputStream in = process.getInputStream();
					byte[] buffer = new byte[4096];
					int count;
					// Stops at -1, the end of the stream, which comes when the child exits.
					while ((count = in.read(buffer)) > 0)
						output.write(buffer, 0, count);
				}
				catch (IOException e)
				{
					// the process ended or was killed
				}
			}
		});
		reader.start();
		// On timeout the child is killed and the test fails with the whole command line in the
		// message.
		if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS))
		{
			process.destroyForcibly();
			fail("the program did not end: " + command);
		}
		// Gives the reader at most 10 more seconds to collect the last bytes after exit, then
		// decodes what was read as UTF-8.
		reader.join(10000);
		return new ProgramRun(output.toString("UTF-8"), process.exitValue());
	}

	/**
	 * @param menu a menu
	 * @param text the text of one of its items
	 * @return the item
	 */
	public static JMenuItem menuItem(JMenu menu, String text)
	{
		// Null entries, such as separators, are skipped; the first item whose text matches exactly
		// wins, and a missing one fails with the menu's text.
		for (int i = 0; i < menu.getItemCount(); i++)
		{
			JMenuItem item = menu.getItem(i);
			if (item != null && text.equals(item.getText()))
				return item;
		}
		throw new AssertionError("no menu item " + text + " in " + menu.getText());
	}

	/**
	 * @param window a window or a part of it
	 * @param text the text of one of its buttons
	 * @return the button
	 */
	public static JButton button(Container window, String text)
	{
		// Takes the first button in the depth-first order of find whose text matches exactly.
		for (JButton b : find(window, JButton.class))
		{
			if (text.equals(b.getText()))
				return b;
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * @param container a container
	 * @param type a component type
	 * @return the components of the type in the container at any depth, in order
	 */
	public static <T extends Component> List<T> find(Container container, Class<T> type)
	{
		// Depth-first, with each component before its children, so a container of the type comes
		// before what it holds.
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container)c, type));
		}
		return found;
	}

	/**
	 * Runs the step on the event thread and waits for it.
	 *
	 * @param r the step
	 * @throws Exception when it threw
	 */
	public static void onEdt(Runnable r) throws Exception
	{
		// invokeAndWait wraps what the step throws in an InvocationTargetException and cannot be
		// called from the event thread itself.
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Runs the callable on the event thread and gives its value, or throws what it threw.
	 *
	 * @param c the callable
	 * @return its value
	 * @throws Exception what it threw
	 */
	public static <T> T onEdt(final Callable<T> c) throws Exception
	{
		// Catching inside the step keeps invokeAndWait from wrapping the failure, so the caller
		// gets the callable's own exception or error.
		final AtomicReference<T> value = new AtomicReference<T>();
		final Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					value.set(c.call());
				}
				catch (Throwable e)
				{
					failure[0] = e;
				}
			}
		});
		// Exceptions are rethrown as they are; any other throwable is cast to Error.
		if (failure[0] instanceof Exception)
			throw (Exception)failure[0];
		if (failure[0] != null)
			throw (Error)failure[0];
		return value.get();
	}

	/**
	 * Runs the step on the event thread without waiting, for actions that show a modal dialog;
	 * what it throws is reported by the next waitFor.
	 *
	 * @param r the step
	 */
	public static void later(final Runnable r)
	{
		// Does not wait because a step that opens a modal dialog returns only when the dialog
		// closes, and invokeAndWait would block the test until then.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					r.run();
				}
				catch (Throwable t)
				{
					// Only the first failure is kept until waitFor takes it; failures after it are
					// dropped.
					s_EdtFailure.compareAndSet(null, t);
				}
			}
		});
	}

	/**
	 * Polls on the event thread until the callable gives a non-null value.
	 *
	 * @param condition the callable
	 * @param timeout the most milliseconds to wait
	 * @return its value
	 * @throws Exception what it threw, or an AssertionError when the time is up or a later() step failed
	 */
	public static <T> T waitFor(Callable<T> condition, long timeout) throws Exception
	{
		return waitFor(condition, timeout, null);
	}

	/**
	 * Polls on the event thread until the callable gives a non-null value.
	 *
	 * @param condition the callable
	 * @param timeout the most milliseconds to wait
	 * @param diagnosis what to add to the failure when the time is up, or null
	 * @return its value
	 * @throws Exception what it threw, or an AssertionError when the time is up or a later() step failed
	 */
	public static <T> T waitFor(Callable<T> condition, long timeout, Callable<String> diagnosis) throws Exception
	{
		// Each round runs the condition on the event thread and then checks the later() failure
		// before the value, so a failed step is reported even when the condition already holds.
		// Example: a timeout of 1000 ms gives about five rounds 200 ms apart. The diagnosis is
		// only computed on timeout.
		long end = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() < end)
		{
			T value = onEdt(condition);
			Throwable edt = s_EdtFailure.getAndSet(null);
			if (edt != null)
				throw new AssertionError("step failed: " + edt, edt);
			if (value != null)
				return value;
			Thread.sleep(200);
		}
		throw new AssertionError("condition not met within " + timeout + " ms" + (diagnosis == null ? "" : "; " + diagnosis.call()));
	}

	/**
	 * Waits until a window of the type is showing and returns it.
	 *
	 * @param type the window type
	 * @param timeout the most milliseconds to wait
	 * @return the window
	 * @throws Exception when none shows in time
	 */
	public static <T extends Window> T visible(final Class<T> type, long timeout) throws Exception
	{
		return waitFor(new Callable<T>()
		{
			public T call()
			{
				// Takes the first visible window of the type in the order Window.getWindows gives.
				for (Window w : Window.getWindows())
				{
					if (type.isInstance(w) && w.isVisible())
						return type.cast(w);
				}
				return null;
			}
		}, timeout);
	}
}
