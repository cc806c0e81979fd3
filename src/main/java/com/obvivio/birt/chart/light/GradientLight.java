package com.obvivio.birt.chart.light;

import org.eclipse.birt.chart.model.attribute.impl.GradientImpl;

/**
 * A light gradient fill, kept outside the chart model's package; MapReportItemUtil.convertToOSFill
 * turns it into a standard Gradient.
 */
public class GradientLight extends GradientImpl
{
}
