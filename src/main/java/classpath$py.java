/*
 * Runs a small Python module through Jython: the module body imports os and sys and binds three
 * functions, and calling main walks a fixed list of three directories and appends the path of
 * every entry in each to sys.path. Each function body is a Java method, the constructor builds a
 * PyCode for each body carrying an index, and call_function maps that index back to the method.
 * The bodies read the static fields, so a constructor call must come before any of them run.
 */
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyString;
import org.python.core.imp;

public class classpath$py extends PyFunctionTable implements PyRunnable {
    /**
     * Set by the constructor and passed to each PyCode as the table whose call_function runs the
     * body; a later construction replaces it.
     */
    static classpath$py self;
    static PyString FILE_NAME;
    static PyString TOMCAT_COMMON_LIB;
    static PyString TOMCAT_WEBAPPS_LIB;
    static PyString PATH_SEPARATOR;
    static PyString USR_SHARE_JAVA;
    static PyCode MODULE_CODE;
    static PyCode ADD_JAR_PATH_CODE;
    static PyCode SET_CLASS_PATHS_CODE;
    static PyCode MAIN_CODE;

    // Method: <module>
public PyObject moduleBody(PyFrame frame) {
        frame.setglobal("__file__", FILE_NAME);
        frame.setline(1);
        // Names bound with setlocal here become module globals, which the function bodies later
        // fetch with getglobal.
        frame.setlocal("os", imp.importOne("os", frame));
        
        frame.setline(2);
        frame.setlocal("sys", imp.importOne("sys", frame));
        
        frame.setline(4);
        // No default arguments and no doc string; the function's globals are the module's, so its
        // body can reach os and sys.
        frame.setlocal("add_jar_path", new PyFunction(frame.f_globals, Py.EmptyObjects, ADD_JAR_PATH_CODE, (PyObject) null));
        
        frame.setline(8);
        frame.setlocal("set_class_paths", new PyFunction(frame.f_globals, Py.EmptyObjects, SET_CLASS_PATHS_CODE, (PyObject) null));
        
        frame.setline(12);
        frame.setlocal("main", new PyFunction(frame.f_globals, Py.EmptyObjects, MAIN_CODE, (PyObject) null));
        
        frame.f_lasti = -1;
        return Py.None;
    }
    
    // Method: add_jar_path
public PyObject add_jar_path(PyFrame frame) {
        frame.setline(5);
        // Local 0 is the directory argument; os.listdir raises a Python OSError for a missing or
        // unreadable directory, which nothing here catches, so it ends the whole walk.
        frame.setlocal(1, frame.getglobal("os").invoke("listdir", frame.getlocal(0)));
        while (true) {
            frame.setline(6);
            PyObject iterator = frame.getlocal(1).__iter__();
            do {
                frame.setline(6);
                PyObject jar = iterator.__iternext__();
                // __iternext__ gives null once the listing is exhausted, which is the only exit,
                // so an empty directory returns at once.
                if (jar == null) {
                    frame.f_lasti = -1;
                    return Py.None;
                }
                frame.setlocal(2, jar);
                frame.setline(6);
                // Every entry is added, with no filter for jar files or subdirectories; a
                // directory a/ with entry b.jar gives a//b.jar.
                frame.getglobal("sys").__getattr__("path").invoke("append", frame.getlocal(0)._add(PATH_SEPARATOR)._add(frame.getlocal(2)));
            } while (true);
        }
    }
    
    // Method: set_class_paths
public PyObject set_class_paths(PyFrame frame) {
        frame.setline(9);
        PyObject iterator = frame.getlocal(0).__iter__();
        do {
            frame.setline(9);
            PyObject path = iterator.__iternext__();
            if (path == null) {
                frame.f_lasti = -1;
                return Py.None;
            }
            frame.setlocal(1, path);
            frame.setline(10);
            // The function is looked up by global name on each pass, so rebinding add_jar_path in
            // the module changes what is called.
            frame.getglobal("add_jar_path").__call__(frame.getlocal(1));
        } while (true);
    }
    
    // Method: main
public PyObject main(PyFrame frame) {
        frame.setline(13);
        // The list order sets the order in which entries reach sys.path.
        frame.setlocal(0, new PyList(new PyObject[] {TOMCAT_COMMON_LIB, TOMCAT_WEBAPPS_LIB, USR_SHARE_JAVA}));
        frame.setline(16);
        frame.getglobal("set_class_paths").__call__(frame.getlocal(0));
        frame.f_lasti = -1;
        return Py.None;
    }
    
    public classpath$py(String filename) {
        self = this;
        FILE_NAME = Py.newString("/users/builder/abac-src/wsdl/crypto/./classpath.py");
        TOMCAT_COMMON_LIB = Py.newString("/usr/local/tomcat5.5/common/lib");
        TOMCAT_WEBAPPS_LIB = Py.newString("/usr/local/tomcat5.5/webapps/axis/WEB-INF/lib");
        PATH_SEPARATOR = Py.newString("/");
        USR_SHARE_JAVA = Py.newString("/usr/share/java/");
        // The integer after self is the index call_function switches on, so it must match the case
        // that runs this body, 0 here.
        MODULE_CODE = Py.newCode(0, new String[0], filename, "?", 0, false, false, self, 0, null, null, 0, 0);
        // The order of these names fixes the local slots that add_jar_path reads: dname 0, jars
        // 1, jar 2.
        String[] addJarPathNames = {"dname", "jars", "jar"};
        ADD_JAR_PATH_CODE = Py.newCode(1, addJarPathNames, filename, "add_jar_path", 4, false, false, self, 1, null, null, 0, 1);
        // Slot order for set_class_paths: pathlist 0, path 1.
        String[] setClassPathsNames = {"pathlist", "path"};
        SET_CLASS_PATHS_CODE = Py.newCode(1, setClassPathsNames, filename, "set_class_paths", 8, false, false, self, 2, null, null, 0, 1);
        String[] mainNames = {"paths"};
        MAIN_CODE = Py.newCode(0, mainNames, filename, "main", 12, false, false, self, 3, null, null, 0, 1);
    }
    
    public PyCode getMain() {
        return MODULE_CODE;
    }
    
    public static void main(String[] args) throws Exception {
        // Runs the module body only; the Python main function gets defined but is not called here.
        Py.runMain(new classpath$py("classpath$py"), args);
    }
    
    public PyObject call_function(int index, PyFrame frame) {
        switch (index) {
        case 0:
            return this.moduleBody(frame);
        case 1:
            return this.add_jar_path(frame);
        case 2:
            return this.set_class_paths(frame);
        case 3:
            return this.main(frame);
        default:
            // An index without a body gives Java null, not Py.None.
            return null;
        }
    }
}
