/*
 * Sends OpenMath terms to a SOAP service through Apache Axis and prints the string reply. main
 * prints a greeting, checks the arguments, turns every argument after the service URL into
 * OMObject terms through OpenMathDeserializer, and hands them with the fixed operation name to
 * serviceCallClientEnd. That method builds a new Call, registers a mapping from each OpenMath
 * element name to its Java class, then sets the endpoint and operation and invokes it. The static
 * Class fields are state shared across calls: loadClass fills each one on first use, and every
 * later registration reuses it.
 */
import at.ac.tellerio.risc.openmath.util.OMObjectDeserializerFactory;
import at.ac.tellerio.risc.openmath.util.OMObjectSerializerFactory;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

import nl.tue.win.riaca.openmath.lang.OMObject;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Every member is static, and the shown code never creates an instance, so the class acts only as
 * a command-line entry point and a holder of helper methods.
 */
public class MapleServiceClient {

  /**
   * Sends the OpenMath terms to the given operation as one array argument and returns the string
   * reply, or null after printing the exception. Each call builds a new Call, so all the type
   * mappings below are registered again on every invocation.
   */
  public static String serviceCallClientEnd( OMObject[] omTerms, String serviceUrl, String operationName ) {
    // URL parsing, invocation and the cast of the reply to String can all throw inside this block,
    // and the catch turns each of those failures into a null return.
    try {
      System.out.println( " Invoking a service call at "+serviceUrl );
        
      // Each invocation gets a fresh Service and Call. The only state carried from one call to the
      // next is the static class cache used in the registrations below.
      Call call = (Call) ( new Service() ).createCall();
      // The registrations below go into the mapping this Call uses when it encodes the arguments
      // and decodes the reply. A mapping that is left out here cannot be supplied later in the
      // method.
      TypeMapping typeMapping = call.getTypeMapping();
        
      // Each QName pairs an OpenMath element name in this namespace with the class registered for
      // it below.
      String targetNS = "http://www.openmath.org/OpenMath";
      // These eleven names cover the OpenMath element kinds handled by this client. A name that is
      // not registered below has no class bound to it.
      QName omobjName = new QName( targetNS, "OMOBJ" );
      QName omsName = new QName( targetNS, "OMS" );
      QName ombindName = new QName( targetNS, "OMBIND" );
      QName omaName = new QName( targetNS, "OMA" );
      QName omvName = new QName( targetNS, "OMV" );
      QName omfName = new QName( targetNS, "OMF" );
      QName omiName = new QName( targetNS, "OMI" );
      QName omstrName = new QName( targetNS, "OMSTR" );
      QName omattrName = new QName( targetNS, "OMATTR" );
      QName omeName = new QName( targetNS, "OME" );
      QName ombName = new QName( targetNS, "OMB" );
        

      // OMOBJ is the only element given the dedicated OpenMath serializer and deserializer
      // factories; every other element uses the Axis bean factories. Each conditional loads a
      // class once and caches it in a static field, so later calls reuse it.
      typeMapping.register( (omObjectClass == null) ? 
                              (omObjectClass = loadClass("nl.tue.win.riaca.openmath.lang.OMObject")) : 
                              omObjectClass, 
                            omobjName,
                            new OMObjectSerializerFactory((omObjectSerializerClass == null) ? 
                                                            (omObjectSerializerClass = loadClass("at.ac.tellerio.risc.openmath.util.OMObjectSerializer")) : 
                                                           omObjectSerializerClass,
                                                          omobjName),
                            new OMObjectDeserializerFactory((omObjectDeserializerClass == null) ? 
                                                              (omObjectDeserializerClass = loadClass("at.ac.tellerio.risc.openmath.util.OMObjectDeserializer")) : 
                                                            omObjectDeserializerClass, 
                                                            omobjName));
      // Java evaluates arguments left to right, so the outer test sets the field on the first
      // call. The repeated tests inside the factory arguments then always find it already set.
      typeMapping.register( (omSymbolClass == null) ? 
                            (omSymbolClass = loadClass("nl.tue.win.riaca.openmath.lang.OMSymbol")) : 
                            omSymbolClass, 
                            omsName,
                            new BeanSerializerFactory((omSymbolClass == null) ? 
                                                      (omSymbolClass = loadClass("nl.tue.win.riaca.openmath.lang.OMSymbol")) : 
                                                      omSymbolClass, omsName),
                            new BeanDeserializerFactory((omSymbolClass == null) ? 
                                                        (omSymbolClass = loadClass("nl.tue.win.riaca.openmath.lang.OMSymbol")) : 
                                                        omSymbolClass,
                                                        omsName));
      // Every register call builds two new factory objects on each invocation, even though the
      // Class arguments come from the shared cache after the first run.
      typeMapping.register( (omErrorClass == null) ? 
                             (omErrorClass = loadClass("nl.tue.win.riaca.openmath.lang.OMError")) : 
                             omErrorClass, 
                            omeName,
                            new BeanSerializerFactory((omErrorClass == null) ? 
                                                       (omErrorClass = loadClass("nl.tue.win.riaca.openmath.lang.OMError")) : 
                                                       omErrorClass, omeName),
                            new BeanDeserializerFactory((omErrorClass == null) ? 
                                                         (omErrorClass = loadClass("nl.tue.win.riaca.openmath.lang.OMError")) : 
                                                         omErrorClass,
                                                        omeName));
      typeMapping.register( (omStringClass == null) ? 
                             (omStringClass = loadClass("nl.tue.win.riaca.openmath.lang.OMString")) : 
                             omStringClass, 
                            omstrName,
                            new BeanSerializerFactory((omStringClass == null) ? 
                                                       (omStringClass = loadClass("nl.tue.win.riaca.openmath.lang.OMString")) : 
                                                       omStringClass, omstrName),
                            new BeanDeserializerFactory((omStringClass == null) ? 
                                                         (omStringClass = loadClass("nl.tue.win.riaca.openmath.lang.OMString")) : 
                                                         omStringClass,
                                                        omstrName));
      // OMB is bound to the byte-array class, and OME above is bound to the error class. Each
      // element name appears in only one registration.
      typeMapping.register((omByteArrayClass == null) ? 
                            (omByteArrayClass = loadClass("nl.tue.win.riaca.openmath.lang.OMByteArray")) : 
                            omByteArrayClass, 
                            ombName,
                            new BeanSerializerFactory((omByteArrayClass == null) ? 
                                                       (omByteArrayClass = loadClass("nl.tue.win.riaca.openmath.lang.OMByteArray")) : 
                                                       omByteArrayClass, ombName),
                            new BeanDeserializerFactory((omByteArrayClass == null) ? 
                                                         (omByteArrayClass = loadClass("nl.tue.win.riaca.openmath.lang.OMByteArray")) : 
                                                         omByteArrayClass, ombName)
                          );
      // The binding, attribution and application elements get the same plain bean factories as the
      // leaf elements such as integers and strings.
      typeMapping.register((omBindingClass == null) ? 
                            (omBindingClass = loadClass("nl.tue.win.riaca.openmath.lang.OMBinding")) : 
                            omBindingClass, 
                            ombindName,
                            new BeanSerializerFactory((omBindingClass == null) ? 
                                                       (omBindingClass = loadClass("nl.tue.win.riaca.openmath.lang.OMBinding")) : 
                                                       omBindingClass,ombindName),
                            new BeanDeserializerFactory((omBindingClass == null) ? 
                                                         (omBindingClass = loadClass("nl.tue.win.riaca.openmath.lang.OMBinding")) : 
                                                         omBindingClass,ombindName));
      typeMapping.register((omVariableClass == null) ? 
                            (omVariableClass = loadClass("nl.tue.win.riaca.openmath.lang.OMVariable")) : 
                            omVariableClass,
                            omvName,new BeanSerializerFactory((omVariableClass == null) ? 
                                                                (omVariableClass = loadClass("nl.tue.win.riaca.openmath.lang.OMVariable")) : 
                                                                omVariableClass,
                                                              omvName),
                            new BeanDeserializerFactory((omVariableClass == null) ? 
                                                          (omVariableClass = loadClass("nl.tue.win.riaca.openmath.lang.OMVariable")) : 
                                                          omVariableClass,
                                                        omvName));
      // Integers and floats are also handled as beans. Only the OMOBJ wrapper has the dedicated
      // OpenMath factories.
      typeMapping.register((omIntegerClass == null) ? 
                             (omIntegerClass = loadClass("nl.tue.win.riaca.openmath.lang.OMInteger")) : 
                             omIntegerClass, 
                           omiName,new BeanSerializerFactory((omIntegerClass == null) ? 
                                                              (omIntegerClass = loadClass("nl.tue.win.riaca.openmath.lang.OMInteger")) : 
                                                              omIntegerClass,
                                                             omiName),
                           new BeanDeserializerFactory((omIntegerClass == null) ? 
                                                        (omIntegerClass = loadClass("nl.tue.win.riaca.openmath.lang.OMInteger")) :
                                                        omIntegerClass, 
                                                       omiName));
      typeMapping.register((omFloatClass == null) ? 
                            (omFloatClass = loadClass("nl.tue.win.riaca.openmath.lang.OMFloat")) : 
                            omFloatClass, 
                            omfName,
                            new BeanSerializerFactory((omFloatClass == null) ? 
                                                       (omFloatClass = loadClass("nl.tue.win.riaca.openmath.lang.OMFloat")) : 
                                                       omFloatClass,
                                                      omfName),
                            new BeanDeserializerFactory((omFloatClass == null) ? 
                                                         (omFloatClass = loadClass("nl.tue.win.riaca.openmath.lang.OMFloat")) :
                                                         omFloatClass, 
                                                        omfName));
      typeMapping.register((omAttributionClass == null) ? 
                            (omAttributionClass = loadClass("nl.tue.win.riaca.openmath.lang.OMAttribution")) : 
                            omAttributionClass, 
                            omattrName,
                            new BeanSerializerFactory((omAttributionClass == null) ? 
                                                       (omAttributionClass = loadClass("nl.tue.win.riaca.openmath.lang.OMAttribution")) : 
                                                       omAttributionClass,
                                                      omattrName),
                            new BeanDeserializerFactory((omAttributionClass == null) ? 
                                                         (omAttributionClass = loadClass("nl.tue.win.riaca.openmath.lang.OMAttribution")) : 
                                                         omAttributionClass, 
                                                        omattrName)
                          );
      typeMapping.register((omApplicationClass == null) ? 
                             (omApplicationClass = loadClass("nl.tue.win.riaca.openmath.lang.OMApplication")) : 
                             omApplicationClass, 
                           omaName,
                           new BeanSerializerFactory((omApplicationClass == null) ? 
                                                           (omApplicationClass = loadClass("nl.tue.win.riaca.openmath.lang.OMApplication")) : 
                                                           omApplicationClass,
                                                            omaName),
                           new BeanDeserializerFactory((omApplicationClass == null) ? 
                                                             (omApplicationClass = loadClass("nl.tue.win.riaca.openmath.lang.OMApplication")) : 
                                                             omApplicationClass,
                                                       omaName));
      // The mappings have to be registered before invoke, because the terms are serialized during
      // that call.
      call.setTargetEndpointAddress( new java.net.URL(serviceUrl) );
      // As in the broker client, the operation is namespaced by the service URL.
      call.setOperationName( new QName(serviceUrl, operationName ));
      // The whole array is wrapped as a single parameter rather than spread over several.
      String answer = (String)call.invoke( new Object[] { omTerms } );
      // Casting a null reply to String succeeds, so a service that returns null prints "null" here
      // and returns null without reaching the catch.
      System.out.println( " The answer from the service is \n"+answer );
      // The caller receives the same string that was just printed.
      return answer;
    } catch (Exception e) {
      // The exception is printed as its toString only, without a stack trace.
      System.err.println(e.toString());
      // A null return can mean either a failure or a null reply from the service. main ignores the
      // returned value, so the two cases look the same from the command line.
      return null;
    }
  }
    
