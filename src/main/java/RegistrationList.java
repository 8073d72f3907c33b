/*
 * Keeps registrations in insertion order in a Vector and searches them by linear scan: by exact
 * name, case-insensitive name, problem reference or keyword. The filtered searches return a new
 * RegistrationList holding the same Registration objects, so changes through one show in the
 * other. Only the name-based add checks for an existing name; the object-based add appends
 * unchecked, and exact lookup and delete then act on the first match.
 */
import java.util.Enumeration;
import java.util.Vector;

public class RegistrationList {
    protected Vector list;

    public RegistrationList(){list = new Vector();}

    public Registration addRegistration(Registration r){
	list.addElement(r);
	return r;
    }

    public Registration addRegistration(String nameOfService, String problemRef, 
					String URI, String[] operationName){
	Registration r = null;

	// Registration trims its name too, so " solver " collides with a stored "solver"; on a
	// collision nothing is added and null is returned.
	if (this.findRegistration(nameOfService.trim()) == null){//avoid duplicates 
	    r = new Registration(nameOfService, problemRef, URI, operationName);
	    System.out.println("addElement for <"+ nameOfService + ">in RegList");
	    list.addElement(r);
	}
	return r;
    }

    public Registration findRegistration(String nameOfService){
	for (int i=0; i< list.size(); i++){
	    Registration r = (Registration) list.elementAt(i);
	    // Case-sensitive, unlike findRegistrationByName below.
	    if (r.getNameOfService().equals(nameOfService)){
		return r;//we can return here since duplicates are not permitted
	    }
	}
	return null;
    }

    //similar function without case sensitivity
    public Registration findRegistrationByName(String nameOfService){
	String sLowerCase = nameOfService.toLowerCase();
	for (int i=0; i< list.size(); i++){
	    Registration r = (Registration) list.elementAt(i);
	    if (r.getNameOfService().toLowerCase().equals(sLowerCase)){
		return r;//we can return here since duplicates are not permitted
	    }
	}
	return null;	
    }

    /**
     * Whole-value, case-insensitive match on the problem reference; no match gives an empty list,
     * never null.
     */
    public RegistrationList findRegistrationsByProblemRef(String problemRef){
	RegistrationList rlist = new RegistrationList();
	String refLcase = problemRef.toLowerCase();
	for (int i=0; i< list.size(); i++){
	    Registration r = (Registration) list.elementAt(i);
	    if ((r.getProblemRef()).toLowerCase().equals(refLcase)){
		rlist.addRegistration(r);
	    }
	}
	return rlist;
    }


    /**
     * Substring match, case-insensitive, on name or problem reference: key "int" matches a service
     * named "Integrate". An empty key matches every entry.
     */
    public RegistrationList findRegistrationsByKey(String key){
	RegistrationList rlist = new RegistrationList();
	String keyLcase = key.toLowerCase();
	for (int i=0; i< list.size(); i++){
	    Registration r = (Registration) list.elementAt(i);
	    if (((r.getNameOfService()).toLowerCase().indexOf(keyLcase)>=0) ||
		((r.getProblemRef()).toLowerCase().indexOf(keyLcase)>=0)){
		    rlist.addRegistration(r);
	    }
	}
	return rlist;
    }

    public Registration deleteRegistration(String nameOfService){
	for (int i=0; i< list.size(); i++){
	    Registration r = (Registration) list.elementAt(i);
	    if (r.getNameOfService().equals(nameOfService)){
		list.removeElement(r);
		// Returning right after removal means the loop never continues over the shifted indices.
		return r;
	    }
	}
	return null;
    }
    
    public String[] getRegistrationNames(){
	// Array order follows list order, which callers use for their numbering.
	String[] names = new String[list.size()];
	for (int i=0; i< list.size(); i++){
	    Registration r = (Registration) list.elementAt(i);
	    names[i] = r.getNameOfService();
	}
	return names;
    }
    
    public String toString(){
	// The ServicesList root wrapping each service fragment is the layout
	// broker.registerAllFromFile reads back.
	Enumeration e = list.elements();
	String res = "";
	res = res + "<ServicesList>\n";
	while (e.hasMoreElements()){
	    Registration r = (Registration) e.nextElement();
	    res = res + r.toString();
	}
	res = res + "</ServicesList>\n";
	return res;
    }
}
