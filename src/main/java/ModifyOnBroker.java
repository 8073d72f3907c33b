/**
 * Sends modify requests to a broker for each pair of service name and MSDL file on the command
 * line. The broker is built from an optional -f list file or by default.
 */
public class ModifyOnBroker {
  
  public static void main(String[] args) throws Exception  {
    broker lbroker = null;
    int argNumber = 0;
        
    if (args.length == 0) {
          System.out.println( "USAGE: java ModifyOnBroker [-f < file for broker registration list>] (<servicename> <msdl file>)*" ); 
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

     // The loop bound length-1 skips a trailing name that has no file. For example, with "-f l.txt
     // a m1 b", only (a, m1) is sent and b is ignored.
     for ( int i = argNumber; i < args.length-1; i=i+2 ) {
          lbroker.modify( args[i], args[i+1] );
     }
  }       
  
  public static void error( String errorMsg ) {
      System.out.println(errorMsg);
      System.exit(1);
  }
} // end of ModifyOnBroker
