/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.lang;

/** OMSTR: a string. */
public class OMString extends OMObject {

    private String value = "";

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public String getType() { return "OMSTR"; }

    public String toString() { return "<OMSTR>" + escape(value) + "</OMSTR>"; }
}
