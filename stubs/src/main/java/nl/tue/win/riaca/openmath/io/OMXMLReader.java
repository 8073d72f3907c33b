/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.io;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.Base64;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.tue.win.riaca.openmath.lang.OMApplication;
import nl.tue.win.riaca.openmath.lang.OMAttribution;
import nl.tue.win.riaca.openmath.lang.OMBinding;
import nl.tue.win.riaca.openmath.lang.OMByteArray;
import nl.tue.win.riaca.openmath.lang.OMError;
import nl.tue.win.riaca.openmath.lang.OMFloat;
import nl.tue.win.riaca.openmath.lang.OMInteger;
import nl.tue.win.riaca.openmath.lang.OMObject;
import nl.tue.win.riaca.openmath.lang.OMString;
import nl.tue.win.riaca.openmath.lang.OMSymbol;
import nl.tue.win.riaca.openmath.lang.OMVariable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Reads an OpenMath object from its XML encoding: an OMOBJ around one object. */
public class OMXMLReader {

    private InputSource source;

    public OMXMLReader(InputSource source) {
        this.source = source;
    }

    /** Reads from the given XML text. */
    public OMXMLReader(String xml) {
        this(new InputSource(new StringReader(xml)));
    }

    public OMObject readObject() throws IOException {
        Element root;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            root = dbf.newDocumentBuilder().parse(source).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.toString());
        }
        return read(root.getLocalName().equals("OMOBJ") ? children(root)[0] : root);
    }

    private OMObject read(Element e) throws IOException {
        String type = e.getLocalName();
        Element[] parts = children(e);
        if (type.equals("OMA")) {
            OMApplication object = new OMApplication();
            object.setElements(read(parts));
            return object;
        } else if (type.equals("OME")) {
            OMError object = new OMError();
            object.setElements(read(parts));
            return object;
        } else if (type.equals("OMATTR")) {
            OMAttribution object = new OMAttribution();
            object.setElements(join(read(children(parts[0])), read(new Element[] {parts[1]})));
            return object;
        } else if (type.equals("OMBIND")) {
            OMBinding object = new OMBinding();
            object.setElements(join(join(read(new Element[] {parts[0]}), read(children(parts[1]))),
                                    read(new Element[] {parts[2]})));
            return object;
        } else if (type.equals("OMB")) {
            OMByteArray object = new OMByteArray();
            object.setValue(Base64.getMimeDecoder().decode(e.getTextContent().trim()));
            return object;
        } else if (type.equals("OMF")) {
            OMFloat object = new OMFloat();
            object.setValue(Double.parseDouble(e.getAttribute("dec")));
            return object;
        } else if (type.equals("OMI")) {
            OMInteger object = new OMInteger();
            object.setValue(new BigInteger(e.getTextContent().trim()));
            return object;
        } else if (type.equals("OMS")) {
            OMSymbol object = new OMSymbol();
            object.setCd(e.getAttribute("cd"));
            object.setName(e.getAttribute("name"));
            return object;
        } else if (type.equals("OMSTR")) {
            OMString object = new OMString();
            object.setValue(e.getTextContent());
            return object;
        } else if (type.equals("OMV")) {
            OMVariable object = new OMVariable();
            object.setName(e.getAttribute("name"));
            return object;
        }
        throw new IOException("not an OpenMath object: <" + type + ">");
    }

    private OMObject[] read(Element[] elements) throws IOException {
        OMObject[] objects = new OMObject[elements.length];
        for (int i = 0; i < elements.length; i++) {
            objects[i] = read(elements[i]);
        }
        return objects;
    }

    private static OMObject[] join(OMObject[] first, OMObject[] second) {
        OMObject[] both = new OMObject[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    private static Element[] children(Element e) {
        Vector elements = new Vector();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                elements.addElement(n);
            }
        }
        Element[] result = new Element[elements.size()];
        elements.copyInto(result);
        return result;
    }
}
