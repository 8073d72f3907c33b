/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.lang;

/** OMATTR: key and value pairs, then the attributed object last. */
public class OMAttribution extends OMObject {

    private OMObject[] elements = new OMObject[0];

    public OMObject[] getElements() { return elements; }

    public void setElements(OMObject[] elements) { this.elements = elements; }

    public String getType() { return "OMATTR"; }

    public String toString() {
        StringBuffer xml = new StringBuffer("<OMATTR><OMATP>");
        for (int i = 0; i < elements.length - 1; i++) {
            xml.append(elements[i]);
        }
        return xml.append("</OMATP>" + elements[elements.length - 1] + "</OMATTR>").toString();
    }
}
