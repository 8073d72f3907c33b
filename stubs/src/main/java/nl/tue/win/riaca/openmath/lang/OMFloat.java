/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.lang;

/** OMF: a double precision number. */
public class OMFloat extends OMObject {

    private double value;

    public double getValue() { return value; }

    public void setValue(double value) { this.value = value; }

    public String getType() { return "OMF"; }

    public String toString() { return "<OMF dec=\"" + value + "\"/>"; }
}
