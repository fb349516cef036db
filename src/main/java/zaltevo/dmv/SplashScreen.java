/*
 * Shows a borderless splash window centred on the screen, with a background image and a version
 * label placed at coordinates read from resource strings. The constructor hooks the owning frame,
 * and display builds and shows the window on the event dispatch thread. When the owning frame is
 * first activated, the inner listener hides and disposes the splash and then unregisters itself,
 * so the splash lasts until the main window takes focus. main is a small harness that shows the
 * splash for five seconds and then exits.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SplashScreen extends JWindow
{
    // The width and height of the background image.
    private int m_BackgroundImageWidth;
    private int m_BackgroundImageHeight;
 

    // Graphical Components
    private JLabel m_Background = null;
    
    /**
     * Resource value for the product version that means no fixed version is configured, so the
     * label is built from VersionStamp instead.
     */
    private static final String DEFAULT = "DEFAULT";
    
    /**
     * Y location type that makes the configured Y coordinate the label's bottom edge; any other
     * value makes it the top edge.
     */
    private static final String BOTTOM = "bottom";
    
    /**
     * X location type that makes the configured X coordinate the label's left edge; any other
     * value makes it the right edge.
     */
    private static final String LEFT = "left";
    
    private static final TraceComponent TRACE_COMPONENT = Trace.getComponent("EMW");

    /**Constructs the splash screen.
     * @param aContainingFrame	Frame which contains this splash screen.
     */
    public SplashScreen(JFrame aContainingFrame)
    {
        super( aContainingFrame );
        
        // The listener is put on the owner, not on the splash, so the splash closes itself the
        // first time the main frame becomes active.
        aContainingFrame.addWindowListener( new MainWindowListener() );            
    }
    
    /** Displays the splash screen and waits for the thread to complete. */
    public void display()
    {
        try
        {
            // invokeAndWait runs all Swing work on the event dispatch thread and blocks the caller
            // until the splash is visible. It must not be called from that thread, because that
            // throws an Error, which the Exception handler below does not catch.
            SwingUtilities.invokeAndWait( new Runnable()
            {
            	public void run()
            	{
            		// The width and height of the screen.
	                Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
	                
	                // The version string.
	                String versionString = Resource.getString( "PRODUCT_VERSION" );
	                
	                // The background image.
	                ImageIcon backgroundImage = Resource.getIcon( "SPLASH_SCREEN_BACKGROUND_IMAGE" );
	                
	                // Builds the label as the VERSION prefix plus the first five characters of the
	                // stamp, so "10.20.3000" gives "10.20". A null stamp or one shorter than five
	                // characters throws, gets logged, and leaves the label reading "DEFAULT".
	                if( versionString.equals(DEFAULT) )
	                {
		                try
		                {
		                	// Only display the leading major and minor numbers from VersionStamp.
			                int len = 5;
			                versionString = VersionStamp.getVersion().substring(0,len);
			                versionString = Resource.getString( "VERSION" ) + " " + versionString;
		                }
		                catch( Exception e )
		                {
		                	TRACE_COMPONENT.println( Level.WARNING, "Invalid version string for splash screen - {0}", VersionStamp.getVersion() );
		                	TRACE_COMPONENT.printStackTrace( Level.WARNING, e );
		                }
	                }  
	                
	                // Get the width and height of the version label.
	                JLabel versionLabel = new JLabel( versionString );
	                versionLabel.setFont( Font.decode( Resource.getString("VERSION_TEXT_FONT") ));
	                // Integer.decode accepts decimal, "0x" or "#" forms. A component outside 0 to
	                // 255 makes Color throw, which aborts run; the failure reaches the outer catch
	                // and no splash is shown.
	                versionLabel.setForeground( new Color( Integer.decode(Resource.getString("VERSION_TEXT_COLOR_R")).intValue()
	                		, Integer.decode( Resource.getString("VERSION_TEXT_COLOR_G")).intValue(), Integer.decode( Resource.getString("VERSION_TEXT_COLOR_B")).intValue()));
	                Dimension versionLabelDim = versionLabel.getPreferredSize();                
	
	                //Determine positioning for version number on splash screen.
	                String xLabelPositioned = Resource.getString( "VERSION_LABEL_X_LOCATION_TYPE" );
	                versionLabel.setHorizontalTextPosition( SwingConstants.CENTER );
	                int xVersionLabelLocation = Integer.decode( Resource.getString("VERSION_LABEL_X_LOCATION") ).intValue();
	                // For a right-edge anchor, subtract the label width: an X of 400 with a
	                // 120-pixel label puts the left edge at 280.
	                xVersionLabelLocation = (xLabelPositioned.equalsIgnoreCase( LEFT )? xVersionLabelLocation :
	                								xVersionLabelLocation - versionLabelDim.width );
	    			String yLabelPositioned = Resource.getString( "VERSION_LABEL_Y_LOCATION_TYPE" );
	                versionLabel.setVerticalTextPosition( SwingConstants.CENTER );
	                //Points where to position label
	                int yVersionLabelLocation = Integer.decode( Resource.getString("VERSION_LABEL_Y_LOCATION") ).intValue();
	                // For a bottom anchor, subtract the label height: a Y of 300 with a 20-pixel
	                // label puts the top at 280.
	                yVersionLabelLocation = (yLabelPositioned.equalsIgnoreCase( BOTTOM )? yVersionLabelLocation - versionLabelDim.height :
						yVersionLabelLocation );
	                versionLabel.setBounds( xVersionLabelLocation,
	                						yVersionLabelLocation, 
	                						versionLabelDim.width, 
	                						versionLabelDim.height );
	                
	                m_BackgroundImageWidth = backgroundImage.getIconWidth();
	                m_BackgroundImageHeight = backgroundImage.getIconHeight();
	                int width = m_BackgroundImageWidth;
	                int height = m_BackgroundImageHeight;
	                // Centres the window: a 600x400 image on a 1920x1080 screen is placed at
	                // 660,340. An image larger than the screen gets a negative origin.
	                int x = ( screenDim.width - width ) / 2;
	                int y = ( screenDim.height - height ) / 2;
	                setBounds( x, y, width, height );
	     		
	                m_Background = new JLabel( backgroundImage );
	                m_Background.setOpaque(true);
	                m_Background.setBounds( 0, 0, backgroundImage.getIconWidth(), backgroundImage.getIconHeight() );
	    		    		
	                // Layer Integer.MIN_VALUE puts the image beneath the content pane. The content
	                // pane is made non-opaque below so the image shows through around the label.
	                getLayeredPane().add( m_Background, Integer.valueOf( Integer.MIN_VALUE ) );
	                getLayeredPane().setOpaque(true);
	                // A null layout keeps the absolute bounds computed above for the version
	                // label.
	                getContentPane().setLayout(null);
	                getContentPane().add( versionLabel );
	                ((JPanel)getContentPane()).setOpaque(false);
	                setVisible( true );
            	}
            } );
        }
        catch( Exception e )
        {
        	TRACE_COMPONENT.printStackTrace( Level.WARNING, e );
        }
    }

	//----------------------------------------
    private class MainWindowListener extends WindowAdapter
    {
    	/**
    	 * Fires on the owning frame. Removing the listener before dispose keeps later activations
    	 * from disposing the splash again.
    	 */
    	public void windowActivated( WindowEvent e )
    	{
    		setVisible(false);            	
        	e.getWindow().removeWindowListener( this );
            dispose();
    	}
    }
    
	//----------------------------------------------------------------------------------	
	public static void main( String[] arguments )
    {
        // The frame is never shown, so the activation listener never closes the splash; it stays
        // up until System.exit.
        JFrame f = new JFrame();
        SplashScreen  splash = new SplashScreen( f );
        splash.display();

       
        try
        {
        	// An interrupt ends the wait early and goes straight on to exit.
        	Thread.sleep( 5000 );
        }
        catch( InterruptedException e )
        {
        }

        System.exit( 0 );
    }
}
