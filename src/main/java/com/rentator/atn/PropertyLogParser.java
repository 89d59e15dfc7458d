package com.rentator.atn;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Reads negotiation logs stored as Java properties files into lists of graph updates, one side per
 * log.
 */
public class PropertyLogParser implements LogParser, VisualizationConstants {
  ////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////

  private Properties _log;
  private List _updates;
  private Visualization _vis;

  ////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////

  public List parse(Visualization vis, String log1, String log2) {
    _vis = vis;

    List updates1 = parse(log1, 0);

    if (log2 != null) {
      List updates2 = parse(log2, 1);
      return interleave(updates1, updates2);
    }

    return updates1;
  }

  /**
   * The log that begins with a local cluster leads. Its opening clusters are copied up to the
   * first cluster end. The sides then alternate, each run ending at the end of a local cluster,
   * and the rest of the longer list is appended.
   */
  private List interleave(List updates1, List updates2) {
    List updates = new ArrayList();
    // Requires updates1 to be non-empty and to begin with a ClusterUpdate.
    ClusterUpdate u = (ClusterUpdate)updates1.get(0);
    Iterator first, second;

    if (u.getLocal()) {
      first = updates1.iterator();
      second = updates2.iterator();
    } else {
      first = updates2.iterator();
      second = updates1.iterator();
    }

    while (first.hasNext()) {
      Object o = first.next();
      updates.add(o);
      if (!(o instanceof ClusterUpdate))
	continue;
      ClusterUpdate c = (ClusterUpdate) o;
      if (c.getStart())
	continue;
      break;
    }

    // Swap so the other side takes the next turn.
    Iterator tmp = first;
    first = second;
    second = tmp;

    while (first.hasNext() && second.hasNext()) {
      while (first.hasNext()) {
	Object o = first.next();
	updates.add(o);
	if (!(o instanceof ClusterUpdate))
	  continue;
	ClusterUpdate c = (ClusterUpdate) o;
	if (!c.getStart() && c.getLocal()) {
	  break;
	}
      }
      while (second.hasNext()) {
	Object o2 = second.next();
	updates.add(o2);
	if (!(o2 instanceof ClusterUpdate))
	  continue;
	ClusterUpdate c2 = (ClusterUpdate) o2;
	if (!c2.getStart() && c2.getLocal()) {
	  break;
	}
      }
    }

    if (first.hasNext()) {
      while (first.hasNext()) {
	Object o = first.next();
	updates.add(o);
      }
    } else if (second.hasNext()) {
      while (second.hasNext()) {
	Object o = second.next();
	updates.add(o);
      }
    }

    // the last part of this function swaps the end of a local cluster
    // with the start of a remote cluster when they directly follow
    // each other in that order
    for(int i=0;i<updates.size()-1;i++) {
      Update u1 = (Update)updates.get(i);
      Update u2 = (Update)updates.get(i+1);
	
      if(u1 instanceof ClusterUpdate && u2 instanceof ClusterUpdate) {
	ClusterUpdate c1 = (ClusterUpdate)u1;
	ClusterUpdate c2 = (ClusterUpdate)u2;
	    
	if(!c1.getStart() && c1.getLocal()) {
	  if(c2.getStart() && !c2.getLocal()) {
	    updates.set(i,c2);
	    updates.set(i+1,c1);
	  }
	}
      }
    }

    return updates;
  }

  /**
   * Builds the updates for one log. A missing or unreadable file leaves the properties empty.
   */
  private List parse(String log, int side) {
    _log = new Properties();
    _updates = new ArrayList();

    File f = new File(log);
    if (f.exists())
      try (FileInputStream in = new FileInputStream(f)) {
	_log.load(in);
      } catch(Exception e) { }

    _vis.setName(_log.getProperty("subject"), side);

    Collection c = new ArrayList();

    // Policies are read from policy.1, policy.2 and so on, stopping at the first missing number.
    for(int i=1;_log.containsKey("policy."+i);i++) {
      String pol = _log.getProperty("policy."+i);
      c.add(pol);
    }

    _vis.setPolicies(c, side);

    boolean init = false;

    // Updates are read from 1 until the first missing location key. Update 1 is visited even when
    // its key is absent, and is then local.
    for (int i=1; _log.containsKey(getKey(i)) || i == 1; i++) {
      String location = _log.getProperty(getKey(i), "local"); // local, remote or init
      boolean local = true;

      int index = i; // cluster index for this update
      // An update with no entries adds no cluster markers.
      if (_log.containsKey(getKey(i,1))){ // look for at least one entry
	if (location.equals("remote")) {
	  // this is a remote cluster
	  local = false;
	  if (!init)
	    _updates.add(new ClusterUpdate(i, true, local, side));
	} else if (location.equals("local")) {
	  local = true;
	  if (!init)
	    _updates.add(new ClusterUpdate(i, true, local, side));
	} else if (location.equals("init")) {
	  // An init update is dropped unless update 1 has at least one entry.
	  if(!_log.containsKey(getKey(1,1))) {
	    continue;
	  }
	  init = true;
	  local = true;
	  index = 2; // initialization updates come in the second local cluster
	  _updates.add(new ClusterUpdate(index, true, local, side)); // cluster 2
	}

	// Entries are read from j = 1 until the first missing type key. Types other than edge and node
	// are ignored.
	for (int j=1;_log.containsKey(getKey(i,j)); j++) {
	  String type = _log.getProperty(getKey(i,j)); // get the type of the
						       // update ie. edge/node
	
	  if (type.equals("edge")) {
	    parseEdge(i,j,local,side,index);
	  } else if (type.equals("node")) {
	    parseNode(i,j,local,side,index);
	  }
	}
	if(index == i) {  // initialization updates leave their cluster open
	  if (location.equals("remote")) {
	    _updates.add(new ClusterUpdate(i, false, local, side));
	  } else {
	    _updates.add(new ClusterUpdate(i, false, local, side));
	  }
	}
	init = false; // handle only the first update for initialization
      }
    }
    return _updates;
  }

