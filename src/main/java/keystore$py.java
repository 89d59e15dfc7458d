/*
 * Builds two Java keystores from certificate and private-key files found in the working directory,
 * running as a Jython module. The module body imports the Java security and I/O classes, builds
 * the ids map of hash strings to names, defines the IdentityStore class and three helper
 * functions, and calls main only when run as the main script. IdentityStore keeps one KeyStore in
 * its ks attribute: create or load sets it, and add_cert, add_key and save then act on it, so the
 * constructor must run first. main fills one store with key entries and saves it to the signatory
 * file, then fills a fresh store with certificate entries only and saves it to the public file.
 * Every body is reached through call_function, whose switch index must match the index given to
 * each code object in the constructor.
 */
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyDictionary;
import org.python.core.PyException;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyInteger;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyString;
import org.python.core.imp;

/**
 * All constants and code objects are static and are assigned only in the constructor, so any code
 * that reads them before an instance is built sees null.
 */
public class keystore$py extends PyFunctionTable implements PyRunnable {
    /**
     * Passed to every Py.newCode call so each code object dispatches back into call_function on
     * this instance.
     */
    static keystore$py self;
    static PyString DEFAULT_PASSWORD;
    static PyString CERT_SUFFIX;
    static PyString KEYSTORE_TYPE_JKS;
    static PyString CREATE_DOC;
    static PyString ADD_KEY_PAIR_DOC;
    static PyString ADD_CERT_MODULE_DOC;
    static PyString WARNING_PREFIX;
    static PyString ADD_JAR_PATH_DOC;
    static PyString LAB_NAME;
    static PyString ADD_KEY_DOC;
    static PyString SAVE_DOC;
    static PyString BOB_HASH;
    static PyString CERT_TYPE;
    static PyString DEFAULT_FILENAME;
    static PyString LOAD_DOC;
    static PyString PATH_SEPARATOR;
    static PyString LAB_HASH;
    static PyString ALICE_HASH;
    static PyString GENI_HASH;
    static PyString FILE_NAME;
    static PyString BOB_NAME;
    static PyString GENI_NAME;
    static PyString PUBLIC_FILENAME;
    static PyString ALICE_NAME;
    static PyString MAIN_DOC;
    static PyString INIT_DOC;
    static PyString USR_SHARE_JAVA;
    static PyString MAIN_MODULE_NAME;
    static PyString RSA_KEY_TYPE;
    static PyString NOT_IN_CLASSPATH_SUFFIX;
    static PyString TOMCAT_WEBAPPS_LIB;
    static PyString LOAD_CERT_DOC;
    static PyString ADD_CERT_DOC;
    static PyString SIGNATORY_FILENAME;
    static PyString LOAD_KEY_DOC;
    static PyString KEY_SUFFIX;
    static PyString TOMCAT_COMMON_LIB;
    static PyString USR_LOCAL_JAVA;
    static PyString BYTE_TYPECODE;
    /**
     * Multiplied as a one-element list by a file length in load_key to build a zero-filled byte
     * buffer of that size.
     */
    static PyInteger ZERO;

    /**
     * Returned by getMain and bound to function index 0, the module body.
     */
    static PyCode MODULE_CODE;

    static PyCode IDENTITY_STORE_CODE;
    static PyCode INIT_CODE, LOAD_CODE, LOAD_CERT_CODE;
    static PyCode LOAD_KEY_CODE, IDENTITY_ADD_CERT_CODE;
    static PyCode ADD_KEY_CODE, SAVE_CODE, CREATE_CODE;
    static PyCode ADD_JAR_PATH_CODE, ADD_KEY_PAIR_CODE;
    static PyCode ADD_CERT_CODE, MAIN_CODE;

