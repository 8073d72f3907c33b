/*
 * Carries a service endpoint URI and one operation name as a serializable pair; the no-argument
 * constructor starts both as empty strings, and nothing is checked or trimmed.
 */
import java.io.Serializable;

public class ServiceAttr implements Serializable {

	private String URI;
	private String operation;

	public ServiceAttr() {
		URI = "";
		operation = "";
	}

	public ServiceAttr(String uri, String op) {
		URI = uri;
		operation = op;
	}

	public String getURI() {
		return URI;
	}

	public void setURI(String newURI) {
		URI = newURI;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String newOp) {
		operation = newOp;
	}
	
	public String toString() {
		return ("URI = " + URI + "\n" + "Operation = " + operation);
	}

}
