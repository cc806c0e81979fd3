package com.obvivio.birt.report.item.maps;

import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.emf.ecore.EObject;

/**
 * One value range of the color range and its color.
 */
public interface ColorRangeElement extends EObject
{

	/**
	 * Both bounds are plain doubles. Nothing here requires the minimum to stay below the maximum.
	 */
	double getMinValue( );

	double getMaxValue( );

	String getDisplayValue( );

	ColorDefinition getColor( );
}