  /**
   * Expected arguments: the service URL first, then one or more math arguments. For example, "url
   * a.xml b.xml" sends two terms built from a.xml and b.xml.
   */
  public static void main(String [] args) {
        // The banner is printed before the arguments are checked, so it appears even for the usage
        // and error paths.
        greeting();
        try {
          if ( args.length == 0 ) {
            // The usage text reaches stdout twice here, first from usage() and then from error(),
            // before the JVM exits with status 1.
            error( usage() );
          }

          // Reading args[0] is in bounds because error above exits on empty input. A lone URL only
          // gets the usage text.
          if ( (args [0].equals("-h")) || (args.length < 2)) {
             // This path returns normally, so the JVM exits with status 0 after printing the usage
             // text.
             usage();
          } else {
            // The URL is not checked at this point. A malformed URL is only detected inside
            // serviceCallClientEnd, which prints the exception and returns null.
            String serviceUrl = args[0];
            // The operation name is fixed; only the service URL and the math arguments vary per
            // run.
            String operationName = "runService";    
              
            // args[0] holds the service URL, so the math arguments are read starting at index 1.
            OMObject[] omTerms = OpenMathDeserializer.getOMArguments(args, 1);
            // This message is printed before the call is made, so it appears even when the call
            // fails.
            System.out.println( "Try to invoke a call for math service at "+ serviceUrl);
            // The returned answer is discarded here, because serviceCallClientEnd has already
            // printed it.
            serviceCallClientEnd( omTerms, serviceUrl, operationName );
          }
        } catch (Exception e) {
            // This catch sees failures from building the OpenMath terms. serviceCallClientEnd
            // handles its own exceptions and never lets them reach this point.
            System.err.println(e.toString());
        }
  }
  /**
   * The text is both printed and returned, so main can pass the same text on to error.
   */
  public static String usage() {
      String usageMsg = "-=Usage=-\n java MapleServiceCall <service URL> <math args>\n  NOTE: math arguments have to be names of xml files, contating OpenMath objecs";
      System.out.println(usageMsg);
      return usageMsg;
  }
  /**
   * The returned text is ignored by main, which calls this method only for its printing.
   */
  public static String greeting() {
      String greetingMsg = "=======================================================\n"
             +   "   * Welcome to MONET Math Symbolic Services 2003 *   \n"
             +   "=======================================================\n"
             +   "   for bug reports please contact bugs@mathservices.example    \n";
      System.out.println(greetingMsg);
      return greetingMsg;
   }
  /**
   * Prints to stdout rather than stderr, then ends the JVM with status 1.
   */
  public static void error(String errorMsg) {
      // Messages go to stdout, so scripts that read only stderr will not see these errors.
      System.out.println(errorMsg);
      // Exiting here means callers never continue after a failed argument check, which is what
      // keeps the later array reads in bounds.
      System.exit(1);
  }

