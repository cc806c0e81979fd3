/*
 * Read-only reflective view of one color range element: each getter reads the feature of the same
 * name that MapsPackageImpl registers on the ColorRangeElement class.
 */
package com.obvivio.birt.report.item.maps.impl;

import com.obvivio.birt.report.item.maps.ColorRangeElement;

import org.eclipse.birt.chart.model.attribute.ColorDefinition;

public class ColorRangeElementImpl extends MapObjectImpl implements
		ColorRangeElement
{

	ColorRangeElementImpl( )
	{
		super( "ColorRangeElement" ); //$NON-NLS-1$
	}

	/**
	 * An unset bound reads as 0.0, the EDouble default.
	 */
	public double getMinValue( )
	{
		return (Double) get( "minValue" ); //$NON-NLS-1$
	}

	public double getMaxValue( )
	{
		return (Double) get( "maxValue" ); //$NON-NLS-1$
	}

	public String getDisplayValue( )
	{
		return (String) get( "displayValue" ); //$NON-NLS-1$
	}

	public ColorDefinition getColor( )
	{
		return (ColorDefinition) get( "color" ); //$NON-NLS-1$
	}
}
