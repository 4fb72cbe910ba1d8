/*
 * Serializes DOM trees to text for debug tracing. transformDoc runs a default Transformer, which
 * copies the tree unchanged, into a buffered wrapper of the caller's stream and reports success as
 * a boolean. debugDoc captures that output in memory and traces it, and debugElement first copies
 * an element into a new document so it can be serialized on its own.
 */
package symeto.shortproject.xml;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import symeto.shortproject.common.Debug;
import symeto.shortproject.common.ItemTypes;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XmlBase extends ItemTypes {

  static boolean transformDoc(Document doc, OutputStream os) {
    try {
      BufferedOutputStream bos = new BufferedOutputStream(os);

      // The buffer is closed only after a successful transform; closing it flushes the bytes and
      // also closes the caller's stream.
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(bos));

      bos.close();

      return true;
    } catch (TransformerException e) {
      Debug.error("TransformerException " + e.getLocalizedMessage());
    } catch (IOException e) {
      Debug.error("SaveRestore transformDoc IOException closing" + e.getLocalizedMessage());
      e.printStackTrace();
    }

    return false;
  }

  static String debugDoc(Document doc, String explain) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // The boolean result is ignored, so after a failure the text holds whatever was written,
    // possibly nothing; toString decodes with the platform default charset.
    transformDoc(doc, baos);

    String result = baos.toString();

    Debug.trace("Doc XML (" + explain + ") : " + result);

    return result;
  }

  static String debugElement(Element element, String explain) {
    // Returned unchanged when the builder cannot be created or the import fails.
    String result = "*** exception ***";

    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
    try {
      DocumentBuilder builder = domFactory.newDocumentBuilder();

      Document doc = builder.newDocument();

      // importNode with deep set to true copies the element and all its descendants into the new
      // document, since a node cannot be appended directly to a document it does not belong to.
      doc.appendChild(doc.importNode(element, true));

      result = debugDoc(doc, explain);

    } catch (ParserConfigurationException e) {
      Debug.error("SaveRestore debugElement ParserException : " + e.getLocalizedMessage());
    } catch (DOMException e) {
      Debug.error("SaveRestore debugElement DOMException : " + e.getLocalizedMessage());
    }

    return result;
  }
}