  /* 
        Lazily loaded classes used for the OpenMath type mappings. 
  */
  static Class omObjectClass;
  /**
   * The two OMObject serializer classes are only passed to the OpenMath factories. Unlike the
   * element classes, they are never registered as mapped types themselves.
   */
  static Class omObjectSerializerClass;
  static Class omObjectDeserializerClass;
  /**
   * Each field from here to omApplicationClass backs exactly one bean-mapped OpenMath element. It
   * stays null until that element's registration first runs.
   */
  static Class omSymbolClass;
  static Class omErrorClass;
  static Class omStringClass;
  static Class omByteArrayClass;
  static Class omBindingClass;
  static Class omVariableClass;
  static Class omIntegerClass;
  static Class omFloatClass;
  static Class omAttributionClass;
  static Class omApplicationClass;
  /**
   * A missing class becomes NoClassDefFoundError, which is an Error rather than an Exception. The
   * catch blocks in serviceCallClientEnd and main therefore do not stop it.
   */
  static  Class loadClass(String className) {
            // Class.forName(String) resolves the name through the class loader of this class, and
            // it initializes the loaded class on the first lookup.
            try {
                return Class.forName(className);
            }
            catch (ClassNotFoundException e) {
                // Only the message of the ClassNotFoundException is carried into the error.
                throw new NoClassDefFoundError(e.getMessage());
            }
  }

} // end of MapleServiceClient
