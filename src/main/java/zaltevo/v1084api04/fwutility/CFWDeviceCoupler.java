/*
 * Serves one storage array to the firmware upgrade utility. initialization picks or builds an
 * SADeviceCoupler and wraps its facade in a CFWStorageArrayFacade. refresh then reads the
 * versions, NVSRAM and controllers into fields guarded by the coupler's own monitor. The health
 * check, download and activation jobs are inner threads that call refresh and read those fields
 * under the same monitor, and report through fireCondition or fireProgress and the user log. The
 * download dialog checks a chosen file against each selected array in a SwingWorker, then asks
 * every coupler for a download job; most calls need initialization first, since the facades start
 * null.
 */
package zaltevo.v1084api04.fwutility;

import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.fwutility.AbstractCheckConditionsThread;
import zaltevo.fwutility.AbstractDownloadProgressThread;
import zaltevo.fwutility.CFWDeviceCouplerInterfaceV2;
import zaltevo.fwutility.CFWFirmwareDownloadInterface;
import zaltevo.fwutility.CFWStorageArrayDataCapture;
import zaltevo.shared.DeviceCoupler;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.fwutility.controllerdownload.CFWCompatibilityChecker;
import zaltevo.v1084api04.sam.controllerdownload.DownloadablePackageWrapper;
import zaltevo.v1084api04.sam.controllerdownload.FileNotDownloadableException;
import zaltevo.v1084api04.sam.coupler.SADeviceCoupler;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.JALReturnCode;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.MessagePanel;
import zaltevo.v1084api04.symbol.Convert;
import zaltevo.v1084api04.symbol.SAData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * The firmware coupler of arrays managed by "zaltevo.v1084api04.Manager": the upgrade utility loads
 * it by name and uses it for everything it asks of one array. It works on the array's facade (the
 * one of the domain manager's coupler when given, else one of its own), keeps the versions read
 * last, and creates the health checks, the download and activation jobs and the file dialogs.
 */
public class CFWDeviceCoupler implements CFWDeviceCouplerInterfaceV2
{
	/** Trace component of the upgrade utility. */
	private static final int TRACE = 79;

	/** The event telling the array listeners that the array's versions changed. */
	public static final String STORAGE_ARRAY_CHANGED = "StorageArrayChanged";

	/** How long an activation may take before it is reported as timed out, in milliseconds. */
	private static final long ACTIVATION_TIMEOUT = 10L * 60L * 1000L;

	/** How often the array is asked whether it runs the activated firmware, in milliseconds. */
	private static final long ACTIVATION_POLL = 2000L;

	/**
	 * All-zero version kept where no firmware is staged or nothing was read; isStagedFirmwareValid
	 * treats any array of only zero bytes as nothing staged, and the getters hand out clones of
	 * it.
	 */
	private static final byte[] NO_VERSION = new byte[4];

	/**
	 * The coupler all array calls go through: the domain manager's when it already has a facade,
	 * else one built in initialization.
	 */
	private SADeviceCoupler m_DeviceCoupler;
	private StorageArrayFacade m_Facade;
	/**
	 * Wrapper over m_Facade used by refresh, the jobs, clearing and the compatibility checker in
	 * the download dialog.
	 */
	private CFWStorageArrayFacade m_CFWFacade;
	/**
	 * Built on the same facade and coupler, so data capture talks to the array over the same
	 * connection.
	 */
	private ArrayDataCapture m_DataCapture;
	/**
	 * Told by refresh only when a version changed; listeners may be on any thread that calls
	 * refresh.
	 */
	private final PropertyChangeSupport m_ArrayListeners = new PropertyChangeSupport(this);

	// what was read last
	private SAData m_SAData;
	/**
	 * Never null: refresh replaces a null or empty read with NO_VERSION.
	 */
	private byte[] m_StagedFirmware = NO_VERSION;
	/**
	 * NVSRAM versions from the last read, with a null read stored as "", so the equals calls in
	 * refresh always have a receiver.
	 */
	private String m_CurrentNVSRAM = "";
	private String m_StagedNVSRAM = "";
	/**
	 * Starts with one empty model, and refresh keeps at least one entry, so callers always get a
	 * non-empty array.
	 */
	private String[] m_ControllerModels = new String[] {""};
	private ControllerInfo[] m_Controllers = new ControllerInfo[0];
	/**
	 * Management class read at initialization; HealthCheck reports MANAGEMENT_CLASS_CHANGE when a
	 * later read differs from it.
	 */
	private String m_ManagementClassName;
	// volume limit of the configuration area of the firmware staged from here, -1 when none
	private int m_StagedDacStoreLimit = -1;

