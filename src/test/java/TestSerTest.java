/*
 * Checks TestSer's main on two inputs. An OpenMath file has its SOAP message printed and then read
 * back to the same object XML. With the second argument soap, a SOAP message file is read back to
 * its OpenMath object.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;

import at.ac.tellerio.risc.openmath.util.TestSer;

import org.junit.Test;

public class TestSerTest {

    @Test
    public void anOpenMathObjectComesBackFromItsSoapMessage() throws Exception {
        String object = "<OMA><OMS cd=\"arith1\" name=\"plus\"/><OMI>1</OMI><OMF dec=\"2.5\"/><OMSTR>a &amp; b</OMSTR></OMA>";
        String file = Fixtures.om(Fixtures.folder(), "plus.xml", object);

        String printed = Fixtures.output(() -> TestSer.main(new String[] {file}));

        assertTrue(printed.contains("Serialized msg:"));
        assertTrue(printed.contains("xsi:type=\"ns3:OMA\""));
        // The escaped &amp; in the string must survive the round trip unchanged.
        assertTrue(printed.trim().endsWith("Testing deserialization...\n" + object));
    }

    @Test
    public void withASecondArgumentTheFileIsReadAsASoapMessage() throws Exception {
        // The message types the body as om:OMOBJ and gives the integer as a value element inside
        // om:OMI.
        String message = Fixtures.write(Fixtures.folder(), "message.xml",
            "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:om=\"http://www.openmath.org/OpenMath\"><e:Body><method1 e:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
            + "<struct xsi:type=\"om:OMOBJ\"><om:OMI><value>42</value></om:OMI></struct></method1></e:Body></e:Envelope>");

        String printed = Fixtures.output(() -> TestSer.main(new String[] {message, "soap"}));

        assertTrue(printed.trim().endsWith("\n<OMI>42</OMI>"));
    }
}
