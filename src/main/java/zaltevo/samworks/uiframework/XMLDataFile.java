package zaltevo.samworks.uiframework;

import zaltevo.trace.Trace;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 *  Simple file wrapper for XML files.  It adds common XML file routines, such
 *  as handling erros, and initializing the parser.
 */
public class XMLDataFile implements ErrorHandler 
{
    /** Initialize using the specified path */
    public XMLDataFile(String urlPath)
    {
        // This is passed to XMLReader.parse as a system identifier (URI).
        m_URLPath = urlPath;
    }

    /** 
     *  Loads the file using the specified content handler.  This throws a sax exception
     *  if there are any errors during file loading.
     */
    public void loadData(ContentHandler contentHandler) throws SAXException, IOException
    {
        // Use the default parser factory
        SAXParserFactory factory = SAXParserFactory.newInstance();
        
        // Don't need the namespace
        factory.setNamespaceAware(false);
        
        // Validate the file against its dtd
        factory.setValidating(true);
        
        // Parse the input
        javax.xml.parsers.SAXParser saxParser;
        XMLReader xmlReader;
        
        try
        {
            // Because validation is on, DTD violations go to error(). That method only traces
            // them, so parsing continues past them.
            saxParser = factory.newSAXParser();
            xmlReader = saxParser.getXMLReader();    
            xmlReader.setContentHandler(contentHandler);
            xmlReader.setErrorHandler(this);      
        }
        catch (ParserConfigurationException exception)
        {
            // The cause is kept inside the SAXException, so callers see SAXException for both
            // setup and parse failures.
            Trace.println(79, "XML loading - Error initializing the XML parser.");
            // Report the configuration problem as a SAXException
            throw new SAXException(exception);
        }
        
        // External general entities are not resolved
        try
        {
            // A parser that rejects this feature throws SAXNotRecognizedException or
            // SAXNotSupportedException. Both are SAXExceptions, so loading goes on with the
            // parser's defaults.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        }
        catch (SAXException exception)
        {
            // The parser doesn't support the feature; continue with its defaults
        }
        
        // The actual parsing of the XML document
        try
        {
            // An IOException from reading the file passes straight through without being traced.
            xmlReader.parse(m_URLPath);
        }
        // Parse errors are traced and rethrown.  Others are handled
        // by the error handler methods.
        catch (SAXParseException exception)
        {
            // Fatal errors rethrown by fatalError() land here too, and this adds the column number
            // to what print() already traced.
            if (Trace.isTracing(79))
            {
                Trace.println(79, "XML Parsing - error parsing the XML file.");
                Trace.println(79, "   URI  = " + exception.getSystemId());
                Trace.println(79, "   Column  = " + exception.getColumnNumber());
                Trace.println(79, "   line = " + exception.getLineNumber());
            }

            throw exception;
        }
    }
    
    // SAX Error Handler Interface implementation methods.
    //-----------------------------------------------------------------------------------------
    // This handles regular errors and prints them.  They are NOT thrown.
    public void error(SAXParseException exception) throws SAXException
    {
        print(79, exception, "Error");
    }

    // This handles fatal errors - they are immediately printed and thrown.
    public void fatalError(SAXParseException exception)
      throws SAXException
    {
        print(79, exception, "Fatal Error");
        throw exception; // Fatal error.  Throw right away!
    }

    // This handles warning errors.  They are print and NOT thrown.
    public void warning(SAXParseException exception)
      throws SAXException
    {
        // Warnings are traced at their own level, separate from errors.
        print(54, exception, "Warning");
    }
    
    /**
     *  Centralized printing method for the xml file errors.  These can be warning, error, or fatal errors.
     */
    private void print(int printLevel, SAXParseException exception, String errorString)
    {
        // Nothing is traced unless the given level is enabled, and the exception is never rethrown
        // here.
        if (Trace.isTracing(printLevel))
        {
            Trace.println(printLevel, "XML Parsing - " + errorString + " parsing the XML file.");
            Trace.println(printLevel, "   URI  = " + exception.getSystemId());
            Trace.println(printLevel, "   line = " + exception.getLineNumber());
            Trace.printStackTrace(printLevel, exception);
        }
    }    
    
    /** The relative or absolute path to this file */
    private String m_URLPath;
    
}
