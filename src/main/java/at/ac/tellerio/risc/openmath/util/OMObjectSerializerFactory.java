/*
 * Supplies Axis with OMObjectSerializer as the serializer class for a given Java type and XML
 * type.
 */
package at.ac.tellerio.risc.openmath.util;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

public class OMObjectSerializerFactory extends BaseSerializerFactory {

  public OMObjectSerializerFactory(Class javaType, QName xmlType)
  {
    // The argument order differs from this constructor's own: xmlType comes before javaType.
    super(OMObjectSerializer.class, 
            xmlType, 
            javaType);
  }

}
