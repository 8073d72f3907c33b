/*
 * Runs the SOAP clients against two SimpleAxisServer JVMs started once for the whole class: the
 * math service deployed from stubs/mathservice and the broker deployed from server-config.wsdd.
 * The clients' main methods run in this JVM and each test checks their captured output, except the
 * last, which runs a client in its own JVM. AddService and PlotService are registered once, and
 * every test shares that broker's list, so a test that adds services must remove them again. Three
 * OpenMath files supply the arguments sent to the services.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.namespace.QName;

import nl.tue.win.riaca.openmath.lang.OMObject;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SOAP jobs, against the broker and the stand-in math service, each in SimpleAxisServer. */
public class SoapJobsTest {

    /**
     * Shared by all tests: dir holds the servers' logs and temp files, and registered holds the
     * broker's answers to the two registrations. plus, text and number are the paths of the
     * argument files.
     */
    static File dir;
    static Process standIn, brokerServer;
    static int standInPort;
    static String brokerUrl, registered, plus, text, number;

    @BeforeClass
    public static void startServersAndRegisterTwoServices() throws Exception {
        dir = Fixtures.folder();
        standInPort = Fixtures.freePort();
        standIn = Fixtures.server(dir, "stubs/mathservice/server-config.wsdd", standInPort);
        int brokerPort = Fixtures.freePort();
        // Fixtures.server sets java.io.tmpdir to dir for both servers, so the broker's log files
        // land where aServiceIsCalledThroughTheBroker reads them.
        brokerServer = Fixtures.server(dir, "server-config.wsdd", brokerPort);
        brokerUrl = "http://localhost:" + brokerPort + "/axis/services/Broker";
        // The two answers are kept as one string and checked in registeredServicesAreListed, since
        // registration happens only here.
        registered = register("AddService", "addition") + register("PlotService", "plotting");
        plus = Fixtures.om(dir, "plus.xml", "<OMA><OMS cd=\"arith1\" name=\"plus\"/><OMI>1</OMI><OMI>2</OMI></OMA>");
        // The < is written as an entity in the file and must come back escaped in the answer.
        text = Fixtures.om(dir, "text.xml", "<OMSTR>x &lt; y</OMSTR>");
        number = Fixtures.om(dir, "number.xml", "<OMF dec=\"0.5\"/>");
    }

    @AfterClass
    public static void stopServers() {
        standIn.destroy();
        brokerServer.destroy();
    }

    static String register(String name, String problem) throws Exception {
        String msdl = Fixtures.msdl(dir, name, problem, standInPort);
        // BrokerCallFromService takes the broker URL, then -register and the MSDL path.
        return Fixtures.output(() -> BrokerCallFromService.main(new String[] {brokerUrl, "-register", msdl}));
    }

    static String client(String... args) throws Exception {
        return Fixtures.output(() -> BrokerCallFromClient.main(args));
    }

    /**
     * The math service answers with its operation name and the argument count, then each
     * argument's XML on its own numbered line, in the order the files are given.
     */
    static final String ANSWER = "runService received 3 argument(s)\n"
        + "0: <OMA><OMS cd=\"arith1\" name=\"plus\"/><OMI>1</OMI><OMI>2</OMI></OMA>\n"
        + "1: <OMSTR>x &lt; y</OMSTR>\n"
        + "2: <OMF dec=\"0.5\"/>";

    @Test
    public void registeredServicesAreListed() throws Exception {
        assertTrue(registered.contains("An answer from the broker is AddService\nRegList is in "));
        assertTrue(registered.contains("An answer from the broker is PlotService\nRegList is in "));
        assertTrue(client(brokerUrl, "-findall").contains("List of currently registered services:\n1: AddService\n2: PlotService\n"));
    }

    @Test
    public void findByNameAnswersTheAddressOrThatItIsNotRegistered() throws Exception {
        assertTrue(client(brokerUrl, "-findbyname", "plotservice")
            .contains("Service plotservice is available at " + Fixtures.standInUrl(standInPort)));
        // Both outcomes come back as answer text: a lower-case name still finds PlotService, and
        // an unknown name is reported as not registered.
        assertTrue(client(brokerUrl, "-findbyname", "NoService").contains("the service\"NoService\" is not registered"));
    }

    @Test
    public void findByProblemReferenceAndByKeyword() throws Exception {
        assertTrue(client(brokerUrl, "-findbypref", "ADDITION")
            .contains("Services for ADDITION:\n1: AddService is available at " + Fixtures.standInUrl(standInPort)));
        // The keyword plot matches PlotService only, so AddService must be absent from the whole
        // answer.
        String byKey = client(brokerUrl, "-findbykey", "plot");
        assertTrue(byKey.contains("Services matching keyword \"plot\":\n1: PlotService is available at "));
        assertFalse(byKey.contains("AddService"));
    }