	/**
	 * An unconnected coupler; {@link #initialization(SALinkPathImpl[], DeviceCoupler)} connects it.
	 */
	public CFWDeviceCoupler()
	{
	}

	/**
	 * Connects to the array through the domain manager's coupler of the array, or through a
	 * coupler of its own over the link paths, and reads the array's versions.
	 *
	 * @param linkPaths the array's controller paths
	 * @param deviceCoupler the domain manager's coupler of the array, or null
	 * @throws Exception when the array cannot be reached
	 */
	public void initialization(SALinkPathImpl[] linkPaths, DeviceCoupler deviceCoupler) throws Exception
	{
		// The domain manager's coupler is reused only when it is an SADeviceCoupler that already
		// has a facade; otherwise a new coupler is connected over the link paths.
		SADeviceCoupler coupler = null;
		if (deviceCoupler instanceof SADeviceCoupler && ((SADeviceCoupler) deviceCoupler).getStorageArrayFacade() != null)
		{
			coupler = (SADeviceCoupler) deviceCoupler;
		}
		else
		{
			coupler = new SADeviceCoupler();
			coupler.initialization(linkPaths);
		}
		// Set under the monitor because the getters and the job threads read these fields under
		// it.
		synchronized (this)
		{
			m_DeviceCoupler = coupler;
			m_Facade = coupler.getStorageArrayFacade();
			m_CFWFacade = new CFWStorageArrayFacade(m_Facade);
			m_DataCapture = new ArrayDataCapture(m_Facade, coupler);
		}
		try
		{
			// A failed read is tolerated when the facade still holds data from an earlier read,
			// for example through the domain manager's coupler; that data is taken as is and no
			// listener is told.
			refresh();
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.println(TRACE, Level.WARNING, "CFWDeviceCoupler - array not read, using the data read last: " + e.getErrorString());
			synchronized (this)
			{
				m_SAData = m_Facade.getSaData();
			}
			if (m_SAData == null)
			{
				// With no data at all the management class below cannot be read, so the failure
				// goes to the caller.
				throw e;
			}
		}
		synchronized (this)
		{
			// Baseline against which every later health check compares the array's management
			// class.
			m_ManagementClassName = m_SAData.getManagementClassName();
		}
		Trace.println(TRACE, Level.INFO, "CFWDeviceCoupler - initialized for " + getArrayName());
	}

	/**
	 * Hands the array's current controller paths to the connection.
	 *
	 * @param linkPaths the controller paths
	 */
	public void addLinkPathList(SALinkPathImpl[] linkPaths)
	{
		// Ignored before initialization, while there is no coupler to hand the paths to.
		if (m_DeviceCoupler != null && linkPaths != null)
		{
			m_DeviceCoupler.addLinkPathList(linkPaths);
		}
	}

	/**
	 * Installs the firmware password prompt on the array's facade. The prompt is built on the
	 * event thread.
	 */
	public void setPasswordEntry()
	{
		// One-element array lets the Runnable hand back the prompt it builds on the event thread.
		final CFWPasswordEnter[] entry = new CFWPasswordEnter[1];
		Runnable create = new Runnable()
		{
			public void run()
			{
				entry[0] = new CFWPasswordEnter();
			}
		};
		try
		{
			// invokeAndWait throws when called on the event thread itself, so the prompt is built
			// directly there.
			if (SwingUtilities.isEventDispatchThread())
			{
				create.run();
			}
			else
			{
				SwingUtilities.invokeAndWait(create);
			}
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag; the prompt then stays null and nothing is installed.
			Thread.currentThread().interrupt();
		}
		catch (InvocationTargetException e)
		{
			Trace.printStackTrace(TRACE, Level.SEVERE, e);
		}
		// Nothing is installed when building failed or the coupler is not yet initialized.
		if (entry[0] != null && m_Facade != null)
		{
			m_Facade.setPasswordEntry(entry[0]);
		}
	}

	/**
	 * @return the facade the compatibility checker works on
	 */
	public CFWStorageArrayFacade getCFWStorageArrayFacade()
	{
		return m_CFWFacade;
	}

