/*
 * Registers Apache Axis type mappings that bind OpenMath object classes to their XML element
 * names, and reads OpenMath XML from a local file or web address into OMObject values.
 * setTypeMapping binds the top-level object type to dedicated serializer and deserializer
 * factories and the other element types to Axis bean factories. It loads each class by name once
 * and caches it in static fields that every later call reuses. getOMArguments passes each argument
 * through getMathArgument, which opens the source with getBuffReader, reads it whole and parses
 * the text with OMXMLReader.
 */
import at.ac.tellerio.risc.openmath.util.OMObjectDeserializerFactory;
import at.ac.tellerio.risc.openmath.util.OMObjectSerializerFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.namespace.QName;

import nl.tue.win.riaca.openmath.io.OMXMLReader;
import nl.tue.win.riaca.openmath.lang.OMObject;

import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.xml.sax.InputSource;

public class OpenMathSerializer {

    /**
     * Each cached Class starts null and is filled by the first setTypeMapping call, so later calls
     * skip the lookup by name.
     */
    static Class omObjectClass = null;
    static Class omObjectSerializerClass = null;
    static Class omObjectDeserializerClass = null;

    /**
     * Element classes mapped with bean factories; each one serves both as the mapped Java type and
     * as the target type of its two factories.
     */
    static Class omSymbolClass = null;
    static Class omErrorClass = null;
    static Class omStringClass = null;
    static Class omByteArrayClass = null;
    static Class omBindingClass = null;
    static Class omVariableClass = null;
    static Class omIntegerClass = null;
    static Class omFloatClass = null;
    static Class omAttributionClass = null;
    static Class omApplicationClass = null;