    /**
     * Runs the module top level; setline records the current source position for tracebacks, and
     * at module level setlocal writes the global namespace, which is why the functions later read
     * these names with getglobal.
     */
    public PyObject moduleBody(PyFrame frame) {
        frame.setglobal("__file__", FILE_NAME);

        frame.setline(2);
        frame.setlocal("array", imp.importOne("array", frame));
        frame.setline(3);
        frame.setlocal("os", imp.importOne("os", frame));
        frame.setline(4);
        frame.setlocal("sys", imp.importOne("sys", frame));
        frame.setline(6);
        frame.setlocal("Exception", imp.importFrom("java.lang", new String[] {"Exception"}, frame)[0]);
        frame.setline(7);
        frame.setlocal("KeyStore", imp.importFrom("java.security", new String[] {"KeyStore"}, frame)[0]);
        frame.setline(8);
        frame.setlocal("KeyFactory", imp.importFrom("java.security", new String[] {"KeyFactory"}, frame)[0]);
        frame.setline(9);
        frame.setlocal("CertificateFactory", imp.importFrom("java.security.cert", new String[] {"CertificateFactory"}, frame)[0]);
        frame.setline(10);
        frame.setlocal("X509Certificate", imp.importFrom("java.security.cert", new String[] {"X509Certificate"}, frame)[0]);
        frame.setline(11);
        frame.setlocal("PKCS8EncodedKeySpec", imp.importFrom("java.security.spec", new String[] {"PKCS8EncodedKeySpec"}, frame)[0]);
        frame.setline(12);
        frame.setlocal("DataInputStream", imp.importFrom("java.io", new String[] {"DataInputStream"}, frame)[0]);
        frame.setline(13);
        frame.setlocal("File", imp.importFrom("java.io", new String[] {"File"}, frame)[0]);
        frame.setline(14);
        frame.setlocal("FileInputStream", imp.importFrom("java.io", new String[] {"FileInputStream"}, frame)[0]);
        frame.setline(15);
        frame.setlocal("FileOutputStream", imp.importFrom("java.io", new String[] {"FileOutputStream"}, frame)[0]);
        frame.setline(16);
        frame.setlocal("FileReader", imp.importFrom("java.io", new String[] {"FileReader"}, frame)[0]);
        frame.setline(18);
        // Maps each hash string to a name; main iterates over the keys, so the processing order
        // follows the dictionary and not this listing.
        frame.setlocal("ids", new PyDictionary(new PyObject[] {
GENI_HASH, GENI_NAME,
LAB_HASH, LAB_NAME,
ALICE_HASH, ALICE_NAME,
BOB_HASH, BOB_NAME
            }));

        frame.setline(23);
        // The class body runs IDENTITY_STORE_CODE (index 1), and the locals it returns become the
        // class attributes of IdentityStore.
        frame.setlocal("IdentityStore", Py.makeClass("IdentityStore", new PyObject[] {frame.getname("object")}, IDENTITY_STORE_CODE, null));
        frame.setline(106);
        // Each function shares the module globals, so names such as ids, sys and IdentityStore are
        // resolved when the function is called, not when it is defined.
        frame.setlocal("add_jar_path", new PyFunction(frame.f_globals, Py.EmptyObjects, ADD_JAR_PATH_CODE, ADD_JAR_PATH_DOC));
        frame.setline(117);
        frame.setlocal("add_key_pair", new PyFunction(frame.f_globals, Py.EmptyObjects, ADD_KEY_PAIR_CODE, ADD_KEY_PAIR_DOC));
        frame.setline(126);
        frame.setlocal("add_cert", new PyFunction(frame.f_globals, Py.EmptyObjects, ADD_CERT_CODE, ADD_CERT_MODULE_DOC));
        frame.setline(134);
        frame.setlocal("main", new PyFunction(frame.f_globals, Py.EmptyObjects, MAIN_CODE, MAIN_DOC));
        frame.setline(157);
        // Importing the module only defines names; keystores are built only when it runs as the
        // main script, and main receives sys.argv without reading it.
        if (frame.getname("__name__")._eq(MAIN_MODULE_NAME).__nonzero__()) {
            frame.setline(158);
            frame.getname("main").__call__(frame.getname("sys").__getattr__("argv"));
        }
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Builds the class namespace; each defaults array fills the trailing parameters of its
     * function, counted from the end of the names given to its code object.
     */
    public PyObject identityStoreBody(PyFrame frame) {
        frame.setline(25);
        // Defaults for type, passwd and filename, so IdentityStore() with no arguments takes the
        // create branch with a JKS store and the default password.
        frame.setlocal("__init__", new PyFunction(frame.f_globals, new PyObject[] {
KEYSTORE_TYPE_JKS, DEFAULT_PASSWORD, frame.getname("None")
            }, INIT_CODE, INIT_DOC));
        frame.setline(33);
        frame.setlocal("load", new PyFunction(frame.f_globals, Py.EmptyObjects, LOAD_CODE, LOAD_DOC));
        frame.setline(45);
        frame.setlocal("load_cert", new PyFunction(frame.f_globals, Py.EmptyObjects, LOAD_CERT_CODE, LOAD_CERT_DOC));
        frame.setline(54);
        // Only keyType is defaulted, so load_key needs a key file, and an RSA key is assumed
        // unless a type is passed.
        frame.setlocal("load_key", new PyFunction(frame.f_globals, new PyObject[] {
RSA_KEY_TYPE
            }, LOAD_KEY_CODE, LOAD_KEY_DOC));
        frame.setline(69);
        frame.setlocal("add_cert", new PyFunction(frame.f_globals, Py.EmptyObjects, IDENTITY_ADD_CERT_CODE, ADD_CERT_DOC));
        frame.setline(77);
        // Only the last parameter, passwd, has a default; alias, keyFile and certFiles must be
        // passed, and passwd protects the key entry itself.
        frame.setlocal("add_key", new PyFunction(frame.f_globals, new PyObject[] {
DEFAULT_PASSWORD
            }, ADD_KEY_CODE, ADD_KEY_DOC));
        frame.setline(88);
        frame.setlocal("save", new PyFunction(frame.f_globals, Py.EmptyObjects, SAVE_CODE, SAVE_DOC));
        frame.setline(95);
        frame.setlocal("create", new PyFunction(frame.f_globals, Py.EmptyObjects, CREATE_CODE, CREATE_DOC));
        return frame.getf_locals();
    }

    /**
     * Slots 0 to 3 are self, type, passwd and filename, in the order of initNames; create and load
     * both set self.ks and return that same store, so the assignment here stores the same object.
     */
    public PyObject init(PyFrame frame) {
        frame.setline(28);
        frame.setline(29);
        if (frame.getlocal(3)._eq(frame.getglobal("None")).__nonzero__()) {
            frame.setline(30);
            // Without a filename, a new empty store is written to DEFAULT_FILENAME in the current
            // directory, replacing that file on every such construction.
            frame.getlocal(0).__setattr__("ks", frame.getlocal(0).invoke("create", new PyObject[] {frame.getlocal(1), frame.getlocal(2), DEFAULT_FILENAME}));
        } else {
            frame.setline(31);
            frame.getlocal(0).__setattr__("ks", frame.getlocal(0).invoke("load", new PyObject[] {frame.getlocal(1), frame.getlocal(2), frame.getlocal(3)}));
        }
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Slots are self, type, passwd, fname and inStream; the loaded KeyStore becomes self.ks and is
     * also returned.
     */
    public PyObject load(PyFrame frame) {
        frame.setline(37);
        frame.setline(38);
        // An unknown keystore type fails here, before any file is opened.
        frame.getlocal(0).__setattr__("ks", frame.getglobal("KeyStore").invoke("getInstance", frame.getlocal(1)));
        frame.setline(39);
        // The stream is opened before the try block, so if opening fails there is no stream to
        // close and the error propagates.
        frame.setlocal(4, frame.getglobal("FileInputStream").__call__(frame.getlocal(3)));
        try {
            frame.setline(40);
            // KeyStore.load throws if the password does not match or the file is not of the
            // requested type; the stream is closed either way.
            frame.getlocal(0).__getattr__("ks").invoke("load", frame.getlocal(4), frame.getlocal(2));
        } finally {
            frame.setline(41);
            if (frame.getlocal(4)._eq(frame.getglobal("None")).__not__().__nonzero__()) {
                frame.setline(42);
                frame.getlocal(4).invoke("close");
            }
        }
        frame.setline(43);
        PyObject ks = frame.getlocal(0).__getattr__("ks");
        frame.f_lasti = -1;
        return ks;
    }

    /**
     * Reads a single certificate from certFile; an X.509 CertificateFactory accepts DER bytes or
     * Base64 text between BEGIN and END markers, and a parse error propagates after the stream is
     * closed.
     */
    public PyObject load_cert(PyFrame frame) {
        frame.setline(48);
        frame.setline(49);
        // The factory is created before the file is opened, so an unsupported certificate type
        // fails without touching the file.
        frame.setlocal(4, frame.getglobal("CertificateFactory").invoke("getInstance", CERT_TYPE));
        frame.setline(50);
        frame.setlocal(2, frame.getglobal("FileInputStream").__call__(frame.getlocal(1)));
        try {
            frame.setline(51);
            frame.setlocal(3, frame.getlocal(4).invoke("generateCertificate", frame.getlocal(2)));
        } finally {
            frame.getlocal(2).invoke("close");
        }
        frame.setline(52);
        PyObject cert = frame.getlocal(3);
        frame.f_lasti = -1;
        return cert;
    }

    /**
     * Reads the whole key file into memory and decodes it as an unencrypted PKCS#8 private key of
     * keyType; the key file must hold raw DER bytes, as PKCS8EncodedKeySpec takes no text
     * encoding.
     */
    public PyObject load_key(PyFrame frame) {
        frame.setline(57);
        frame.setline(58);
        frame.setlocal(5, frame.getglobal("File").__call__(frame.getlocal(1)));
        frame.setline(59);
        frame.setlocal(6, frame.getglobal("FileInputStream").__call__(frame.getlocal(1)));
        frame.setline(60);
        frame.setlocal(9, frame.getglobal("DataInputStream").__call__(frame.getlocal(6)));
        frame.setline(61);
        // The buffer length comes from File.length; a 1218-byte file gives a list of 1218 zeros,
        // so an array of 1218 signed bytes that Jython passes to Java as a byte[].
        frame.setlocal(4, frame.getglobal("array").invoke("array", BYTE_TYPECODE, new PyList(new PyObject[] {ZERO})._mul(frame.getlocal(5).invoke("length"))));
        frame.setline(62);
        // readFully fills the buffer exactly and raises EOFException if the file holds fewer bytes
        // than its reported length.
        frame.getlocal(9).invoke("readFully", frame.getlocal(4));
        frame.setline(63);
        frame.getlocal(9).invoke("close");
        frame.setline(64);
        frame.setlocal(8, frame.getglobal("PKCS8EncodedKeySpec").__call__(frame.getlocal(4)));
        frame.setline(65);
        // The KeyFactory is chosen by keyType, so a file holding a key of another algorithm fails
        // in generatePrivate.
        frame.setlocal(3, frame.getglobal("KeyFactory").invoke("getInstance", frame.getlocal(2)));
        frame.setline(66);
        frame.setlocal(7, frame.getlocal(3).invoke("generatePrivate", frame.getlocal(8)));
        frame.setline(67);
        PyObject key = frame.getlocal(7);
        frame.f_lasti = -1;
        return key;
    }

    /**
     * Loads certFile and stores it as a trusted certificate entry under alias; if alias already
     * names such an entry it is replaced, while an existing key entry under alias makes KeyStore
     * raise an error.
     */
    public PyObject identityAddCert(PyFrame frame) {
        frame.setline(72);
        frame.setline(73);
        frame.setlocal(3, frame.getlocal(0).invoke("load_cert", frame.getlocal(2)));
        frame.setline(74);
        frame.getlocal(0).__getattr__("ks").invoke("setCertificateEntry", frame.getlocal(1), frame.getlocal(3));
        frame.setline(75);
        PyObject cert = frame.getlocal(3);
        frame.f_lasti = -1;
        return cert;
    }

    /**
     * Loads the private key, then builds the certificate chain by loading each file in certFiles
     * in order, with the first file expected to hold the certificate for the key.
     */
    public PyObject add_key(PyFrame frame) {
        frame.setline(80);
        frame.setline(81);
        frame.setlocal(7, frame.getlocal(0).invoke("load_key", frame.getlocal(2)));
        frame.setline(82);
        frame.setlocal(6, new PyList(Py.EmptyObjects));
        frame.setline(83);
        PyObject iter = frame.getlocal(3).__iter__();

        while (true) {
            frame.setline(83);
            PyObject certFile = iter.__iternext__();
            if (certFile == null) {
                break;
            }
            frame.setlocal(5, certFile);
            frame.setline(84);
            frame.getlocal(6).invoke("append", frame.getlocal(0).invoke("load_cert", frame.getlocal(5)));
        }
        frame.setline(85);
        // Jython converts the chain list to the Certificate[] that setKeyEntry takes; an existing
        // entry under alias is replaced, and passwd protects this entry separately from the store
        // password given to save.
        frame.getlocal(0).__getattr__("ks").invoke("setKeyEntry", new PyObject[] {frame.getlocal(1), frame.getlocal(7), frame.getlocal(4), frame.getlocal(6)});
        frame.setline(86);
        PyObject key = frame.getlocal(7);
        frame.f_lasti = -1;
        return key;
    }

    /**
     * Writes every entry of self.ks to fname under passwd; FileOutputStream truncates an existing
     * file first, and the stream is closed even if store fails.
     */
    public PyObject save(PyFrame frame) {
        frame.setline(91);
        frame.setline(92);
        frame.setlocal(3, frame.getglobal("FileOutputStream").__call__(frame.getlocal(2)));
        try {
            frame.setline(93);
            frame.getlocal(0).__getattr__("ks").invoke("store", frame.getlocal(3), frame.getlocal(1));
        } finally {
            frame.getlocal(3).invoke("close");
        }
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * load with None initializes an empty store of the given type; the store is then written to
     * fname at once, so the file exists even if nothing is ever added.
     */
    public PyObject create(PyFrame frame) {
        frame.setline(98);
        frame.setline(99);
        frame.setlocal(4, frame.getglobal("KeyStore").invoke("getInstance", frame.getlocal(1)));
        frame.setline(100);
        frame.getlocal(4).invoke("load", frame.getglobal("None"), frame.getlocal(2));
        frame.setline(101);
        frame.getlocal(0).__setattr__("ks", frame.getlocal(4));
        frame.setline(102);
        frame.setlocal(5, frame.getglobal("FileOutputStream").__call__(frame.getlocal(3)));
        try {
            frame.setline(103);
            frame.getlocal(4).invoke("store", frame.getlocal(5), frame.getlocal(2));
        } finally {
            frame.getlocal(5).invoke("close");
        }
        frame.setline(104);
        PyObject ks = frame.getlocal(4);
        frame.f_lasti = -1;
        return ks;
    }

    /**
     * Appends every entry of directory dname to sys.path as dname, a slash and the entry name,
     * without filtering by extension; for dname "d" holding "a.jar" and "notes", both "d/a.jar"
     * and "d/notes" are added.
     */
    public PyObject add_jar_path(PyFrame frame) {
        frame.setline(109);

        try {
            frame.setline(111);
            frame.setlocal(1, frame.getglobal("os").invoke("listdir", frame.getlocal(0)));
        } catch (Throwable thrown) {
            // Converts the Java Throwable into a Python exception so it can be matched against
            // OSError; a missing or unreadable directory only prints a warning and returns, and
            // any other error is raised again.
            PyException exception = Py.setException(thrown, frame);

            if (Py.matchException(exception, frame.getglobal("OSError"))) {
                frame.setline(113);
                Py.println(((WARNING_PREFIX._add(frame.getlocal(0)))._add(NOT_IN_CLASSPATH_SUFFIX)));
                frame.setline(114);
                frame.f_lasti = -1;
                return Py.None;
            }
            else throw exception;

        }
        frame.setline(115);
        PyObject iter = frame.getlocal(1).__iter__();

        while (true) {
            frame.setline(115);
            PyObject jar = iter.__iternext__();
            if (jar == null) {
                break;
            }
            frame.setlocal(2, jar);
            frame.setline(115);
            frame.getglobal("sys").__getattr__("path").invoke("append", frame.getlocal(0)._add(PATH_SEPARATOR)._add(frame.getlocal(2)));
        }
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Derives both file names from name, for example "n" gives "n-cert.pem" and "n-key.der", and
     * uses hash as the alias.
     */
    public PyObject add_key_pair(PyFrame frame) {
        frame.setline(120);
        frame.setline(121);
        frame.setlocal(3, frame.getlocal(1)._add(CERT_SUFFIX));
        frame.setline(122);
        frame.setlocal(4, frame.getlocal(1)._add(KEY_SUFFIX));
        frame.setline(123);
        // The certificate entry is added first and then replaced by the key entry under the same
        // alias, whose one-element chain is that same certificate; the key password is add_key's
        // default.
        frame.getlocal(2).invoke("add_cert", frame.getlocal(0), frame.getlocal(3));
        frame.setline(124);
        frame.getlocal(2).invoke("add_key", new PyObject[] {frame.getlocal(0), frame.getlocal(4), new PyList(new PyObject[] {frame.getlocal(3)})});
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Stores name's certificate as trusted entries under two aliases, loading the same file once
     * per call.
     */
    public PyObject add_cert(PyFrame frame) {
        frame.setline(129);
        frame.setline(130);
        frame.setlocal(3, frame.getlocal(1)._add(CERT_SUFFIX));
        frame.setline(131);
        // the certificate is stored under both the name and the hash
        frame.getlocal(2).invoke("add_cert", frame.getlocal(1), frame.getlocal(3));
        frame.setline(132);
        frame.getlocal(2).invoke("add_cert", frame.getlocal(0), frame.getlocal(3));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Extends sys.path from four fixed directories, then builds the signing store and the public
     * store one after the other.
     */
    public PyObject main(PyFrame frame) {
        frame.setline(137);

        frame.setline(138);
        frame.getglobal("add_jar_path").__call__(TOMCAT_COMMON_LIB);
        frame.setline(139);
        frame.getglobal("add_jar_path").__call__(TOMCAT_WEBAPPS_LIB);
        frame.setline(140);
        frame.getglobal("add_jar_path").__call__(USR_SHARE_JAVA);
        frame.setline(141);
        frame.getglobal("add_jar_path").__call__(USR_LOCAL_JAVA);
        frame.setline(142);
        // Constructing with defaults also writes an empty DEFAULT_FILENAME as a side effect of
        // create.
        frame.setlocal(1, frame.getglobal("IdentityStore").__call__());
        frame.setline(143);
        PyObject iter = frame.getglobal("ids").invoke("keys").__iter__();

        while (true) {
            frame.setline(143);
            PyObject hash = iter.__iternext__();
            if (hash == null) {
                break;
            }
            frame.setlocal(2, hash);
            frame.setline(145);
            // The first call uses the hash as alias; if a name's key or certificate file is
            // missing, the error stops main before any keystore is saved.
            frame.getglobal("add_key_pair").__call__(frame.getlocal(2), frame.getglobal("ids").__getitem__(frame.getlocal(2)), frame.getlocal(1));
            frame.setline(147);
            // the same pair is also stored under the name as alias
            frame.getglobal("add_key_pair").__call__(frame.getglobal("ids").__getitem__(frame.getlocal(2)), frame.getglobal("ids").__getitem__(frame.getlocal(2)), frame.getlocal(1));
        }
        frame.setline(148);
        // With four ids, and names and hashes all distinct, the signing store holds eight key
        // entries, each aliased by a hash or a name.
        frame.getlocal(1).invoke("save", DEFAULT_PASSWORD, SIGNATORY_FILENAME);
        frame.setline(149);
        // Rebinding slot 1 drops the signing store, which has already been saved, and creates
        // DEFAULT_FILENAME again.
        frame.setlocal(1, frame.getglobal("IdentityStore").__call__());
        frame.setline(150);
        PyObject iter2 = frame.getglobal("ids").invoke("keys").__iter__();

        while (true) {
            frame.setline(150);
            PyObject hash = iter2.__iternext__();
            if (hash == null) {
                break;
            }
            frame.setlocal(2, hash);
            frame.setline(151);
            // Adds only certificates, so the public store holds the same eight aliases with no
            // private keys.
            frame.getglobal("add_cert").__call__(frame.getlocal(2), frame.getglobal("ids").__getitem__(frame.getlocal(2)), frame.getlocal(1));
        }
        frame.setline(152);
        frame.getlocal(1).invoke("save", DEFAULT_PASSWORD, PUBLIC_FILENAME);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Builds every constant string and code object; each Py.newCode takes the parameter count, the
     * local names whose order fixes the slot numbers used by getlocal, the defining name, its
     * source position and the function index that call_function switches on.
     */
    public keystore$py(String filename) {
        self = this;
        DEFAULT_PASSWORD = Py.newString("changeit");
        CERT_SUFFIX = Py.newString("-cert.pem");
        KEYSTORE_TYPE_JKS = Py.newString("JKS");
        CREATE_DOC = Py.newString("\n        creates an empty keystore\n        ");
        ADD_KEY_PAIR_DOC = Py.newString(" \n    Add a key/cert pair using the specified hash, name prefix to an id store\n    ");
        ADD_CERT_MODULE_DOC = Py.newString("\n    adds a certificate using a hash and alias to be used for verification\n    ");
        WARNING_PREFIX = Py.newString("WARNING: ");
        ADD_JAR_PATH_DOC = Py.newString(" \n    Set up the class path by adding all the jars in the dname directory\n    ");
        LAB_NAME = Py.newString("lab");
        ADD_KEY_DOC = Py.newString("\n        adds a private key (with certificate chain) and stores under alias\n        ");
        SAVE_DOC = Py.newString("\n        saves the underlying keystore to a file with a password\n        ");
        BOB_HASH = Py.newString("0404a1d8709be938ce589b33eb6c78401b9ad0d6");
        CERT_TYPE = Py.newString("X.509");
        DEFAULT_FILENAME = Py.newString("default.jks");
        LOAD_DOC = Py.newString("\n        return a loaded keystore instance \n        loads a keystore from file fname with passphrase passwd\n        ");
        PATH_SEPARATOR = Py.newString("/");
        LAB_HASH = Py.newString("b3251369a06e3b0180fc627416960805ccc17f24");
        ALICE_HASH = Py.newString("fe304fa427130ea57398164cdb7d19f7687bbb83");
        GENI_HASH = Py.newString("dc8e30429bbce94f5bae2595dc152258d19cd973");
        FILE_NAME = Py.newString("/users/devuser/abac-src/wsdl/crypto/./keystore.py");
        BOB_NAME = Py.newString("bob");
        GENI_NAME = Py.newString("geni");
        PUBLIC_FILENAME = Py.newString("public.jks");
        ALICE_NAME = Py.newString("alice");
        MAIN_DOC = Py.newString("\n    creates two keystores for signing and for verifying X.509v2 Attribute certs\n    ");
        INIT_DOC = Py.newString("\n        loads a keystore from a file or creates a new one if filename is None\n        ");
        USR_SHARE_JAVA = Py.newString("/usr/share/java");
        MAIN_MODULE_NAME = Py.newString("__main__");
        RSA_KEY_TYPE = Py.newString("RSA");
        NOT_IN_CLASSPATH_SUFFIX = Py.newString(" in classpath doesn't exist!");
        TOMCAT_WEBAPPS_LIB = Py.newString("/usr/local/tomcat5.5/webapps/axis/WEB-INF/lib");
        LOAD_CERT_DOC = Py.newString("\n        loads and X.509 identity certificate from a file\n        ");
        ADD_CERT_DOC = Py.newString("\n        adds an X.509 identity certificate to the IdentityStore\n        ");
        SIGNATORY_FILENAME = Py.newString("signatory.jks");
        LOAD_KEY_DOC = Py.newString("\n        loads a private key from a file. must be unencrypted. RSA by default.\n        ");
        KEY_SUFFIX = Py.newString("-key.der");
        TOMCAT_COMMON_LIB = Py.newString("/usr/local/tomcat5.5/common/lib");
        USR_LOCAL_JAVA = Py.newString("/usr/local/java");
        BYTE_TYPECODE = Py.newString("b");
        ZERO = Py.newInteger(0);
        MODULE_CODE = Py.newCode(0, new String[0], filename, "?", 0, false, false, self, 0, null, null, 0, 0);
        IDENTITY_STORE_CODE = Py.newCode(0, new String[0], filename, "IdentityStore", 23, false, false, self, 1, null, null, 0, 0);
        // Slot order for init: self 0, type 1, passwd 2, filename 3; reordering these names would
        // change what init reads at each getlocal index.
        String[] initNames = {"self", "type", "passwd", "filename"};
        INIT_CODE = Py.newCode(4, initNames, filename, "__init__", 25, false, false, self, 2, null, null, 0, 1);
        String[] loadNames = {"self", "type", "passwd", "fname", "inStream"};
        LOAD_CODE = Py.newCode(4, loadNames, filename, "load", 33, false, false, self, 3, null, null, 0, 1);
        String[] loadCertNames = {"self", "certFile", "inStream", "cert", "cf"};
        LOAD_CERT_CODE = Py.newCode(2, loadCertNames, filename, "load_cert", 45, false, false, self, 4, null, null, 0, 1);
        // Only the first three names are parameters; keyBytes takes slot 4, f slot 5, inStream
        // slot 6, key slot 7, spec slot 8 and dataStream slot 9, matching the slots load_key uses.
        String[] loadKeyNames = {"self", "keyFile", "keyType", "kf", "keyBytes", "f", "inStream", "key", "spec", "dataStream"};
        LOAD_KEY_CODE = Py.newCode(3, loadKeyNames, filename, "load_key", 54, false, false, self, 5, null, null, 0, 1);
        String[] identityAddCertNames = {"self", "alias", "certFile", "cert"};
        IDENTITY_ADD_CERT_CODE = Py.newCode(3, identityAddCertNames, filename, "add_cert", 69, false, false, self, 6, null, null, 0, 1);
        String[] addKeyNames = {"self", "alias", "keyFile", "certFiles", "passwd", "cfile", "chain", "key"};
        ADD_KEY_CODE = Py.newCode(5, addKeyNames, filename, "add_key", 77, false, false, self, 7, null, null, 0, 1);
        String[] saveNames = {"self", "passwd", "fname", "outStream"};
        SAVE_CODE = Py.newCode(3, saveNames, filename, "save", 88, false, false, self, 8, null, null, 0, 1);
        String[] createNames = {"self", "type", "passwd", "fname", "ks", "outStream"};
        CREATE_CODE = Py.newCode(4, createNames, filename, "create", 95, false, false, self, 9, null, null, 0, 1);
        String[] addJarPathNames = {"dname", "jars", "jar"};
        ADD_JAR_PATH_CODE = Py.newCode(1, addJarPathNames, filename, "add_jar_path", 106, false, false, self, 10, null, null, 0, 1);
        String[] addKeyPairNames = {"hash", "name", "store", "cert_file", "key_file"};
        ADD_KEY_PAIR_CODE = Py.newCode(3, addKeyPairNames, filename, "add_key_pair", 117, false, false, self, 11, null, null, 0, 1);
        String[] addCertNames = {"hash", "name", "store", "cert_file"};
        ADD_CERT_CODE = Py.newCode(3, addCertNames, filename, "add_cert", 126, false, false, self, 12, null, null, 0, 1);
        String[] mainNames = {"args", "store", "hash"};
        MAIN_CODE = Py.newCode(1, mainNames, filename, "main", 134, false, false, self, 13, null, null, 0, 1);
    }

    /**
     * Returns the module code that Py.runMain executes, which reaches moduleBody through index 0.
     */
    public PyCode getMain() {
        return MODULE_CODE;
    }

    /**
     * Runs the module as a script, so __name__ is __main__ and main builds both keystore files.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(new keystore$py("keystore$py"), args);
    }

    /**
     * Maps each code object's function index to its body; an index with no case returns null.
     */
    public PyObject call_function(int index, PyFrame frame) {
        switch (index){
            case 0:
                return moduleBody(frame);
            case 1:
                return identityStoreBody(frame);
            case 2:
                return init(frame);
            case 3:
                return load(frame);
            case 4:
                return load_cert(frame);
            case 5:
                return load_key(frame);
            case 6:
                return identityAddCert(frame);
            case 7:
                return add_key(frame);
            case 8:
                return save(frame);
            case 9:
                return create(frame);
            case 10:
                return add_jar_path(frame);
            case 11:
                return add_key_pair(frame);
            case 12:
                return add_cert(frame);
            case 13:
                return main(frame);
            default:
                return null;
        }
    }
}