	/**
	 * Reads the array's data, staged firmware, NVSRAM versions and controllers, and tells the
	 * array listeners when a version changed.
	 *
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	void refresh() throws ManagementOperationFailedException
	{
		// All reads happen before the monitor is taken, so a slow array does not block the
		// getters, and a failing read throws before any stored field changes.
		SAData saData = m_CFWFacade.readSAData();
		byte[] staged = m_CFWFacade.getStagedFirmwareVersion();
		String[] nvsram = m_CFWFacade.getNVSRAMVersions();
		StorageArrayInfo info = m_CFWFacade.getStorageArrayInfo();
		ControllerInfo[] controllers = info.getControllerInfos();
		// At least one entry, filled with board IDs in controller order: two controllers give two
		// IDs, none gives {""}.
		String[] models = new String[Math.max(1, controllers.length)];
		Arrays.fill(models, "");
		for (int i = 0; i < controllers.length; i++)
		{
			models[i] = String.valueOf(controllers[i].getBoardID());
		}
		boolean changed;
		synchronized (this)
		{
			// The first read always counts as a change; after that any difference in running
			// firmware, staged firmware or either NVSRAM version does, while controller changes
			// alone fire nothing.
			changed = m_SAData == null || !Arrays.equals(m_SAData.getFwVersion(), saData.getFwVersion())
				|| !Arrays.equals(m_StagedFirmware, staged) || !m_CurrentNVSRAM.equals(nvsram[0])
				|| !m_StagedNVSRAM.equals(nvsram[1]);
			m_SAData = saData;
			m_StagedFirmware = (staged == null || staged.length == 0) ? NO_VERSION : staged;
			m_CurrentNVSRAM = (nvsram[0] == null) ? "" : nvsram[0];
			m_StagedNVSRAM = (nvsram[1] == null) ? "" : nvsram[1];
			m_Controllers = controllers;
			m_ControllerModels = models;
			// When neither firmware nor NVSRAM is staged, the configuration-area limit of an
			// earlier download is dropped, so the UPGRADE check stops testing volumes against it.
			if (!isStagedFirmwareValid() && m_StagedNVSRAM.length() == 0)
			{
				m_StagedDacStoreLimit = -1;
			}
		}
		if (changed)
		{
			// The old value is null, so PropertyChangeSupport always delivers the event; it is
			// fired after the monitor is released.
			m_ArrayListeners.firePropertyChange(STORAGE_ARRAY_CHANGED, null, saData);
		}
	}

	/**
	 * @return the board IDs of the array's controllers
	 */
	public synchronized String[] getControllerModels()
	{
		// A copy, so callers cannot change the stored models.
		return m_ControllerModels.clone();
	}

	/**
	 * @return the running firmware version read last
	 */
	public synchronized byte[] getCurrentFirmwareByteArray()
	{
		// A zero version when nothing was read; always a copy of the stored bytes.
		return (m_SAData == null || m_SAData.getFwVersion() == null) ? NO_VERSION.clone() : m_SAData.getFwVersion().clone();
	}

	/**
	 * @return the staged firmware version read last (all zero when none)
	 */
	public synchronized byte[] getStagedFirmwareByteArray()
	{
		return m_StagedFirmware.clone();
	}

	/**
	 * @return the running NVSRAM version read last
	 */
	public synchronized String getCurrentNVSRAMVersion()
	{
		return m_CurrentNVSRAM;
	}

	/**
	 * @return the staged NVSRAM version read last, "" when none
	 */
	public synchronized String getStagedNVSRAMVersion()
	{
		return m_StagedNVSRAM;
	}

