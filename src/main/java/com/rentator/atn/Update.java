package com.rentator.atn;

import att.grappa.Element;

/**
 * One step read from a negotiation log. The panel of the update's side initializes it once, to
 * build the graph, then applies it to record the attribute changes that playback replays.
 */
public interface Update
{
	/**
	 * The log side, 0 or 1, whose panel handles this update.
	 */
	int getSide();

	boolean getSkip();

	void setSkip(boolean skip);

	boolean getUndo();

	void setUndo(boolean undo);

	/**
	 * Adds what the update needs to the panel's graph and returns its change score, 0 to 3.
	 */
	int initialize(VisualizationPanel visPanel);

	/**
	 * Shows the update in the panel; returns whether it did.
	 */
	boolean apply(VisualizationPanel visPanel);

	void undo(VisualizationPanel visPanel);

	/**
	 * The graph element this update changes.
	 */
	Element getElement(VisualizationPanel visPanel);

	/**
	 * True when the update comes from the local party of its log.
	 */
	boolean getLocal();
}
