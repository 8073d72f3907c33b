/*
 * Exercises the local command-line tools, which keep services in a registration list file, by
 * calling their main methods in this JVM and comparing what they print. One math service, deployed
 * from stubs/mathservice/server-config.wsdd in a separate SimpleAxisServer JVM, is shared by all
 * tests and echoes the operation and arguments it gets. Before each test, a fresh folder gets a
 * new list holding AddService and SolverService. The call method runs CallMathService on that list
 * and keeps only the text after its answer marker.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The local tools, on a registration list file with two services in it. */
public class LocalToolsTest {

    /**
     * Started once for the class and shared by every test; only the list file is renewed per test.
     */
    static Process standIn;
    static int port;
    /**
     * Set by registerTwoServices before each test: dir is a new folder under target and list is
     * the path of its list file. add and solve are the paths of the two MSDL files whose WSDL
     * points at port.
     */
    File dir;
    String list, add, solve;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // freePort learns an unused port by binding port 0 and closing the socket at once. server
        // then tries that port every 100 ms, up to 300 times, and returns only once it accepts a
        // connection.
        port = Fixtures.freePort();
        standIn = Fixtures.server(Fixtures.folder(), "stubs/mathservice/server-config.wsdd", port);
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
    }

    @Before
    public void registerTwoServices() throws Exception {
        dir = Fixtures.folder();
        list = new File(dir, "list.xml").getPath();
        add = Fixtures.msdl(dir, "AddService", "addition", port);
        solve = Fixtures.msdl(dir, "SolverService", "Equation Solving", port);
        // AddService is given twice, so a repeated name must not make a second entry; the
        // registration output is captured and not checked here.
        Fixtures.output(() -> RegisterOnBroker.main(new String[] {"-f", list, add, solve, add}));
    }

    String call(String... args) throws Exception {
        // Puts -f and the list path ahead of the given arguments, so every call reads this test's
        // list rather than the default one.
        String[] all = new String[args.length + 2];
        all[0] = "-f";
        all[1] = list;
        System.arraycopy(args, 0, all, 2, args.length);
        String printed = Fixtures.output(() -> CallMathService.main(all));
        // 27 is the length of the marker "Answer from math service: \n", so the result starts just
        // after it. If the marker is missing, indexOf gives -1 and the text from index 26 on is
        // returned, so the assertion shows what was printed.
        return printed.substring(printed.indexOf("Answer from math service: \n") + 27);
    }

    @Test
    public void aServiceRegisteredInAListIsFoundByName() throws Exception {
        // The name is given in lower case and still finds AddService. The answer is the address
        // from the WSDL and the operation it declares.
        assertEquals("URI = " + Fixtures.standInUrl(port) + "\nOperation = runService\n", call("-findbyname", "addservice"));
    }

    @Test
    public void aNameRegisteredTwiceIsListedOnceWhenTheListIsReadBack() throws Exception {
        // AddService was registered twice in registerTwoServices yet must appear once, and entries
        // keep their registration order.
        assertEquals("List of currently registered services:\n1: AddService\n2: SolverService\n\n", call("-findall"));
    }

    @Test
    public void findByProblemReferenceIgnoresCaseAndKeywordsMatchNameOrReference() throws Exception {
        String at = " is available at " + Fixtures.standInUrl(port) + "\n";
        // The reference matches whatever its case. A keyword may match the service name (ADD in
        // AddService) or its problem reference (equation in Equation Solving), and plot matches
        // neither registered service.
        assertEquals("Services for EQUATION solving:\n1: SolverService" + at + "\n", call("-findbypref", "EQUATION solving"));
        assertEquals("Services matching keyword \"ADD\":\n1: AddService" + at + "\n", call("-findbykey", "ADD"));
        assertEquals("Services matching keyword \"equation\":\n1: SolverService" + at + "\n", call("-findbykey", "equation"));
        assertTrue(call("-findbykey", "plot").startsWith("We are sorry, no services matching keyword \"plot\""));
    }

    @Test
    public void aServiceIsCalledWithTheArgumentAfterItsName() throws Exception {
        String number = Fixtures.om(dir, "number.xml", "<OMI>7</OMI>");
        // The first argument after the list is the service name and each later one an OpenMath
        // file; the echo shows runService got the one OMI. An unknown name gives a not-found
        // message.
        assertEquals("runService received 1 argument(s)\n0: <OMI>7</OMI>\n", call("AddService", number));
        assertEquals("\"NoService\" is not found\n", call("NoService", number));
    }

    @Test
    public void withoutAListFileTheToolsKeepTheDefaultListUnderTheTempDirectory() throws Exception {
        // Each tool runs in its own JVM with no -f, with java.io.tmpdir pointing at this test's
        // folder, so the default list lands there. waitFor keeps the two steps in order; the
        // second process rewrites the log, whose end must be the listing.
        String tmp = "-Djava.io.tmpdir=" + dir;
        File log = new File(dir, "default.log");
        Fixtures.java(log, tmp, "RegisterOnBroker", add, solve).waitFor();
        Fixtures.java(log, tmp, "CallMathService", "-findall").waitFor();
        assertTrue(new String(Files.readAllBytes(log.toPath()))
            .endsWith("List of currently registered services:\n1: AddService\n2: SolverService\n\n"));
    }

    @Test
    public void modifyReplacesTheNamedServiceAndKeepsItWhenTheNewMsdlFails() throws Exception {
        // PlotService takes SolverService's place as entry 2. A second modify naming a file that
        // does not exist must leave PlotService registered.
        String plot = Fixtures.msdl(dir, "PlotService", "plotting", port);
        Fixtures.output(() -> ModifyOnBroker.main(new String[] {"-f", list, "SolverService", plot}));
        assertEquals("List of currently registered services:\n1: AddService\n2: PlotService\n\n", call("-findall"));
        String missing = new File(dir, "missing.msdl").getPath();
        Fixtures.output(() -> ModifyOnBroker.main(new String[] {"-f", list, "PlotService", missing}));
        assertEquals("List of currently registered services:\n1: AddService\n2: PlotService\n\n", call("-findall"));
    }

    @Test
    public void theBrokerClosesItsListAndLogFiles() throws Exception {
        broker broker = new broker(list);
        // Counts this JVM's open file descriptors through /proc/self/fd, which exists on Linux.
        // After 20 rounds of deregister, register and lookups, fewer than 10 new descriptors are
        // allowed, so keeping one file open per round fails the test.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            Fixtures.output(() -> broker.deregister("SolverService"));
            Fixtures.output(() -> broker.register(solve));
            broker.findMathServiceByName("SolverService");
            broker.findMathServiceByName("NoService");
            broker.echoElement(new ServiceAttr("uri", "op"));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void deregisterRemovesTheNamedServiceAndRefusesAnUnknownName() throws Exception {
        // A known and an unknown name are given together, and only SolverService is removed.
        // Called directly, deregister returns the refusal as its result.
        Fixtures.output(() -> DeregisterOnBroker.main(new String[] {"-f", list, "SolverService", "NoService"}));
        assertEquals("List of currently registered services:\n1: AddService\n\n", call("-findall"));
        assertEquals("\"NoService\" is not registered", new broker(list).deregister("NoService"));
    }

    @Test
    public void brokerMainRegistersIntoTheNamedList() throws Exception {
        String other = new File(dir, "other.xml").getPath();
        // broker.main takes the list path first, then MSDL files, and prints the resulting list
        // after FINALLY. Reading it back through a new broker on the same path shows the
        // registration was stored in that file.
        assertTrue(Fixtures.output(() -> broker.main(new String[] {other, solve}))
            .contains("[dumbBroker] FINALLY:  <ServicesList>\n\t<service name=\"SolverService\">\n"
                      + "\t\t<problem-description ref=\"Equation Solving\"/>\n"));
        assertEquals("List of currently registered services:\n1: SolverService\n", new broker(other).listMathServices());
    }

    @Test
    public void prettyPrinterPrintsEachOpenMathFile() throws Exception {
        String plus = Fixtures.om(dir, "plus.xml", "<OMA><OMS cd=\"arith1\" name=\"plus\"/><OMI>1</OMI></OMA>");
        String text = Fixtures.om(dir, "text.xml", "<OMSTR>a</OMSTR>");
        // PrettyPrinter prints one OMOBJ block per file, indented two spaces per level, with
        // attributes in single quotes and a space before each closing tag of a text element.
        String printed = Fixtures.output(() -> PrettyPrinter.main(new String[] {plus, text}));
        assertTrue(printed.contains("\n<OMOBJ>\n  <OMA>\n    <OMS cd ='arith1' name ='plus'/>\n    <OMI>1 </OMI>\n  </OMA>\n</OMOBJ>\n"));
        assertTrue(printed.contains("\n<OMOBJ>\n  <OMSTR>a </OMSTR>\n</OMOBJ>\n"));
    }
}
