/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.lang;

/** OMV: a variable. */
public class OMVariable extends OMObject {

    private String name = "";

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getType() { return "OMV"; }

    public String toString() { return "<OMV name=\"" + escape(name) + "\"/>"; }
}
