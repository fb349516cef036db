/*
 * Opens one script engine window per device node, or brings forward one that is already showing.
 * startFrame takes the first selected node and ignores it unless its type is 2. It reports a node
 * that cannot be managed. Otherwise it either fronts the node's visible frame or creates a new
 * one, which for an incomplete path or status 4 happens only after the user closes a warning with
 * response 14. The map passed in is shared state: invokeScriptEngineFrame adds each new frame
 * under its device node, and ScriptActionWindowListener removes it on close.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.v1084api04.shared.MessageBox;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashMap;

class ExecuteScript {

	protected String				m_InvokeFailTitle;
	protected String				m_InvokeFailMessage;
	protected String				m_PartiallyManagedMessage;
	protected String				m_UnresponsiveMessage;

	MainView						m_MainView;
	Window							m_MainFrame;
	DeviceModel						m_DeviceModel;
	HashMap							m_ScriptEngineForStorageArrayMap;
	/**
	 * Holds the frame most recently looked up or created; the map is the lasting record of open
	 * frames.
	 */
	ScriptEngineJFrame				m_ScriptFrame;

	public ExecuteScript(MainView mainView, DeviceModel devModel, HashMap map) {

			m_MainView = mainView;
			m_MainFrame = m_MainView.getContainingWindow();
			m_DeviceModel = devModel;
			m_ScriptEngineForStorageArrayMap = map;
			initMessages();
	}

	public void startFrame()
	{

		boolean launchInvoke = true;


		SADeviceNode devNode = (SADeviceNode) m_MainView.getDeviceView().getSelectedNodes()[0].getDomainNode();
		if (devNode==null || devNode.getNodeType() != 2)
		{
			return;
		}


		if(!devNode.isManageable())
		{
			Object[] args = {devNode.getName()};
			// The node's name becomes argument 0 of the localized failure message.
			MessageBox message = new MessageBox(m_MainView.getContainingWindow(), m_InvokeFailTitle, MessageFormat.format(m_InvokeFailMessage, args), 2, 4, 10);
			message.setVisible(true);
			return;
		}

		// A frame that is in the map but not visible is treated like a missing one, and a new
		// frame replaces it.
		m_ScriptFrame = (ScriptEngineJFrame)m_ScriptEngineForStorageArrayMap.get(devNode);

		if (m_ScriptFrame == null || !m_ScriptFrame.isVisible()) {

			// Each warning clears launchInvoke so the frame is not opened straight away; its own
			// close listener opens it instead.
			if (devNode.hasIncompletePath())
			{
				launchInvoke = false;
				MessageBox mPartialMessage = new MessageBox(m_MainView.getContainingWindow(), Resource.getString("TITLE_PARTIALLY_MANAGED_NOTICE"), m_PartiallyManagedMessage, 3, 23, 10);
				mPartialMessage.setHelpID(m_MainView.getHelpBroker(), "incomplete_path");
				mPartialMessage.setVisible(true);
				mPartialMessage.addWindowListener ( new WindowAdapter()
													{
														public void windowClosed(WindowEvent e)
														{
															if ( ((MessageBox)e.getSource()).getResponse()
																!= 14 )
																return;
															else {
																invokeScriptEngineFrame(devNode);
															}
														}
													}
												);
			}

			if (devNode.getStatus() == 4)
			{
				launchInvoke = false;
				MessageBox unResponsiveMessage = new MessageBox(m_MainView.getContainingWindow(), Resource.getString("TITLE_UNRESPONSIVE_STORAGE_ARRAY"), m_UnresponsiveMessage, 3, 23, 10);
				unResponsiveMessage.setHelpID(m_MainView.getHelpBroker(), "recover_unresp_sa");
				unResponsiveMessage.setVisible(true);
				unResponsiveMessage.addWindowListener(
										new WindowAdapter() {
											public void windowClosed(WindowEvent e) {
												if ( ((MessageBox)e.getSource()).getResponse()	!= 14 )
													return;
												else {
													invokeScriptEngineFrame(devNode);
												}
											}
										}
											);
			}

			// Reached with launchInvoke still true only when neither the incomplete-path nor the
			// status-4 warning was shown.
			if ( launchInvoke )
			{
				invokeScriptEngineFrame(devNode);
			}
		}
		else
		{
			//Script Engine has already been invoked, therefore just front it and request the focus.
			m_ScriptFrame.toFront();
			m_ScriptFrame.requestFocus();
			return;
		}
	}

	private void invokeScriptEngineFrame(SADeviceNode devNode)
	{
		// The containing window must be a Frame for this cast.
		m_ScriptFrame = new ScriptEngineJFrame(devNode, (Frame)m_MainFrame, m_DeviceModel.getNodeProvider(), m_MainView.getHelpBroker());
		// The frame is stored under its own getDeviceNode(), the same key the close listener
		// removes. This key must match the node used for lookup in startFrame.
		m_ScriptEngineForStorageArrayMap.put( m_ScriptFrame.getDeviceNode(),  m_ScriptFrame);
		m_ScriptFrame.addWindowListener( new ScriptActionWindowListener());
		launchEngine(m_ScriptFrame);
	}



	/**
	 * 		Initialize localized messages from resource
	 */
	protected void initMessages()
	{
		m_InvokeFailTitle = Resource.getString("TITLE_INVOKE_SCRIPT_FAILED");
		m_InvokeFailMessage= Resource.getString ("MESSAGE_INVOKE_SCRIPT_FAILED");
		m_PartiallyManagedMessage = Resource.getString ("LABEL_SENGINE_PARTIALLY_MANAGED_NOTICE");
		m_UnresponsiveMessage = Resource.getString ("LABEL_SENGINE_UNRESPONSIVE_STORAGE_ARRAY");
	}

	/**
	 * 		Launch the script engine UI
	 */
	protected void launchEngine(ScriptEngineJFrame mFrame)
	{
        mFrame.setVisible(true);
	}


	/**
	 *	Removes a closed script engine frame from the map.
	 */
	class ScriptActionWindowListener extends WindowAdapter
	{
		/**
		 * Dropping the entry on close lets the next startFrame for that node create a fresh frame.
		 */
		public void windowClosed(WindowEvent e) {
			ScriptEngineJFrame engine = (ScriptEngineJFrame)e.getWindow();
			m_ScriptEngineForStorageArrayMap.remove(engine.getDeviceNode());
		}

	}

}
