package com.obvivio.birt.chart.light;

import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;

/**
 * A light color fill, kept outside the chart model's package; MapReportItemUtil.convertToOSFill
 * turns it into a standard ColorDefinition.
 */
public class ColorDefinitionLight extends ColorDefinitionImpl
{
}