    /**
     * Method to register own serialization factories for own object..
     *
     */
    public static void setTypeMapping(Call call) {

        // Every QName below shares this namespace, and Axis matches an element by namespace plus
        // local name, so an element in another namespace does not match these mappings.
        String NS_OPENMATH = "http://www.openmath.org/OpenMath";

        // One qualified name per OpenMath element; each is passed both to registerTypeMapping and
        // to its factories, so the name written on output is the same one matched on input.
        QName qnamedef_omobj = new QName(NS_OPENMATH, "OMOBJ");
        QName qnamedef_oms = new QName(NS_OPENMATH, "OMS");
        QName qnamedef_omb = new QName(NS_OPENMATH, "OMBIND");
        QName qnamedef_oma = new QName(NS_OPENMATH, "OMA");
        QName qnamedef_omv = new QName(NS_OPENMATH, "OMV");
        QName qnamedef_omf = new QName(NS_OPENMATH, "OMF");
        QName qnamedef_omi = new QName(NS_OPENMATH, "OMI");
        QName qnamedef_omstr = new QName(NS_OPENMATH, "OMSTR");
        QName qnamedef_omattr = new QName(NS_OPENMATH, "OMATTR");
        QName qnamedef_ome = new QName(NS_OPENMATH, "OME");
        QName qnamedef_omba = new QName(NS_OPENMATH, "OMB");


        // The top-level object uses the custom factories rather than bean factories; each ternary
        // loads its class on first use, stores it in the field and yields it, and on later calls
        // yields the stored value.
        call.registerTypeMapping((omObjectClass == null ? (omObjectClass = classForName("nl.tue.win.riaca.openmath.lang.OMObject"))
                : omObjectClass), qnamedef_omobj,
                new OMObjectSerializerFactory((omObjectSerializerClass == null
                    ? (omObjectSerializerClass = classForName(
                        "at.ac.tellerio.risc.openmath.util.OMObjectSerializer")) : omObjectSerializerClass), qnamedef_omobj),
                new OMObjectDeserializerFactory((omObjectDeserializerClass == null
                        ? (omObjectDeserializerClass = classForName(
                            "at.ac.tellerio.risc.openmath.util.OMObjectDeserializer")) : omObjectDeserializerClass), qnamedef_omobj));

        // Symbols map to OMS through bean factories, which serialize by the class's bean
        // properties; the same field appears three times, and by the time the second and third
        // ternaries run, the first has already filled it.
        call.registerTypeMapping((omSymbolClass == null ? (omSymbolClass = classForName("nl.tue.win.riaca.openmath.lang.OMSymbol"))
                : omSymbolClass), qnamedef_oms, new BeanSerializerFactory((omSymbolClass == null
                    ? (omSymbolClass = classForName("nl.tue.win.riaca.openmath.lang.OMSymbol"))
                    : omSymbolClass), qnamedef_oms),
                new BeanDeserializerFactory((omSymbolClass == null
                    ? (omSymbolClass = classForName("nl.tue.win.riaca.openmath.lang.OMSymbol"))
                    : omSymbolClass), qnamedef_oms));

        // Errors map to OME with the same bean-factory pattern.
        call.registerTypeMapping((omErrorClass == null ? (omErrorClass = classForName("nl.tue.win.riaca.openmath.lang.OMError"))
                : omErrorClass), qnamedef_ome, new BeanSerializerFactory((omErrorClass == null
                    ? (omErrorClass = classForName("nl.tue.win.riaca.openmath.lang.OMError"))
                    : omErrorClass), qnamedef_ome),
                new BeanDeserializerFactory((omErrorClass == null
                    ? (omErrorClass = classForName("nl.tue.win.riaca.openmath.lang.OMError"))
                    : omErrorClass), qnamedef_ome));

        // Strings map to OMSTR.
        call.registerTypeMapping((omStringClass == null ? (omStringClass = classForName("nl.tue.win.riaca.openmath.lang.OMString"))
                : omStringClass), qnamedef_omstr, new BeanSerializerFactory((omStringClass == null
                    ? (omStringClass = classForName("nl.tue.win.riaca.openmath.lang.OMString"))
                    : omStringClass), qnamedef_omstr),
                new BeanDeserializerFactory((omStringClass == null
                    ? (omStringClass = classForName("nl.tue.win.riaca.openmath.lang.OMString"))
                    : omStringClass), qnamedef_omstr));

        // Byte arrays map to OMB.
        call.registerTypeMapping(
                (omByteArrayClass == null ? (omByteArrayClass = classForName("nl.tue.win.riaca.openmath.lang.OMByteArray"))
                    : omByteArrayClass), qnamedef_omba,
                new BeanSerializerFactory((omByteArrayClass == null
                    ? (omByteArrayClass = classForName("nl.tue.win.riaca.openmath.lang.OMByteArray"))
                    : omByteArrayClass), qnamedef_omba),
                new BeanDeserializerFactory((omByteArrayClass == null
                    ? (omByteArrayClass = classForName("nl.tue.win.riaca.openmath.lang.OMByteArray"))
                    : omByteArrayClass), qnamedef_omba));

        // Bindings map to OMBIND.
        call.registerTypeMapping((omBindingClass == null ? (omBindingClass = classForName("nl.tue.win.riaca.openmath.lang.OMBinding"))
                : omBindingClass), qnamedef_omb, new BeanSerializerFactory((omBindingClass == null
                    ? (omBindingClass = classForName("nl.tue.win.riaca.openmath.lang.OMBinding"))
                    : omBindingClass), qnamedef_omb),
                new BeanDeserializerFactory((omBindingClass == null
                    ? (omBindingClass = classForName("nl.tue.win.riaca.openmath.lang.OMBinding"))
                    : omBindingClass), qnamedef_omb));

        // Variables map to OMV.
        call.registerTypeMapping(
                (omVariableClass == null ? (omVariableClass = classForName("nl.tue.win.riaca.openmath.lang.OMVariable"))
                    : omVariableClass), qnamedef_omv,
                new BeanSerializerFactory((omVariableClass == null
                    ? (omVariableClass = classForName("nl.tue.win.riaca.openmath.lang.OMVariable"))
                    : omVariableClass), qnamedef_omv),
                new BeanDeserializerFactory((omVariableClass == null
                    ? (omVariableClass = classForName("nl.tue.win.riaca.openmath.lang.OMVariable"))
                    : omVariableClass), qnamedef_omv));

        // Integers map to OMI.
        call.registerTypeMapping((omIntegerClass == null ? (omIntegerClass = classForName("nl.tue.win.riaca.openmath.lang.OMInteger"))
                : omIntegerClass), qnamedef_omi, new BeanSerializerFactory((omIntegerClass == null
                    ? (omIntegerClass = classForName("nl.tue.win.riaca.openmath.lang.OMInteger"))
                    : omIntegerClass), qnamedef_omi),
                new BeanDeserializerFactory((omIntegerClass == null
                    ? (omIntegerClass = classForName("nl.tue.win.riaca.openmath.lang.OMInteger"))
                    : omIntegerClass), qnamedef_omi));

        // Floats map to OMF.
        call.registerTypeMapping((omFloatClass == null ? (omFloatClass = classForName("nl.tue.win.riaca.openmath.lang.OMFloat"))
                : omFloatClass), qnamedef_omf, new BeanSerializerFactory((omFloatClass == null
                    ? (omFloatClass = classForName("nl.tue.win.riaca.openmath.lang.OMFloat"))
                    : omFloatClass), qnamedef_omf),
                new BeanDeserializerFactory((omFloatClass == null
                    ? (omFloatClass = classForName("nl.tue.win.riaca.openmath.lang.OMFloat"))
                    : omFloatClass), qnamedef_omf));

        // Attributions map to OMATTR.
        call.registerTypeMapping(
                (omAttributionClass == null ? (omAttributionClass = classForName("nl.tue.win.riaca.openmath.lang.OMAttribution"))
                    : omAttributionClass), qnamedef_omattr,
                new BeanSerializerFactory((omAttributionClass == null
                    ? (omAttributionClass = classForName("nl.tue.win.riaca.openmath.lang.OMAttribution"))
                    : omAttributionClass), qnamedef_omattr),
                new BeanDeserializerFactory((omAttributionClass == null
                    ? (omAttributionClass = classForName("nl.tue.win.riaca.openmath.lang.OMAttribution"))
                    : omAttributionClass), qnamedef_omattr));

        // Applications map to OMA.
        call.registerTypeMapping(
                (omApplicationClass == null ? (omApplicationClass = classForName("nl.tue.win.riaca.openmath.lang.OMApplication"))
                    : omApplicationClass), qnamedef_oma,
                new BeanSerializerFactory((omApplicationClass == null
                    ? (omApplicationClass = classForName("nl.tue.win.riaca.openmath.lang.OMApplication"))
                    : omApplicationClass), qnamedef_oma),
                new BeanDeserializerFactory((omApplicationClass == null
                    ? (omApplicationClass = classForName("nl.tue.win.riaca.openmath.lang.OMApplication"))
                    : omApplicationClass), qnamedef_oma));
    }

