/**
 * Holds one service entry (name, problem reference, endpoint URI, operation names) and renders it
 * as a service XML fragment that RegistrationList nests in its list output. The constructor and
 * string setters trim their input, so a null there throws, except setNameOfService, which keeps
 * the old name on null. The operation array is kept by reference and must be non-null for
 * toString.
 */
public class Registration {

    protected String nameOfService; 
    protected String problemRef; 
    protected String URI; 
    protected String[] operationName;
    
    //Registration constructor
    public Registration (String nameOfService, String problemRef, String URI, String[] operationName){
	this.nameOfService = nameOfService.trim();
	this.problemRef  = problemRef.trim();
	this.URI = URI.trim();
	this.operationName = operationName;
    }

    //accessors methods for the class attributes
    public String getNameOfService(){ return nameOfService; }
    public String getProblemRef() { return problemRef; }
    public String getURI() { return URI; }
    public String[] getOperationName() { return operationName; }

    /**
     * Returns the stored value after trimming, so callers get the same text a lookup by name will
     * compare against.
     */
    public String setNameOfService(String nameOfService){
	if (nameOfService != null)
	    this.nameOfService = nameOfService;
	this.nameOfService = this.nameOfService.trim();
	return this.nameOfService;
    }
    public String setProblemRef(String problemRef){
	this.problemRef = problemRef.trim();
        return this.problemRef;
    }
    public String setURI(String URI){
	this.URI = URI.trim();
	return this.URI;
    }
    public String[] setOperationName(String[] operationName){
	this.operationName = operationName;
	return this.operationName;
    }

    //this method is used to print out the attribute value
    public String toString(){
	String res="";
	res = res + "\t<service name=\"" + nameOfService + "\">\n"; 
	res = res + "\t\t<problem-description ref=\"" + problemRef + "\"/>\n";
	res = res + "\t\t<software URI=\"" + URI + "\"/>\n";
	// One operation element per array entry in array order; an empty array gives a service element
	// with no operations.
	for (int i =0; i<operationName.length; i++)
	    res = res + "\t\t<operation name=\"" + operationName[i] + "\"/>\n";
	res = res + "\t</service>\n";
	return res;
    }
}
