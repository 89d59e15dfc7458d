/*
 * Turns the panel's local view on or off for a cluster step and reverses it on undo; it adds
 * nothing to the graph, so initialize leaves the panel alone and getElement always throws.
 */
package com.rentator.atn;

import att.grappa.Element;

public class ClusterUpdate extends AbstractUpdate implements Update
{
	private int _cluster;
	private boolean _start;
	private boolean _local;

	public ClusterUpdate(int cluster, boolean start, boolean local, int side)
	{
		_cluster = cluster;
		_start = start;
		_local = local;
		_side = side;
	}

	public int initialize(VisualizationPanel visPanel)
	{
		return 3;
	}

	public boolean apply(VisualizationPanel visPanel)
	{
			// Local view turns on only when a cluster starts locally, and setRaised then always
			// gets true; any other mix turns it off.
			if (_start && _local) {
				visPanel.setRaised(_local);
				visPanel.setLocal(true);
			} else {
				visPanel.setLocal(false);
			}

			return true;
	}

	public void undo(VisualizationPanel visPanel)
	{
		// The four branches set local to start XOR local: start true with local false gives true,
		// both true gives false.
		if (_start && _local) {
			visPanel.setLocal(false);
		} else if (!_start && _local) {
			visPanel.setLocal(true);
		} else if (_start && !_local) {
			visPanel.setLocal(true);
		} else {
			visPanel.setLocal(false);
		}
	}

	public int getCluster()
	{
		return _cluster;
	}

	public boolean getLocal()
	{
		return _local;
	}

	public boolean getStart()
	{
		return _start;
	}

	public Element getElement(VisualizationPanel visPanel)
	{
		throw new RuntimeException();
	}
}
