package com.rentator.atn;

/**
 * Graph attributes that the properties file styles. The arrays are parallel: the attribute name,
 * the part of the property key that names it (atnvis.node.Default.FillColor sets fillcolor), and
 * whether its value is an integer.
 */
public interface VisualizationConstants
{
	String[] NODE_ATTRS = {"style", "color", "fillcolor", "fontcolor", "fontstyle", "shape",
		"peripheries"};
	String[] NODE_ATTRS_PROP = {"Style", "Color", "FillColor", "FontColor", "FontStyle", "Shape",
		"Peripheries"};
	boolean[] NODE_ATTRS_INT = {false, false, false, false, false, false, true};

	String[] EDGE_ATTRS = {"style", "color", "fontcolor"};
	String[] EDGE_ATTRS_PROP = {"Style", "Color", "FontColor"};
	boolean[] EDGE_ATTRS_INT = {false, false, false};
}
