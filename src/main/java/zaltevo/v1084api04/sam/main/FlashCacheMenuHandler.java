/*
 * Routes flash cache menu and toolbar actions to dialogs, background tasks and windows for the
 * storage array reached through the facade. Most actions read a selection event from the inherited
 * handler, require selection type 25 and a non-null flash cache, and then do one of two things.
 * Some open a modal dialog over the main frame. Others build a FlashReadCacheTask with an
 * operation code and run it as a background busy task, whose property-change listener traces the
 * outcome. The parent frame, facade and help broker are fixed at construction and shared by every
 * action. The analytics action keeps the modeling window it last opened, and rename keeps the
 * cache it last read. Each action-name constant's value equals the name of a public method of this
 * handler.
 */
package zaltevo.v1084api04.sam.main;

import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1084api04.sam.configuration.physicalview.AssociatedPhysicalComponentsDialog;
import zaltevo.v1084api04.sam.jal.FlashCacheInfo;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.storage.flashcache.AddDrivesToFlashCacheDialog;
import zaltevo.v1084api04.sam.storage.flashcache.CreateReadFlashCacheDialog;
import zaltevo.v1084api04.sam.storage.flashcache.DeleteReadFlashCacheDialog;
import zaltevo.v1084api04.sam.storage.flashcache.FlashCachePerformanceModelingJFrame;
import zaltevo.v1084api04.sam.storage.flashcache.FlashReadCacheTask;
import zaltevo.v1084api04.sam.storage.flashcache.GatherFlashCacheAnalyticsTask;
import zaltevo.v1084api04.sam.storage.flashcache.RemoveDrivesFromFlashCacheDialog;
import zaltevo.v1084api04.sam.storage.flashcache.RenameFlashCacheDialogPanel;
import zaltevo.v1084api04.sam.util.SelectionEvent;
import zaltevo.v1084api04.shared.Locate;
import zaltevo.v1084api04.shared.WindowsManagement;
import zaltevo.v1084api04.shared.task.Task;
import zaltevo.v1084api04.shared.task.TaskFactory;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanelEvent;
import zaltevo.v1084api04.shared.wizard.DialogPanelListener;
import zaltevo.v1084api04.shared.wizard.MessagePanel;
import zaltevo.v1084api04.symbol.FlashCacheAnalyticsData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

import javax.help.HelpBroker;

/**
 * This class handles the menu and button actions associated with a Flash Cache
 */
public class FlashCacheMenuHandler extends AbstractActionMenuHandler
{
    /** trace component */
    private static TraceComponent m_TraceComponent =
            Trace.getComponent( 117 );

    /** Create Flash Read Cache */
    public static final String CREATE_PYHSICAL_FLASH_CACHE = "createPhysicalFlashCache";
    /**
     * This action name maps to a method that only shows a message panel and changes nothing on the
     * array.
     */
    public static final String CREATE_VIRTUAL_FLASH_CACHE = "createVirtualFlashCache";
    
	/** Gather Flash Cache Analytics Data */
	public static final String RUN_FLASH_CACHE_ANALYTICS = "runFlashCacheAnalytics";	
	
	/** Secure Drives in Flash Cache */
	public static final String SECURE_DRIVES = "secureDrives";
	
	/** Add drives to an existing Flash Cache */
	public static final String ADD_DRIVES = "addDrivesToFlashCache";

	/** Remove drives from an existing Flash Cache */
	public static final String REMOVE_DRIVES = "removeDrivesFromFlashCache";
	
	/** Suspend a Flash Cache */
	public static final String SUSPEND_FLASH_CACHE = "suspendFlashCache";
	
	/** Resume an existing Flash Cache */
	public static final String RESUME_FLASH_CACHE = "resumeFlashCache";
	
	/** Characteristic for File System type IO */
	public static final String SET_FILE_SYSTEM = "changeIOToFileSystem";
	
	/** Characteristic for Database type IO */
	public static final String SET_DATABASE = "changeIOToDatabase";
	
	/** Characteristic for Multimedia type IO */
	public static final String SET_MULTIMEDIA = "changeIOToMultimedia";

