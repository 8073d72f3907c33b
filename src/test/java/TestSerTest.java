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
        assertTrue(printed.trim().endsWith("Testing deserialization...\n" + object));
    }
}
