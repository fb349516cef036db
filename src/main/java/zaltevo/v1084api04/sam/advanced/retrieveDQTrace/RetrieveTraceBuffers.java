/*
 * Writes the trace buffers of the chosen controllers into one zip, one entry per controller, and
 * reports progress and file errors to the handler. run takes the controller list from the facade's
 * held info and opens the file. It then fetches and writes each chosen controller's buffers in
 * list order. File errors go to the handler and end run without an exception. A failure from the
 * array closes the zip and is thrown on to the caller.
 */
package zaltevo.v1084api04.sam.advanced.retrieveDQTrace;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Retrieves the trace buffers of an array's controllers into one zip file, one entry per
 * controller.
 */
public class RetrieveTraceBuffers
{
	private static final int TRACE_COMPONENT = 46;

	private final RetrieveDQTraceInterface m_Handler;

	private final StorageArrayFacade m_Facade;

	private final File m_File;

	/**
	 * A controller in slot 1 is skipped when this is false, one in slot 2 when m_ControllerB is
	 * false; any other slot number is always retrieved.
	 */
	private final boolean m_ControllerA;

	private final boolean m_ControllerB;

	/**
	 * @param handler told about errors and progress
	 * @param facade the array
	 * @param file the zip file to write
	 * @param controllerA whether the controller in slot A is retrieved
	 * @param controllerB whether the controller in slot B is retrieved
	 * @param traceType the kind of trace; only the current buffers (0) are held by the array
	 * @param flush whether the buffers are flushed first; the array keeps them as they are
	 */
	public RetrieveTraceBuffers(RetrieveDQTraceInterface handler, StorageArrayFacade facade, File file,
			boolean controllerA, boolean controllerB, int traceType, boolean flush)
	{
		m_Handler = handler;
		m_Facade = facade;
		m_File = file;
		m_ControllerA = controllerA;
		m_ControllerB = controllerB;
	}

	/**
	 * Retrieves the buffers and writes the zip file.
	 *
	 * @throws ManagementOperationFailedException when a controller refuses or cannot be reached
	 */
	public void run() throws ManagementOperationFailedException
	{
		ControllerInfo[] controllers = m_Facade.getStorageArrayInfo().getControllerInfos();
		FileOutputStream out;
		try
		{
			out = new FileOutputStream(m_File);
		}
		catch (FileNotFoundException e)
		{
			Trace.println(TRACE_COMPONENT, Level.SEVERE, "RetrieveTraceBuffers - cannot create " + m_File + ": " + e);
			m_Handler.handleFileOpenError();
			return;
		}
		ZipOutputStream zip = new ZipOutputStream(out);
		try
		{
			for (int i = 0; i < controllers.length; i++)
			{
				int slot = controllers[i].getSlot();
				if ((slot == 1 && !m_ControllerA) || (slot == 2 && !m_ControllerB))
				{
					continue;
				}
				// Fetched before the entry is opened, so a refusing controller leaves no empty
				// entry for itself.
				byte[] buffers = m_Facade.getTraceBuffers(controllers[i]);
				zip.putNextEntry(new ZipEntry("traceBuffers_" + controllers[i].getControllerSlotName() + ".bin"));
				zip.write(buffers);
				zip.closeEntry();
				// Progress counts positions in the whole list, skipped controllers included: two
				// controllers report 50 and then 100, and if the first is skipped only 100 is
				// reported.
				m_Handler.updateProgress((i + 1) * 100 / controllers.length);
			}
			zip.close();
		}
		catch (IOException e)
		{
			Trace.println(TRACE_COMPONENT, Level.SEVERE, "RetrieveTraceBuffers - zip failed: " + e);
			m_Handler.handleFileZipError();
			// The handler is told before the quiet close and run returns normally, so callers
			// learn of zip failures only through the handler.
			closeQuietly(zip);
		}
		catch (ManagementOperationFailedException e)
		{
			closeQuietly(zip);
			// The zip is closed first so the output file is not left open; the entries already
			// written remain in it.
			throw e;
		}
	}

	private static void closeQuietly(ZipOutputStream zip)
	{
		try
		{
			zip.close();
		}
		catch (IOException e)
		{
			Trace.println(TRACE_COMPONENT, Level.WARNING, "RetrieveTraceBuffers - close failed: " + e);
		}
	}
}
