/*
 * Runs EventMonitor's main in a separate JVM on the class's data directory and waits for its start
 * line in an output file. It then checks PMServer.lock from this JVM: tryLock must fail while the
 * child runs. After the child is told to end, prints its stop line and exits, tryLock must
 * succeed.
 */
package zaltevo.dmv.pm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The event monitor started as the README says, in its own process, against the stand-in's
 * arrays: while it runs it holds PMServer.lock (which the window tests), and when the process is
 * told to end it shuts the monitor down, ends and frees the lock.
 */
public class EventMonitorLockTest extends EventMonitorTestSupport
{
	/**
	 * @throws Exception on failure
	 */
	@Test
	public void monitorHoldsTheLockUntilItStops() throws Exception
	{
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Djdk.net.hosts.file=/etc/hosts");
		command.add("-Dzaltevo.stub.broadcast.targets=127.0.17.2-4");
		// The child shares s_Dir, where EventMonitorTestSupport has already added arrays A and B.
		command.add("-Dzaltevo.datadir=" + s_Dir.getAbsolutePath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("zaltevo.dmv.pm.EventMonitor");
		File log = new File(s_Dir, "monitor.out");
		// Standard output and error both go to monitor.out, which waitForLine rereads.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		try
		{
			waitForLine(log, "Event monitor started.");
			File lockFile = new File(s_Dir, "PMServer.lock");
			// A null lock means that another process holds PMServer.lock.
			assertNull("the lock is free while the monitor runs", tryLock(lockFile));

			// destroy is the non-forcible request to end, so the monitor gets the chance to shut
			// down and print its stop line.
			process.destroy();
			if (!process.waitFor(60, TimeUnit.SECONDS))
				fail("the monitor did not end");
			waitForLine(log, "Event monitor stopped.");
			FileLock lock = tryLock(lockFile);
			assertNotNull("the lock is still held", lock);
			// Closing the channel releases the lock again.
			lock.channel().close();
			// A process ended this way reports a nonzero exit value.
			assertTrue(process.exitValue() != 0);
		}
		finally
		{
			// This does nothing when the process is already gone, and kills a child still running
			// after a failed assertion.
			process.destroyForcibly();
		}
	}

	/**
	 * Waits (at most a minute) until the monitor's output holds a line.
	 */
	private static void waitForLine(File log, String line) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		// The whole file is reread every 200 ms, for up to 60 s, until some line equals the text
		// exactly.
		while (!Files.readAllLines(log.toPath(), StandardCharsets.UTF_8).contains(line))
		{
			if (System.currentTimeMillis() > end)
				fail("the monitor did not say " + line + ": " + Files.readAllLines(log.toPath(), StandardCharsets.UTF_8));
			Thread.sleep(200);
		}
	}

	/**
	 * Locks the file as the window does to tell whether the monitor runs.
	 *
	 * @return the lock, or null when another process holds it
	 */
	private static FileLock tryLock(File file) throws Exception
	{
		// FileOutputStream creates the file if needed and truncates it.
		FileChannel channel = new FileOutputStream(file).getChannel();
		FileLock lock = channel.tryLock();
		// The channel is closed only when no lock was taken. Otherwise it stays open, and the
		// caller closes it through the lock.
		if (lock == null)
			channel.close();
		return lock;
	}
}
