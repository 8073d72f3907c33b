import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class LocalToolsTest {

    @Test
    public void aServiceRegisteredInAListIsFoundByName() throws Exception {
        File dir = Fixtures.folder();
        String list = new File(dir, "list.xml").getPath();
        String msdl = Fixtures.msdl(dir, "AddService", "addition", 16662);

        Fixtures.output(() -> RegisterOnBroker.main(new String[] {"-f", list, msdl}));
        String printed = Fixtures.output(() -> CallMathService.main(new String[] {"-f", list, "-findbyname", "addservice"}));

        assertTrue(printed.contains("Answer from math service: \nURI = " + Fixtures.standInUrl(16662) + "\nOperation = runService"));
    }
}
