/*
 * Runs a broker that keeps a RegistrationList of math services, saves it as XML to a file and
 * reloads it on startup. Registering parses a service description, follows its
 * interface-description link to a WSDL document for the endpoint address and operation names, adds
 * the entry and rewrites the file. Lookups search the list, and the call methods build an Axis
 * SOAP call with OpenMath type mapping aimed at the stored URI and its first operation name. The
 * file path is static, so the last constructed broker sets it for every instance.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.sql.Timestamp;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.tue.win.riaca.openmath.lang.OMObject;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class broker {
    private static String MSDL_NAMESPACE = "http://monet.nag.co.uk/monet/ns";
    private static String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";
    private static String WSDLSOAP_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static final String MY_REG_LIST = "brokerReglist.xml";
    /**
     * Overwritten by each constructor; writeFile and the result messages always use the latest
     * value.
     */
    private static String reglistFile = MY_REG_LIST; 


    /**
     * Replaced by every init_log call, so these only ever name the most recent log.
     */
    private static File logFile;
    private static String logFileName;


    protected RegistrationList myRegList;
    
    //create a temproary directory for the reg list
    public broker(){
    	try
		{
			// mkdir creates only the final MONET level; if that fails, writeFile later reports it
			// cannot write.
			String logDirectory = System.getProperty("java.io.tmpdir") + "/MONET/";
			File logDir = new File(logDirectory);
	        if (logDir.exists() == false) 
	            logDir.mkdir();
			reglistFile = logDirectory + MY_REG_LIST;
			File file = new File(reglistFile);
			// The absolute form is what register and deregister report back to the caller.
			reglistFile = file.getAbsolutePath(); 
			myRegList = new RegistrationList();
			// myRegList must exist before the reload, because registerAllFromFile adds into it.
			if (file.exists()) registerAllFromFile();
		}
		// Something screwed up!
		catch (Exception e)
		{		
		}
    }

    // If a file with the registered services list already exists, then we need to 
    // start recreating it.
    public broker(String name){
	// A relative name resolves against the working directory.
	reglistFile = name;
	File file = new File(reglistFile);
	reglistFile = file.getAbsolutePath(); 
	myRegList = new RegistrationList();
	try{
	    if (file.exists()) registerAllFromFile();
	}
	catch (Exception e){}
    }

    /**
     * The argument is a file path or an http:/www location, as buildDocument accepts. Any parse or
     * lookup failure is printed and null is returned. If the name is already present,
     * addRegistration returns null and leaves the list as it was, yet the file is still rewritten
     * and the name returned.
     */
    public String register(String xml){  
	try{
	    System.out.println("[broker] Before REGISTER:  \n" + myRegList.toString());
	    Document xmlDoc = buildDocument(xml);
	    String nameOfService;
	    String problemRef; 
	    String URI;
	    String[] operationName;
	    
	    nameOfService = getNameOfServiceFromDocument(xmlDoc);
	    System.out.println("[broker] Inside REGISTER:  service " + nameOfService);
	    problemRef = getProblemRefFromDocument(xmlDoc);
	    System.out.println("[broker] Inside REGISTER:  problemRef " + problemRef);
	    URI = getURIForServiceFromDocument(xmlDoc);
	    System.out.println("[broker] Inside REGISTER:  URIForService " + URI);
	    operationName = getOperationNameFromDocument(xmlDoc);
	    System.out.println("[broker] Inside REGISTER:  operationName " + operationName);
	    
	    myRegList.addRegistration(nameOfService, problemRef, URI, operationName);
	    writeFile();
	    System.out.println("[broker] AFTER REGISTER:  \n" + myRegList.toString());
	    return nameOfService + "\nRegList is in " + reglistFile;
	}
	catch (Exception e){
	    System.out.println(e);
	    e.printStackTrace();
	}
	return null;
    }

    public String deregister(String nameOfService){
	// Stored names are trimmed, so the argument is trimmed before the case-sensitive match.
	Registration reg = myRegList.deleteRegistration(nameOfService.trim());
	if (reg == null) 
	    return ("\"" + nameOfService + "\" is not registered");
	System.out.println("[dumbBroker] AFTER DEREGISTER:   \n" + myRegList.toString());
	writeFile();
	return nameOfService + "\nRegList is in " + reglistFile;
    }

    /**
     * Snapshots the old entry, removes it and registers the new description. If registration
     * fails, the old object is appended back unchecked and the file rewritten. On success the old
     * name is returned even if the new document carries a different name.
     */
    public String modify(String oldName, String xml){
	Registration old = myRegList.findRegistration(oldName.trim());
	deregister(oldName);
	String answer = register(xml);
	if ((answer == null) && (old != null)) myRegList.addRegistration(old);
	writeFile();
	System.out.println("[dumbBroker] AFTER MODIFY:   \n" + myRegList.toString());
	return (answer == null) ? null : oldName;
    }

    // pass the math objects to the registered service as a soap call, logging the exchange.
    public String callMathService(String nameOfService, OMObject[] input ){
        try {
            PrintStream logStream = init_log();
	    Registration sv = myRegList.findRegistration(nameOfService);
	    if (sv == null) 
		{
			logStream.println("\"" + nameOfService + "\" is not found");
			logStream.close();
			return ("\"" + nameOfService + "\" is not found");
		}
	    System.out.println("[Broker] calling " + nameOfService + " at " + sv.getURI() +
		    " with " + sv.getOperationName()[0]);

	    logStream.println(logmark() + "Calling service\n" + 
			      nameOfService + "\n URL " + 
			      sv.getURI()+ "\n operation name " + sv.getOperationName()[0]);
	    logStream.println("with agrument(s):");
	    for (int i=0; i < input.length; i++)
		logStream.println(i + ":" + PrettyPrinter.print(input[i]));
				   
	    // The three-argument overload sends the whole argument array as the one SOAP parameter.
	    String res = invokeServiceCall(sv.getURI(), sv.getOperationName()[0], input);
	    logStream.println(logmark()+ "Result from service:\n" + res);
            logStream.close(); // Close the output stream
	    return res;
        } catch (Exception e) {
            return e.toString();	
        }
	
    }

    public String callWrapService(String nameOfService, String op, OMObject[] arg)
    {
        Registration sv = myRegList.findRegistration(nameOfService);
        if (sv == null)
            return ("\"" + nameOfService + "\" is not found");
        System.out.println("[dumbBroker] calling " + nameOfService + " at " + sv.getURI() +
                " with " + sv.getOperationName()[0]);

        // op travels as the first SOAP parameter (the nameOfService slot of the four-argument
        // overload), followed by the arguments; the operation invoked is still the stored first
        // one. Nothing is logged here.
        return invokeServiceCall(op,sv.getURI(), sv.getOperationName()[0], arg);

    }

    public String listMathServices(){
        try {
            String[] names = myRegList.getRegistrationNames();
            if (names.length == 0)
                return "There are no services currently registered";
            String l="";
            for (int i=0; i<names.length; i++)
                l = l + (new Integer(i+1)).toString() + ": " + names[i] + "\n";
    
            return ("List of currently registered services:\n" + l);
        } catch (Exception e) {
            return e.toString();	
        }    
    }

    /**
     * Case-insensitive lookup that returns only the URI and the first operation. Not found gives
     * null, while an exception gives a ServiceAttr whose URI holds the exception text and whose
     * operation is empty.
     */
    public ServiceAttr findMathServiceByName(String nameOfService){
        try {
            PrintStream logStream = init_log();   
	    logStream.println(logmark() + "[Find service by name]" + 
			      "\n service : " + nameOfService);
	    Registration sv = myRegList.findRegistrationByName(nameOfService);
	    logStream.println(logmark() + " registration : \n" + sv);
	    if (sv == null) 
	    	{
	    		logStream.close();
	    		return null;
	    	}
		
	    logStream.println(logmark() + " URL : " + sv.getURI()+ "\n operations : ");
	    for(int i=0; i<sv.getOperationName().length; i++)
		{
			logStream.println(i + ": " + sv.getOperationName()[i]) ;
		}

	    ServiceAttr sv2Send = new ServiceAttr();
	    sv2Send.setURI(sv.getURI());
	    sv2Send.setOperation(sv.getOperationName()[0]);
	    logStream.println(logmark() + "ServiceAttr : \n" + sv2Send.toString()); 
	    logStream.close();
	    return sv2Send;
        } catch (Exception e) {
           ServiceAttr sv2Send = new ServiceAttr();
           sv2Send.setURI(e.toString());
           sv2Send.setOperation("");
           return sv2Send;
        }
    }

    /**
     * Appends "1" to both fields, so URI "x" and operation "y" come back as "x1" and "y1". A null
     * argument or log failure gives null.
     */
    public ServiceAttr echoElement(ServiceAttr sa2Send){
        try {
            PrintStream logStream = init_log();
            logStream.println(logmark() + " <echo method @ broker service> got: \n" + sa2Send.toString());
            ServiceAttr sa2GetBack = new ServiceAttr();
            sa2GetBack.setURI(sa2Send.getURI() + "1");
            sa2GetBack.setOperation(sa2Send.getOperation() + "1");
            logStream.close();
            return sa2GetBack;
        } catch (Exception e) {
            return null;
        }
    }

    public String findMathServicesByProblemRef(String problem){
        try {
            RegistrationList rlist = myRegList.findRegistrationsByProblemRef(problem);
            String failureMsg = "We are sorry, no services for problem reference "+"\""+problem+
                "\" have been registered";
            if (rlist == null) return failureMsg;
    
            String[] names = rlist.getRegistrationNames();
            // The search never returns null, so this empty check is what catches the no-match
            // case.
            if (names.length == 0)
                return failureMsg;  
            String l="";
            for (int i=0; i<names.length; i++){
                // Each name is looked up again in the filtered list only to fetch its URI.
                Registration r =rlist.findRegistration(names[i]);
                l = l + (new Integer(i+1)).toString() + ": " + names[i] + " is available at " + 
                    r.getURI() + "\n";
            }
    
            return "Services for "+problem+":\n" + l;
        } catch (Exception e) {
            return e.toString();
        }  
    }


    public String findMathServicesByKey(String key){
        try {
            RegistrationList rlist = myRegList.findRegistrationsByKey(key);
            String failureMsg = "We are sorry, no services matching keyword "+"\""+key+"\""+
                " have been found";
            if (rlist == null) return failureMsg;
    
            String[] names = rlist.getRegistrationNames();
            if (names.length == 0)
                return failureMsg;
            
            String l="";
            for (int i=0; i<names.length; i++){
                Registration r =rlist.findRegistration(names[i]);
                l = l + (new Integer(i+1)).toString() + ": " + names[i] + " is available at " + 
                    r.getURI() + "\n";
            }
            return "Services matching keyword "+"\""+key+"\""+":\n" + l;
        } catch (Exception e) {
            return e.toString();
        }
    }


    //reading back the registration info from an existed file
    public void registerAllFromFile(){
	try{
	    Document doc = buildDocument(reglistFile); //builds xml doc
	    NodeList list = doc.getElementsByTagName("service");

	    for (int i=0; i < list.getLength(); i++){
		Node node = list.item(i);
		NodeList next = ((Element)node).getElementsByTagName("problem-description");
		NodeList sf = ((Element)node).getElementsByTagName("software");
		NodeList op = ((Element)node).getElementsByTagName("operation");
		String nameOfService = ((Element)node).getAttribute("name");
		String problemRef = ((Element)next.item(0)).getAttribute("ref");
		String URI = ((Element)sf.item(0)).getAttribute("URI");
		String[] operationName = new String[op.getLength()];
		for (int j=0; j < op.getLength(); j++)
		    operationName[j] = ((Element)op.item(j)).getAttribute("name").trim();

		myRegList.addRegistration(nameOfService, problemRef, URI, operationName);
	    }
	}
	catch (Exception e){}
    }

    /* For MSDL style readback file format */
    /* TODO: This function only can get the first element with matching tag */
    public String getNameOfServiceFromDocument(Document doc) {
	// Namespace-aware matching: a service element outside the MSDL namespace is not found, and the
	// missing item throws into register's catch.
	NodeList list = doc.getElementsByTagNameNS(MSDL_NAMESPACE, "service");
	String name;
	name = ((Element)(list.item(0))).getAttribute("name");
	return name;
    }

    public String getProblemRefFromDocument(Document doc) {
	NodeList list = doc.getElementsByTagNameNS(MSDL_NAMESPACE, "problem");
        String ref;
        // The problem reference is the href attribute of the first MSDL problem element.
        ref = ((Element)(list.item(0))).getAttribute("href");
        return ref;
    }

    public String getWSDLForServiceFromDocument(Document doc) {
	NodeList list = doc.getElementsByTagNameNS(MSDL_NAMESPACE, "service-interface-description");
        String notation;
        notation = ((Element)(list.item(0))).getAttribute("href");
        return notation;
    }

    public String getURIForServiceFromDocument(Document doc) {
    	System.out.print("from getURIForServiceFromDocument : ");
    	System.out.println(getWSDLForServiceFromDocument(doc));
    	// The href is opened with buildDocument, so a relative path resolves locally. This method
    	// and getOperationNameFromDocument each parse the WSDL, so one registration reads it
    	// twice.
    	Document wDoc = buildDocument(getWSDLForServiceFromDocument(doc));
    	NodeList list = wDoc.getElementsByTagNameNS(WSDLSOAP_NAMESPACE, "address");
        String notation;
        // Takes the first soap:address location in the WSDL.
        notation = ((Element)(list.item(0))).getAttribute("location");
        return notation;
    }

    public String[] getOperationNameFromDocument(Document doc) {
    	Document wDoc = buildDocument(getWSDLForServiceFromDocument(doc));
    	// Collects every wsdl:operation anywhere in the document. In WSDL 1.1 an operation is
    	// declared in both portType and binding, so one operation "solve" yields ["solve",
    	// "solve"].
    	NodeList list = wDoc.getElementsByTagNameNS(WSDL_NAMESPACE, "operation");
    	int numOps = list.getLength();
    	System.out.println("(Inside WSDL) operation tags found: " + numOps);
        String[] notation = new String[numOps];
        for (int i = 0; i < numOps;++i) {
        	System.out.println(i + ": " + ((Element)list.item(i)).getAttribute("name"));
        	notation[i] = (((Element)(list.item(i))).getAttribute("name"));
        }
        return notation;
    }

    public String invokeServiceCall(String uri, String operationName, OMObject[] input ){
	try {
	    System.out.println(" Now the broker will create a service call at " + uri); 
	    Service  service = new Service();
	    Call     call    = (Call) service.createCall();	
	    OpenMathSerializer.setTypeMapping(call);
	    call.setTargetEndpointAddress( new URL(uri));
	    // The endpoint URI also serves as the namespace of the operation QName.
	    call.setOperationName(new QName(uri, operationName));
	    
	    Object	Parameters[] = {input};		
	    
	    // A non-String reply fails the cast; that exception, like any other, is printed and
	    // returned as the result text.
	    return (String) call.invoke( Parameters );
	}
	catch(Exception e) {
	    System.err.println( e.toString() );
	    return e.toString();
	}
    }

    public String invokeServiceCall(String nameOfService, String uri, String operationName, OMObject[] input) {
	    try {
		System.out.println(" Now the broker will create a service call for " + nameOfService + " at " + uri);
		// service call code below...
		Service  service = new Service();
		Call     call    = (Call) service.createCall();

		OpenMathSerializer.setTypeMapping(call);

		call.setTargetEndpointAddress( new URL(uri));

		call.setOperationName(new QName(uri, operationName)); 

		// service name and mathematical objects are passed as the call parameters
		Object Parameters[] = {nameOfService,input};

		return (String) call.invoke( Parameters );
	    }
	    catch(Exception e) {
		System.err.println( e.toString() );
		return e.toString();
	    }
    }
    

    //given the xml file name, it builds the doc. 
    protected Document buildDocument(String xml)
    {  
	// An empty name gives null, and callers then fail on the null document; a null argument throws
	// here instead.
	if ( xml.equals("") ) {
	    System.out.println("empty filename!");
	    return null;
	}

	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	// parse to build docs
	dbf.setNamespaceAware(true); // added so when getElementByNS is called the namespace must match
	// external entities are not resolved
	try {
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	} catch (ParserConfigurationException e) {}
	dbf.setExpandEntityReferences(false);

	try{
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    // Only strings starting with "http:" or "www" are passed to the parser as a location;
	    // anything else, "https:" included, is opened as a local file.
	    if (xml.startsWith("http:") || xml.startsWith("www") ) { //parse xml services from a file on the web
			return(db.parse(xml));
	    } else {
	    	System.out.println("doc to parse: " + xml); 
	    	return(db.parse(new File(xml)));
	    }
		    
	}
	catch (Exception e){
	    // Parse and I/O errors return null instead of throwing.
	    e.printStackTrace();
	    return null;
	}
    }


    // print the entries in the current Registration List into a text file
    public String toString(){
	return myRegList.toString();
    }

    public String writeFile(){
	try{
	    // Rewrites the whole file on each save. A failure is only reported, and the XML text is
	    // returned either way.
	    PrintStream out = new PrintStream(new FileOutputStream(new File (reglistFile)));
	    out.print(toString());
	    out.close();
	}
	catch(Exception e){
	    System.err.println("[dumbBroker] Cannot write to file " + reglistFile);
	}
	return toString();
    }


    public static void main(String args[]) throws Exception {	
	// args[0] is the registration file and args[1] the service description; register catches its
	// own exceptions, so the catch below rarely runs.
	broker me = new broker (args[0]);
	try {
	    me.register(args[1]);
	}
	catch (Exception e){ 
	    System.out.println(e);
	}

	System.out.println("\n\n\n"+"[dumbBroker] FINALLY:  "+ me.toString());
   }

    public String printInColumn(String[] args){
	String l="";
	for (int i=0; i<args.length; i++){
	    // Numbering starts at 0 here, unlike the listings above, which start at 1.
	    l = l + (new Integer(i)).toString() + ": " + args[i] + "\n";
	}
	return l;
    }


    // generate a time stamp, for logging purpose.
    public static String getTimeStamp() {
        return new Timestamp(System.currentTimeMillis()).toString();
    }

    // generate separators in the log files.
    public static String logmark() {
        String marks =  "\n------------------------\n";
        marks = marks + getTimeStamp() +"\n";
        marks = marks + "------------------------\n";
        return(marks);
    }

    // create a SOAP call log file.
    public static PrintStream init_log() throws Exception {
        // createTempFile makes a new uniquely named broker*.log file in the temp directory on
        // every call; the caller must close the returned stream.
        logFile = File.createTempFile("broker", ".log");
        logFileName = logFile.getAbsolutePath();
        PrintStream logStream = new PrintStream(new FileOutputStream(logFile));
        return(logStream);
    }
}
