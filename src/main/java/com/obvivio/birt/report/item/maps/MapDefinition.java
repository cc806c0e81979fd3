/*
 * How the map gets and shows its data, implemented by MapDefinitionImpl: the entity and value
 * queries, the tooltip, hyperlink and invoke-script actions, label and tooltip flags, and the
 * region fills, border and hover color.
 */
package com.obvivio.birt.report.item.maps;

import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.LineAttributes;
import org.eclipse.birt.chart.model.attribute.ScriptValue;
import org.eclipse.birt.chart.model.attribute.TooltipValue;
import org.eclipse.birt.chart.model.attribute.URLValue;
import org.eclipse.birt.chart.model.data.Query;
import org.eclipse.emf.ecore.EObject;

/**
 * The map's data queries, actions, labels and region styles.
 */
public interface MapDefinition extends EObject
{

	Query getEntityQuery( );

	/**
	 * The two queries are the only features this interface can set; every other feature here can
	 * only be read through it.
	 */
	void setEntityQuery( Query value );

	Query getValueQuery( );

	void setValueQuery( Query value );

	TooltipValue getTooltip( );

	URLValue getHyperlink( );

	ScriptValue getInvokeScript( );

	boolean isUseInvokeScript( );

	boolean isShowLabels( );

	boolean isIncludeNameInLabels( );

	boolean isIncludeValueInLabels( );

	boolean isUseSNameInLabels( );

	boolean isShowTooltip( );

	boolean isUseSNameInToolTip( );

	Fill getBackground( );

	Fill getConnectorLine( );

	LineAttributes getBorder( );

	boolean isUseHoverColor( );

	ColorDefinition getHoverColor( );
}
