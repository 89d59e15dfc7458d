/*
 * Holds the side, skip and undo fields shared by update types; side has no default and is set in
 * subclass constructors, while both flags start false.
 */
package com.rentator.atn;

public abstract class AbstractUpdate implements Update
{
	protected int _side;
	protected boolean _skip = false;
	protected boolean _undo = false;

	@Override
	public int getSide()
	{
		return _side;
	}

	@Override
	public boolean getSkip()
	{
		return _skip;
	}

	@Override
	public void setSkip(boolean skip)
	{
		_skip = skip;
	}

	@Override
	public boolean getUndo()
	{
		return _undo;
	}

	@Override
	public void setUndo(boolean undo)
	{
		_undo = undo;
	}
}
