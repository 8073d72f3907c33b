/*
 * Serializes OpenMath objects for Axis SOAP. The object's getType() string is looked up in a fixed
 * tag table. Its position selects the OpenMath class and the QName in the OpenMath namespace that
 * are used to build a BeanSerializer, and that BeanSerializer writes the object. Types that are
 * not matched are written with the OMError bean class under the OME QName.
 */
package at.ac.tellerio.risc.openmath.util;

import java.io.IOException;

import javax.xml.namespace.QName;

import nl.tue.win.riaca.openmath.lang.OMObject;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.xml.sax.Attributes;

/**
 * Axis serializer for OpenMath objects; delegates to a bean serializer
 * chosen by the object's type.
 */

public class OMObjectSerializer implements Serializer {

  /**
   * Positions must match the case numbers in serialize; OMOBJ (0) and OMATP (12) fall to its
   * default branch.
   */
  protected static String[] sOMObjects = {"OMOBJ",
    "OMA",
    "OMATTR",
    "OMB",
    "OMBIND",
    "OME",
    "OMF",
    "OMI",
    "OMS",
    "OMSTR",
    "OMV",
    "OMBVAR",
    "OMATP"};


  // Position of the object's type in sOMObjects, or -1 if unknown
  private int getElementIndex(OMObject omObject)
  {
    if (omObject!=null)
    {
      for (int i=0;i<sOMObjects.length;i++)
      {
        // Compares the type string reported by the object with each tag, so an object whose
        // getType() returns "OMS" gives 8.
        if(sOMObjects[i].equals(omObject.getType()))
          return i;
      }
    }
    return -1;
  }

  public void serialize(QName name, Attributes attributes, Object object, SerializationContext context) throws IOException {


          System.out.println("OMObject.Serializer");
          BeanSerializer ser;
          // Namespace shared by every QName built in the switch below.
          String omNamespace="http://www.openmath.org/OpenMath";
          // The cast requires object to be an OMObject or null; a null object gives -1 and takes
          // the default branch.
          int objectIndex=getElementIndex((OMObject)object);
          switch (objectIndex)
          {
            case 1:    //OMA
              ser= new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMApplication.class, new QName(omNamespace,"OMA") );
              break;
            case 2:  //OMATTR
              ser=new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMAttribution.class, new QName(omNamespace,"OMATTR") );
              break;
            case 3://OMB
              ser=new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMByteArray.class, new QName(omNamespace,"OMB") );
              break;
            case 4:  //OMBind
              ser=new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMBinding.class, new QName(omNamespace,"OMBIND") );
              break;
            case 5:  //OME
              ser= new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMError.class, new QName(omNamespace,"OME") );
              break;
            case 6://OMF
              ser=new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMFloat.class, new QName(omNamespace,"OMF") );
              break;
            case 7://OMI
              ser=new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMInteger.class, new QName(omNamespace,"OMI") );
              break;
            case 8://OMS
              ser=new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMSymbol.class, new QName(omNamespace,"OMS") );
              break;
            case 9://OMSTR
              ser=new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMString.class, new QName(omNamespace,"OMSTR") );
              break;
            case 10://OMV
              ser=new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMVariable.class, new QName(omNamespace,"OMV") );
              break;
            // OMBVAR objects are written as OMVariable beans under the QName OMBVAR.
            case 11://OMBVAR
              ser=new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMVariable.class, new QName(omNamespace,"OMBVAR") );
              break;

            default:
                 // Reached for -1, 0 and 12; the original object is still passed to a serializer
                 // built for the OMError class.
                 ser=new BeanSerializer(nl.tue.win.riaca.openmath.lang.OMError.class, new QName(omNamespace,"OME") );
          }

          // The caller's element name and attributes are passed on unchanged; the QName given to
          // the BeanSerializer constructor is its XML type, not the written element name.
          ser.serialize(name, attributes, object, context);
  }

  /**
   * SAX, matching the single mechanism that the deserializer factory reports.
   */
  public String getMechanismType() {
    return org.apache.axis.Constants.AXIS_SAX;
  }

  /**
   * Returning false adds no schema types to generated WSDL for OpenMath objects.
   */
  public boolean writeSchema (Types types)
            throws Exception {
    // not using schema
    return false;
  }
 
}
