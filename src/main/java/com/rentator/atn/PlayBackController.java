package com.rentator.atn;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PlayBackController extends Observable implements Observer, VisualizationConstants {
  ////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////
  
  private boolean _loop;
  private int _delay;
  private List _updates;
  private int _index = 0;
  private boolean _clear = true;
  private volatile boolean _playing = false;
  private volatile Thread _player = null;

  ////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////

  public PlayBackController(List updates, Properties properties) {
    // Delay between automatic steps, in milliseconds; 500 when the property is absent.
    _delay = Integer.parseInt(properties.getProperty("atnvis.defaultDelay", "500"));
    _loop = new Boolean(properties.getProperty("atnvis.loop", "true")).booleanValue();
    _updates = updates;
  }

  ////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////

  public void update(Observable o, Object arg) {
    if (arg instanceof String) {
      String cmd = (String) arg;
    
      if (cmd.equals("play")) {
	_playing = true;
	// Each "play" starts a new thread that keeps stepping until _playing turns false or a later
	// "play" replaces it.
	_player = new Thread(new PlayThread());
	_player.start();
      } else if (cmd.equals("pause")) {
	_playing = false;
      } else if (cmd.equals("stepf")) {
	stepf();
      } else if (cmd.equals("stepb")) {
	stepb();
      } else if (cmd.equals("ff")) {
	ff();
      } else if (cmd.equals("rewind")) {
	rewind();
      }
    } else if(arg instanceof JSpinner) {
      SpinnerNumberModel snm = (SpinnerNumberModel) ((JSpinner) arg).getModel();
      _delay = snm.getNumber().intValue();
    } else if (arg instanceof Boolean) {
      _loop = ((Boolean) arg).booleanValue();
    }
  }

  public int getIndex() {
    return _index;
  }

  /**
   * At the end of the list the index wraps to zero, and playback stops there when looping is off,
   * with "pause" sent to the observers.
   * If the graph still shows updates, this call only sends CLEAR; the next call applies update 0.
   */
  private synchronized void stepf() {
    if (_index == _updates.size()) { // if at end of updates
      _index = 0;
      if (_playing && !_loop) {
	_playing = false;
	// Tells the control panel, which then shows the buttons as after pause.
	setChanged();
	notifyObservers("pause");
      }
    }
    if ((_index == 0) && !_clear) { // if need to clear graph
      _clear = true;
      setChanged();
      notifyObservers("CLEAR");
      return;
    } else {
      _clear = false;
      PanelUpdate u = (PanelUpdate) _updates.get(_index);
      u.setUndo(false);
      _index++;
      setChanged();
      notifyObservers(u);
    }
  }

  private synchronized void stepb() {
    if (_index == 0)
      ff();
    else {
      _index--;
      PanelUpdate u = (PanelUpdate) _updates.get(_index);
      u.setUndo(true);
      setChanged();
      notifyObservers(u);
      // Back at the start the graph counts as cleared, so the next forward step applies update 0
      // without sending CLEAR.
      if (_index == 0)
	_clear = true;
    }
  }

  /**
   * Leaves _index at the list size, so the next stepf wraps to zero.
   */
  private synchronized void ff() {
    for (int i = _index; i < _updates.size(); i++) {
      setChanged();
      PanelUpdate u = (PanelUpdate) _updates.get(i);
      u.setUndo(false);
      _index = i + 1;
      notifyObservers(u);
    }
    _clear = false;
  }

  private synchronized void rewind() {
    _index = 0;
    _clear = true;
    setChanged();
    notifyObservers("CLEAR");
  }

  ////////////////////////////////////////////////////
  // Inner Classes
  ////////////////////////////////////////////////////

  private class PlayThread implements Runnable {
    public void run() {
      while (_playing && _player == Thread.currentThread()) {
	try {
	  stepf();
	  Thread.currentThread().sleep(_delay);
	} catch (InterruptedException ie) {
	  throw new RuntimeException(ie);
	}
      }
    }
  }
}
