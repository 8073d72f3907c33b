/*
 * Stand-in for the outside OpenMath library, which no registry serves: written from its callers
 * in this project, with only the members they use.
 */
package nl.tue.win.riaca.openmath.lang;

/**
 * The base of all OpenMath objects. Subclasses are beans, so that Axis can carry them over SOAP
 * with its bean serializers.
 */
public abstract class OMObject {

    /** The OpenMath element name of this object, as "OMA" or "OMI". */
    public abstract String getType();

    /** This object's OpenMath XML, without the surrounding OMOBJ. */
    public abstract String toString();

    /** The element of this type around the XML of the given objects. */
    protected String element(OMObject[] children) {
        StringBuffer xml = new StringBuffer("<" + getType() + ">");
        for (int i = 0; children != null && i < children.length; i++) {
            xml.append(children[i]);
        }
        return xml.append("</" + getType() + ">").toString();
    }

    /** The text with the characters that XML reserves replaced by entities. */
    protected static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
