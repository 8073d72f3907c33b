/*
 * Command-line client that sends register, modify or deregister requests to a broker endpoint
 * through Apache Axis dynamic calls. main expects the broker URL first and an action flag second,
 * matches the flag by prefix, checks the argument count, and hands off to one of three static
 * methods. Each method builds its own Service and Call, targets the broker URL, names the
 * operation in that URL's namespace, invokes it with positional arguments and prints the reply
 * cast to String. A failure inside those methods, or any usage error reported through error, ends
 * the JVM with status 1.
 */
import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class BrokerCallFromService {

  /**
   * Sends the MSDL argument to the broker's "register" operation and prints the string reply. Any
   * failure, including a malformed URL or a reply that is not a String, is printed to stderr and
   * ends the JVM with status 1.
   */
  public static void brokerCallServiceEnd_Register( String msdlFile, String brokerUrl ) {
    try {
      System.out.println( " Now the broker will create a service call for registration" );
      Call call = (Call) ( new Service() ).createCall();
        

      call.setTargetEndpointAddress( new java.net.URL( brokerUrl ) );
      // The operation QName uses the broker URL itself as its namespace URI, so the broker has to
      // accept operations in that namespace.
      call.setOperationName( new QName( brokerUrl,
                                        "register" ));
      String answer = (String)call.invoke( new Object[] { msdlFile } );
      System.out.println( "An answer from the broker is "+answer );
    
    } catch (Exception e) {
      System.err.println(e.toString());
      System.exit(1);
    }
  }
  
  /**
   * Passes the service name and then the new MSDL as the two positional parameters of "modify".
   * Failures are handled as in register.
   */
  public static void brokerCallServiceEnd_Modify( String serviceName, String newMsdl, String brokerUrl ) {
    try {
      System.out.println( " Now the broker will create a service call for service info modification" );
      Call call = (Call) ( new Service() ).createCall();
        

      call.setTargetEndpointAddress( new java.net.URL( brokerUrl ) );
      call.setOperationName( new QName( brokerUrl,
                                        "modify" ));
      String answer = (String)call.invoke( new Object[] {serviceName, newMsdl} );
      System.out.println( "An answer from the broker is "+answer );
    
    } catch (Exception e) {
      System.err.println(e.toString());
      System.exit(1);
    }
  }

  public static void brokerCallServiceEnd_Deregister( String serviceName, String brokerUrl ) {
    try {
      System.out.println( " Now the broker will create a service call for deregistration" );
      // The Service is kept in a variable, unlike the other two calls, so the reply line can
      // include service.getServiceName().
      Service service =  new Service();
      Call call = (Call) ( service ).createCall();        

      call.setTargetEndpointAddress( new java.net.URL( brokerUrl ) );
      call.setOperationName( new QName( brokerUrl, "deregister" ));
      String answer = (String)call.invoke( new Object[] { serviceName } );
      System.out.println( "An answer from the broker <"+service.getServiceName()+"> is "+answer );
    } catch (Exception e) {
      System.err.println(e.toString());
      System.exit(1);
    }
  }

    public static void main(String [] args) {
      greeting();
      try {
                
        // This check has to come before args[0] is read, and error exits, so an empty argument
        // list never reaches the index access.
        if ( args.length == 0 )
          error( usage() );
        // "-h", or a URL with no action, prints usage and returns normally with exit status 0.
        if (   (args [0].equals("-h"))
            || (args.length < 2)
           ) 
        {
          usage();
        } else {
          String brokerUrl = args[0];
            
          // Flags match by prefix, so "-reg" and "-register" both work. "-dereg" does not start
          // with "-reg", so the order of these tests is safe. A flag that matches none of the
          // three does nothing.
          if ( args[1].startsWith( "-reg" ) ){
            // Two or more arguments are guaranteed here, so a length below 3 means only the URL
            // and the flag were given.
            if ( args.length < 3 ) 
              error( "ERROR: please specify MSDL file name" );
            else
              brokerCallServiceEnd_Register( args[2], brokerUrl );
                
          } else if ( args[1].startsWith( "-mod" ) ) {
            if ( args.length < 4 )     
              error( "ERROR: please specify service name and new MSDL for the service" );
            else
              brokerCallServiceEnd_Modify( args[2], args[3], brokerUrl  );
                
          } else if ( args[1].startsWith( "-dereg" ) ) {
            if ( args.length < 3 )     
              error( "ERROR: please specify servicename" );
            else
              brokerCallServiceEnd_Deregister( args[2], brokerUrl  );
          }
            
        }
            
            
      } catch (Exception e) {
        // Exceptions reaching this point are only printed, and the program then exits normally.
        System.err.println("" + e.toString());
      }
    }

    public static String usage() {
      String usageMsg = "-=Usage=-\n"
             +"  to register a mathservice on a broker:\n"
             +"    java BrokerClientFromService <URL for broker> -register|-reg <service MSDL>\n\n"
                   
             +"  to modify a mathservice information on a broker:\n"
             +"    java BrokerClientFromService <URL for broker> -modify|-mod <service name> <new MSDL>\n\n"
                   
             +"  to deregister a mathservice on a broker:\n"
             +"    java BrokerClientFromService <URL for broker> -deregister|-dereg <service name>\n";
      System.out.println(usageMsg);
      return usageMsg;
    }

    public static String greeting() {
      String greetingMsg = "=======================================================\n"
             +   "   * Welcome to MONET Math Brokerage Services 2003 *   \n"
             +   "=======================================================\n"
             +   "   for bug reports please contact bugs@mathservices.example    \n";
      System.out.println(greetingMsg);
      return greetingMsg;
    }

    /**
     * Prints to stdout, not stderr, then stops the JVM with status 1.
     */
    public static void error(String errorMsg) {
      System.out.println(errorMsg);
      System.exit(1);
    }

  
} // end of BrokerCallFromService
