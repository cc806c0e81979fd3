package com.obvivio.birt.chart.reportitem.util;

import java.util.Map;

import org.eclipse.birt.report.engine.api.script.IReportContext;

/**
 * Tells where a report runs. The hosting portal and the report studio say so through the report
 * context's app context, a Boolean under the keys below; elsewhere both answer false.
 */
public class ActuateChartItemUtil
{

	public static final String IPORTAL_ENABLED = "com.obvivio.birt.iPortalEnabled"; //$NON-NLS-1$

	public static final String BRS_ENABLED = "com.obvivio.birt.BRSEnabled"; //$NON-NLS-1$

	public static boolean isiPortalEnabled( IReportContext context )
	{
		return isEnabled( context, IPORTAL_ENABLED );
	}

	public static boolean isBRSEnabled( IReportContext context )
	{
		return isEnabled( context, BRS_ENABLED );
	}

	private static boolean isEnabled( IReportContext context, String key )
	{
		Map<?, ?> appContext = context.getAppContext( );
		// Only a Boolean TRUE counts. The string "true", any other type or a missing key answers
		// false. The context itself must not be null.
		return appContext != null && Boolean.TRUE.equals( appContext.get( key ) );
	}
}