    /** Delete the specified Flash Cache */
    public static final String DELETE_FLASH_CACHE = "deleteFlashCache";

    /** Rename the specified Flash Cache */
    public static final String RENAME_FLASH_CACHE = "renameFlashCache";

    /** Locate the specified Flash Cache */
    public static final String LOCATE_FLASH_CACHE = "locateFlashCache";

    
    /** Show associated physical components */
    public static final String ASSOCIATED_PHYS_COMPONENTS = "showAssociatedPhysicalComponents";


    /**
     * Owner of every dialog, centering and busy task, and the source of the window registry used
     * by the analytics action.
     */
    private MainFrame m_Parent;
    /**
     * Passed unchanged to every dialog and task; changeIOCharacteristic also reads the array's
     * flash cache list through it.
     */
    private StorageArrayFacade m_StorageArrayFacade;
    /**
     * Given to the dialogs and the modeling frame that take it; the remove-drives, delete and
     * rename dialogs are built without it.
     */
    private HelpBroker m_HelpBroker;
    /**
     * Written only by renameFlashCache, which overwrites it from the saved selection on each call,
     * null included.
     */
    private FlashCacheInfo m_FlashCacheInfo;
        
    /** FlashCachePerformanceModelingJFrame */
    private FlashCachePerformanceModelingJFrame m_PerformanceModelingFrame = null;
    
    /**
     * Construct a FlashCacheMenuHandler
     *
     * @param parent mainframe to use
     * @param sFacade <code>StorageArrayFacade</code>
     * @param hb <code>HelpBroker</code>
     */
    public FlashCacheMenuHandler(MainFrame parent, StorageArrayFacade sFacade, HelpBroker hb)
    {
        // All three references are stored as given with no null check, so a null here surfaces
        // only when an action uses it.
        m_Parent = parent;
        m_StorageArrayFacade = sFacade;
        m_HelpBroker = hb;
    }
        
	/**
	 * This method creates a physical flash cache and invokes the CreateReadFlashCacheDialog
	 */
	public void createPhysicalFlashCache() {
		
		// No selection is read; the dialog is opened from the facade alone.
		CreateReadFlashCacheDialog.showDialog(m_Parent, m_StorageArrayFacade, m_HelpBroker);
	}
    
    /**
     * This method shows that creating a virtual flash cache is not implemented
     */
    public void createVirtualFlashCache() {
                
        // Static text, severity 2 and a single OK button.
        MessagePanel messagePanel = new MessagePanel("Not Implemented", "The Flash Cache virtual create functionality has not yet been implemented", 2, DialogPanel.ButtonOption.OK);
        // Shown modal over the main frame, like the other dialogs here.
        messagePanel.showDialog(m_Parent, true);
        
    }
    
