/*
 * Drives MessageBox, MessagePanel, DialogPanel, the busy task from TaskFactory and BackgroundTask
 * against a real parent frame. Each test builds or clicks its Swing parts only inside
 * SwingUtilities.invokeAndWait. Listener callbacks on the event thread store results in atomic
 * holders and count down a latch. The test thread then waits on that latch for at most five
 * seconds before asserting. A headless environment skips the tests instead of failing them.
 */
package zaltevo.v1084api04.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import zaltevo.v1084api04.shared.task.AbstractTask;
import zaltevo.v1084api04.shared.task.Task;
import zaltevo.v1084api04.shared.task.TaskFactory;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.MessagePanel;

/**
 * Drives the dialog kit as a user would: message boxes that do not block and report their
 * answer when closed, panels that commit off the event thread, busy tasks. Needs a display (Xvfb).
 */
public class DialogKitTest
{
	/**
	 * Created on the event thread in setUp and read by every test's lambdas. It stays null when
	 * the headless assumption skips setUp, and JUnit still runs tearDown in that case, hence the
	 * null check there.
	 */
	private JFrame m_Frame;

	/**
	 * Opens a parent window.
	 */
	@Before
	public void setUp() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// invokeAndWait returns only after the frame exists, so m_Frame is set before any test
		// body reads it.
		SwingUtilities.invokeAndWait(() -> {
			m_Frame = new JFrame("parent");
			m_Frame.setSize(300, 200);
			m_Frame.setVisible(true);
		});
	}

	/**
	 * Closes the parent window.
	 */
	@After
	public void tearDown() throws Exception
	{
		if (m_Frame != null)
			SwingUtilities.invokeAndWait(() -> m_Frame.dispose());
	}

	/**
	 * Searches nested containers depth-first and returns the first JButton whose text matches
	 * exactly, or null if there is none. A button is tested for a match before its own children
	 * are searched. A null result makes the caller's doClick throw, which fails the test.
	 */
	private static JButton find(Container c, String text)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
				return (JButton) k;
			if (k instanceof Container)
			{
				JButton b = find((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * A Yes/No box does not block, disables its parent while open, and answers 14 for Yes.
	 */
	@Test
	public void messageBoxYesAnswers14AndReleasesParent() throws Exception
	{
		// The atomics carry values out of event-thread callbacks to the test thread, and they give
		// the lambdas final references they can change through.
		AtomicReference<MessageBox> box = new AtomicReference<MessageBox>();
		// No response code equals -1, so an unchanged value means the listener never ran.
		AtomicInteger response = new AtomicInteger(-1);
		CountDownLatch closed = new CountDownLatch(1);
		SwingUtilities.invokeAndWait(() -> {
			MessageBox mb = new MessageBox(m_Frame, "Title", "Question?", 3, 8, 11);
			// The listener added after this call must still receive windowClosed. That only works
			// if setVisible returns at once instead of blocking until the box closes.
			mb.setVisible(true);
			// The listener is added after setVisible, as most callers do.
			mb.addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					response.set(((MessageBox) e.getSource()).getResponse());
					closed.countDown();
				}
			});
			box.set(mb);
		});
		// The checks and the click need their own event-thread turn after the box is shown. The
		// parent is disabled while the box is open, and the Enter key would answer No.
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(m_Frame.isEnabled());
			assertEquals(SharedResource.getString("BUTTON_NO"), box.get().getRootPane().getDefaultButton().getText());
			find(box.get().getContentPane(), SharedResource.getString("BUTTON_YES")).doClick();
		});
		// The latch is awaited on the test thread, because windowClosed is delivered on the event
		// thread after doClick returns, and waiting there would block that delivery.
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		assertEquals(MessageBox.RESPONSE_YES, response.get());
		SwingUtilities.invokeAndWait(() -> assertTrue(m_Frame.isEnabled()));
	}

	/**
	 * Closing a Yes/No box by its close box answers No (16).
	 */
	@Test
	public void closingYesNoBoxAnswersNo() throws Exception
	{
		AtomicInteger response = new AtomicInteger(-1);
		CountDownLatch closed = new CountDownLatch(1);
		SwingUtilities.invokeAndWait(() -> {
			MessageBox mb = new MessageBox(m_Frame, "Title", "Question?", 2, 8, 10);
			// Unlike the Yes test, the listener is registered before the box is shown.
			mb.addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					response.set(((MessageBox) e.getSource()).getResponse());
					closed.countDown();
				}
			});
			mb.setVisible(true);
			// Dispatching WINDOW_CLOSING acts as a click on the close box; the box is expected to
			// close and answer No.
			mb.dispatchEvent(new WindowEvent(mb, WindowEvent.WINDOW_CLOSING));
		});
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		assertEquals(MessageBox.RESPONSE_NO, response.get());
	}

	/**
	 * A message panel's Yes button closes it with YES_LABEL as the response.
	 */
	@Test
	public void messagePanelReportsButtonLabel() throws Exception
	{
		AtomicReference<MessagePanel> panel = new AtomicReference<MessagePanel>();
		AtomicReference<String> response = new AtomicReference<String>();
		CountDownLatch closed = new CountDownLatch(1);
		SwingUtilities.invokeAndWait(() -> {
			MessagePanel mp = new MessagePanel("Title", "Exit?", 2, DialogPanel.ButtonOption.YES_NO);
			mp.addDialogPanelListener(e -> {
				response.set(((MessagePanel) e.getSource()).getResponse());
				closed.countDown();
			});
			// No is made the default while Yes is clicked, so the response must be the clicked
			// label and not the default one.
			mp.setDefaultButton(MessagePanel.NO_LABEL);
			mp.showDialog(m_Frame, true);
			panel.set(mp);
		});
		SwingUtilities.invokeAndWait(() -> find(panel.get(), DialogPanel.YES_LABEL).doClick());
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		// assertSame checks that the response is the YES_LABEL constant itself, not just an equal
		// string.
		assertSame(DialogPanel.YES_LABEL, response.get());
	}

	/**
	 * OK runs the commit off the event thread, then the dialog closes.
	 */
	@Test
	public void dialogPanelCommitsInBackground() throws Exception
	{
		AtomicReference<Boolean> offEdt = new AtomicReference<Boolean>();
		CountDownLatch closed = new CountDownLatch(1);
		AtomicReference<DialogPanel> panel = new AtomicReference<DialogPanel>();
		SwingUtilities.invokeAndWait(() -> {
			// performCommitAction records whether it ran on some thread other than the event
			// thread.
			DialogPanel dp = new DialogPanel(2, false)
			{
				private static final long serialVersionUID = 1L;

				public void performCommitAction()
				{
					offEdt.set(!SwingUtilities.isEventDispatchThread());
				}
			};
			dp.setContentPanel(new ContentPanel(false));
			dp.addDialogPanelListener(e -> closed.countDown());
			dp.showDialog(m_Frame, true);
			panel.set(dp);
			// The click happens in the same event-thread turn as showDialog. Because the commit
			// runs in the background, this lambda returns before the commit ends.
			find(dp, DialogPanel.OK_LABEL).doClick();
		});
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		// TRUE means the commit ran off the event thread; null would mean it never ran at all.
		assertEquals(Boolean.TRUE, offEdt.get());
		assertTrue(panel.get().didCommit());
		assertSame(DialogPanel.OK_LABEL, panel.get().getResponse());
	}

	/**
	 * A busy task runs its work, its done() can read the result, and its state reaches DONE.
	 */
	@Test
	public void busyTaskRunsAndFinishes() throws Exception
	{
		AtomicReference<Object> result = new AtomicReference<Object>();
		CountDownLatch finished = new CountDownLatch(1);
		AbstractTask<String> task = new AbstractTask<String>()
		{
			protected String doTask(boolean a, boolean b)
			{
				return "result";
			}

			protected void done()
			{
				try
				{
					// In done, get() returns what doTask produced. Any exception is stored
					// instead, so the assertion shows it rather than losing it on the task's
					// thread.
					result.set(get());
				}
				catch (Exception e)
				{
					result.set(e);
				}
			}
		};
		// The latch counts only when the "state" property changes to DONE.
		task.addPropertyChangeListener(e -> {
			if ("state".equals(e.getPropertyName()) && e.getNewValue() == Task.State.DONE)
				finished.countDown();
		});
		TaskFactory.createBackgroundBusyTask(task, m_Frame).run();
		assertTrue(finished.await(5, TimeUnit.SECONDS));
		assertEquals("result", result.get());
	}

	/**
	 * A busy task that finished runs again when started again (a dialog's commit task runs at
	 * each OK).
	 */
	@Test
	public void busyTaskRunsAgain() throws Exception
	{
		AtomicInteger runs = new AtomicInteger();
		// The latch needs two DONE transitions, one for each run.
		CountDownLatch twice = new CountDownLatch(2);
		AbstractTask<Void> task = new AbstractTask<Void>()
		{
			protected Void doTask(boolean a, boolean b)
			{
				runs.incrementAndGet();
				return null;
			}
		};
		task.addPropertyChangeListener(e -> {
			if (e.getNewValue() == Task.State.DONE)
				twice.countDown();
		});
		TaskFactory.BackgroundBusyTask<Void> busy = TaskFactory.createBackgroundBusyTask(task, m_Frame);
		busy.run();
		// Polls up to 50 times 100 ms, five seconds in all, so the second start finds the first
		// run finished.
		for (int i = 0; i < 50 && task.getState() != Task.State.DONE; i++)
			Thread.sleep(100);
		// An empty invokeAndWait returns only after the events queued before it on the event
		// thread are handled, for example the first run's listener calls.
		SwingUtilities.invokeAndWait(() -> { });
		busy.run();
		assertTrue(twice.await(5, TimeUnit.SECONDS));
		// A count of 2 shows that doTask really ran a second time instead of the first result
		// being reused.
		assertEquals(2, runs.get());
	}

	/**
	 * A background task reports success on the event thread and failures to handleException.
	 */
	@Test
	public void backgroundTaskReportsOnEventThread() throws Exception
	{
		// One count comes from each task: done for the first, handleException for the second.
		CountDownLatch done = new CountDownLatch(2);
		AtomicReference<Boolean> onEdt = new AtomicReference<Boolean>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		// performOp does nothing here, so the done path runs; handleException has nothing to do.
		new BackgroundTask(new BackgroundTaskComplete()
		{
			public void done()
			{
				onEdt.set(SwingUtilities.isEventDispatchThread());
				done.countDown();
			}

			public void handleException(Exception e)
			{
			}
		})
		{
			public void performOp()
			{
			}
		}.start();
		// This task's performOp throws, so only handleException should count down.
		new BackgroundTask(new BackgroundTaskComplete()
		{
			public void done()
			{
			}

			public void handleException(Exception e)
			{
				failure.set(e);
				done.countDown();
			}
		})
		{
			public void performOp() throws Exception
			{
				throw new java.io.IOException("write failed");
			}
		}.start();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Only the success callback's thread is checked; the thread that handleException runs on
		// is not.
		assertEquals(Boolean.TRUE, onEdt.get());
		assertTrue(failure.get() instanceof java.io.IOException);
	}
}
