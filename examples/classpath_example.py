# Runs the classpath$py module and adds the entries of the folders given as arguments to
# sys.path. Jython 2.2.1 does not import a module class built by javac, so the example builds
# the module's function table and executes its code object in a namespace of its own.
#
#   java -Dpython.path=stubs/jython -Dpython.cachedir.skip=true \
#     -cp 'target/classes:target/lib/*' org.python.util.jython examples/classpath_example.py DIR...
import sys
from java.lang import Class

module = Class.forName('classpath$py').getConstructor([Class.forName('java.lang.String')]) \
    .newInstance(['classpath.py'])
namespace = {'__name__': 'classpath'}
exec module.getMain() in namespace
namespace['set_class_paths'](sys.argv[1:])
print sys.path
