/**
 * Command-line client that builds a broker, either from the registration list file named after -f
 * or with no arguments, and then either queries it for math services or calls one. argNumber holds
 * the index of the first unused argument, 0 or 2. The word at that index selects listing all
 * services or a search by name, problem reference or keyword. Any other word is taken as a service
 * name, and the arguments after it are converted by OpenMathDeserializer.getOMArguments and passed
 * to callMathService. The result is printed as text.
 */
public class CallMathService {
  
  public static void main(String[] args) throws Exception  {
    broker lbroker = null;
    int argNumber = 0;
        
    if (args.length == 0) {
          System.out.println( "USAGE: java CallMathService [-f < file for broker registration list>] (<service name> <math arg>)" ); 
    } else {

     if ( args[0].equals( "-f" ) ) {
        if ( args.length < 2 )
          error( "ERROR: the key \"-f\" has to be followed by a broker registration list file name" );
        else {
          lbroker = new broker( args[1] );
          argNumber = argNumber + 2;
        }
     } else {
         lbroker = new broker();
     }
        
     // With "-f list.txt" and nothing after it, args.length equals argNumber (2), so no action is
     // left to read.
     if ( args.length == argNumber )
        error( "ERROR: please specify an action or a service name after the list file name" );
     String answer = ""; 
     if ( args[argNumber].equals( "-findall" ) ) {
        answer = lbroker.listMathServices();
     } else if ( args[argNumber].equals( "-findbyname" ) ) {
        // Each search flag needs one value right after it. For example, with "-f l.txt -findbykey
        // x", argNumber is 2 and the length must be at least 4.
        if ( args.length < 2+argNumber )
          error( "ERROR: please specify service name" );
        // String.valueOf turns the lookup result into text, so a null result prints as "null".
        answer = String.valueOf( lbroker.findMathServiceByName( args[1+argNumber] ) );
            
     } else if ( args[argNumber].equals( "-findbypref" ) ) {
       if ( args.length < 2+argNumber )    
          error( "ERROR: please specify problem reference" );
       answer = lbroker.findMathServicesByProblemRef( args[1+argNumber] );
     } else if ( args[argNumber].equals( "-findbykey" ) ) {
       if ( args.length < 2+argNumber )
          error( "ERROR: please specify keyword" );
       answer = lbroker.findMathServicesByKey( args[1+argNumber] );
     } else {  // a math service-service call info has been entered

        // The arguments after the service name are its math arguments. For example, with "-f
        // list.txt foo a b", sname is "foo" and cargs is {"a","b"}.
        String sname = args[argNumber]; argNumber = argNumber + 1;
            
        // The array can be empty when the service name is the last argument, and then the service
        // is called with no math arguments.
        String cargs[] = new String[args.length-argNumber]; 
        for ( int i = 0; i < args.length-argNumber; i++ ) { 
              System.out.println( "arg#"+i+": "+args[i+argNumber] );
              cargs[i] = args[i+argNumber];
        } 
            answer = lbroker.callMathService( sname, OpenMathDeserializer.getOMArguments( cargs ) );
    }
        
    System.out.println( "Answer from math service: \n"+answer );
   }
  }    
  
 public static void error(String errorMsg) {
      System.out.println(errorMsg);
      System.exit(1);
 }
} // end of CallMathService
