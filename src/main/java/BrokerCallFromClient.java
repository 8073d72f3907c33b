/*
 * A command-line client that talks SOAP through Apache Axis to a math broker. main takes a broker
 * URL and then either a flag (-findall, -findbyname, -findbypref, -findbykey, -directcall) or a
 * service name, and sends each case to one lookup or call method. Each network method builds its
 * own Axis Service and Call, points it at the URL, names the operation with a QName whose
 * namespace is that same URL, invokes it and prints the reply. Failures are printed to stderr, not
 * thrown. Math arguments are file names that OpenMathDeserializer turns into OMObject arrays.
 * -directcall first asks the broker for the service's address and operation name, then passes the
 * call on to MapleServiceClient.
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

public class BrokerCallFromClient {
	
	/*
	 *   invocation of this class:
	*   
    
       to call a mathservice 	
       1. directly:  
       java BrokerClientCall <URL for broker> -directcall <service name> <math args>

       2. through broker:
       java BrokerClientCall <URL for broker> <service name> <math args>

       to get all registered services:
       java BrokerClientCall <URL for broker> -findall

       to find registered service by name:
       java BrokerClientCall <URL for broker> -findbyname <service name>

       to find registered service by problem reference:
       java BrokerClientCall <URL for broker> -findbypref <problem reference>

       to find registered service by keyword:
       java BrokerClientCall <URL for broker> -findbykey <keyword>     	

	*/

	static Class classOMObject;
	/**
	 * These static Class fields act as a lazy cache. brokerCallClientEnd fills each one through
	 * loadClass the first time it is null, and later calls in the same JVM reuse it. The two
	 * serializer fields hold the classes handed to the OMObject factories, not the OpenMath
	 * element types.
	 */
	static Class classOMObjectSerializer;
	static Class classOMObjectDeserializer;
	static Class classOMSymbol;
	static Class classOMError;
	static Class classOMString;
	static Class classOMByteArray;
	static Class classOMBinding;
	static Class classOMVariable;
	static Class classOMInteger;
	static Class classOMFloat;
	static Class classOMAttribution;
	static Class classOMApplication;

	/* a function to call a mathservice via the broker at endpointUrl:
	*  registers the OpenMath type mappings, sends the service name and
	*  the OpenMath arguments, and returns the answer, or null on error */

	public static String brokerCallClientEnd(
		String serviceName, 
		OMObject[] args,
		String endpointUrl,
		String operationName)
	{	
		Service service;           
		Call  call;                 
		// If anything before the invoke throws, answer is never assigned, so the method returns
		// null.
		String answer = null;

		try
		{          
			System.out.println(" Now the broker will create a service call for "
				+ serviceName);
			service = new Service();
 	        call    = (Call) service.createCall();                      
			// Every register call below adds an entry to the type mapping taken from this Call.
			// The arguments can therefore be sent as OpenMath elements and the reply read back.
			TypeMapping typeMapping = call.getTypeMapping();                

			// All element QNames share the OpenMath namespace, and their local parts are the
			// OpenMath element names. Each one is paired with exactly one Java class in the
			// registrations below.
			String openmathUrl = "http://www.openmath.org/OpenMath";
			QName xsdObject            = new QName(openmathUrl, "OMOBJ");         	
			QName xsdSymbol            = new QName(openmathUrl, "OMS");
			QName xsdBinding           = new QName(openmathUrl, "OMBIND");
			QName xsdApplication       = new QName(openmathUrl, "OMA");
			QName xsdVariable          = new QName(openmathUrl, "OMV");
			QName xsdFloat             = new QName(openmathUrl, "OMF");
			QName xsdInteger           = new QName(openmathUrl, "OMI");
			QName xsdString            = new QName(openmathUrl, "OMSTR");
			QName xsdAttribution       = new QName(openmathUrl, "OMATTR");
			QName xsdError             = new QName(openmathUrl, "OME");
			QName xsdByteArray         = new QName(openmathUrl, "OMB");
		
			// since this is actually OM object, do we need to explictley require
			// serializer and deserizlizer
			typeMapping.register(classOMObject == null ? (classOMObject = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMObject")) 
					 : classOMObject, xsdObject,
					new OMObjectSerializerFactory((classOMObjectSerializer 
					== null) 
					? (classOMObjectSerializer = 
					loadClass("at.ac.tellerio.risc.openmath.util.OMObjectSerializer")) 
					 : classOMObjectSerializer, xsdObject), 
					new OMObjectDeserializerFactory((classOMObjectDeserializer 
					== null) ? (classOMObjectDeserializer = 
					loadClass("at.ac.tellerio.risc.openmath.util.OMObjectDeserializer")) 
					 : classOMObjectDeserializer, xsdObject));
			// Only OMObject uses the dedicated OpenMath serializer factories; each other element
			// type uses generic Axis bean factories. Java evaluates arguments left to right, so
			// the first ternary in each statement loads the class and sets the field, and the next
			// two find it non-null and reuse it.
			typeMapping.register(classOMSymbol == null ? (classOMSymbol = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMSymbol")) 
					 : classOMSymbol, xsdSymbol, 
					new BeanSerializerFactory(classOMSymbol == null ? 
					(classOMSymbol = loadClass("nl.tue.win.riaca.openmath.lang.OMSymbol")) 
					 : classOMSymbol, xsdSymbol), 
					new BeanDeserializerFactory(classOMSymbol == null ? 
					(classOMSymbol = loadClass("nl.tue.win.riaca.openmath.lang.OMSymbol")) 
					 : classOMSymbol, xsdSymbol));
			typeMapping.register(classOMError == null ? (classOMError = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMError")) 
					 : classOMError, xsdError, 
					new BeanSerializerFactory(classOMError == null ? 
					(classOMError = loadClass("nl.tue.win.riaca.openmath.lang.OMError")) 
					 : classOMError, xsdError), new BeanDeserializerFactory(classOMError == null ? 
					(classOMError = loadClass("nl.tue.win.riaca.openmath.lang.OMError")) 
					 : classOMError, xsdError));
			typeMapping.register(classOMString == null ? (classOMString = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMString")) 
					 : classOMString, xsdString, 
					new BeanSerializerFactory(classOMString == null ? 
					(classOMString = loadClass("nl.tue.win.riaca.openmath.lang.OMString")) 
					 : classOMString, xsdString), new BeanDeserializerFactory(classOMString == null ? 
					(classOMString = loadClass("nl.tue.win.riaca.openmath.lang.OMString")) 
					 : classOMString, xsdString));
			typeMapping.register(classOMByteArray == null 
					? (classOMByteArray = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMByteArray")) : classOMByteArray, 
					xsdByteArray, 
					new BeanSerializerFactory(classOMByteArray == null ? (classOMByteArray = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMByteArray")) 
					 : classOMByteArray, xsdByteArray),
					new BeanDeserializerFactory(classOMByteArray == null ? 
					(classOMByteArray = loadClass("nl.tue.win.riaca.openmath.lang.OMByteArray")) 
					 : classOMByteArray, xsdByteArray));
			typeMapping.register(classOMBinding == null ? (classOMBinding = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMBinding"))
					 : classOMBinding, xsdBinding,
					new BeanSerializerFactory(classOMBinding == null ? (classOMBinding 
					= loadClass("nl.tue.win.riaca.openmath.lang.OMBinding")) 
					 : classOMBinding, xsdBinding),
					new BeanDeserializerFactory(classOMBinding == null ? 
					(classOMBinding = loadClass("nl.tue.win.riaca.openmath.lang.OMBinding"))
					 : classOMBinding, xsdBinding));
			typeMapping.register(classOMVariable == null ? (classOMVariable = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMVariable")) 
					 : classOMVariable, xsdVariable, 
					new BeanSerializerFactory(classOMVariable == null ?
					(classOMVariable = loadClass("nl.tue.win.riaca.openmath.lang.OMVariable"))
					 : classOMVariable, xsdVariable),
					new BeanDeserializerFactory(classOMVariable == null ? 
					(classOMVariable = loadClass("nl.tue.win.riaca.openmath.lang.OMVariable"))
					 : classOMVariable, xsdVariable));
			typeMapping.register(classOMInteger == null ? (classOMInteger = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMInteger")) 
					 : classOMInteger, xsdInteger,
					new BeanSerializerFactory(classOMInteger == null ? 
					(classOMInteger = loadClass("nl.tue.win.riaca.openmath.lang.OMInteger")) 
					 : classOMInteger, xsdInteger), 
					new BeanDeserializerFactory(classOMInteger == null 
					? (classOMInteger = loadClass("nl.tue.win.riaca.openmath.lang.OMInteger")) 
					 : classOMInteger, xsdInteger));
			typeMapping.register(classOMFloat == null ? (classOMFloat = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMFloat")) 
					: classOMFloat, xsdFloat, new 
					BeanSerializerFactory(classOMFloat == null 
					? (classOMFloat = loadClass("nl.tue.win.riaca.openmath.lang.OMFloat")) 
					 : classOMFloat, xsdFloat),
					new BeanDeserializerFactory(classOMFloat == null ? (classOMFloat = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMFloat")) 
					 : classOMFloat, xsdFloat));
			typeMapping.register(classOMAttribution == null ? 
					(classOMAttribution = loadClass("nl.tue.win.riaca.openmath.lang.OMAttribution")) 
					 : classOMAttribution, xsdAttribution,
					new BeanSerializerFactory(classOMAttribution == null 
					? (classOMAttribution = loadClass("nl.tue.win.riaca.openmath.lang.OMAttribution"))
					 : classOMAttribution, xsdAttribution),
					new BeanDeserializerFactory(classOMAttribution == null ? 
					(classOMAttribution = loadClass("nl.tue.win.riaca.openmath.lang.OMAttribution")) 
					 : classOMAttribution, xsdAttribution));
			typeMapping.register(classOMApplication == null ? (classOMApplication = 
					loadClass("nl.tue.win.riaca.openmath.lang.OMApplication")) 
					 : classOMApplication, xsdApplication,
					new BeanSerializerFactory(classOMApplication == null ? 
					(classOMApplication = loadClass("nl.tue.win.riaca.openmath.lang.OMApplication"))
					 : classOMApplication, xsdApplication), 
					new BeanDeserializerFactory(classOMApplication == null 
					? (classOMApplication = loadClass(
					"nl.tue.win.riaca.openmath.lang.OMApplication")) 
					: classOMApplication, xsdApplication));

			// A malformed endpointUrl throws MalformedURLException here. The catch below prints it
			// and the method returns null.
			call.setTargetEndpointAddress( new java.net.URL(endpointUrl));   
			// The operation QName uses the endpoint URL itself as its namespace, and the same
			// pattern appears in every method of this class.
			call.setOperationName(new QName(endpointUrl, operationName)); 
							    
			// The broker gets two parameters, the service name and the whole OMObject array. If
			// the reply is not a String, the cast throws, answer stays null and the catch handles
			// it.
			answer = (String) call.invoke( new Object[] {serviceName, args } );
			
			System.out.println(" The answer from the service to the broker is \n"
				+ answer);

			return answer;		
		}
		catch (Exception e) {
		    // Exceptions are only printed, so callers see a failure as a null return. A missing
		    // OpenMath class surfaces as NoClassDefFoundError from loadClass, which is an Error,
		    // so this catch does not handle it.
		    System.err.println(e.toString()); 
		}			  
		return answer;    
	}

	/* method to find all available services */
	
	public static void findAvailableServices(String endpointUrl, 
		String operationName) 
	{  	
		Service service;            
		Call  call;                 
		
		try              
		{                                                                            
			System.out.println( " Searching for available services..."  );
 			service = new Service();                                                                     
			call    = (Call) service.createCall();                                           
			call.setTargetEndpointAddress( new java.net.URL(endpointUrl) );  
			call.setOperationName(new QName(endpointUrl, operationName ));
	        // The operation takes no parameters, so an empty array is passed. main supplies
	        // "listMathServices" as the operation name.
	        String answer = (String) call.invoke(new Object[] { });          
			System.out.println(" Answer from broker  \n" + answer);   
		}                                                                            
		catch (Exception e) {                                                        
		    System.err.println(e.toString()); 
		}      
	}

	/* method to find services by name */

	/* returns the broker's answer (service address first, operation name
	second) so that main() can call the service directly, or null on error */
	public static String[] findNamedService(String serviceName,
		String endpointUrl, 
		String operationName) 
	{
		Service service;            
		Call  call;

		try              
		{                                                                            
			System.out.println(" Searching for service " + serviceName);
			service = new Service();                                                                     
			call    = (Call) service.createCall();                                           
			call.setTargetEndpointAddress( new java.net.URL(endpointUrl) ); 
			call.setOperationName(
				new QName(endpointUrl, operationName));     
			// The broker answers with a ServiceAttr bean in the urn:Broker namespace. Registering
			// bean factories for it on this Call lets Axis rebuild the reply as a ServiceAttr
			// object.
			QName xsdServiceAttr = new QName("urn:Broker", "ServiceAttr");
			call.registerTypeMapping(ServiceAttr.class, xsdServiceAttr,
				new BeanSerializerFactory(ServiceAttr.class, xsdServiceAttr),
				new BeanDeserializerFactory(ServiceAttr.class, xsdServiceAttr));
	        ServiceAttr found = (ServiceAttr)call.invoke( new Object[] { serviceName } );
	        // The bean is flattened to a two-element array. For example, a reply with URI u and
	        // operation op gives {u, op}, and a null reply gives null.
	        String[] answer = (found == null) ? null : new String[] { found.getURI(), found.getOperation() };
	        System.out.println(" Answer from broker:" );
	        // A null answer or a null address counts as not registered.
	        if ((answer == null) || (answer[0] == null))
	        	System.out.println("  We are sorry, the service" + "\"" + 
	        		serviceName + "\" is not registered");
	        else   
	       		System.out.println("  Service " + serviceName + 
	       			" is available at " + answer[0]); 
	       	// The returned array can still hold a null address, so main checks answer[0] as well
	       	// as the array before using it.
	       	return answer;                   
		}                                                                            
		catch (Exception e) {                                                        
		    System.err.println(e.toString());
		}		                                               
		// This is reached only after an exception, so null here means the lookup itself failed
		// rather than that the service was not found.
		return null;
	}


	/**
	 * Both -findbypref and -findbykey use this method; they differ only in the operation name main
	 * passes. The reply is printed and not returned.
	 */
	public static void findMatchingService(String problemRef,
		String endpointUrl, 
		String operationName) 
	{
		Service service;            
		Call  call;

		try              
		{                                                                            
			System.out.println(" Searching for available services..."  );
			service = new Service();                                                                     
			call    = (Call) service.createCall();                                           
			call.setTargetEndpointAddress( new java.net.URL(endpointUrl) );  
			call.setOperationName(new QName(endpointUrl, operationName ));    
	        String answer = 
	        	(String) call.invoke( new Object[] { problemRef } );             
			System.out.println(" Answer from broker  \n" + answer);  
		}                                                                            
		catch (Exception e) {                                                        
		    System.err.println(e.toString());
		}		                                                
	}

	/* All actual parameters are assumed to be names of xml files with OpenMath objects 
	so we do not need to parse for a service name and actual parameters */

	public static void main(String[] args) 
	{
		greeting();
		
		try 
		{
			// This operation name is used only on the through-broker path. Every other branch
			// passes its own broker operation name.
			String operationName = "callMathService";
			String brokerUrl;
			
			// error() calls System.exit, so with no arguments the args[0] access below is never
			// reached.
			if (args.length==0)
			{
				error(usage());
			}                                                               
			
			// With "-h", or a URL and nothing else, the usage text is printed and main returns
			// without contacting the broker.
			if (args[0].equals("-h") || args.length < 2)   // usage()
			{
				usage();
			}	
			
			else 		                                       // broker URL is an argument
			{
				brokerUrl = args[0];                        
				// -findall must match exactly, while the other flags are tested with startsWith.
				// An argument such as "-findbynameX" is therefore treated as -findbyname.
				if (args[1].equals("-findall"))                                     // list all math services
				{
					findAvailableServices(brokerUrl,"listMathServices");
				}
				else if (args[1].startsWith("-findbyname"))
				{
					if (args.length < 3)
						error("ERROR: please specify service name");
					else 
						findNamedService(args[2],brokerUrl, "findMathServiceByName");
				}
				else if (args[1].startsWith("-findbypref"))
				{
					if (args.length < 3)
						error("ERROR: please specify problem reference");
					else 
						findMatchingService(args[2],brokerUrl, "findMathServicesByProblemRef");
				}
				else if (args[1].startsWith("-findbykey"))
				{
					if (args.length < 3)
						error("ERROR: please specify keyword");
					else 		
						findMatchingService(args[2],brokerUrl, "findMathServicesByKey");
				}
				else if (args[1].startsWith("-directcall"))
				{
					if (args.length < 3)
					
						error("ERROR: please specify servicename [and math arguments]");
					else 
					{
						// Direct calls take two steps: the broker is asked for the named service,
						// then the service is called at the address it returned.
						String[]   mathServParams = findNamedService(args[2],brokerUrl, "findMathServiceByName");
						// The second element, the operation name from the broker, is used as the
						// operation for the direct call. The math arguments start at index 3. For
						// example, {url, -directcall, svc, a.xml} passes {a.xml}.
						if ((mathServParams != null) && (mathServParams[0] != null))
							callMathServiceDirectly(args[2], shiftArgs(args,3), mathServParams[0], mathServParams[1]);							                       
					}
				}
				else 			                                                                  // so it is the name of the math service
				{	
					// If no flag matched, args[1] is taken as the service name and every argument
					// from index 2 on is a math file.
					if (args.length < 2)
						error(usage());
					else
						callMathServiceThruBroker(args[1], shiftArgs(args,2), brokerUrl, operationName);			
				}	
			}
		}
		catch (Exception e) {                                                       
		    // Exceptions that escape a branch, such as one from reading the argument files, print
		    // a stack trace and the usage text. Errors are not caught here.
		    e.printStackTrace();
		    System.err.println(e.toString()); 
		    System.out.println();
		    usage();	   	   	   
		}       
	}

	/**
	 * Building the OpenMath arguments can throw, and that exception reaches the caller.
	 * brokerCallClientEnd, by contrast, reports its own failures as a null return.
	 */
	public static String callMathServiceThruBroker(String serviceName, String[] params,
				String brokerUrl, String operationName) throws Exception
	{

		String answer =  null;
		// Each param is a file name, and the array order is kept as the order of the service's
		// arguments.
		OMObject[] args = OpenMathDeserializer.getOMArguments(params);
		System.out.println("Try to invoke a call for math service at " + brokerUrl);
		answer = brokerCallClientEnd(serviceName,args,brokerUrl, operationName);	
		return answer;
	}

	public static String callMathServiceDirectly(String serviceName, String[] params, 
					String mathServUrl, String operationName) throws Exception
	{
		String answer =  null;	
		OMObject[] args = OpenMathDeserializer.getOMArguments(params);
		System.out.println("Try to invoke a call for math service at " + mathServUrl);
		// Only the arguments, address and operation name are passed on; serviceName is used just
		// for this method's own signature. The result of MapleServiceClient is returned unchanged.
		answer = MapleServiceClient.serviceCallClientEnd(args, mathServUrl, operationName);
		return answer;
	}

	// drops the first howmuch arguments


	public static String[] shiftArgs(String[] args, int howmuch)
	{
		// The new array has args.length - howmuch elements, so howmuch equal to the length gives
		// an empty array. main's length checks keep howmuch from exceeding args.length.
		String[] argsShifted = new String[args.length - howmuch];
		// Element i of the result is args[i + howmuch]. For example, howmuch 2 on {url, svc,
		// x.xml} gives {x.xml}.
		for (int i = 0; i < args.length-howmuch; i++)	
				argsShifted[i] = args[i+howmuch];
		return argsShifted;
	}

	/**
	 * The text is printed here and also returned, so main can pass it to error() to print it and
	 * exit with status 1.
	 */
	public static String usage() 
	{  
		String usage =                                                             
		  "-=Usage=-\n"
		+ "  to call a mathservice \n"
    	+ "  1. directly: \n"
    	+ "     java BrokerClientCall <URL for broker> -directcall <service name> <math args>\n" 
		+ "  2. trought broker: \n"
		+ "     java BrokerClientCall <URL for broker> <service name> <math args>\n"
		+ "  NOTE: math arguments have to be names of xml files, contating OpenMath objects\n\n"
		+ "  to get all registered services:\n"
		+ "     java BrokerClientCall <URL for broker> -findall\n\n"
		+ "  to find registered service by name:\n"
		+ "     java BrokerClientCall <URL for broker> -findbyname <service name>\n\n"
		+ "  to find registered service by problem reference:\n"
		+ "     java BrokerClientCall <URL for broker> -findbypref <problem reference>\n\n"
		+ "  to find registered service by keyword:\n"
		+ "     java BrokerClientCall <URL for broker> -findbykey <keyword>\n\n";
		System.out.println(usage);      
		return usage;
	}     

	/**
	 * The banner is printed once at the start of main, and main ignores the returned string.
	 */
	public static String greeting() 
	{ 
		String greeting = 
		  "=======================================================\n" +    
		  "   * Welcome to MONET Math Brokerage Services 2003 *   \n" +
		  "=======================================================\n" +
		  "   for bug reports please contact help@broker.example  \n";
		System.out.println(greeting);
		return greeting;
	}    

	
	/**
	 * The message goes to stdout, not stderr, and exit status 1 ends the JVM, so no code after an
	 * error() call in main runs.
	 */
	public static void error(String s) 
	{
		System.out.println(s); 
		System.exit(1);
	}

	/**
	 * The checked ClassNotFoundException is turned into the unchecked NoClassDefFoundError. The
	 * nested ternaries can then call this method inside expressions, and a missing class passes
	 * through the catch (Exception) blocks above.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
