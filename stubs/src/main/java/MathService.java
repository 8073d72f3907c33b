/*
 * Stand-in for the remote math services (Maple-backed ones among them) that register on the
 * broker, which can't be had here. It does no mathematics: it answers with what it received.
 */
import nl.tue.win.riaca.openmath.lang.OMObject;

public class MathService {

    /** The operation MapleServiceClient calls, and the first one the broker calls. */
    public String runService(OMObject[] args) {
        return runService("runService", args);
    }

    /** What the broker's callWrapService sends: the operation name, then the arguments. */
    public String runService(String operation, OMObject[] args) {
        StringBuffer answer = new StringBuffer(operation + " received " + args.length + " argument(s)");
        for (int i = 0; i < args.length; i++) {
            answer.append("\n" + i + ": " + args[i]);
        }
        return answer.toString();
    }
}
