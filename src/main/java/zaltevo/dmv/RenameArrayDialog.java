package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.ParentModalDialog;
import zaltevo.v1084api04.shared.RenameStorageArrayContentPanel;
import zaltevo.v1084api04.shared.wizard.AbstractDialogPanelWithCompletePanel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.UIManager;

/**
* Rename Array Dialog of Salsa
*/
public class RenameArrayDialog extends AbstractDialogPanelWithCompletePanel {
   //////////////////////
   // CONSTANTS
   //////////////////////
   private static final String HELPTOPIC = "rename_sa";

   //////////////////////
   // DATA
   //////////////////////
   private SADeviceNode m_Node; // storage array which we are renaming
   private TALPArrayManager m_ArrayManager;

   // HashMap representing the data model for this dialog
   private HashMap                       m_DataModel = new HashMap( 1 );

   // Content panel for renaming the storage array
   private RenameStorageArrayContentPanel m_ContentPanel;

   /**
   * Constructor
   */
   public RenameArrayDialog( SADeviceNode node, HelpBroker helpBroker )
   {
		super( 2, false );
      m_Node = node;
      setTitle( SalsaResource.getString( "TITLE_RENAME_ARRAY" ) );
      addHelpButton( helpBroker );

      String name = m_Node.getName();
      // The placeholder name for an unnamed array is replaced by an empty field, so it is not
      // offered as a real name.
      if( name.equals( SalsaResource.getString("NODE_UNNAMED_NAME") ) ){
         name = "";
      }
      //
      // CONTENT PANEL
      // Create the array TALP Panel
      //
      m_ContentPanel = new RenameStorageArrayContentPanel( m_DataModel,
														name,
														true );

      //
      // Add the content panel & button panel
      //
      m_ContentPanel.setHelpString(HELPTOPIC);
      setContentPanel( m_ContentPanel );
   }
   //end Constructor

	public void performCommitAction()
				throws Exception
	{
		// "Name" is the key the content panel fills in the shared data model map.
		String nickName = (String)m_DataModel.get( "Name" );
		// A new manager is created on each commit; close() releases the facade of the most recent
		// one.
		m_ArrayManager = new TALPArrayManager( m_Node );

		try
        {
			m_ArrayManager.nameStorageArray( nickName );
		}
		catch ( ClassNotFoundException cnfe )
		{
			m_ArrayManager.displayClassNotFoundException( getOwner() );
		}
		catch ( InvocationTargetException ite )
        {
			Throwable te = ite.getTargetException();
            String errorString = te.toString();
			// A throwable that is not an Exception is shown using its toString() text.
			if ( te instanceof Exception )
				errorString = m_ArrayManager.getManagementErrorText( (Exception) te );
            ExceptionHandler.showDialog( getOwner(), ite, errorString
                , Resource.getString( "TITLE_RENAME_ARRAY" ) );
		}
	}
   //end performCommitAction

	protected void handleException(Exception e)
	{
		// simply close this dialog on any exception
		close();
	}
	//end handleException

	protected void displayError( Exception e )
	{
		// InvocationTargetException from the rename is already reported in performCommitAction, so
		// it is not shown a second time here.
		if ( !(e instanceof InvocationTargetException) )
			super.displayError( e );
	}
	//end displayError

	public void close()
	{
		// Null until the first commit, so closing before any commit releases nothing.
		if ( m_ArrayManager != null )
			m_ArrayManager.releaseStorageArrayFacade();
		super.close();
	}

	/**
	* @return the confirmation dialog for this panel
	*/
	protected ParentModalDialog createConfirmationDialog()
	{
		// warn the user before renaming
		final MessageBox box = new MessageBox(
													getParentWindow(),
													SalsaResource.getString( "TITLE_NAME_ARRAY" ),
													SalsaResource.getString( "MESSAGE_NAME_ARRAY_WARN" ),
													UIManager.getIcon( "OptionPane.warningIcon" ),
													8,
													11 );
		box.addWindowListener
		(
			new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					// Closes this dialog only when the box reports response 16; other responses
					// leave it open.
					if ( box.getResponse() == 16 )
						close();
				}
			}
		);
		return box;
	}
}
//end RenameArrayDialog
