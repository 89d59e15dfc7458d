package com.rentator.atn;

import java.awt.BorderLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressPanel extends JPanel implements Observer {
  ////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////
  
  JProgressBar _progress;

  ////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////

  public ProgressPanel() {
    setLayout(new BorderLayout());
    // The range stays 0 to 1 until setMax sets the real count.
    _progress = new JProgressBar(0,1);
    _progress.setValue(0);
    _progress.setStringPainted(true);

    add(_progress, BorderLayout.CENTER);

    PanelHelper.setBorder(this, "Negotiation Progress");
  }

  /**
   * The bar value is the controller's index, the number of updates shown, so the top is n. For
   * example, 10 updates give a range of 0 to 10.
   */
  public void setMax(int n) {
    _progress.setMaximum(n);
  }

  public void update(Observable o, Object arg) {
    PlayBackController pbc = (PlayBackController) o; 
    _progress.setValue(pbc.getIndex());
  }
}