    /**
     * Run Flash Cache Analytics
     */
    public void runFlashCacheAnalytics() {
        
        // The cast assumes the inherited current selection event is a SelectionEvent; any other
        // type throws ClassCastException before anything runs.
        SelectionEvent selectionEvent = (SelectionEvent)getCurrentSelectionEvent();
        final FlashCacheInfo flashCache = selectionEvent.getFlashCache();

        // Unlike the other actions, a wrong selection type is only traced at SEVERE, and the
        // method goes on with whatever flash cache the event holds, possibly null.
        if (selectionEvent.getSelectionType() != 25) {
            m_TraceComponent.println(Level.SEVERE, "FlashCacheMenuHandler: runFlashCacheAnalytics - unknown selection type " + selectionEvent.getSelectionType());
        }
        
        // Ties the modeling frame to the main frame's window registry, so a repeat request can
        // raise the existing frame instead of opening another.
        final WindowsManagement windowsManagement = m_Parent.getWindowsManagement();
        
        // When toFront returns true, an already registered modeling frame was raised; nothing else
        // happens, no data is gathered and the stored frame field is left as it was.
        if (!windowsManagement.toFront(FlashCachePerformanceModelingJFrame.class)) {
            
            // Analytics data is gathered first only when a cache is selected and its analytics
            // status value is 2; with a null cache or any other status the frame opens straight
            // away with null data.
            if (flashCache != null && flashCache.getFlashCacheBase().getAnalyticsStatus().getValue() == 2) {
                
                // The false flag is passed to the gathering task as given.
                GatherFlashCacheAnalyticsTask gatherFlashCacheAnalyticsTask = new GatherFlashCacheAnalyticsTask(m_StorageArrayFacade, flashCache, false);
                gatherFlashCacheAnalyticsTask.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        // The frame is built only once the task reports the DONE state, so the
                        // task has finished before get() is called below.
                        if (evt.getPropertyName() == "state" && evt.getNewValue() == Task.State.DONE) {
                            try {
                                // get() yields the gathered result, cast to
                                // FlashCacheAnalyticsData; any failure, from the task or from the
                                // cast, lands in the catch and no frame is opened.
                                m_PerformanceModelingFrame = new FlashCachePerformanceModelingJFrame(m_Parent, m_StorageArrayFacade,
                                        flashCache, (FlashCacheAnalyticsData)gatherFlashCacheAnalyticsTask.get(), m_HelpBroker);
                                // Centered before it is made visible, so it first appears over the
                                // main frame.
                                centerComponentOverMain(m_Parent, m_PerformanceModelingFrame);
                                m_PerformanceModelingFrame.setVisible(true);
                                // Registering the frame is what lets toFront find it on the next
                                // call.
                                windowsManagement.addWindow(m_PerformanceModelingFrame);
                            } catch (Exception ex) {
                                // Errors are only traced here; this listener shows nothing to the
                                // user.
                                m_TraceComponent.printStackTrace(Level.SEVERE, ex);
                            }
                        }
                    }
                });
                
