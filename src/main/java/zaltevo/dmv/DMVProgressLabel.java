/*
 * Shows status text while keeping a count of active users, so one finished task cannot blank a
 * message another task still needs. Callers bracket work with setProgressing(true) and
 * setProgressing(false), then call clearLabel. Text changes run later on the event thread, while
 * the count and the cleared flag are guarded by one lock.
 */
package zaltevo.dmv;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DMVProgressLabel extends JLabel
{
    private int m_CountOfUsers;
    private boolean m_LabelClearedFlag;
    private Object m_Lock;
    public DMVProgressLabel()
    {
        this.setFont( new Font( "dialog", Font.PLAIN, 12 ) );
        m_CountOfUsers = 0;
        m_LabelClearedFlag = true;
        m_Lock = new Object();
    }
    
    public void setMessage(String message)
    {
        synchronized (m_Lock)
        {
            SwingUtilities.invokeLater(new UpdateLabelRun(message));
            m_LabelClearedFlag = false;
            this.setForeground(UIManager.getColor("textText"));
        }
    }
    
    public void clearLabel()
    {
        synchronized (m_Lock)
        {
            // If two users started and one finished, the count is 1, so the clear is skipped. The
            // flag stops repeated clears from posting more empty updates.
            if (m_CountOfUsers == 0 && !m_LabelClearedFlag )
            {
                SwingUtilities.invokeLater(new UpdateLabelRun(""));
                m_LabelClearedFlag = true;
            }
        }
    }
    
    public void setProgressing(boolean isProgressing)
    {
        synchronized (m_Lock)
        {
            // The count is not clamped, so an unmatched false call takes it below zero, and
            // clearLabel then never clears.
            if (isProgressing)
                m_CountOfUsers++;
            else
                m_CountOfUsers--;
        }
    }
    
    private class UpdateLabelRun implements Runnable
    {
        String m_Message;
        
        public UpdateLabelRun(String message)
        {
            m_Message = message;
        }
        
        public void run()
        {
            DMVProgressLabel.this.setText(m_Message);
        }
    }
}
