/*
 * Reflective view of the root map object. Each getter reads a feature of MapModel by name; the
 * definition objects, font, bounds and both lists are containment references, so the model owns
 * them and copyInstance copies the whole tree.
 */
package com.obvivio.birt.report.item.maps.impl;

import com.obvivio.birt.report.item.maps.ColorRange;
import com.obvivio.birt.report.item.maps.EntityDefinition;
import com.obvivio.birt.report.item.maps.EntityValue;
import com.obvivio.birt.report.item.maps.MapArea;
import com.obvivio.birt.report.item.maps.MapDefinition;
import com.obvivio.birt.report.item.maps.MapLegend;
import com.obvivio.birt.report.item.maps.MapModel;
import com.obvivio.birt.report.item.maps.NumberFormat;

import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.Text;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class MapModelImpl extends MapObjectImpl implements MapModel
{

	MapModelImpl( )
	{
		super( "MapModel" ); //$NON-NLS-1$
	}

	/**
	 * Reads World when unset, the default literal MapsPackageImpl gives this feature.
	 */
	public String getType( )
	{
		return (String) get( "type" ); //$NON-NLS-1$
	}

	public MapDefinition getMapDefinition( )
	{
		return (MapDefinition) get( "mapDefinition" ); //$NON-NLS-1$
	}

	public MapArea getAreaDefinition( )
	{
		return (MapArea) get( "areaDefinition" ); //$NON-NLS-1$
	}

	public MapLegend getLegendDefinition( )
	{
		return (MapLegend) get( "legendDefinition" ); //$NON-NLS-1$
	}

	public NumberFormat getFormatDefinition( )
	{
		return (NumberFormat) get( "formatDefinition" ); //$NON-NLS-1$
	}

	public ColorRange getColorRange( )
	{
		return (ColorRange) get( "colorRange" ); //$NON-NLS-1$
	}

	public Text getBaseFontDefinition( )
	{
		return (Text) get( "baseFontDefinition" ); //$NON-NLS-1$
	}

	public Bounds getBounds( )
	{
		return (Bounds) get( "bounds" ); //$NON-NLS-1$
	}

	/**
	 * Bounds is contained, so setting it moves the bounds object out of any former container.
	 */
	public void setBounds( Bounds value )
	{
		set( "bounds", value ); //$NON-NLS-1$
	}

	public String getScript( )
	{
		return (String) get( "script" ); //$NON-NLS-1$
	}

	/**
	 * Live many-valued list: adding or removing entries changes the model directly.
	 */
	@SuppressWarnings( "unchecked" )
	public EList<EntityDefinition> getEntities( )
	{
		return (EList<EntityDefinition>) get( "entities" ); //$NON-NLS-1$
	}

	@SuppressWarnings( "unchecked" )
	public EList<EntityValue> getData( )
	{
		return (EList<EntityValue>) get( "data" ); //$NON-NLS-1$
	}

	/**
	 * EcoreUtil.copy creates each copy through the package factory, so the copy is built from
	 * these impl classes with its children; the user values of EntityValueImpl are not features
	 * and are left behind.
	 */
	public MapModel copyInstance( )
	{
		return EcoreUtil.copy( this );
	}
}