	/**
	 * @return whether firmware was staged when last read
	 */
	public synchronized boolean isStagedFirmwareValid()
	{
		// Any non-zero byte counts as staged; the all-zero array refresh stores for "none" does
		// not.
		for (int i = 0; i < m_StagedFirmware.length; i++)
		{
			if (m_StagedFirmware[i] != 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether the array reported that it needs attention when last read
	 */
	public synchronized boolean getNeedsAttention()
	{
		return m_SAData != null && m_SAData.getNeedsAttention();
	}

	/**
	 * @return the array's label, or its world-wide name when it has none
	 */
	public synchronized String getArrayName()
	{
		// The world-wide name text is used when the label is empty; before initialization the
		// result is "".
		String label = (m_SAData == null) ? "" : StorageArrayFacade.getLabel(m_SAData);
		return (label.length() > 0) ? label : (m_Facade == null ? "" : m_Facade.getWorldWideNameString());
	}

	/**
	 * @return the array's world-wide name
	 */
	public byte[] getWorldWideName()
	{
		return (m_Facade == null) ? null : m_Facade.getWorldWideName();
	}

	/**
	 * @param listener told (event "StorageArrayChanged") when the array's versions change
	 */
	public void addStorageArrayListener(PropertyChangeListener listener)
	{
		m_ArrayListeners.addPropertyChangeListener(listener);
	}

	/**
	 * @return a health check of the array of the given kind
	 */
	public AbstractCheckConditionsThread getCheckConditionThread(AbstractCheckConditionsThread.CheckType checkType,
		String stagedVersion, Object options)
	{
		// A new thread per call; it reads the array itself when run, so checks reflect the state
		// at run time.
		return new HealthCheck(checkType);
	}

	/**
	 * @return a job that downloads the given file (operation 0 firmware, 2 NVSRAM) or activates
	 *         the staged firmware (operation 1)
	 */
	public AbstractDownloadProgressThread getDownloadProgressThread(int operation, Object file, Object options)
	{
		// Every operation other than activation is a download, and only the NVSRAM operation
		// selects NVSRAM, so file must then be a File.
		if (operation == AbstractDownloadProgressThread.OPERATION_ACTIVATE)
		{
			return new ActivateJob();
		}
		return new DownloadJob((File) file, operation == AbstractDownloadProgressThread.OPERATION_DOWNLOAD_NVSRAM);
	}

	/**
	 * Removes the staged firmware and NVSRAM from the array, then reads the array again.
	 *
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void invalidateStagedFirmware() throws ManagementOperationFailedException
	{
		// The failure is logged before it is rethrown; on success the array is read again so
		// listeners see the cleared versions.
		CFWLogger logger = CFWLogger.getCFWLogger(Resource.getString("LOG_CLEAR"));
		try
		{
			m_CFWFacade.clearStagedFirmware();
		}
		catch (ManagementOperationFailedException e)
		{
			logger.logToUser(getWorldWideName(), getArrayName(), Resource.getString("LOG_CLEAR_OPERATION"),
				MessageFormat.format(Resource.getString("LOG_FAILED"), e.getErrorString()));
			throw e;
		}
		logger.logToUser(getWorldWideName(), getArrayName(), Resource.getString("LOG_CLEAR_OPERATION"),
			Resource.getString("LOG_CLEAR_DONE"));
		refresh();
	}

	/**
	 * @return the dialog that chooses and checks a firmware file for the given arrays
	 */
	public CFWFirmwareDownloadInterface getFirmwareDownloadDialog(CFWDeviceCouplerInterfaceV2[] couplers, Window parent)
	{
		return new DownloadDialog(parent, couplers, false);
	}

	/**
	 * @return the dialog that chooses and checks an NVSRAM file for the given arrays
	 */
	public CFWFirmwareDownloadInterface getNVSRAMDownloadDialog(CFWDeviceCouplerInterfaceV2[] couplers, Window parent)
	{
		return new DownloadDialog(parent, couplers, true);
	}

	/**
	 * @return the array data capture of this array
	 */
	public CFWStorageArrayDataCapture getArrayDataCapture()
	{
		return m_DataCapture;
	}

	/**
	 * @return the text naming the failed operation
	 */
	public String getExceptionOperationText(Exception exception)
	{
		// The text always names this array, whatever the exception.
		return MessageFormat.format(Resource.getString("EXCEPTION_OPERATION_TEXT"), getArrayName());
	}

	/**
	 * @return the text describing the failure
	 */
	public String getExceptionDescriptionText(Exception exception)
	{
		// Management failures give the array's error text; other exceptions give their message, or
		// "null" when there is none.
		String reason = (exception instanceof ManagementOperationFailedException)
			? ((ManagementOperationFailedException) exception).getErrorString() : String.valueOf(exception.getMessage());
		return MessageFormat.format(Resource.getString("EXCEPTION_DESCRIPTION_TEXT"), reason);
	}

	/**
	 * @param e a failure
	 * @return whether the array refused the password given
	 */
	private static boolean isPasswordFailure(ManagementOperationFailedException e)
	{
		// A failure without a return code never counts as a refused password.
		return e.getJALReturnCode() != null && e.getJALReturnCode().getValue() == JALReturnCode.RETURNCODE_PASSWORD_INVALID;
	}

	/**
	 * A health check of the array. PREFLIGHT reads the array and reports an unreachable array, a
	 * changed management class and controllers that are not optimal, else that all conditions are
	 * met (optimal or needing attention). UPGRADE also checks that the array's volumes fit the
	 * configuration area of the firmware staged from here.
	 */
	private class HealthCheck extends AbstractCheckConditionsThread
	{
		HealthCheck(CheckType checkType)
		{
			super(checkType);
		}

		public void run()
		{
			// Each step is logged under the operation name of the check type, so PREFLIGHT and
			// UPGRADE lines can be told apart.
			CFWLogger logger = CFWLogger.getCFWLogger(Resource.getString("LOG_HEALTH_CHECK"));
			String operation = Resource.getString(getCheckType() == CheckType.UPGRADE ? "LOG_UPGRADE_CHECK_OPERATION"
				: "LOG_PREFLIGHT_CHECK_OPERATION");
			try
			{
				// Works on fresh data; an unreachable array ends the check with a single
				// condition, PASSWORD_NOT_PROVIDED when the array refused the password, else
				// ARRAY_IS_UNRESPONSIVE.
				refresh();
			}
			catch (ManagementOperationFailedException e)
			{
				logger.logToUser(getWorldWideName(), getArrayName(), operation,
					MessageFormat.format(Resource.getString("LOG_ARRAY_UNRESPONSIVE"), e.getErrorString()));
				fireCondition(isPasswordFailure(e) ? PASSWORD_NOT_PROVIDED : ARRAY_IS_UNRESPONSIVE, e.getErrorString());
				return;
			}
			try
			{
				List<String> problems = new ArrayList<String>();
				String managementClass;
				ControllerInfo[] controllers;
				int dacStoreLimit;
				// Snapshot under the coupler's monitor, since jobs and refresh replace these
				// fields from other threads.
				synchronized (CFWDeviceCoupler.this)
				{
					managementClass = m_SAData.getManagementClassName();
					controllers = m_Controllers;
					dacStoreLimit = m_StagedDacStoreLimit;
				}
				// Compared with the class read at initialization; a null class also counts as
				// changed.
				if (managementClass == null || !managementClass.equals(m_ManagementClassName))
				{
					problems.add(MANAGEMENT_CLASS_CHANGE);
					fireCondition(MANAGEMENT_CLASS_CHANGE, managementClass);
				}
				// Only the first non-optimal controller is reported before the loop stops, so
				// problems holds each kind at most once.
				for (int i = 0; i < controllers.length; i++)
				{
					if (controllers[i].getStatus().getValue() != ControllerInfo.STATUS_OPTIMAL)
					{
						problems.add(NONOPTIMAL_CONTROLLER);
						fireCondition(NONOPTIMAL_CONTROLLER, controllers[i].getControllerSlotName());
						break;
					}
				}
				// Only UPGRADE tests volumes, and only after a firmware download from this coupler
				// set a limit (-1 means none); a failure of this facade call is reported by the
				// catch below as ERROR_OCCURRED.
				if (getCheckType() == CheckType.UPGRADE && dacStoreLimit >= 0
					&& m_CFWFacade.hasDacstoreIncompatibleVolumes(dacStoreLimit))
				{
					problems.add(INVALID_DACSTORE_REGION);
					fireCondition(INVALID_DACSTORE_REGION, getArrayName());
				}
				// Each problem has already fired its own condition; the summary condition fires
				// only when none did, choosing between needs-attention and optimal from the last
				// read.
				if (problems.isEmpty())
				{
					boolean attention = getNeedsAttention();
					logger.logToUser(getWorldWideName(), getArrayName(), operation,
						Resource.getString(attention ? "LOG_CHECK_NEEDS_ATTENTION" : "LOG_CHECK_PASSED"));
					fireCondition(attention ? ALL_CONDITIONS_OK_NEEDS_ATTENTION : ALL_CONDITIONS_OK_OPTIMAL, null);
				}
				else
				{
					logger.logToUser(getWorldWideName(), getArrayName(), operation,
						MessageFormat.format(Resource.getString("LOG_CHECK_PROBLEMS"), problems.toString()));
				}
			}
			catch (Exception e)
			{
				Trace.printStackTrace(TRACE, Level.SEVERE, e);
				logger.logToUser(getWorldWideName(), getArrayName(), operation,
					MessageFormat.format(Resource.getString("LOG_FAILED"), String.valueOf(e.getMessage())));
				fireCondition(ERROR_OCCURRED, e.getMessage());
			}
		}
	}

	/**
	 * Stages a firmware or NVSRAM package on the array: reads and checks the file, sends the
	 * image, and reads the array again so that the staged version shows.
	 */
	private class DownloadJob extends AbstractDownloadProgressThread
	{
		private final File mi_File;
		private final boolean mi_NVSRAM;

		DownloadJob(File file, boolean nvsram)
		{
			// Progress events are keyed by the world-wide name read at construction.
			super(CFWDeviceCoupler.this.getWorldWideName());
			mi_File = file;
			mi_NVSRAM = nvsram;
		}

		public void run()
		{
			CFWLogger logger = CFWLogger.getCFWLogger(Resource.getString("LOG_DOWNLOAD"));
			String operation = Resource.getString(mi_NVSRAM ? "LOG_NVSRAM_DOWNLOAD_OPERATION" : "LOG_FIRMWARE_DOWNLOAD_OPERATION");
			fireProgress(FW_DOWNLOAD_START, mi_File);
			logger.logToUser(getArrayWWN(), getArrayName(), operation,
				MessageFormat.format(Resource.getString("LOG_DOWNLOAD_START"), mi_File.getPath()));
			try
			{
				// Reading or checking the package can fail with the file exceptions caught below,
				// before anything is sent to the array.
				DownloadablePackageWrapper wrapper = new DownloadablePackageWrapper(mi_File);
				byte[] image = wrapper.getImage();
				if (mi_NVSRAM)
				{
					// NVSRAM is sent with its version text, firmware with its version bytes.
					m_CFWFacade.downloadNVSRAM(wrapper.getVersionString(), image);
				}
				else
				{
					m_CFWFacade.downloadFirmware(wrapper.getFirmwareVersionAsBytes(), image);
				}
				// The limit is stored only after the array accepted the firmware, so a failed
				// download keeps the earlier limit; NVSRAM downloads never change it.
				synchronized (CFWDeviceCoupler.this)
				{
					if (!mi_NVSRAM)
					{
						m_StagedDacStoreLimit = wrapper.getDacStoreLimit();
					}
				}
				// Progress goes straight to 100 once the facade returns; no intermediate
				// percentages are fired here.
				fireProgress(FW_DOWNLOAD_PERCENT_COMPLETE, Integer.valueOf(100));
				// Read again so the staged version shows; a failure of this read is caught below
				// like a failed download.
				refresh();
				logger.logToUser(getArrayWWN(), getArrayName(), operation,
					MessageFormat.format(Resource.getString("LOG_DOWNLOAD_DONE"), wrapper.getVersionString(),
						Integer.valueOf(image.length)));
				fireProgress(FW_DOWNLOAD_COMPLETE, wrapper.getVersionString());
			}
			catch (ManagementOperationFailedException e)
			{
				// A refused password fires FW_PASSWORD_FAILED; every other failure fires
				// FW_DOWNLOAD_ERROR.
				fail(logger, operation, e.getErrorString(), isPasswordFailure(e) ? FW_PASSWORD_FAILED : FW_DOWNLOAD_ERROR);
			}
			catch (FileNotDownloadableException e)
			{
				fail(logger, operation, e.getMessage(), FW_DOWNLOAD_ERROR);
			}
			catch (FileNotFoundException e)
			{
				fail(logger, operation, e.getMessage(), FW_DOWNLOAD_ERROR);
			}
			catch (IOException e)
			{
				fail(logger, operation, e.getMessage(), FW_DOWNLOAD_ERROR);
			}
		}

		/**
		 * Logs the reason, then fires the failure event with the reason as its value.
		 */
		private void fail(CFWLogger logger, String operation, String reason, String event)
		{
			logger.logToUser(getArrayWWN(), getArrayName(), operation, MessageFormat.format(Resource.getString("LOG_FAILED"), reason));
			fireProgress(event, reason);
		}
	}

	/**
	 * Activates the staged firmware and waits until the array runs it.
	 */
	private class ActivateJob extends AbstractDownloadProgressThread
	{
		ActivateJob()
		{
			super(CFWDeviceCoupler.this.getWorldWideName());
		}

		public void run()
		{
			CFWLogger logger = CFWLogger.getCFWLogger(Resource.getString("LOG_ACTIVATE"));
			String operation = Resource.getString("LOG_ACTIVATE_OPERATION");
			// The staged version is copied before activation, because refresh replaces the stored
			// one once the array runs it.
			byte[] staged = getStagedFirmwareByteArray();
			fireProgress(FW_ACTIVATION_START, Convert.toVersionString(staged));
			logger.logToUser(getArrayWWN(), getArrayName(), operation,
				MessageFormat.format(Resource.getString("LOG_ACTIVATE_START"), Convert.toVersionString(staged)));
			try
			{
				// If the array refuses activation, the job logs, fires one error event and ends
				// without polling.
				m_CFWFacade.activateFirmware();
			}
			catch (ManagementOperationFailedException e)
			{
				logger.logToUser(getArrayWWN(), getArrayName(), operation,
					MessageFormat.format(Resource.getString("LOG_FAILED"), e.getErrorString()));
				fireProgress(isPasswordFailure(e) ? FW_PASSWORD_FAILED : FW_ACTIVATION_ERROR, e.getErrorString());
				return;
			}
			// the controllers restart with the new firmware: wait until the array reports it
			long end = System.currentTimeMillis() + ACTIVATION_TIMEOUT;
			// Ends when nothing is staged and the array runs the copied version, or when nothing
			// is staged and the copy was all zero; e.g. copy {8,20,0,1}: a read still staging it
			// keeps polling, a read with nothing staged and running {8,20,0,1} ends.
			while (true)
			{
				try
				{
					refresh();
					if (!isStagedFirmwareValid() && (!isVersionKnown(staged) || Arrays.equals(staged, getCurrentFirmwareByteArray())))
					{
						break;
					}
				}
				catch (ManagementOperationFailedException e)
				{
					// The controllers restart during activation, so unanswered reads are expected
					// and polling simply continues.
					Trace.println(TRACE, Level.INFO, "CFWDeviceCoupler - array not answering during activation: " + e.getErrorString());
				}
				// Checked after each attempt, so at least one read happens; with a 600000 ms limit
				// and 2000 ms sleeps that is at most about 300 reads.
				if (System.currentTimeMillis() >= end)
				{
					logger.logToUser(getArrayWWN(), getArrayName(), operation, Resource.getString("LOG_ACTIVATE_TIMEOUT"));
					fireProgress(FW_ACTIVATION_TIMEOUT, null);
					return;
				}
				try
				{
					Thread.sleep(ACTIVATION_POLL);
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the job with no completion, error or timeout event,
					// keeping the flag set for the caller.
					Thread.currentThread().interrupt();
					return;
				}
			}
			logger.logToUser(getArrayWWN(), getArrayName(), operation,
				MessageFormat.format(Resource.getString("LOG_ACTIVATE_DONE"), Convert.toVersionString(getCurrentFirmwareByteArray())));
			fireProgress(FW_ACTIVATION_COMPLETE, Convert.toVersionString(getCurrentFirmwareByteArray()));
		}

		/**
		 * Same test as isStagedFirmwareValid, but on the copy taken before activation.
		 */
		private boolean isVersionKnown(byte[] version)
		{
			for (int i = 0; i < version.length; i++)
			{
				if (version[i] != 0)
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The dialog in which the user chooses a firmware or NVSRAM package for the selected arrays.
	 * Transfer checks the package against every array (compatibility checker; for firmware also
	 * the downgrade rule) and, when all pass, fires "DOWNLOAD_CONFIRMED" with one download job per
	 * array; otherwise it lists the problems and stays open.
	 */
	private static class DownloadDialog extends JDialog implements CFWFirmwareDownloadInterface, ActionListener
	{
		private static final long serialVersionUID = 1L;

		private final CFWDeviceCouplerInterfaceV2[] mi_Couplers;
		private final boolean mi_NVSRAM;
		private final JTextField mi_FileField = new JTextField(32);
		private final JButton mi_BrowseButton;
		private final JButton mi_TransferButton;
		private final JButton mi_CancelButton;

		DownloadDialog(Window parent, CFWDeviceCouplerInterfaceV2[] couplers, boolean nvsram)
		{
			// Application-modal, so the utility's other windows wait until this dialog closes.
			super(parent, Resource.getString(nvsram ? "DOWNLOAD_NVSRAM_TITLE" : "DOWNLOAD_FIRMWARE_TITLE"),
				ModalityType.APPLICATION_MODAL);
			mi_Couplers = couplers;
			mi_NVSRAM = nvsram;
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			// The arrays are listed comma-separated in the order given.
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < couplers.length; i++)
			{
				names.append((i == 0) ? "" : ", ").append(couplers[i].getArrayName());
			}
			JPanel main = new JPanel(new GridBagLayout());
			main.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 12, 0);
			main.add(new JLabel(MessageFormat.format(Resource.getString("DOWNLOAD_ARRAYS_LABEL"), names.toString())), c);

			JLabel fileLabel = new JLabel(Resource.getString("DOWNLOAD_FILE_LABEL"));
			fileLabel.setDisplayedMnemonic(Resource.getChar("DOWNLOAD_FILE_LABEL_MNEMONIC"));
			fileLabel.setLabelFor(mi_FileField);
			c = new GridBagConstraints();
			c.gridy = 1;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 0, 6);
			main.add(fileLabel, c);
			c = new GridBagConstraints();
			c.gridy = 1;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			main.add(mi_FileField, c);
			mi_BrowseButton = new JButton(Resource.getString("DOWNLOAD_BROWSE_LABEL"));
			mi_BrowseButton.setMnemonic(Resource.getChar("DOWNLOAD_BROWSE_MNEMONIC"));
			mi_BrowseButton.addActionListener(this);
			c = new GridBagConstraints();
			c.gridy = 1;
			c.insets = new Insets(0, 6, 0, 0);
			main.add(mi_BrowseButton, c);

			mi_TransferButton = new JButton(Resource.getString("DOWNLOAD_TRANSFER_LABEL"));
			mi_TransferButton.setMnemonic(Resource.getChar("DOWNLOAD_TRANSFER_MNEMONIC"));
			mi_TransferButton.addActionListener(this);
			mi_CancelButton = new JButton(Resource.getString("DOWNLOAD_CANCEL_LABEL"));
			mi_CancelButton.addActionListener(this);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(mi_TransferButton);
			buttons.add(mi_CancelButton);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(main, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			getRootPane().setDefaultButton(mi_TransferButton);
			pack();
			setLocationRelativeTo(parent);
		}

		/**
		 * Handles Browse, Transfer and Cancel.
		 */
		public void actionPerformed(ActionEvent event)
		{
			if (event.getSource() == mi_BrowseButton)
			{
				// Browse opens in the folder of the typed path; with no path, JFileChooser uses
				// its default folder.
				JFileChooser chooser = new JFileChooser(mi_FileField.getText().length() > 0
					? new File(mi_FileField.getText()).getParentFile() : null);
				if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				{
					mi_FileField.setText(chooser.getSelectedFile().getPath());
				}
			}
			else if (event.getSource() == mi_CancelButton)
			{
				dispose();
			}
			else if (event.getSource() == mi_TransferButton)
			{
				transfer();
			}
		}

		/**
		 * Checks the chosen file against every array in the background, then either fires the
		 * confirmation or shows the problems.
		 */
		private void transfer()
		{
			final String path = mi_FileField.getText().trim();
			// An empty path is refused before any array is checked.
			if (path.length() == 0)
			{
				showError(Resource.getString("DOWNLOAD_NO_FILE"));
				return;
			}
			final File file = new File(path);
			final int imageType = mi_NVSRAM ? CFWCompatibilityChecker.NVSRAM : CFWCompatibilityChecker.FIRMWARE;
			// Disabled while checking so Transfer cannot start twice; done enables it again.
			mi_TransferButton.setEnabled(false);
			new SwingWorker<List<String>, Void>()
			{
				protected List<String> doInBackground()
				{
					List<String> problems = new ArrayList<String>();
					for (int i = 0; i < mi_Couplers.length; i++)
					{
						// Couplers of other classes are not checked, yet done still asks them for
						// a download job.
						if (!(mi_Couplers[i] instanceof CFWDeviceCoupler))
						{
							continue;
						}
						CFWCompatibilityChecker checker = new CFWCompatibilityChecker(
							((CFWDeviceCoupler) mi_Couplers[i]).getCFWStorageArrayFacade());
						// Compatibility comes first, and the downgrade rule is tested only for
						// compatible files, so each array adds at most one problem.
						int result = checker.checkCompatibility(file, imageType);
						if (result != CFWCompatibilityChecker.FW_COMPATIBLE)
						{
							problems.add(MessageFormat.format(Resource.getString("DOWNLOAD_PROBLEM"), mi_Couplers[i].getArrayName(),
								Resource.getString("COMPATIBILITY_" + result)));
						}
						else if (checker.isNotLegalFirmwareDowngrade(file, imageType, false))
						{
							problems.add(MessageFormat.format(Resource.getString("DOWNLOAD_PROBLEM"), mi_Couplers[i].getArrayName(),
								Resource.getString("COMPATIBILITY_DOWNGRADE")));
						}
					}
					return problems;
				}

				protected void done()
				{
					// When the user closed the dialog during the check, nothing more happens: no
					// jobs and no message.
					if (!DownloadDialog.this.isDisplayable())
					{
						return;
					}
					mi_TransferButton.setEnabled(true);
					List<String> problems;
					try
					{
						// get() rethrows a failure of the background checks; its message is shown
						// instead of the problems.
						problems = get();
					}
					catch (Exception e)
					{
						Trace.printStackTrace(TRACE, Level.SEVERE, e);
						showError(String.valueOf(e.getMessage()));
						return;
					}
					if (!problems.isEmpty())
					{
						StringBuilder text = new StringBuilder(Resource.getString("DOWNLOAD_REFUSED"));
						for (String problem : problems)
						{
							text.append('\n').append(problem);
						}
						showError(text.toString());
						return;
					}
					// One job per coupler, checked or not; the dialog is disposed before the event
					// fires, so listeners start the jobs with it already closed.
					ArrayList<AbstractDownloadProgressThread> jobs = new ArrayList<AbstractDownloadProgressThread>();
					for (int i = 0; i < mi_Couplers.length; i++)
					{
						jobs.add(mi_Couplers[i].getDownloadProgressThread(mi_NVSRAM ? AbstractDownloadProgressThread.OPERATION_DOWNLOAD_NVSRAM
							: AbstractDownloadProgressThread.OPERATION_DOWNLOAD_FIRMWARE, file, null));
					}
					dispose();
					// the dialog fires it, not this worker
					DownloadDialog.this.firePropertyChange("DOWNLOAD_CONFIRMED", null, jobs);
				}
			}.execute();
		}

		private void showError(String text)
		{
			MessagePanel message = new MessagePanel(getTitle(), text, MessagePanel.ERROR, DialogPanel.ButtonOption.OK);
			message.showDialog(this, true);
		}
	}
}
