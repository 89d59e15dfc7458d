package com.rentator.atn;

import java.util.List;

/**
 * Reads one or two negotiation logs into a list of updates. Visualization creates the class named
 * by the atnvis.parser property.
 */
public interface LogParser
{
	/**
	 * @param vis the window that receives each side's name and policies
	 * @param log1 the log for side 0
	 * @param log2 the log for side 1, or null
	 * @return the <tt>Update</tt>s of both logs in playback order
	 */
	List parse(Visualization vis, String log1, String log2);
}
