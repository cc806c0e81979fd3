/*
 * Root of the map model, implemented by MapModelImpl: it holds the map type, one object for each
 * group of settings, the region definitions, the evaluated region values and the bounds.
 */
package com.obvivio.birt.report.item.maps;

import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.Text;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The root of a map: its type, definitions, entities and data.
 */
public interface MapModel extends EObject
{

	String getType( );

	MapDefinition getMapDefinition( );

	MapArea getAreaDefinition( );

	MapLegend getLegendDefinition( );

	NumberFormat getFormatDefinition( );

	ColorRange getColorRange( );

	Text getBaseFontDefinition( );

	Bounds getBounds( );

	void setBounds( Bounds value );

	String getScript( );

	EList<EntityDefinition> getEntities( );

	EList<EntityValue> getData( );

	/**
	 * MapModelImpl copies through EcoreUtil.copy, so the contained children are copied too.
	 */
	MapModel copyInstance( );
}
