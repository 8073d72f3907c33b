/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.lang;

/** OMBIND: the binder first, then the bound variables, then the body last. */
public class OMBinding extends OMObject {

    private OMObject[] elements = new OMObject[0];

    public OMObject[] getElements() { return elements; }

    public void setElements(OMObject[] elements) { this.elements = elements; }

    public String getType() { return "OMBIND"; }

    public String toString() {
        StringBuffer xml = new StringBuffer("<OMBIND>" + elements[0] + "<OMBVAR>");
        for (int i = 1; i < elements.length - 1; i++) {
            xml.append(elements[i]);
        }
        return xml.append("</OMBVAR>" + elements[elements.length - 1] + "</OMBIND>").toString();
    }
}
