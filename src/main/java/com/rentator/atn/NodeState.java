/*
 * Tracks one node's display state: a satisfied label, which parties have processed it, and hidden
 * and bold flags. updateState folds in a NodeUpdate, unhides the node and returns a change score,
 * 2 for a new satisfied value plus 1 for new processing, so 0 means nothing changed and 3 is the
 * most.
 */
package com.rentator.atn;

public class NodeState implements VisualizationConstants
{
	private String _satisfied;
	private boolean _opponentProcessed;
	private boolean _verifierProcessed;
	private boolean _hidden;
	private boolean _bolded;
	private String _name;
	private String _type;

	/**
	 * Copies name, satisfied, type, hidden and bolded only; both processed flags start false, so a
	 * copy reports Unprocessed.
	 */
	public NodeState(NodeState ns)
	{
		_name = ns.getName();
		_satisfied = ns.getSatisfied();
		_type = ns.getType();
		_hidden = ns.getHidden();
		_bolded = ns.getBolded();
	}

	public NodeState(String name, String type)
	{
		_name = name;
		_type = type;
		_satisfied = "Unknown";
		_opponentProcessed = false;
		_verifierProcessed = false;
		_hidden = true;
		_bolded = false;
	}

	public int updateState(NodeUpdate update)
	{
		_hidden = false;
		int s = setSatisfied(update.getSatisfied());
		int p = setProcessed(update.getProcessed());

		return s + p;
	}

	public int setSatisfied(String state)
	{
		// Satisfied and Failed are final here: once reached, later values are ignored and 0 is
		// returned, and only restoreSatisfied or clearState change them.
		if (_satisfied.equals("Satisfied") || _satisfied.equals("Failed")) return 0;
		if (state == null) state = "Unknown";

		// Case is ignored, so unknown against Unknown counts as no change; a null state was turned
		// into Unknown just above.
		if (_satisfied.toLowerCase().equals(state.toLowerCase())) return 0;

		_satisfied = state;
		return 2;
	}
	
	/**
	 * Sets the satisfied value even over a final one, so that an undo can put back the old value.
	 */
	public void restoreSatisfied(String state)
	{
		_satisfied = state;
	}

	public int setProcessed(String state)
	{
		int ret = 0;
		
		if (state.toLowerCase().equals("Verifier".toLowerCase())) {
			if (!_verifierProcessed) ret = 1;
			_verifierProcessed = true;
		} else if (state.toLowerCase().equals("Opponent".toLowerCase())) {
			if (!_opponentProcessed) ret = 1;
			_opponentProcessed = true;
		} else if (state.toLowerCase().equals("Fully".toLowerCase())) {
			// Scores 1 if either flag was still unset; an unrecognised label changes nothing and
			// scores 0.
			if (!_opponentProcessed || !_verifierProcessed) ret = 1;
			_opponentProcessed = true;
			_verifierProcessed = true;
		}

		return ret;
	}

	public String getSatisfied()
	{
		return _satisfied;
	}
	
	public String getProcessed()
	{
		if (_opponentProcessed && _verifierProcessed) return "Fully";
		if (_opponentProcessed) return "Opponent";
		if (_verifierProcessed) return "Verifier";
		
		return "Unprocessed";
	}

	public void setHidden(boolean state)
	{
		_hidden = state;
	}
	
	public boolean getHidden()
	{
		return _hidden;
	}
	
	public String getType()
	{
		return _type;
	}

	public String getName()
	{
		return _name;
	}
	
	public void setBolded(boolean state)
	{
		_bolded = state;
	}
	
	public boolean getBolded()
	{
		return _bolded;
	}
	
	public void clearState()
	{
		// Only the final labels reset to Unknown; any other label is kept.
		if (_satisfied.equals("Satisfied") || _satisfied.equals("Failed")) _satisfied = "Unknown";
		_opponentProcessed = false;
		_verifierProcessed = false;
		_hidden = true;
		_bolded = false;
	}
}