    /**
     * Converts the given String[] args to an array of OMObject
     */
    public static OMObject[] getOMArguments(String[] args) throws Exception {

        // Offset 0, so every argument is converted.
        return getOMArguments(args, 0);
    }

    /**
     * Converts the arguments from index nFirst onward, so the result has args.length - nFirst
     * entries; for example, 5 arguments with nFirst 2 give 3 objects built from args[2], args[3]
     * and args[4]. An nFirst larger than args.length makes the array size negative, and Java
     * throws NegativeArraySizeException.
     */
    public static OMObject[] getOMArguments(String[] args, int nFirst) throws Exception {

        OMObject[] omargs = new OMObject[args.length - nFirst];

        for(int i = 0; i < args.length - nFirst ; i++) {
            // i fills the result from 0 while i + nFirst reads from the shifted position in args;
            // each argument names a source to read, not XML text.
            omargs[i] = getMathArgument(args[i + nFirst]);
        }        

        return omargs;
    }

    /**
     * Method to convert input string into OpenMath object
     */
    public static OMObject getMathArgument(String arg) throws Exception {

        // The argument is a location, not XML; getBuffReader decides whether it is read over the
        // network or from disk.
        BufferedReader buffered_reader = getBuffReader(arg);
        System.out.println("arg = " + arg);

        OMObject mathObject;

        String line;
        String xmlInput = "";

        // Lines are joined with their line breaks, so attributes and text spread over several
        // lines keep their separators. The whole input is read before parsing starts.
        while( null != (line = buffered_reader.readLine())) {
            xmlInput = xmlInput.concat(line).concat("\n");
        }
        // Closed once reading is done, so the file or connection is released before parsing
        // begins.
        buffered_reader.close();

        // OMXMLReader parses the collected text from memory, and the OMObject it builds is
        // returned as it is.
        mathObject = (new OMXMLReader(new InputSource(new StringReader(xmlInput)))).readObject();

        return mathObject;
    }

    public static BufferedReader getBuffReader(String mathML_URL) throws Exception {

        BufferedReader buffered_reader;

        // Only strings that start with "http:" or "www" are opened as URLs; any other string,
        // including one that starts with "https:", is opened as a file path.
        if ( mathML_URL.startsWith("http:") || mathML_URL.startsWith("www") ) {

            URL url = new URL ( mathML_URL.startsWith("www") ? "http://" + mathML_URL : mathML_URL );
            InputStream inStream = url.openStream();
            System.out.println("Connection with " + mathML_URL + " has been established");
            // No charset is given, so bytes are decoded with the platform default encoding.
            InputStreamReader reader = new InputStreamReader (inStream);

            buffered_reader = new BufferedReader(reader);
        }
        else {
            // FileReader also decodes with the default encoding, and a path that cannot be opened
            // throws FileNotFoundException to the caller.
            buffered_reader = new BufferedReader(new FileReader(mathML_URL));
        }

        return buffered_reader;
    }

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so this
     * method can be called inside the ternaries of setTypeMapping, which declares no checked
     * exceptions.
     */
    static Class classForName(String name) {
        try {
            return (Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
