package com.rentator.atn;

import java.util.Collection;

/**
 * 1. Represents a graph update to be applied from the playback controller to
 * graphs in each panel specified by the tab number.
 * 2. Tells the panel which tab to raise.
 * 3. Highlights credentials in each panel specified by the tab number.
 */
public class PanelUpdate {
  ////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////

  BatchGraphUpdate _graphUpdate;
  int _tab;
  int _side;
  Collection _evidence;
  boolean _undo;
  boolean _raise;
  boolean _add;
  boolean _hl;

  ////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////

  public PanelUpdate(BatchGraphUpdate graphUpdate, int side, int tab, Collection evidence,
		     boolean raise, boolean add, boolean hl) {
    _graphUpdate = graphUpdate;
    _tab = tab;
    _evidence = evidence;
    _side = side;
    _undo = false;
    _raise = raise;
    _add = add;
    _hl = hl;
  }

  ////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////

  public void apply(VisualizationPanel visPanel) {
    if (_undo) {
      _graphUpdate.undo();
      if (_evidence != null && _add)
	visPanel.removeCredentials(_evidence, _tab);
    } else {
      visPanel.setRaised(_tab);
      _graphUpdate.apply();
      if (_evidence != null && _hl)
	visPanel.highlightCredentials(_evidence, _tab);
      if (_evidence != null && _add)
	visPanel.addCredentials(_evidence, _tab);
    }
  }

  /**
   * The playback controller sets this before each notification, so the same instance serves both
   * stepping forward and stepping back.
   */
  public void setUndo(boolean undo) {
    _undo = undo;
  }

  public int getSide() {
    return _side;
  }

  /**
   * Updates with an empty graph change are left out of the playback list.
   */
  public boolean isEmpty() {
    return _graphUpdate.isEmpty();
  }
}
