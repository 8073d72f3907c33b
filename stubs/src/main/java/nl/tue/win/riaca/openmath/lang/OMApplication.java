/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.lang;

/** OMA: the first element is applied to the others. */
public class OMApplication extends OMObject {

    private OMObject[] elements = new OMObject[0];

    public OMObject[] getElements() { return elements; }

    public void setElements(OMObject[] elements) { this.elements = elements; }

    public String getType() { return "OMA"; }

    public String toString() { return element(elements); }
}
