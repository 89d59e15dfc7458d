package com.rentator.atn.vis;

import com.rentator.atn.VisualizationConstants;

/**
 * ATNVisualizer styles its graph through the same attribute arrays as Visualization.
 */
public interface ATNVisualizerConstants extends VisualizationConstants
{
}
