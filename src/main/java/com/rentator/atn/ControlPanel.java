package com.rentator.atn;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <tt>ControlPanel</tt> provides control components for stepping through the
 * log, playing, pausing, etc.
 *
 * @see com.rentator.atn.Visualization
**/

public class ControlPanel extends JPanel 
	implements ActionListener, Observer, VisualizationConstants
{
	// GUI components
	JButton _play;
	JButton _pause;
	JButton _stepForward;
	JButton _stepBack;
	JButton _rewind;
	JButton _fastForward;
	JButton _stop;
	
	// Used for notifying observers
	InternalObservable _observable;
	
	// Handles to objects
	Visualization _vis;
	
	/**
	 * Standard constructor
	 * 
	 * @param properties the <tt>Properties</tt> for reading default settings
	 * @param vis the <tt>Visualization</tt> to send updates to
	 */
	public ControlPanel(Properties properties, Visualization vis)
	{
		// Handle to visualization
		_vis = vis;
		
		// Observable
		_observable = new InternalObservable();
		
		// Icons are resolved from the classpath root through this class.
		Class cl = getClass();
		
		// Create Play button
		_play = new JButton(new ImageIcon(cl.getResource("/resources/Play24.gif"), "play"));
		// The action command strings (play, pause, stepf, stepb, rewind, ff) are what observers
		// receive, so renaming one changes the protocol with them.
		_play.setActionCommand("play");
		_play.addActionListener(this);
		_play.setEnabled(true);
		
		// Create Pause button
		_pause = new JButton(new ImageIcon(cl.getResource("/resources/Pause24.gif"), "pause"));
		_pause.setActionCommand("pause");
		_pause.addActionListener(this);
		// Pause starts disabled because nothing is playing yet. actionPerformed toggles it
		// together with play.
		_pause.setEnabled(false);
		
		// Create StepForward button
		_stepForward = new JButton(
			new ImageIcon(cl.getResource("/resources/StepForward24.gif"), 
			"step forward"));
			
		_stepForward.setActionCommand("stepf");
		_stepForward.addActionListener(this);
		_stepForward.setEnabled(true);
		_stepForward.setMnemonic(KeyEvent.VK_F);
		
		// Create Stepback button
		_stepBack = new JButton(
			new ImageIcon(cl.getResource("/resources/StepBack24.gif"), 
			"step back"));
		
		_stepBack.setActionCommand("stepb");
		_stepBack.addActionListener(this);
		_stepBack.setEnabled(true);
		_stepBack.setMnemonic(KeyEvent.VK_B);
		
		// Create Rewind button
		_rewind = new JButton(new ImageIcon(cl.getResource("/resources/Rewind24.gif"), "rewind"));
		_rewind.setActionCommand("rewind");
		_rewind.addActionListener(this);
		_rewind.setEnabled(true);
		
		// Create FastForward button
		_fastForward = new JButton(
			new ImageIcon(cl.getResource("/resources/FastForward24.gif"), 
			"fast forward"));
			
		_fastForward.setActionCommand("ff");
		_fastForward.addActionListener(this);
		_fastForward.setEnabled(true);
		
		// Change default button appearance
		this.setStyle(_play);
		this.setStyle(_pause);
		this.setStyle(_stepForward);
		this.setStyle(_stepBack);
		this.setStyle(_rewind);
		this.setStyle(_fastForward);
		
		// Arrange buttons
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(_rewind);
		this.add(_stepBack);
		this.add(_play);
		this.add(_pause);
		this.add(_stepForward);
		this.add(_fastForward);
		
		// Add a loop checkbox
		// If property is set to true or not set at all, then start looping
		JCheckBox loop = 
			new JCheckBox("loop",
				new Boolean(properties.getProperty("atnvis.loop", "true")).booleanValue());

		// The loop box is on unless atnvis.loop is set to something other than "true"
		// (case-insensitive). Observers get a Boolean here, a String for buttons and the JSpinner
		// for delay, so they must check the argument type.
		loop.addItemListener(new ItemListener() {
	 			public void itemStateChanged(ItemEvent e)
		 		{
		 			int s = e.getStateChange();
		 			Boolean state = Boolean.TRUE;
		 			if (s == ItemEvent.DESELECTED) state = Boolean.FALSE;
					_observable.notify(state);
		 		}
		 	});
		this.add(Box.createHorizontalStrut(10));
		this.add(loop);

		// Auto raise always starts on, reads no property, and goes straight to the visualization
		// instead of through observers.
		JCheckBox raise = new JCheckBox("auto raise", true);

		raise.addItemListener(new ItemListener() {
	 			public void itemStateChanged(ItemEvent e)
		 		{
		 			int s = e.getStateChange();
		 			boolean state = true;
		 			if (s == ItemEvent.DESELECTED) state = false;
					_vis.setAutoRaise(state);
		 		}
		 	});
		this.add(Box.createHorizontalStrut(10));
		this.add(raise);
		
		// Create delay spinner
		// This controls the amount of time in between playing states
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(
			Integer.parseInt(properties.getProperty("atnvis.defaultDelay", "500")), 0, 5000, 100));
		// The delay defaults to 500 ms, within a range of 0 to 5000 in steps of 100. A non-numeric
		// atnvis.defaultDelay makes parseInt throw.
		JLabel spinnerLabel = new JLabel("delay (msec)");
		// Observers receive the spinner itself and must read its value.
		spinner.addChangeListener (new ChangeListener () {
			public void stateChanged (ChangeEvent e)
			{
				_observable.notify(e.getSource());
			}
		});
		this.add(spinner);
		this.add(Box.createHorizontalStrut(5));
		this.add(spinnerLabel);
		
		// Set border to TitledBorder
		PanelHelper.setBorder(this, "Controls");
	}
	
	/**
	 * Add an object to be notified when the control changes
	 *
	 * @param o the object to be notified when the control changes
	 */
	public void addObserver(Observer o)
	{
		_observable.addObserver(o);
	}

	/**
	 * Implements Observer. The playback controller sends "pause" when it stops at the end, and
	 * the buttons then change as for the pause button.
	 */
	public void update(Observable o, Object arg)
	{
		if ("pause".equals(arg))
			actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "pause"));
	}

	/**
	 * Set the style of the JButton
	 *
	 * @param b the JButton to set the style of
	 */
	private void setStyle(JButton b)
	{
		// A fixed 24x24 size matches the 24-pixel icons and stops BoxLayout from stretching the
		// buttons.
		b.setMinimumSize(new Dimension(24, 24));
		b.setMaximumSize(new Dimension(24, 24));
		b.setPreferredSize(new Dimension(24, 24));
		b.setBorderPainted(false);
	}
	
	/**
	 * Implements ActionListener.
	 *
	 * @param e the ActionEvent that occurred
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Play disables stepping, rewind and fast forward so the log cannot be moved while
		// playing, and pause restores them. Other commands leave button states as they are.
		String cmd = e.getActionCommand();

		// Control the play and pause buttons
		// This enables or disables the buttons depending
		// on what is selected
		if (cmd.equals("play")) {
			_stepForward.setEnabled(false);
			_stepBack.setEnabled(false);
			_rewind.setEnabled(false);
			_fastForward.setEnabled(false);
			_play.setEnabled(false);
			_pause.setEnabled(true);
		} else if (cmd.equals("pause")) {
			_stepForward.setEnabled(true);
			_stepBack.setEnabled(true);
			_rewind.setEnabled(true);
			_fastForward.setEnabled(true);			
			_play.setEnabled(true);
			_pause.setEnabled(false);
		}
			
		// Send to observers
		_observable.notify(e.getActionCommand());
	}
	
	/**
	 * Class for notifying observers
	 */
	private class InternalObservable extends Observable
	{
		/**
		 * Notifies objects of change
		 *
		 * @param arg the argument to send
		 */
		public void notify(Object arg)
		{
			// Without setChanged, notifyObservers would do nothing.
			this.setChanged();
			this.notifyObservers(arg);
		}
	}
}
