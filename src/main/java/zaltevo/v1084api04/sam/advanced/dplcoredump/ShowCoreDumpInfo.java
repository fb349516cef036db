/*
 * Builds an XML text describing one core dump. A DOM document is filled from the array's held info
 * and the dump record, then serialized with indentation. Every element name is looked up in the
 * package's string bundle by key, so tag names come from the bundle, not from the code.
 * createXMLDocument sets the layout, and two private helpers add either one text element or one
 * controller's dump group. Each call builds its own document and keeps nothing afterwards.
 */
package zaltevo.v1084api04.sam.advanced.dplcoredump;

import zaltevo.shared.BytesToHexString;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.DPLCoreDumpInfo;

import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Describes a core dump and the array it was taken on as an XML document, which the core dump
 * retrieval saves next to the dump data.
 */
public class ShowCoreDumpInfo
{
	private ShowCoreDumpInfo()
	{
	}

	/**
	 * Builds the description: the time, the array's world-wide name, label and firmware version,
	 * the dump's tag and, for the full and the alternate dump, the controller, its serial number
	 * and the capture size in megabytes.
	 *
	 * @param facade the array
	 * @param info what the array holds about the core dump
	 * @return the XML document as text
	 * @throws ParserConfigurationException when no XML document can be made
	 * @throws TransformerException when the document cannot be written as text
	 */
	public static String createXMLDocument(StorageArrayFacade facade, DPLCoreDumpInfo info)
			throws ParserConfigurationException, TransformerException
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// Uses the info the facade already holds. No read is made here, so the array fields are
		// only as current as the last read.
		StorageArrayInfo saInfo = facade.getStorageArrayInfo();

		Element rootElement = document.createElement(Resource.getString("XML_CORE_DUMP_INFO_ELEMENT"));
		document.appendChild(rootElement);
		// The time is the moment of the call, formatted in the default locale with a short date
		// and a long time.
		addText(document, rootElement, "XML_TIME_ELEMENT",
				DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(new Date()));

		Element saDataElement = document.createElement(Resource.getString("XML_SADATA_ELEMENT"));
		rootElement.appendChild(saDataElement);
		// The world-wide name is written as hex text of its bytes.
		addText(document, saDataElement, "XML_SAID_ELEMENT", BytesToHexString.getHexString(saInfo.getWorldWideName()));
		addText(document, saDataElement, "XML_LABEL_ELEMENT", saInfo.getUserAssignedLabel());
		addText(document, saDataElement, "XML_FWVERSION_ELEMENT", saInfo.getFwVersionString());

		addText(document, rootElement, "XML_TAG_ELEMENT", Integer.toString(info.getDplCoreDumpTag()));
		// Both dump groups are always written, even when a controller is absent, so the document
		// always has the same structure; addCoreDump fills empty text instead of leaving elements
		// out.
		addCoreDump(document, rootElement, "XML_FULL_CORE_DUMP_ELEMENT", info.getFullCtlr(),
				info.getFullCtlrSerialNumber(), info.getFullCaptureSize());
		addCoreDump(document, rootElement, "XML_ALT_CORE_DUMP_ELEMENT", info.getAltCtlr(),
				info.getAltCtlrSerialNumber(), info.getAltCaptureSize());

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter writer = new StringWriter();
		// The writer's text is returned only after transform completes. A failure throws
		// TransformerException, so no partial text is returned.
		transformer.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * Adds the element of one controller's dump.
	 */
	private static void addCoreDump(Document document, Element parent, String elementKey, ControllerRef controller,
			String serialNumber, int captureSize)
	{
		Element dumpElement = document.createElement(Resource.getString(elementKey));
		parent.appendChild(dumpElement);
		addText(document, dumpElement, "XML_CONTROLLER_REF_ELEMENT",
				controller == null ? "" : BytesToHexString.getHexString(controller.getRefToken()));
		// Serial numbers are trimmed, so padding around them does not reach the XML; null gives
		// empty text.
		addText(document, dumpElement, "XML_SERIAL_NUMBER_ELEMENT", serialNumber == null ? "" : serialNumber.trim());
		addText(document, dumpElement, "XML_CAPTURE_SIZE_ELEMENT", Integer.toString(captureSize));
	}

	/**
	 * Adds an element holding a text.
	 */
	private static void addText(Document document, Element parent, String elementKey, String text)
	{
		Element element = document.createElement(Resource.getString(elementKey));
		// Null text becomes an empty text node, so the element exists even when the source value
		// is missing.
		element.appendChild(document.createTextNode(text == null ? "" : text));
		parent.appendChild(element);
	}
}