  /**
   * Adds one node update. The name is required; without it this throws, with the key prefix as the
   * message.
   */
  private void parseNode (int i, int j, boolean local, int side, int c) {
    // i - update number
    // j - entry number within the update
    // local - true for a local update in the cluster
    // side - 0 or 1
    // c - cluster number for visualization

    // get node state for each state field in the event
    String prefix = getPrefix(i,j);
    String name = _log.getProperty(prefix + "name");
    if(name == null) {
      throw new RuntimeException(prefix);
    }

    String type = _log.getProperty(prefix + "nodeType");
		
    // cluster number
    String cluster = getCluster(c);

    // state
    String satisfied = _log.getProperty(prefix + "satisfied");
    String processed = _log.getProperty(prefix + "processing");

    // map to internal names
    if (processed == null) {
      processed = "Unprocessed";
    } else {
      if(processed.toLowerCase().equals("verifier")) {
	processed = "Verifier";
      } else if(processed.toLowerCase().equals("opponent")) {
	processed = "Opponent";
      } else if(processed.toLowerCase().equals("fully")) {
	processed = "Fully";
      } 
    }

    if (satisfied == null) {
      satisfied = "Unknown";
    } else {
      if(satisfied.toLowerCase().equals("satisfied")) {
	satisfied = "Satisfied";
      } else if(satisfied.toLowerCase().equals("unsatisfied")) {
	satisfied = "Failed";
      } else if(satisfied.toLowerCase().equals("unknown")) {
	satisfied = "Unknown";
      } 
    }
      
    NodeUpdate nu = new NodeUpdate(name,type,cluster,satisfied,processed,
				   side,local);
    _updates.add(nu);
  }

  /**
   * An edge needs edgeType, parentName and childName. The child node's state and its evidence
   * travel inside the edge update.
   */
  private void parseEdge (int i, int j, boolean local, int side, int c) {
    // i - update number
    // j - entry number within the update
    // local - true for a local update in the cluster
    // side - 0 or 1
    // c - cluster number for visualization

    String prefix = getPrefix(i,j);

    String type = _log.getProperty(prefix + "edgeType");
    String parentName = _log.getProperty(prefix + "parentName");
    String childName = _log.getProperty(prefix + "childName");
    String childType = _log.getProperty(prefix + "childType");
    String processed = _log.getProperty(prefix + "childProcessing");
    String satisfied = _log.getProperty(prefix + "childSatisfied");

    if (type == null || parentName == null || childName == null ) {
      throw new RuntimeException(prefix);
    }

    if (childType == null)
      childType = "StandardTarget";

    // cluster number
    String cluster = getCluster(c);

    // map to internal names
    if (processed == null) {
      processed = "Unprocessed";
    } else {
      if(processed.toLowerCase().equals("verifier")) {
	processed = "Verifier";
      } else if(processed.toLowerCase().equals("opponent")) {
	processed = "Opponent";
      } else if(processed.toLowerCase().equals("fully")) {
	processed = "Fully";
      } 
    }

    if (satisfied == null) {
      satisfied = "Unknown";
    } else {
      if(satisfied.toLowerCase().equals("satisfied")) {
	satisfied = "Satisfied";
      } else if(satisfied.toLowerCase().equals("failed")) {
	satisfied = "Failed";
      } else if(satisfied.toLowerCase().equals("unknown")) {
	satisfied = "Unknown";
      } 
    }

    // save off a nodeupdate
    if((childType != null) && (!childType.equals("")) && (childType.toLowerCase()).equals("trivialtarget"))

      satisfied = "Satisfied"; // trivial target nodes should be considered "satisfied"

    NodeUpdate nu = new NodeUpdate(childName,childType,cluster,satisfied,
				   processed,side,local);
      
    _updates.add(new EdgeUpdate(parentName,nu,type,local,collectEvidence(i,j),side));
  }

  /**
   * Evidence keys run evidence.1, evidence.2 and so on under the entry prefix. An entry with none
   * gives an empty collection.
   */
  private Collection collectEvidence(int i, int j) {
    Collection c = new ArrayList();
    String key;
    int k=1;

    while(_log.containsKey(key = (getPrefix(i,j)+"evidence."+
				  Integer.toString(k)))) {
      c.add(_log.getProperty(key));
      k++;
    }
    return c;
  }

  /**
   * For example, update 3 gives "update.3.location".
   */
  private String getKey(int i) {
    return "update." + Integer.toString(i) + ".location";
  }

  private String getKey(int i, int j) {
    String prefix = getPrefix(i,j);
    return prefix + "type";
  }

  /**
   * For example, (3, 2) gives "update.3.2.", so getKey(3, 2) is "update.3.2.type".
   */
  private String getPrefix(int i, int j) {
    return "update." + Integer.toString(i)+"."+Integer.toString(j)+".";
  }

  /**
   * For example, 2 gives "cluster2".
   */
  private String getCluster(int i) {
    return "cluster" + Integer.toString(i);
  }
}
