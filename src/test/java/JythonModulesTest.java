/*
 * Checks the two Jython modules from Java. keystore$py is launched in a fresh JVM inside a folder
 * of certificate and key pairs, and its exit status, output and JKS stores are inspected.
 * classpath$py is run in an embedded interpreter so that its set_class_paths function can be
 * called directly and sys.path read afterwards. Class setup builds the pairs with openssl once and
 * initializes the interpreter with the module path, and it must finish before any test, since
 * every test relies on both.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentator.atn.TestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

/**
 * keystore$py run as a program, and classpath$py's functions, on Jython 2.2.1 with the javaos
 * stand-in on its path.
 */
public class JythonModulesTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Absolute, because keystore$py runs in another JVM whose working folder is a temporary one,
   * where a relative path would not resolve.
   */
  private static final String PYTHON_PATH = new File("stubs/jython").getAbsolutePath();
  /**
   * Setup makes pairs for only the first four names, yet keystoreWritesSignatoryAndPublicStores
   * expects all eight aliases in each store.
   */
  private static final List<String> ALIASES = Arrays.asList("geni", "lab", "alice", "bob",
    "dc8e30429bbce94f5bae2595dc152258d19cd973", "b3251369a06e3b0180fc627416960805ccc17f24",
    "fe304fa427130ea57398164cdb7d19f7687bbb83", "0404a1d8709be938ce589b33eb6c78401b9ad0d6");
  /**
   * Filled once and shared by every test; keystore() copies from it and never writes into it, so
   * one test's left-out files cannot affect another.
   */
  private static File pairs;

  @BeforeClass
  public static void makeCertificatesAndStartJython() throws Exception {
    pairs = tmp.newFolder();
    // For each name, a self-signed certificate and an unencrypted PEM key valid for one day, then
    // the same key again as unencrypted PKCS#8 DER.
    for (String name : ALIASES.subList(0, 4)) {
      run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", name + "-key.pem",
          "-out", name + "-cert.pem", "-days", "1", "-subj", "/CN=" + name);
      run("openssl", "pkcs8", "-topk8", "-nocrypt", "-in", name + "-key.pem", "-outform", "DER",
          "-out", name + "-key.der");
    }
    Properties properties = new Properties();
    properties.setProperty("python.path", PYTHON_PATH);
    properties.setProperty("python.cachedir.skip", "true");
    // Has to run before any PythonInterpreter is created; python.path lets the interpreter import
    // the modules from the stub folder, and skipping the cache folder keeps it from writing
    // package cache files.
    PythonInterpreter.initialize(System.getProperties(), properties, new String[0]);
  }

  private static void run(String... command) throws Exception {
    // Output goes to a file in the pairs folder rather than the console, and each command
    // overwrites the previous one; a nonzero exit fails setup.
    Process p = new ProcessBuilder(command).directory(pairs).redirectErrorStream(true)
      .redirectOutput(new File(pairs, "openssl.out")).start();
    assertEquals(0, p.waitFor());
  }

  /** Runs keystore$py in a folder holding the pairs but the files left out. */
  private static File keystore(int status, String... leftOut) throws Exception {
    File dir = tmp.newFolder();
    for (File f : pairs.listFiles()) {
      // Left-out names are matched exactly against file names, so "bob-cert.pem" removes only
      // Bob's certificate and keeps both forms of his key.
      if (!Arrays.asList(leftOut).contains(f.getName())) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
    }
    File out = tmp.newFile();
    // The exit status is checked before the output, so a wrong status is the failure reported
    // first.
    assertEquals(status, TestSupport.runJava(dir, out, "-Dpython.path=" + PYTHON_PATH,
                                             "-Dpython.cachedir.skip=true", "keystore$py"));
    // The classpath warning line has to appear in the output whether the run succeeds or fails.
    assertTrue(Files.readAllLines(out.toPath()).contains(
      "WARNING: /usr/local/tomcat5.5/common/lib in classpath doesn't exist!"));
    return dir;
  }

  private static KeyStore load(File dir, String name) throws Exception {
    KeyStore ks = KeyStore.getInstance("JKS");
    // Loading with the store password also checks its integrity, so a missing file or a wrong
    // password throws and fails the test.
    ks.load(new FileInputStream(new File(dir, name)), "changeit".toCharArray());
    return ks;
  }

  @Test
  public void keystoreWritesSignatoryAndPublicStores() throws Exception {
    File dir = keystore(0);
    assertTrue(new File(dir, "default.jks").exists());
    KeyStore signatory = load(dir, "signatory.jks");
    KeyStore published = load(dir, "public.jks");
    // Compared as sets: the order of aliases does not matter, but a missing or extra alias fails.
    assertEquals(new HashSet<String>(ALIASES), new HashSet<String>(Collections.list(signatory.aliases())));
    assertEquals(new HashSet<String>(ALIASES), new HashSet<String>(Collections.list(published.aliases())));
    for (String alias : ALIASES) {
      // Every alias must be a private key entry in the signatory store and a certificate entry in
      // the public store.
      assertTrue(alias, signatory.isKeyEntry(alias));
      assertTrue(alias, published.isCertificateEntry(alias));
    }
  }

  @Test
  public void keystoreFailsWithoutACertificate() throws Exception {
    // With Bob's certificate removed the run must exit with status 1 and leave no signatory store
    // behind.
    File dir = keystore(1, "bob-cert.pem");
    assertFalse(new File(dir, "signatory.jks").exists());
  }

  private static PyObject setClassPaths() {
    PythonInterpreter py = new PythonInterpreter();
    // Each call makes a new interpreter and runs the module's top level, so set_class_paths is
    // defined in that interpreter's namespace.
    py.exec(new classpath$py("classpath.py").getMain());
    return py.get("set_class_paths");
  }

  @Test
  public void setClassPathsAppendsEveryEntryOfEachFolderInOrder() throws Exception {
    File a = tmp.newFolder();
    File b = tmp.newFolder();
    new File(a, "one.jar").createNewFile();
    new File(b, "two.jar").createNewFile();
    new File(b, "three").mkdir();
    List<String> expected = new ArrayList<String>();
    for (File dir : new File[] {a, b}) {
      // The expected order follows the folders as given, and within each folder the order
      // File.list returns, subfolders included; here that is one entry from a and two from b.
      for (String name : dir.list()) expected.add(dir.getPath() + "/" + name);
    }
    setClassPaths().__call__(new PyList(new PyObject[] {new PyString(a.getPath()), new PyString(b.getPath())}));
    List<String> path = new ArrayList<String>();
    PyList sysPath = Py.getSystemState().path;
    // Only the last three sys.path entries are compared, since the earlier ones come from
    // interpreter setup and from other tests.
    for (int i = sysPath.__len__() - 3; i < sysPath.__len__(); i++) path.add(sysPath.__getitem__(i).toString());
    assertEquals(expected, path);
  }

  @Test
  public void setClassPathsRaisesOSErrorForAMissingFolder() {
    try {
      // A missing folder must raise Python's OSError instead of being skipped.
      setClassPaths().__call__(new PyList(new PyObject[] {new PyString("no such folder")}));
      fail("a missing folder was listed");
    } catch (PyException e) {
      assertTrue(Py.matchException(e, Py.OSError));
    }
  }
}
