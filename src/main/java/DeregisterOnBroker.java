/**
 * Deregisters every service name on the command line with a broker that is built from an optional
 * -f list file or by default. Any first argument that starts with "-f" counts as the flag.
 */
public class DeregisterOnBroker {
  
  public static void main(String[] args) throws Exception  {
    broker lbroker = null;
    int argNumber = 0;
        
    if (args.length == 0) {
          System.out.println( "USAGE: java DeregisterOnBroker [-f < file for broker registration list>] (<servicename>)*" ); 
          return;
    } 
    if ( args[0].startsWith( "-f" ) ) {
        if ( args.length < 2 )
          error( "ERROR: the key \"-f\" has to be followed by a broker registration list file name" );
        else {
          lbroker = new broker( args[1] );
          argNumber = argNumber + 2;
        }
    } else {
      lbroker = new broker();
    }

     // Names start after the optional flag and its file, and each one gets its own deregister
     // call.
     for ( int i = argNumber; i < args.length; i++ ) {
          lbroker.deregister( args[i] );
     }
  }       
  
  public static void error( String errorMsg ) {
      System.out.println(errorMsg);
      System.exit(1);
  }
} // end of DeregisterOnBroker