    @Test
    public void aServiceIsCalledThroughTheBroker() throws Exception {
        assertTrue(client(brokerUrl, "AddService", plus, text, number)
            .contains("The answer from the service to the broker is \n" + ANSWER));
        // The broker's log file names are not fixed, so every file in dir starting with broker and
        // ending in .log is read and joined. The log must show the service name, its URL and the
        // result it got.
        File[] logs = dir.listFiles((d, name) -> name.startsWith("broker") && name.endsWith(".log"));
        String log = "";
        for (int i = 0; i < logs.length; i++) {
            log += new String(Files.readAllBytes(logs[i].toPath()));
        }
        assertTrue(log.contains("Calling service\nAddService\n URL " + Fixtures.standInUrl(standInPort)));
        assertTrue(log.contains("Result from service:\n" + ANSWER));
    }

    @Test
    public void anUnregisteredServiceIsNotFoundByTheBroker() throws Exception {
        // An unknown service is reported inside the broker's normal answer text.
        assertTrue(client(brokerUrl, "NoService", plus).contains("The answer from the service to the broker is \n\"NoService\" is not found"));
    }

    @Test
    public void aServiceIsCalledDirectlyAtTheAddressTheBrokerGives() throws Exception {
        // With -directcall the client takes the address from the broker and calls the service
        // itself, so the answer line lacks the words to the broker.
        assertTrue(client(brokerUrl, "-directcall", "AddService", plus, text, number)
            .contains("The answer from the service is \n" + ANSWER));
    }

    @Test
    public void mapleServiceClientCallsTheServiceItself() throws Exception {
        String url = Fixtures.standInUrl(standInPort);
        // MapleServiceClient is given the service URL itself, with no broker, then the argument
        // files.
        assertTrue(Fixtures.output(() -> MapleServiceClient.main(new String[] {url, plus, text, number}))
            .contains("The answer from the service is \n" + ANSWER));
    }

    @Test
    public void aServiceIsModifiedAndDeregistered() throws Exception {
        // Modify answers with the old name; afterwards OldName is gone and NewName is found by its
        // new problem reference. NewName is then deregistered, so the shared list ends as it
        // began, and a second deregister answers that it is not registered.
        register("OldName", "old");
        String msdl = Fixtures.msdl(dir, "NewName", "new", standInPort);
        assertTrue(Fixtures.output(() -> BrokerCallFromService.main(new String[] {brokerUrl, "-modify", "OldName", msdl}))
            .contains("An answer from the broker is OldName"));
        assertTrue(client(brokerUrl, "-findbyname", "OldName").contains("is not registered"));
        assertTrue(client(brokerUrl, "-findbypref", "new").contains("1: NewName is available at "));

        assertTrue(Fixtures.output(() -> BrokerCallFromService.main(new String[] {brokerUrl, "-deregister", "NewName"}))
            .contains("is NewName\nRegList is in "));
        assertTrue(client(brokerUrl, "-findbyname", "NewName").contains("is not registered"));
        assertTrue(Fixtures.output(() -> BrokerCallFromService.main(new String[] {brokerUrl, "-deregister", "NewName"}))
            .contains("is \"NewName\" is not registered"));
    }

    @Test
    public void callWrapServiceAndEchoElementAnswerOverSoap() throws Exception {
        // A raw Axis call. OpenMathSerializer.setTypeMapping lets the OMObject array be sent, and
        // callWrapService takes the service name, the operation and the arguments; the answer
        // shows they reach the service as simplify.
        Call call = (Call) new Service().createCall();
        OpenMathSerializer.setTypeMapping(call);
        call.setTargetEndpointAddress(new java.net.URL(brokerUrl));
        call.setOperationName(new QName(brokerUrl, "callWrapService"));
        OMObject[] args = OpenMathDeserializer.getOMArguments(new String[] {text});
        assertEquals("simplify received 1 argument(s)\n0: <OMSTR>x &lt; y</OMSTR>",
                     call.invoke(new Object[] {"AddService", "simplify", args}));

        call = (Call) new Service().createCall();
        // ServiceAttr travels as a bean under the type urn:Broker ServiceAttr, and echoElement
        // answers with 1 appended to both fields.
        QName type = new QName("urn:Broker", "ServiceAttr");
        call.registerTypeMapping(ServiceAttr.class, type, new BeanSerializerFactory(ServiceAttr.class, type),
                                 new BeanDeserializerFactory(ServiceAttr.class, type));
        call.setTargetEndpointAddress(new java.net.URL(brokerUrl));
        call.setOperationName(new QName(brokerUrl, "echoElement"));
        ServiceAttr echo = (ServiceAttr) call.invoke(new Object[] {new ServiceAttr("uri", "op")});
        assertEquals("uri1", echo.getURI());
        assertEquals("op1", echo.getOperation());
    }

    @Test
    public void aMissingArgumentEndsTheClientWithItsError() throws Exception {
        File log = new File(dir, "client.log");
        // Runs in a JVM of its own because the client ends with exit status 1 when the name after
        // -findbyname is missing, which would end the test run in this JVM. Its error is read from
        // the log, which also receives the merged error stream.
        Process client = Fixtures.java(log, "BrokerCallFromClient", brokerUrl, "-findbyname");
        assertEquals(1, client.waitFor());
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("ERROR: please specify service name"));
    }
}
