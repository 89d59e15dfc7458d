/*
 * Frames a Swing component with an etched, titled border whose label sits at the right;
 * ProgressPanel uses it for its caption.
 */
package com.rentator.atn;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class PanelHelper {
  
  public static void setBorder(JComponent comp, String label) {    
    Border empty = BorderFactory.createEmptyBorder(0, 0, 0, 0);    
    Border etched = BorderFactory.createEtchedBorder();    
    TitledBorder title = BorderFactory.createTitledBorder(etched, label);
    title.setTitleJustification(TitledBorder.RIGHT);
    
    // The titled border is outside and the zero-width empty border inside, so content gets no
    // padding.
    Border compound = BorderFactory.createCompoundBorder(title, empty);
    comp.setBorder(compound);
  }
}
