/*
 * Parser that ignores the visualization and both logs and returns a new empty list on each call.
 */
package com.rentator.atn;

import java.util.ArrayList;
import java.util.List;

public class NullParser implements LogParser
{
	public NullParser()
	{
	}

	public List parse(Visualization vis, String log1, String log2)
	{
		return new ArrayList();
	}
}
