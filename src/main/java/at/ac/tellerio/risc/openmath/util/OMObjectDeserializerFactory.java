/*
 * Factory through which Axis creates OMObjectDeserializer instances for a given Java type and XML
 * type, and which reports SAX as the only supported mechanism.
 */
package at.ac.tellerio.risc.openmath.util;

import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

public class OMObjectDeserializerFactory extends BaseDeserializerFactory {

    private Vector mechanisms;

    public OMObjectDeserializerFactory (Class javaType, QName xmlType) 
    {
        // The superclass takes the deserializer class before xmlType and javaType.
        super(OMObjectDeserializer.class, xmlType, javaType);
    }

    public Iterator getSupportedMechanismTypes() 
    {
        // The list is built on the first call and reused, so every later call returns a new
        // iterator over the same single entry.
        if (mechanisms == null) {
            mechanisms = new Vector();
            mechanisms.add(org.apache.axis.Constants.AXIS_SAX);
        }

        return mechanisms.iterator();
    }

}
