/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.lang;

import java.math.BigInteger;

/** OMI: an integer of any size. */
public class OMInteger extends OMObject {

    private BigInteger value = BigInteger.ZERO;

    public BigInteger getValue() { return value; }

    public void setValue(BigInteger value) { this.value = value; }

    public String getType() { return "OMI"; }

    public String toString() { return "<OMI>" + value + "</OMI>"; }
}
