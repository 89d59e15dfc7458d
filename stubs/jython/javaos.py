# Stand-in for Jython's javaos module, which the Jython 2.2.1 jar from Maven Central
# does not ship: its os module takes listdir from here. Only listdir is provided.
from java.io import File

def listdir(path):
    """Return the names of the entries in the folder path."""
    names = File(path).list()
    if names is None:
        raise OSError(2, 'No such file or directory', path)
    return list(names)
