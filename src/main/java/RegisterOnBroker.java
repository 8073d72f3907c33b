/**
 * Builds a broker, from the list file named after "-f" or else with no arguments, then registers
 * each remaining argument with it in order.
 */
public class RegisterOnBroker {

	public static void main(String[] args) throws Exception{
	    
		String listTag= "-f";
		broker lbroker = null;
		int start = 0;


		if (args.length != 0) {
			
			if (args[0].startsWith(listTag)) {
				if (args.length < 2){
				        // error exits the process, so lbroker is never null in the loop.
				        error("ERROR: the key \"" + listTag+"\" has to be followed by a broker registration list file name");
				} else {
					lbroker = new broker(args[1]);
					// Skips the flag and file name so neither is registered.
					start += 2;
				}
			} else lbroker = new broker();
			
		}else{
			System.out.println("USAGE: java RegisterOnBroker [" + listTag +" < file for broker registration list>]"
			                   + " (<msdl file>)*");
			return;
		}

		 
		for (int i=start; i< args.length;i++) {
		        
			System.out.println(i+" " + args[i]);
			lbroker.register(args[i]);
		}

	      
	 
	}
	

	public static void error(String desc) {
	        System.out.println(desc);
		System.exit(1);
	}

}
