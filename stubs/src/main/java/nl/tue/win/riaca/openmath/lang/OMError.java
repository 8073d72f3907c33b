/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.lang;

/** OME: an error symbol followed by its arguments. */
public class OMError extends OMObject {

    private OMObject[] elements = new OMObject[0];

    public OMObject[] getElements() { return elements; }

    public void setElements(OMObject[] elements) { this.elements = elements; }

    public String getType() { return "OME"; }

    public String toString() { return element(elements); }
}
