/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.lang;

/** OMS: a symbol, named within its content dictionary. */
public class OMSymbol extends OMObject {

    private String cd = "";
    private String name = "";

    public String getCd() { return cd; }

    public void setCd(String cd) { this.cd = cd; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getType() { return "OMS"; }

    public String toString() { return "<OMS cd=\"" + escape(cd) + "\" name=\"" + escape(name) + "\"/>"; }
}
