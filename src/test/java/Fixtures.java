import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** Files, servers and captured output for the tests. */
public class Fixtures {

    public interface Main {
        void run() throws Exception;
    }

    /** A new empty folder under the build's target folder. */
    public static File folder() throws IOException {
        new File("target").mkdirs();
        return Files.createTempDirectory(new File("target").toPath(), "jobs").toFile();
    }

    public static String write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file.getAbsolutePath();
    }

    /** An OpenMath file holding the given object. */
    public static String om(File dir, String name, String object) throws IOException {
        return write(dir, name, "<OMOBJ xmlns=\"http://www.openmath.org/OpenMath\">\n  " + object + "\n</OMOBJ>\n");
    }

    /** An MSDL, and the WSDL it names, for a service at the stand-in math service on the port. */
    public static String msdl(File dir, String name, String problem, int port) throws IOException {
        String wsdl = write(dir, name + ".wsdl",
            "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\">"
            + "<portType name=\"P\"><operation name=\"runService\"/></portType>"
            + "<service name=\"S\"><port name=\"Q\"><soap:address location=\"" + standInUrl(port) + "\"/></port></service>"
            + "</definitions>");
        return write(dir, name + ".msdl",
            "<service name=\"" + name + "\" xmlns=\"http://monet.nag.co.uk/monet/ns\">"
            + "<problem href=\"" + problem + "\"/><service-interface-description href=\"" + wsdl + "\"/></service>");
    }

    public static String standInUrl(int port) {
        return "http://localhost:" + port + "/axis/services/MathService";
    }

    /** What the code prints on standard output and standard error while it runs. */
    public static String output(Main main) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(bytes, true);
        System.setOut(capture);
        System.setErr(capture);
        try {
            main.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        out.print(bytes);
        return bytes.toString();
    }

    public static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** A Java program of this build, run in a JVM of its own as the README starts it. */
    public static Process java(File log, String... args) throws IOException {
        String[] command = new String[args.length + 3];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, command, 3, args.length);
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
    }

    /** SimpleAxisServer on the port with the deployment file, once it takes connections. */
    public static Process server(File dir, String config, int port) throws Exception {
        Process server = java(new File(dir, "server" + port + ".log"), "-Daxis.ServerConfigFile=" + config,
            "-Djava.io.tmpdir=" + dir, "org.apache.axis.transport.http.SimpleAxisServer", "-p", "" + port);
        for (int i = 0; i < 300; i++) {
            try {
                new Socket("localhost", port).close();
                return server;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        server.destroy();
        throw new IOException("no server on port " + port);
    }
}
