/*
 * Round-trips an OpenMath object through an Axis SOAP RPC message as a command-line check. main
 * reads the file named by args[0]. With a single argument, it parses that file as OpenMath XML,
 * wraps the object in a "struct" parameter of an RPC call, writes the envelope to text and parses
 * that text back. With more arguments, it parses args[0] as a ready SOAP message instead. In
 * either case it prints the deserialized struct value. The Class objects for the OpenMath types
 * are cached in static fields and loaded through loadClass on first use.
 */
package at.ac.tellerio.risc.openmath.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.namespace.QName;

import nl.tue.win.riaca.openmath.io.OMXMLReader;
import nl.tue.win.riaca.openmath.lang.OMObject;

import org.apache.axis.Constants;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.DeserializationContextImpl;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.SerializationContextImpl;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.RPCParam;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.server.AxisServer;
import org.xml.sax.InputSource;

public class TestSer
{
  public static String myNS = "urn:www.openmath.org";
  /**
   * Class cache filled lazily by the register calls in main; each field stays null until its class
   * is first needed, then holds the loaded Class for the rest of the run.
   */
  static Class omObjectClass, omSymbolClass, omBindingClass,
      omVariableClass, omIntegerClass, omFloatClass, omStringClass,
      omApplicationClass;
  
  public static void main(String[] args)
  {

  // This one context is passed to both the serialization and the deserialization contexts below.
  MessageContext mc = new MessageContext(new AxisServer());

      SOAPEnvelope env = new SOAPEnvelope();
      // Sent as the first parameter of method1 alongside the struct, but never read back; only the
      // struct parameter is checked after parsing.
      RPCParam param1 =
          new RPCParam("urn:openmath", "testParam", "this is a string");
      
      try
      {
        String content;
        // With no arguments this throws ArrayIndexOutOfBoundsException, which the catch below
        // prints as a stack trace.
        FileInputStream fin = new FileInputStream(args[0]);
        BufferedInputStream bis = new BufferedInputStream(fin);
        StringBuffer sb = new StringBuffer();
        
        // The loop stops once available() reports 0, and each byte read becomes one char; the
        // bytes are then decoded as UTF-8.
        while(bis.available()>0)
        {
          char ch = (char)bis.read();
          sb.append(ch);
        }
        bis.close();

        // Each char holds one raw byte, so ISO-8859-1 turns the chars back into the same bytes
        // before UTF-8 decoding; for example bytes C3 A9 become chars U+00C3 U+00A9, then bytes C3
        // A9 again, then "é".
        content = new String(sb.toString().getBytes("ISO-8859-1"), "UTF-8");
        System.out.println(content);
        // With one argument the file content is parsed as OpenMath XML, so args[0] must hold a
        // valid OMOBJ; with more, it is the SOAP message read below.
        OMObject obj = (args.length==1) ? (new OMXMLReader(content)).readObject() : null;
        // The parameter name "struct" is what getParam looks up after parsing; with more than one
        // argument obj is null, so this parameter carries no value.
        RPCParam param2 = new RPCParam("", "struct", obj);
        
          String methodNS = "urn:myNamespace";
          RPCElement methodCall =
                  new RPCElement(methodNS, "method1",
                                 new Object[]{param1, param2});
          env.addBodyElement(methodCall);
          Reader reader = null;
          
          // The type mappings are registered in both modes. With exactly one argument, the
          // envelope is built and serialized in memory, then the resulting text is parsed back.
          // With more arguments, args[0] is parsed directly as a SOAP message.
          { StringWriter sw = new StringWriter();
            SerializationContext ctx =
              new SerializationContextImpl(sw, mc);

            TypeMappingRegistry tmr = ctx.getTypeMappingRegistry();
            // When no mapping exists for SOAP 1.1 encoding, a new one is created and registered
            // under the default SOAP encoding URI, so every register call below adds to that
            // mapping.
            TypeMapping tm = (TypeMapping) tmr.getTypeMapping(Constants.URI_SOAP11_ENC);

            if (tm == null) {
                tm = (TypeMapping) tmr.createTypeMapping();
                tmr.register(Constants.URI_DEFAULT_SOAP_ENC, tm);
            }  

            String omNS = "http://www.openmath.org/OpenMath";
            // Each QName pairs the OpenMath namespace with an element name, and each is bound to
            // one OpenMath class below; typeOMOBJ is the type of the top-level object.
            QName typeOMOBJ = new QName(omNS, "OMOBJ");
                      QName typeOMS = new QName(omNS, "OMS"),
                      typeOMBIND = new QName(omNS, "OMBIND"),
                      typeOMA = new QName(omNS, "OMA"),
                      typeOMV = new QName(omNS, "OMV"),
                      typeOMF = new QName(omNS, "OMF"),
                      typeOMI = new QName(omNS, "OMI"),
                      typeOMSTR = new QName(omNS, "OMSTR");

            // OMObject uses the OMObject serializer and deserializer factories, while every other
            // type uses Axis bean factories. Java evaluates arguments left to right, so the first
            // ternary loads and stores the class and the two later ones reuse the cached field.
            tm.register(
              (omObjectClass != null) ? omObjectClass : (omObjectClass = loadClass
              (
              "nl.tue.win.riaca.openmath.lang.OMObject")), typeOMOBJ, new
              OMObjectSerializerFactory(
              (omObjectClass != null) ? omObjectClass : (omObjectClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMObject")), typeOMOBJ), new
              OMObjectDeserializerFactory(
              (omObjectClass != null) ? omObjectClass : (omObjectClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMObject")), typeOMOBJ));

            tm.register(
              (omSymbolClass != null) ? omSymbolClass : (omSymbolClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMSymbol")), typeOMS, new
              BeanSerializerFactory(
              (omSymbolClass != null) ? omSymbolClass : (omSymbolClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMSymbol")), typeOMS), new
              BeanDeserializerFactory(
              (omSymbolClass != null) ? omSymbolClass : (omSymbolClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMSymbol")), typeOMS));
                      
            tm.register(
              (omBindingClass != null) ? omBindingClass : (omBindingClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMBinding")), typeOMBIND, new
              BeanSerializerFactory(
              (omBindingClass != null) ? omBindingClass : (omBindingClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMBinding")), typeOMBIND), new
              BeanDeserializerFactory(
              (omBindingClass != null) ? omBindingClass : (omBindingClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMBinding")), typeOMBIND));

            tm.register(
              (omVariableClass != null) ? omVariableClass : (omVariableClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMVariable")), typeOMV, new
              BeanSerializerFactory(
              (omVariableClass != null) ? omVariableClass : (omVariableClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMVariable")), typeOMV), new
              BeanDeserializerFactory(
              (omVariableClass != null) ? omVariableClass : (omVariableClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMVariable")), typeOMV));

            tm.register(
              (omIntegerClass != null) ? omIntegerClass : (omIntegerClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMInteger")), typeOMI, new
              BeanSerializerFactory(
              (omIntegerClass != null) ? omIntegerClass : (omIntegerClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMInteger")), typeOMI), new
              BeanDeserializerFactory(
              (omIntegerClass != null) ? omIntegerClass : (omIntegerClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMInteger")), typeOMI));

            tm.register(
              (omFloatClass != null) ? omFloatClass : (omFloatClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMFloat")), typeOMF, new
              BeanSerializerFactory(
              (omFloatClass != null) ? omFloatClass : (omFloatClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMFloat")), typeOMF), new
              BeanDeserializerFactory(
              (omFloatClass != null) ? omFloatClass : (omFloatClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMFloat")), typeOMF));

            tm.register(
              (omStringClass != null) ? omStringClass : (omStringClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMString")), typeOMSTR, new
              BeanSerializerFactory(
              (omStringClass != null) ? omStringClass : (omStringClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMString")), typeOMSTR), new
              BeanDeserializerFactory(
              (omStringClass != null) ? omStringClass : (omStringClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMString")), typeOMSTR));

            tm.register(
              (omApplicationClass != null) ? omApplicationClass : (omApplicationClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMApplication")), typeOMA, new
              BeanSerializerFactory(
              (omApplicationClass != null) ? omApplicationClass : (omApplicationClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMApplication")), typeOMA), new
              BeanDeserializerFactory(
              (omApplicationClass != null) ? omApplicationClass : (omApplicationClass =
              loadClass(
              "nl.tue.win.riaca.openmath.lang.OMApplication")), typeOMA));
                          
            // env.output writes the whole envelope, including the OpenMath struct, into sw through
            // the registered mappings, so sw holds the SOAP text only after this call.
            if(args.length==1)
            { env.output(ctx);
            String msg = sw.toString();
            System.out.println("Serialized msg:");
            System.out.println(msg);
            System.out.println("-------");
            System.out.println("Testing deserialization...");
            reader = new StringReader(msg);
            }
            else
            { reader = new FileReader(args[0]);}
          }
          
          // The reader is either the in-memory text or the file, and parsing builds a new envelope
          // from it that replaces the one built above.
          DeserializationContext dser =
            new DeserializationContextImpl(new InputSource(reader), mc, "request");
          dser.parse();
          reader.close();
          env = dser.getEnvelope();
          // A first body element that is not an RPC call raises ClassCastException, which ends in
          // the catch below.
          RPCElement elem = (RPCElement) env.getFirstBody();
          RPCParam struct = elem.getParam("struct");
          if (struct == null)
          {
              throw new Exception("No <struct> param");
          }
          Object omObj;
          // A null value also fails instanceof, so a struct without a value is reported here and
          // the program exits with status 1.
          if(!(struct.getValue() instanceof OMObject))
          { System.out.println("Not an OMOBJ object! ");
            System.out.println(struct.getValue());
            System.exit(1);
          }
          omObj =  struct.getValue();
          if (omObj == null)
          {
              throw new Exception("No value for struct param");
          }
          // Prints the value through OMObject's toString, the final output of a successful round
          // trip.
          System.out.println(omObj.toString());
      }
      catch (Exception exp)
      {
          // Checked and runtime exceptions end here with a stack trace, and main then returns
          // normally. A NoClassDefFoundError from loadClass is not an Exception, so it is not
          // caught here.
          exp.printStackTrace();
      }
  }
  
  /**
   * Resolves a class by its fully qualified name through Class.forName. A missing class is
   * rethrown as NoClassDefFoundError with the original message, so callers need no
   * checked-exception handling, and the method never returns null.
   */
  static Class loadClass(String className)
  { try
    { return Class.forName(className);}
    catch(ClassNotFoundException e)
    { throw new NoClassDefFoundError(e.getMessage());}
  }
}