                // The frame is opened from the listener above when the task reaches DONE, not by
                // any step after this line.
                TaskFactory.createBackgroundBusyTask(gatherFlashCacheAnalyticsTask, m_Parent).run();
                
            } else {
                // Same steps as the listener path, but with null in place of analytics data.
                m_PerformanceModelingFrame = new FlashCachePerformanceModelingJFrame(m_Parent, m_StorageArrayFacade, flashCache, null, m_HelpBroker);
                centerComponentOverMain(m_Parent, m_PerformanceModelingFrame);
                m_PerformanceModelingFrame.setVisible(true);
                windowsManagement.addWindow(m_PerformanceModelingFrame);
            }
        }
    }
    
    /**
     * This method secures drives in flash cache
     * 
     * @throws Exception
     */
    public void secureDrives() throws Exception {	                
    
        // Same check pattern as the other actions: a wrong type, or a null cache, is traced at
        // SEVERE and then thrown as an Exception carrying the resource text.
        SelectionEvent selectionEvent = (SelectionEvent)getCurrentSelectionEvent();
        FlashCacheInfo flashCacheInfo = null;

        if (selectionEvent.getSelectionType() != 25) {
            m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): resume Flash Cache - unknown selection type " + selectionEvent.getSelectionType());
            throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
        }
        
        flashCacheInfo = selectionEvent.getFlashCache();
        if (flashCacheInfo == null) {
            m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): resume Flash Cache- unknown selection type");
            throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
        }
        
        // Asks a yes or no question, at severity 2, before any drive is secured.
        MessagePanel messagePanel = new MessagePanel(Resource.getString("FLASH_CACHE_SECURE_DRIVES_TITLE"), Resource.getString("FLASH_CACHE_SECURE_DRIVES_TEXT"), 
                2, DialogPanel.ButtonOption.YES_NO);
        
        // The answer arrives through this listener when the panel closes, not as a return value of
        // showDialog.
        messagePanel.addDialogPanelListener(new DialogPanelListener() {

            @Override
            public void panelClosed(DialogPanelEvent event) {
                MessagePanel messagePanel = (MessagePanel) event.getSource();
                // Only a response equal to YES_LABEL starts the task; any other response leaves
                // the drives untouched.
                if (messagePanel.getResponse().equals(DialogPanel.YES_LABEL)) {
                    // Reads the saved selection event rather than the current one, so the cache
                    // checked above is not reused; the cache secured is whatever the saved event
                    // holds when the panel closes.
                    SelectionEvent selectionEvent = (SelectionEvent) getSavedSelectionEvent();
                    FlashCacheInfo flashCacheInfo = selectionEvent.getFlashCache();
                    secureFlashCacheDrives(flashCacheInfo);
                }
            }
    
        });
        
        messagePanel.setVisible(true);
        messagePanel.showDialog(m_Parent, true);
        
    }
    
    private void secureFlashCacheDrives(FlashCacheInfo flashCacheInfo) {
        
        // Operation code 11 is passed as given; unlike suspend and resume, no listener is
        // attached, so the outcome is not traced here.
        FlashReadCacheTask flashReadCacheTask = new FlashReadCacheTask(m_StorageArrayFacade, flashCacheInfo, 
                11);                
        // Runs with the main frame as the owner of the busy indicator.
        TaskFactory.createBackgroundBusyTask(flashReadCacheTask, m_Parent).run();
    }    
	/**
	 * This method adds drives to an existing flash cache
	 * 
	 * @throws Exception
	 */
	public void addDrivesToFlashCache() throws Exception {	               

		SelectionEvent selectionEvent = (SelectionEvent)getCurrentSelectionEvent();
		FlashCacheInfo flashCacheInfo = null;

		if (selectionEvent.getSelectionType() != 25) {
			m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): add drive to flash cache - unknown selection type " + selectionEvent.getSelectionType());
			throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
		}

		// The cache goes to the dialog as the event holds it, without the null check that suspend,
		// resume and delete make.
		flashCacheInfo = selectionEvent.getFlashCache(); 
		AddDrivesToFlashCacheDialog addDrive = new AddDrivesToFlashCacheDialog(m_Parent, m_StorageArrayFacade, flashCacheInfo, m_HelpBroker);
		addDrive.setVisible(true);
	}

	/**
	 * This method removes drives from an existing flash cache
	 * 
	 * @throws Exception
	 */
	public void removeDrivesFromFlashCache() throws Exception {	          

		SelectionEvent selectionEvent = (SelectionEvent)getCurrentSelectionEvent();
		FlashCacheInfo flashCacheInfo = null;

		if (selectionEvent.getSelectionType() != 25) {
			m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): add drive to flash cache - unknown selection type " + selectionEvent.getSelectionType());
			throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
		}

		flashCacheInfo = selectionEvent.getFlashCache(); 		
		// This dialog is built without the help broker, unlike the add-drives dialog.
		RemoveDrivesFromFlashCacheDialog removeDriveDialog = new RemoveDrivesFromFlashCacheDialog(m_Parent, m_StorageArrayFacade, flashCacheInfo);
		removeDriveDialog.setVisible(true);
	}
	
    /**
     * This method deletes an existing flash cache
     * 
     * @throws Exception
     */
    public void deleteFlashCache() throws Exception {      

    	final DeleteReadFlashCacheDialog dialog;
        SelectionEvent selectionEvent = (SelectionEvent)getCurrentSelectionEvent();
        FlashCacheInfo flashCacheInfo = null;
        
        
        if (selectionEvent.getSelectionType() != 25) {
            m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): delete flash cache - unknown selection type " + selectionEvent.getSelectionType());
            throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
        }
        
        flashCacheInfo = selectionEvent.getFlashCache();
        if (flashCacheInfo == null) {
            m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): delete Flash Cache- unknown selection type");
            throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
        }
        // Any deletion happens inside the dialog; this method only validates the selection and
        // opens the dialog modally.
        dialog = new DeleteReadFlashCacheDialog(m_Parent, flashCacheInfo, m_StorageArrayFacade);
        dialog.showDialog(m_Parent, true);
           
    }    
	/**
	 * This method suspends a flash cache
	 * 
	 * @throws Exception
	 */
	public void suspendFlashCache() throws Exception {	              
    
        SelectionEvent selectionEvent = (SelectionEvent)getCurrentSelectionEvent();
        FlashCacheInfo flashCacheInfo = null;
        
        if (selectionEvent.getSelectionType() != 25) {
            m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): suspend Flash Cache - unknown selection type " + selectionEvent.getSelectionType());
            throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
        }
        
        flashCacheInfo = selectionEvent.getFlashCache();
        if (flashCacheInfo == null) {
            m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): suspend Flash Cache- unknown selection type");
            throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
        }
        
        // Operation code 4 is passed as given, and the task runs with no confirmation step.
        FlashReadCacheTask flashReadCacheTask = new FlashReadCacheTask(m_StorageArrayFacade, flashCacheInfo, 
                4);                
        // The listener only traces. It logs INFO when the task ends DONE without error. It logs
        // SEVERE with the stack when an event carries an Exception and either the task reports an
        // error or the property is named error.
        flashReadCacheTask.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName() == "state" && evt.getNewValue() == Task.State.DONE) {
                    // A DONE state with an error flag traces nothing from this branch.
                    if (!flashReadCacheTask.hasErrorOccurred()) {
                        m_TraceComponent.println(Level.INFO, "Flash Cache is Suspended.");
                    }
                } else if ((flashReadCacheTask.hasErrorOccurred() || evt.getPropertyName() == "error") && evt.getNewValue() instanceof Exception) {
                    m_TraceComponent.printStackTrace(Level.SEVERE, (Exception)evt.getNewValue());
                }
            }
        });
        
        TaskFactory.createBackgroundBusyTask(flashReadCacheTask, m_Parent).run();
                
     }
	/**
	 * This method resumes a flash cache
	 * 
	 * @throws Exception
	 */
	public void resumeFlashCache() throws Exception {	               
   
       SelectionEvent selectionEvent = (SelectionEvent)getCurrentSelectionEvent();
       FlashCacheInfo flashCacheInfo = null;
       
       if (selectionEvent.getSelectionType() != 25) {
           m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): resume Flash Cache - unknown selection type " + selectionEvent.getSelectionType());
           throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
       }
       
       flashCacheInfo = selectionEvent.getFlashCache();
       if (flashCacheInfo == null) {
           m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): resume Flash Cache- unknown selection type");
           throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
       }
       
       // Mirrors suspendFlashCache apart from operation code 5 and the trace text.
       FlashReadCacheTask flashReadCacheTask = new FlashReadCacheTask(m_StorageArrayFacade, flashCacheInfo, 
               5);                
       flashReadCacheTask.addPropertyChangeListener(new PropertyChangeListener() {
           public void propertyChange(PropertyChangeEvent evt) {
               if (evt.getPropertyName() == "state" && evt.getNewValue() == Task.State.DONE) {
                   if (!flashReadCacheTask.hasErrorOccurred()) {
                       m_TraceComponent.println(Level.INFO, "Flash Cache is Resumed.");
                   }
               } else if ((flashReadCacheTask.hasErrorOccurred() || evt.getPropertyName() == "error") && evt.getNewValue() instanceof Exception) {
                   m_TraceComponent.printStackTrace(Level.SEVERE, (Exception)evt.getNewValue());
               }
           }
       });
       
       TaskFactory.createBackgroundBusyTask(flashReadCacheTask, m_Parent).run();
                
    }    
    /**
     * This method changes the IO characteristic for a Flash Cache
     * 
     * @param ioType 
     * @throws Exception
     */
    public void changeIOCharacteristic(final int ioType) throws Exception {              
        
        // The full flash cache list is fetched only to test that it is non-empty; the task itself
        // acts on the selected cache.
        final FlashCacheInfo[] flashCacheInfoArray = m_StorageArrayFacade.getStorageArrayInfo().getFlashCacheInfo();        
        SelectionEvent selectionEvent = (SelectionEvent)getCurrentSelectionEvent();
        FlashCacheInfo flashCacheInfo = null;
        
        if (selectionEvent.getSelectionType() != 25) {
            m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): change Flash Cache parameter.- unknown selection type " + selectionEvent.getSelectionType());
            throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
        }
        
        flashCacheInfo = selectionEvent.getFlashCache();
        if (flashCacheInfo == null) {
            m_TraceComponent.println(Level.SEVERE, "MenuAndToolBarlistener.handleActionPerformed(): change Flash Cache parameter- unknown selection type");
            throw new Exception(Resource.getString("EXCEPTION_UNKNOWN_SELECTION_TYPE"));
        }
        
        // With an empty list, the method returns quietly after passing both checks, and no task
        // runs.
        if (flashCacheInfoArray.length > 0) {
    
            // The wrappers below pass ioType 1, 2 or 3, which travels with operation code 10; for
            // example, changeIOToDatabase gives ioType 2.
            final FlashReadCacheTask flashReadCacheTask = new FlashReadCacheTask(m_StorageArrayFacade, selectionEvent.getFlashCache(), ioType, 
                    10);

            flashReadCacheTask.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    if (event.getPropertyName() == "state" && event.getNewValue() == Task.State.DONE) {
                        if (!flashReadCacheTask.hasErrorOccurred()) {
                            m_TraceComponent.println(Level.INFO, "Flash Cache is changed.");
                        }
                    } else if ((flashReadCacheTask.hasErrorOccurred() || event.getPropertyName() == "error") && event.getNewValue() instanceof Exception) {
                        m_TraceComponent.printStackTrace(Level.SEVERE, (Exception)event.getNewValue());
                    }
                }    
            });

            TaskFactory.createBackgroundBusyTask(flashReadCacheTask, m_Parent).run();
        }
    }
    
    
    
    /**
     * Sets the IO characteristic to file system
     * 
     * @throws Exception
     */
    public void changeIOToFileSystem() throws Exception {              
        // File system maps to 1; database and multimedia use 2 and 3.
        changeIOCharacteristic(1);
    }
    

    /**
     * Sets the IO characteristic to database
     * 
     * @throws Exception
     */
    public void changeIOToDatabase() throws Exception {              
        changeIOCharacteristic(2);
    }
      
    
    /**
     * Sets the IO characteristic to multimedia
     * 
     * @throws Exception
     */
    public void changeIOToMultimedia() throws Exception {              
        changeIOCharacteristic(3);
    }
    
    /**
     * Rename Flash Cache
     */
    public void renameFlashCache() {
    	
        // Uses the saved selection and stores its cache in the field before checking the type, so
        // the field changes even when no dialog is shown.
        SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();
        m_FlashCacheInfo = selectionEvent.getFlashCache();       
        
        // Any other selection type, or no selected flash cache, makes this a silent no-op, with no trace and no exception.
        if (selectionEvent.getSelectionType() == 25 && m_FlashCacheInfo != null) {
            // The panel receives only the facade and the cache, and any rename happens inside it.
            RenameFlashCacheDialogPanel renameFlashCacheDialogPanel = new RenameFlashCacheDialogPanel(m_StorageArrayFacade, m_FlashCacheInfo);
            renameFlashCacheDialogPanel.showDialog(m_Parent, true);
        }
    }
    
    /**
     * Locate Flash Cache
     */
    public void locateFlashCache() {
        
        FlashCacheInfo flashCache = null;

        // Uses the saved selection, as rename does; any other type, or a null cache, returns
        // without a trace or an exception.
        SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();
        
        if (selectionEvent.getSelectionType() == 25) {
        
        	flashCache = selectionEvent.getFlashCache();
            if (flashCache == null) {
                return;
            }
            
            // A new Locate is built for each request from the main frame and the facade.
            Locate locateTask = new Locate(m_Parent, m_StorageArrayFacade);
            locateTask.locateFlashCache(flashCache);
        }
    }
    
    /**
     * Show associated physical components for the selected Flash Cache.
     */
    public void showAssociatedPhysicalComponents() {
        //Get FlashCache information.
        SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();
        // No selection-type or null check is made here, so the cache, possibly null, goes straight
        // to the dialog.
        FlashCacheInfo flashCache = selectionEvent.getFlashCache();
        // The dialog receives the whole selection event as well as the cache.
        AssociatedPhysicalComponentsDialog dialog = new AssociatedPhysicalComponentsDialog(selectionEvent, flashCache, m_Parent, m_StorageArrayFacade, m_HelpBroker);
        dialog.showDialog(m_Parent, true);
    }

}
