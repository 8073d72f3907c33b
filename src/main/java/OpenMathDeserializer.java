import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;

import nl.tue.win.riaca.openmath.io.OMXMLReader;
import nl.tue.win.riaca.openmath.lang.OMObject;

import org.xml.sax.InputSource;

/**
 * class <code>OpenMathDeserializer</code>
 * 
 * OpenMathDeserializer class provides the functionality of translating
 * MathInfoServices arguments' mathematical content (in the form of mathematical
 * terms encoded as OPENMATH) which are accessible locally or through an
 * internet connection into the proper format that the MathWeb Framework supports.
 * 
 */

public class OpenMathDeserializer {

  /**
   * Each argument is a local file path or web address, parsed into one OMObject in the same order.
   */
  public static OMObject[] getOMArguments(String[] cmdArgs)
    throws Exception {

    OMObject[] args = new OMObject[cmdArgs.length];

    for (int i = 0; i < cmdArgs.length; i++) {

      args[i] = getMathArgument(cmdArgs[i]);
      System.out.println(i+": "+args[i]);
    }
    return args;
  }


  /**
   * Skips the first num arguments: for 5 arguments and num 2, cmdArgs[2] to cmdArgs[4] give 3
   * objects. A num larger than the argument count makes the array size negative and throws.
   */
  public static OMObject[] getOMArguments(String[] cmdArgs, int num)
    throws Exception {

    OMObject[] args = new OMObject[cmdArgs.length-num];

    for (int i = 0; i < args.length; i++) {

      args[i] = getMathArgument(cmdArgs[i+num]);
      System.out.println(i+": "+args[i]);
    }

    return args;
  }


  public static OMObject getMathArgument(String arg)
    throws Exception {

    BufferedReader buffReader = getBuffReader(arg);
    System.out.println("arg = "+arg);
    String line;
    // Lines are joined with their line breaks before the whole text is parsed as one XML
    // object.
    String strArg = "";

    while ((null != (line = buffReader.readLine()))) strArg += line + "\n";
    buffReader.close();

    return new OMXMLReader(new InputSource(new StringReader(strArg))).readObject();
  }


  public static BufferedReader getBuffReader(String arg)
    throws Exception {

    InputStream stream;
    BufferedReader buffReader;
    System.out.println(">> "+ arg);

    // Only "http:" and "www" prefixes are fetched remotely; anything else, "https:" included, is
    // opened as a file path.
    if (arg.startsWith("http:") || arg.startsWith("www")){

      /*
       * argument is URL, so we have to connect
       * with it and process its content
       */

      // a bare "www..." address has no protocol, which URL requires
      String address = arg.startsWith("www") ? "http://" + arg : arg;
      stream = new URL(address).openStream();
      System.out.println("Connection with "+ arg +" has been established");
      InputStreamReader inputReader = new InputStreamReader(stream);
      buffReader = new BufferedReader(inputReader);
    }
    else
      buffReader = new BufferedReader(new FileReader(arg));

    return buffReader;
  }

}
