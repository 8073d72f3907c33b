/**
 * class ServiceAttr
 * 
 * Collection of essential attributes for referring math. services
 * 
 */

public class ServiceAttr {
	/**
	 * The constructor always overwrites these, null included.
	 */
	private String URI = "";
	private String operation = "";
	
	/**
	 * ServiceAttr - constructor 
	 * @param URI (ServiceElement's URI)
	 * @param operation (service provides this operation)
	 */	
	public ServiceAttr(String URI, String operation){
		this.URI = URI;
		this.operation = operation;
	}
	
	public  String getURI (){
		return URI;
	}
	
	public String getOperation(){
		return operation;
	}
}
