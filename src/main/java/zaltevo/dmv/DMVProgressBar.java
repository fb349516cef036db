/*
 * Shows progress from 0 to 100, and every value change is posted to the Swing event thread with
 * invokeLater, so callers on any thread can report progress; clearBar is the only way to set a
 * value below INITIAL_VALUE.
 */
package zaltevo.dmv;

import java.awt.Dimension;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class DMVProgressBar extends JProgressBar
{
    public static final int INITIAL_VALUE = 10;
    
    public DMVProgressBar(Dimension size)
    {
        this.setPreferredSize(size);
        this.setMinimum(0);
        this.setMaximum(100);
    }
    
    public void setProgressValue(int value)
    {
        // Values under 10 are dropped; for example, 5 leaves the bar as it is, while 10 is posted.
        if (value >= INITIAL_VALUE)
            SwingUtilities.invokeLater(new UpdateBarRun(value));
    }
    
    public void clearBar()
    {
        SwingUtilities.invokeLater(new UpdateBarRun(0));
    }
    
    private class UpdateBarRun implements Runnable
    {
        int m_Percentage;
        
        public UpdateBarRun(int percentage)
        {
            m_Percentage = percentage;
        }
        
        public void run()
        {
            setValue(m_Percentage);
        }
    }
}
