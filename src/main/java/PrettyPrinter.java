/*
 * Renders an OpenMath object as indented XML text. OMDOMWriter turns the object into a DOM node,
 * and print walks that node recursively, choosing the output format by node type and joining the
 * text of the children. Depth is kept in a static counter that each print call raises on entry and
 * lowers on exit, so all callers share one indentation level. main reads each argument as a file
 * or web address through OpenMathSerializer and prints the result.
 */
import java.io.IOException;

import nl.tue.win.riaca.openmath.io.OMDOMWriter;
import nl.tue.win.riaca.openmath.lang.OMObject;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;

/**
 * A pretty printer for OpenMath DOM nodes.
 *
 */
public class PrettyPrinter {


    /**
     * Starts at -2 so that, when printing begins at a document node, that call raises it to -1 and
     * the root element to 0; the root then starts on a new line with no spaces, and each nested
     * level adds two more spaces.
     */
    private static int indent = -2;
    private static final String basicIndent = "  ";

    /**
     * Returns null for a null node or one without children; otherwise DOM item returns null for an
     * index out of range.
     */
    public static Node getChild(Node f_n, int i) {
        if (f_n == null || !f_n.hasChildNodes()) {
            return null;
        }
        return f_n.getChildNodes().item(i);
    }

    public static int getChildCount(Node f_n) {
        if (f_n == null || !f_n.hasChildNodes()) {
            return 0;
        }
        return f_n.getChildNodes().getLength();
    }

    public static String print(OMObject f_o) {
        OMDOMWriter l_w = new OMDOMWriter();

        try {
            // An IOException from writing is returned as its text, so the caller always gets a
            // string.
            return print(l_w.writeNode(f_o));
        } catch (IOException e) {
            System.out.println("Exception in PrettyPrinter: " + e.toString());
            return e.toString();
        }

    }

    public static String print(Node f_n) {

        StringBuffer l_p;
        short l_t;
        l_p = new StringBuffer(50);
        // increase indent
        indent++;

        l_t = f_n.getNodeType();

        if (l_t == Node.DOCUMENT_NODE) {
            for (int i = 0; i < getChildCount(f_n); i++) {
                l_p.append(print(getChild(f_n, i)));
            }
        } else if (l_t == Node.TEXT_NODE) {
            // Text is trimmed, so whitespace-only text between elements adds nothing to the
            // output.
            l_p.append(f_n.getNodeValue().trim());
        } else if (l_t == Node.ELEMENT_NODE) {
            String l_name;
            String l_attributes;

            l_name = f_n.getNodeName();
            l_attributes = "";

            if (f_n.hasAttributes()) {
                for (int i = 0; i < f_n.getAttributes().getLength(); i++) {
                    // Each attribute is added as a space, its name, " ='", its value and "'"; for
                    // example, name cd with value arith1 adds  cd ='arith1'.
                    l_attributes =
                            l_attributes
                                    + " "
                                    + f_n.getAttributes().item(i).getNodeName()
                                    + " ='"
                                    + f_n.getAttributes().item(i).getNodeValue()
                                    + "'";
                }
            }

            // Empty element -> <x/>
            if (f_n.getChildNodes().getLength() == 0) {
                l_p.append(addIndent(indent) + "<" + l_name + l_attributes + "/>");

            } else {
                l_p.append(addIndent(indent) + "<" + l_name + l_attributes + ">");

                // only one text node as children -> <x> text </x>
                if (f_n.getChildNodes().getLength() == 1
                        && f_n.getChildNodes().item(0).getNodeType() == Node.TEXT_NODE) {
                    // A single text child is printed on the same line as the opening tag, followed
                    // by a space and the closing tag, as in <OMI>3 </OMI>.
                    l_p.append(f_n.getChildNodes().item(0).getNodeValue().trim() + " "
                            + "</" + l_name + ">");
                } else {
                    for (int i = 0; i < f_n.getChildNodes().getLength(); i++) {

                        l_p.append(print(getChild(f_n, i)));
                    }

                    // The closing tag starts a new line at the same depth as its opening tag,
                    // after the children have been printed one level deeper.
                    l_p.append(addIndent(indent) + "</" + l_name + ">");
                }
            }

            // </element>
        } else if (l_t == Node.DOCUMENT_TYPE_NODE) {
            DocumentType l_doc;
            // The doctype is read from the owner document rather than from f_n itself.
            l_doc = f_n.getOwnerDocument().getDoctype();
            l_p.append("<!DOCTYPE " + l_doc.getName() + " SYSTEM '" + l_doc.getSystemId()
                    + "' []>");

        } else if (l_t == Node.NOTATION_NODE) {
            l_p.append(addIndent(indent) + "<!NOTATION = " + f_n.getNodeName() + ">");

        } else if (l_t == Node.PROCESSING_INSTRUCTION_NODE) {
            l_p.append(addIndent(indent) + "<?" + f_n.getNodeName() + " " + f_n.getNodeValue()
                    + "?>");

        } else if (l_t == Node.ENTITY_REFERENCE_NODE) {
            // Only the first child's value is printed, and the reference itself is not written.
            l_p.append(getChild(f_n, 0).getNodeValue());

        } else if (l_t == Node.ENTITY_NODE) {
            l_p.append(getChild(f_n, 0).getNodeValue());

        } else if (l_t == Node.CDATA_SECTION_NODE) {
            l_p.append(addIndent(indent) + "<![CDATA[" + f_n.getNodeValue() + "]]>");

        } else if (l_t == Node.COMMENT_NODE) {
            l_p.append(addIndent(indent) + "<!-- " + f_n.getNodeValue().trim() + " -->");
        }

        // decrease indent
        indent--;

        // Every branch reaches the decrement, so after a normal return the counter is back at the
        // value it had before the call.
        return l_p.toString();
    }

    // return a new line and "indentLevel" indentation spaces
    public static String addIndent(int indentLevel) {
        // Level 2 gives a line break followed by four spaces; level 0 or a negative level gives
        // only the line break.
        String out = "";
        for (int i = 0; i < indentLevel; i++) {
            out = out + basicIndent;
        }
        return ('\n' + out);
    }

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            System.out.println(print(OpenMathSerializer.getMathArgument(args[i])));
        }
    }
}
