/*
 * Reflective view of the map definition. The two queries can be read and set; the actions, eight
 * boolean flags, fills, border and hover color are read only. Each method passes a feature name to
 * MapObjectImpl, so each name must match one that MapsPackageImpl.init registers on MapDefinition.
 */
package com.obvivio.birt.report.item.maps.impl;

import com.obvivio.birt.report.item.maps.MapDefinition;

import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.LineAttributes;
import org.eclipse.birt.chart.model.attribute.ScriptValue;
import org.eclipse.birt.chart.model.attribute.TooltipValue;
import org.eclipse.birt.chart.model.attribute.URLValue;
import org.eclipse.birt.chart.model.data.Query;

public class MapDefinitionImpl extends MapObjectImpl implements MapDefinition
{

	MapDefinitionImpl( )
	{
		super( "MapDefinition" ); //$NON-NLS-1$
	}

	public Query getEntityQuery( )
	{
		return (Query) get( "entityQuery" ); //$NON-NLS-1$
	}

	/**
	 * entityQuery is a containment reference, so setting a query moves it into this definition and
	 * out of any container it had.
	 */
	public void setEntityQuery( Query value )
	{
		set( "entityQuery", value ); //$NON-NLS-1$
	}

	public Query getValueQuery( )
	{
		return (Query) get( "valueQuery" ); //$NON-NLS-1$
	}

	/**
	 * As with the entity query, the value query becomes contained here.
	 */
	public void setValueQuery( Query value )
	{
		set( "valueQuery", value ); //$NON-NLS-1$
	}

	public TooltipValue getTooltip( )
	{
		return (TooltipValue) get( "tooltip" ); //$NON-NLS-1$
	}

	public URLValue getHyperlink( )
	{
		return (URLValue) get( "hyperlink" ); //$NON-NLS-1$
	}

	public ScriptValue getInvokeScript( )
	{
		return (ScriptValue) get( "invokeScript" ); //$NON-NLS-1$
	}

	/**
	 * Unset flags read false, the EBoolean default.
	 */
	public boolean isUseInvokeScript( )
	{
		return is( "useInvokeScript" ); //$NON-NLS-1$
	}

	public boolean isShowLabels( )
	{
		return is( "showLabels" ); //$NON-NLS-1$
	}

	public boolean isIncludeNameInLabels( )
	{
		return is( "includeNameInLabels" ); //$NON-NLS-1$
	}

	public boolean isIncludeValueInLabels( )
	{
		return is( "includeValueInLabels" ); //$NON-NLS-1$
	}

	public boolean isUseSNameInLabels( )
	{
		return is( "useSNameInLabels" ); //$NON-NLS-1$
	}

	public boolean isShowTooltip( )
	{
		return is( "showTooltip" ); //$NON-NLS-1$
	}

	public boolean isUseSNameInToolTip( )
	{
		return is( "useSNameInToolTip" ); //$NON-NLS-1$
	}

	public Fill getBackground( )
	{
		return (Fill) get( "background" ); //$NON-NLS-1$
	}

	/**
	 * The connector line is typed as a Fill, not LineAttributes, matching its registration in the
	 * package.
	 */
	public Fill getConnectorLine( )
	{
		return (Fill) get( "connectorLine" ); //$NON-NLS-1$
	}

	public LineAttributes getBorder( )
	{
		return (LineAttributes) get( "border" ); //$NON-NLS-1$
	}

	public boolean isUseHoverColor( )
	{
		return is( "useHoverColor" ); //$NON-NLS-1$
	}

	/**
	 * A contained ColorDefinition, null until set; whether it is applied is a separate flag read
	 * by isUseHoverColor.
	 */
	public ColorDefinition getHoverColor( )
	{
		return (ColorDefinition) get( "hoverColor" ); //$NON-NLS-1$
	}
}
