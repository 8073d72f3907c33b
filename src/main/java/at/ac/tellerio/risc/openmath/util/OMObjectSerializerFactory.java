package at.ac.tellerio.risc.openmath.util;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

public class OMObjectSerializerFactory extends BaseSerializerFactory {

  static Class omObjectSerializerClass;

  public OMObjectSerializerFactory(Class javaType, QName xmlType)
  {
    // The serializer class is resolved by name once and kept in the static field, so every factory
    // instance shares it.
    super((omObjectSerializerClass==null?(omObjectSerializerClass=loadClass("at.ac.tellerio.risc.openmath.util.OMObjectSerializer")):omObjectSerializerClass), 
            xmlType, 
            javaType);
  }

   static Class loadClass(String className)
    { 
      try
      {
        return Class.forName(className);
      }
      catch(ClassNotFoundException e)
      { 
        // Rethrowing as NoClassDefFoundError keeps the checked exception out of the constructor's
        // signature.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

}
