/*
 * Reflective view of the map legend's flag, caption, background and position.
 */
package com.obvivio.birt.report.item.maps.impl;

import com.obvivio.birt.report.item.maps.MapLegend;

import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.Position;

public class MapLegendImpl extends MapObjectImpl implements MapLegend
{

	MapLegendImpl( )
	{
		super( "MapLegend" ); //$NON-NLS-1$
	}

	public boolean isShow( )
	{
		return is( "show" ); //$NON-NLS-1$
	}

	public String getCaption( )
	{
		return (String) get( "caption" ); //$NON-NLS-1$
	}

	public Fill getBackground( )
	{
		return (Fill) get( "background" ); //$NON-NLS-1$
	}

	public Position getPosition( )
	{
		// Position is an EEnum, so it is an attribute rather than a contained object; unset, it
		// reads as the enum's first literal.
		return (Position) get( "position" ); //$NON-NLS-1$
	}
}
