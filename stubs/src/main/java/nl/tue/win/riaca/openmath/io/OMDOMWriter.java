/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.io;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.tue.win.riaca.openmath.lang.OMObject;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Writes an OpenMath object as a DOM document, the object under OMOBJ. */
public class OMDOMWriter {

    public Document writeNode(OMObject object) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<OMOBJ>" + object + "</OMOBJ>")));
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.toString());
        }
    }
}
