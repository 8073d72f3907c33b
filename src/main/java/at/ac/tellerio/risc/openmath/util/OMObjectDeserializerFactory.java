package at.ac.tellerio.risc.openmath.util;

import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

public class OMObjectDeserializerFactory extends BaseDeserializerFactory {

    static Class omObjectDeserializerClass;
    private Vector mechanisms;

    public OMObjectDeserializerFactory (Class javaType, QName xmlType) 
    {
        // The deserializer class is resolved by name on first construction and cached in the
        // static field for later factories. The superclass takes it before xmlType and javaType.
        super((omObjectDeserializerClass==null?(omObjectDeserializerClass=loadClass("at.ac.tellerio.risc.openmath.util.OMObjectDeserializer")):omObjectDeserializerClass), xmlType, javaType);
    }

    public Iterator getSupportedMechanismTypes() 
    {
        if (mechanisms == null) {
            mechanisms = new Vector();
            // AXIS_SAX is the only mechanism offered.
            mechanisms.add(org.apache.axis.Constants.AXIS_SAX);
        }

        return mechanisms.iterator();
    }

    static Class loadClass(String className)
    { 
      try
      {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      { 
        // A checked ClassNotFoundException becomes an Error, so the constructor needs no throws
        // clause.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

}
