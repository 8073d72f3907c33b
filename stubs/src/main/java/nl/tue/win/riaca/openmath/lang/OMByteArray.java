/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.lang;

import java.util.Base64;

/** OMB: bytes, written in base64. */
public class OMByteArray extends OMObject {

    private byte[] value = new byte[0];

    public byte[] getValue() { return value; }

    public void setValue(byte[] value) { this.value = value; }

    public String getType() { return "OMB"; }

    public String toString() { return "<OMB>" + Base64.getEncoder().encodeToString(value) + "</OMB>"; }
}
