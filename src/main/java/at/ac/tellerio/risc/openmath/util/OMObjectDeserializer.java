/*
 * Deserializes OpenMath child elements for Axis SOAP. For each child element, the local name is
 * looked up in a fixed tag table, and its position selects an empty OpenMath object that is stored
 * in value. Parsing is then handed to the Axis deserializer registered for the element's QName.
 * That deserializer writes its result back into this one, so the placeholder set here is replaced
 * once the child has been read.
 */
package at.ac.tellerio.risc.openmath.util;

import javax.xml.namespace.QName;

import nl.tue.win.riaca.openmath.lang.OMApplication;
import nl.tue.win.riaca.openmath.lang.OMAttribution;
import nl.tue.win.riaca.openmath.lang.OMBinding;
import nl.tue.win.riaca.openmath.lang.OMByteArray;
import nl.tue.win.riaca.openmath.lang.OMError;
import nl.tue.win.riaca.openmath.lang.OMFloat;
import nl.tue.win.riaca.openmath.lang.OMInteger;
import nl.tue.win.riaca.openmath.lang.OMString;
import nl.tue.win.riaca.openmath.lang.OMSymbol;
import nl.tue.win.riaca.openmath.lang.OMVariable;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.encoding.DeserializerTarget;
import org.apache.axis.message.SOAPHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Axis deserializer for OpenMath elements.
 */

public class OMObjectDeserializer
        extends DeserializerImpl 
 {

  /**
   * Array positions are the case numbers used in onStartChild, so reordering entries changes which
   * class is built; OMOBJ at 0 and OMATP at 12 have no case there.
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


  // Position of the tag name in sOMObjects, or -1 if unknown
  private int getElementIndex(String tagName)
  {
      System.out.println("OMObjectDeserializer.getElementIndex");
      if (tagName!=null)
      {
          // Linear scan that returns the first exact, case-sensitive match, so "OMI" gives 7 but
          // "omi" gives -1.
          for (int i=0;i<sOMObjects.length;i++)
          {
              if(sOMObjects[i].equals(tagName))
                  return i;
          }
      }
      return -1;
  }

     /**
      * For each child element, sets value to a new OpenMath object chosen by local name. Parsing
      * of the child is then handed to the deserializer registered for its namespace and local
      * name, and the object it reads becomes value.
      */
     public SOAPHandler onStartChild(String namespace,
                                     String localName,
                                     String prefix,
                                     Attributes attributes,
                                     DeserializationContext context)
           throws SAXException
     {
         QName qName = new QName (namespace, localName);
         if (qName == null) {
             throw new SAXException("Invalid element in Data struct - " + localName);
         }
         // The lookup happens before the switch, but its null result is checked only afterwards,
         // so an element with no registered deserializer still replaces value before the
         // SAXException is thrown.
         Deserializer dSer = context.getDeserializerForType(qName);

         System.out.println("onStartChild localName: "+localName);
         System.out.println("onStartChild prefix: "+prefix);
         int elementIndex=getElementIndex(localName);
         System.out.println("Index is :"+elementIndex);
         // Example: localName "OMF" gives index 6, so value becomes a new OMFloat; "OMBVAR" gives
         // 11, which also builds an OMVariable, like "OMV".
         switch (elementIndex)
         {

           case 1:    //OMA
             value=new OMApplication();
             break;
           case 2:  //OMATTR
             value=new OMAttribution();
             break;
           case 3://OMB
             value=new OMByteArray();
             break;
           case 4:  //OMBind
             value=new OMBinding();
             break;
           case 5:  //OME
             value= new OMError();
             break;
           case 6://OMF
             value=new OMFloat();
             break;
           case 7://OMI
             value=new OMInteger();
             break;
           case 8://OMS
             value=new OMSymbol();
             break;
           case 9://OMSTR
             value=new OMString();
             break;
           case 10://OMV
             value=new OMVariable();
             break;
           case 11://OMBVAR
             value=new OMVariable();
             break;

           // Reached for OMOBJ (0), OMATP (12) and unknown names (-1); value keeps whatever it
           // held before.
           default:
               System.out.println("no case applies "+elementIndex);
         }

          
         if(dSer==null) {
             throw new SAXException("No deserializer for a " + qName + "???");
         }
         // The null hint makes the child deserializer's finished object the value of this
         // deserializer, which is the value the Javadoc above describes.
         dSer.registerValueTarget(new DeserializerTarget(this, null));
         // The cast relies on Axis deserializers such as DeserializerImpl also being SOAPHandlers,
         // so the SAX events of the child element go to dSer.
         return (SOAPHandler) dSer;
     }

 }
