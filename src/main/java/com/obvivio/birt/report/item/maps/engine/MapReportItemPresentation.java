/*
 * Renders the map item during report generation. setModelObject fetches the design-time item and
 * keeps the model from its map.instance property. onRowSets takes the first result set, builds a
 * row evaluator, fills the model with data, sizes it from the design and returns either HTML text
 * or SVG bytes from MapJSGenerator. getOutputType, getImageMIMEType and that choice all rest on
 * isServerSideJS, which reads the output format and a flag that onRowSets sets.
 */
package com.obvivio.birt.report.item.maps.engine;

import com.obvivio.birt.chart.reportitem.util.ActuateChartItemUtil;
import com.obvivio.birt.report.item.maps.MapModel;
import com.ibm.icu.util.ULocale;

import java.awt.Toolkit;
import java.io.IOException;

import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.factory.AbstractGroupedDataRowExpressionEvaluator;
import org.eclipse.birt.chart.factory.IDataRowExpressionEvaluator;
import org.eclipse.birt.chart.factory.RunTimeContext;
import org.eclipse.birt.chart.log.ILogger;
import org.eclipse.birt.chart.log.Logger;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.reportitem.BIRTCubeResultSetEvaluator;
import org.eclipse.birt.chart.reportitem.BIRTGroupedQueryResultSetEvaluator;
import org.eclipse.birt.chart.reportitem.BIRTQueryResultSetEvaluator;
import org.eclipse.birt.chart.reportitem.ChartReportItemUtil;
import org.eclipse.birt.chart.reportitem.SharedCubeResultSetEvaluator;
import org.eclipse.birt.chart.reportitem.api.ChartItemUtil;
import org.eclipse.birt.chart.reportitem.i18n.Messages;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.IEngineTask;
import org.eclipse.birt.report.engine.extension.IBaseResultSet;
import org.eclipse.birt.report.engine.extension.ICubeResultSet;
import org.eclipse.birt.report.engine.extension.IQueryResultSet;
import org.eclipse.birt.report.engine.extension.ReportItemPresentationBase;
import org.eclipse.birt.report.engine.extension.Size;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.MultiViewsHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.extension.ExtendedElementException;
import org.eclipse.birt.report.model.api.extension.IReportItem;

/**
 * Presentation of the map report item.
 */
public class MapReportItemPresentation extends
		ReportItemPresentationBase
{

	protected int outputType = -1;
	/**
	 * Replaced in onRowSets by the result of getRenderDpi; it sizes the map bounds and the SVG
	 * output.
	 */
	protected int renderDpi = 96;
	// Live map model.
	private MapModel mm;

	/**
	 * Set in onRowSets when neither portal nor BRS support is enabled, and never reset; once set,
	 * isServerSideJS is true for any output format.
	 */
	private boolean bNeedJSCheck = false;

	/**
	 * Built on the first onRowSets call and reused by every later call.
	 */
	private RunTimeContext rtc = null;

	protected static final ILogger logger = Logger.getLogger( "com.obvivio.birt.maps.reportitem/trace" ); //$NON-NLS-1$

	public MapReportItemPresentation( )
	{
		super( );
	}

	/**
	 * Obtains output (render) type of this map instance.
	 */
	public int getOutputType( )
	{
		// -1 marks "not yet computed". The result is cached on the first call, so later changes to
		// bNeedJSCheck do not alter it; it becomes an image on the server-side path and HTML text
		// otherwise.
		if ( outputType == -1 )
		{
			if ( isServerSideJS( ) )
			{
				outputType = OUTPUT_AS_IMAGE;
			}
			else
			{
				outputType = OUTPUT_AS_HTML_TEXT;
			}

		}
		return outputType;
	}

	/**
	 * getImageMIMEType
	 */
	public String getImageMIMEType( )
	{
		// Only the server-side path produces image bytes, and they are SVG; HTML output has no
		// image type.
		if ( isServerSideJS( ) )
		{
			return "image/svg+xml"; //$NON-NLS-1$
		}
		return null;
	}

	private boolean isServerSideJS( )
	{
		// For example a pdf format gives true, while html gives true only once bNeedJSCheck is
		// set.
		return bNeedJSCheck || !"html".equals( outputFormat ); //$NON-NLS-1$
	}

	/**
	 * setModelObject
	 */
	public void setModelObject( ExtendedItemHandle modelHandle )
	{
		super.setModelObject( modelHandle );

		IReportItem item = null;
		try
		{
			item = modelHandle.getReportItem( );
			if ( item == null )
			{
				// When the handle has no report item yet, it is loaded and fetched again; a load
				// failure is only logged and leaves mm null, so onRowSets returns null.
				modelHandle.loadExtendedElement( );
				item = modelHandle.getReportItem( );
			}
		}
		catch ( ExtendedElementException exception )
		{
			logger.log( exception );
		}

		if ( item == null )
		{
			return;
		}

		mm = (MapModel) item.getProperty( "map.instance" ); //$NON-NLS-1$

		// copyInstance runs while holding the item's lock; the bounds and data set later in
		// onRowSets go to the instance it returns.
		synchronized ( item )
		{
			if ( mm != null )
			{
				mm = mm.copyInstance( );
			}
		}

	}
	
	/**
	 * onRowSets
	 */
	public Object onRowSets( IBaseResultSet[] results )
			throws BirtException
	{
		if ( mm == null )
		{
			return null;
		}

		// For the run task, nothing is rendered.
		if ( getPresentationConfig( ).getReportContext( ).getTaskType( ) == IEngineTask.TASK_RUN )
		{
			return null;
		}

		IBaseResultSet resultSet = getDataToRender( results );

		boolean bEmpty = false;
		if ( resultSet == null )
		{
			bEmpty = true;
		}

		if ( !bEmpty )
		{
			if ( ChartReportItemUtil.isEmpty( resultSet ) )
			{
				bEmpty = true;
			}
		}
		renderDpi = getRenderDpi( );
		// Bounds come from the item's size at the render DPI; a zero width or height ends
		// rendering with null.
		Bounds bo = MapReportItemUtil.computeMapBounds( modelHandle, renderDpi );
		if ( bo.getWidth( ) == 0 || bo.getHeight( ) == 0 )
		{
			return null;
		}

		mm.setBounds( bo );
		// Outside portal and BRS contexts this switches every later isServerSideJS check below to
		// the SVG path.
		if ( !ActuateChartItemUtil.isiPortalEnabled( context )
				&& !ActuateChartItemUtil.isBRSEnabled( context ) )
		{
			bNeedJSCheck = true;
		}
		try
		{
			// Create an expression evaluator
			IDataRowExpressionEvaluator evaluator = createEvaluator( resultSet );
			// The query counts as shared when the item binds to another item's data, sits in a
			// multi-view container or inherits groups; the last generateData argument is true only
			// for a grouped evaluator over a query of its own.
			boolean isSharingQuery = false;
			if ( modelHandle.getDataBindingReference( ) != null
					|| modelHandle.getContainer( ) instanceof MultiViewsHandle
					|| ChartItemUtil.isChartInheritGroups( modelHandle ) )
			{
				isSharingQuery = true;
			}

			MapReportItemUtil.generateData( mm, evaluator, !isServerSideJS( ), ( evaluator instanceof AbstractGroupedDataRowExpressionEvaluator )
					&& !isSharingQuery );



			if ( this.rtc == null )
			{
				this.rtc = new RunTimeContext( );
				rtc.setULocale( ULocale.forLocale( locale ) );
				rtc.setActionRenderer( ChartReportItemUtil.instanceActionRenderer( modelHandle,
						ah,
						evaluator,
						context ) );
			} 

			// The HTML path passes the inherited dpi field and true, while the SVG path passes
			// renderDpi and false.
			if ( !isServerSideJS( ) )
			{
				MapJSGenerator jscg = new MapJSGenerator( mm,
						dpi,
						true,
						modelHandle,
						rtc,
						context );
				return jscg.generateHTML( );
			}
			else
			{
				MapJSGenerator jscg = new MapJSGenerator( mm,
						renderDpi,
						false,
						modelHandle,
						rtc,
						context );
				try
				{
					return jscg.generateSVG( );
				}
				catch ( IOException e )
				{
					MapReportItemPresentation.logger.log(e);
					// A write failure yields an empty byte array, so the IOException never reaches
					// the outer handler.
					return new byte[0];
				}
			}

		}
		catch ( RuntimeException ex )
		{
			logger.log( ILogger.ERROR,
					Messages.getString( "ChartReportItemPresentationImpl.log.onRowSetsFailed" ) ); //$NON-NLS-1$
			logger.log( ex );

			// Runtime failures in evaluation or generation are logged and rethrown as a chart
			// generation exception.
			throw new ChartException( "org.eclipse.birt.chart.reportitem", //$NON-NLS-1$
					ChartException.GENERATION,
					ex );
		}
	}

	/**
	 * @param set
	 * @return
	 */
	private IDataRowExpressionEvaluator createEvaluator( IBaseResultSet set )
			throws BirtException
	{
		// Create an expression evaluator
		IDataRowExpressionEvaluator evaluator = null;
		Chart cm = MapReportItemUtil.createChart( mm );
		if ( set instanceof IQueryResultSet )
		{
			// For example, a map with neither grouping nor aggregation reads rows directly;
			// otherwise a grouped evaluator is used, whose third argument is true when the item
			// has no data set of its own.
			if ( !ChartReportItemUtil.isGroupingDefined( cm )
					&& !ChartReportItemUtil.hasAggregation( cm ) )
			{
				// Evaluate data rows without aggregation
				evaluator = new BIRTQueryResultSetEvaluator( (IQueryResultSet) set );
			}
			else
			{
				// Evaluate data rows with aggregation or grouping
				evaluator = new BIRTGroupedQueryResultSetEvaluator( (IQueryResultSet) set,
						ChartReportItemUtil.isSetSummaryAggregation( cm ),
						modelHandle.getDataSet( ) == null,
						cm,
						modelHandle );
			}
		}
		else if ( set instanceof ICubeResultSet )
		{
			ReportItemHandle itemHandle = ChartReportItemUtil.getReportItemReference( modelHandle );
			boolean isChartCubeReference = ChartReportItemUtil.isChartReportItemHandle( itemHandle );
			// A cube result set gets the shared-cube evaluator only when the item references a
			// report item that is not a chart; any other result set type, including null, leaves
			// the evaluator null.
			if ( itemHandle != null && !isChartCubeReference )
			{
				evaluator = new SharedCubeResultSetEvaluator( (ICubeResultSet) set,
						cm );
			}
			else
			{
				evaluator = new BIRTCubeResultSetEvaluator( (ICubeResultSet) set );
			}
		}

		return evaluator;
	}

	/**
	 * Obtains the data set instance to render from passed result sets.
	 * 
	 * @param baseResultSet
	 *            result sets from report engine
	 * @return data set instance to render
	 */
	protected IBaseResultSet getDataToRender( IBaseResultSet[] baseResultSet )
			throws BirtException
	{
		if ( baseResultSet == null || baseResultSet.length < 1 )
		{
			logger.log( ILogger.INFORMATION,
					Messages.getString( "ChartReportItemPresentationImpl.error.NoData" ) ); //$NON-NLS-1$
			return null;
		}
		IBaseResultSet resultSet = baseResultSet[0];
		if ( resultSet == null )
		{
			return null;
		}
		if ( modelHandle == null )
		{
			assert false; // should have been caught
							// somewhere
			return null;
		}
		return resultSet;
	}

	protected int getRenderDpi( )
	{
		// DPI is chosen in this order: an Integer RenderDpi option, then the design's image DPI if
		// positive, then the screen resolution, then 96. With no option, an image DPI of 0 and a
		// 120 screen, the result is 120.
		Object renderDpi = context.getRenderOption( )
				.getOption( "RenderDpi" ); //$NON-NLS-1$
		if ( renderDpi instanceof Integer )
		{
			return ( (Integer) renderDpi ).intValue( );
		}

		// Get image DPI if user doesn't specify a render DPI in RenderOption
		// only if report item is inside a report file.
		if ( ( modelHandle.getRoot( ) instanceof ReportDesignHandle ) )
		{
			int imageDpi = ( (ReportDesignHandle) modelHandle.getRoot( ) ).getImageDPI( );
			if ( imageDpi > 0 )
			{
				return imageDpi;
			}
		}

		// If image DPI is undefined, get drawing DPI from AWT
		try
		{
			// The call may throw, as HeadlessException does without a display, and a nonpositive
			// value is unusable, so both cases give 96.
			int screenDpi = Toolkit.getDefaultToolkit( )
					.getScreenResolution( );
			if ( screenDpi <= 0 )
			{
				return 96;
			}
			return screenDpi;
		}
		catch ( Exception e )
		{
			return 96;
		}
	}

    public Size getSize( )
    {
    	// When mm or its bounds are null the base size applies; otherwise the bounds set in
    	// onRowSets are reported in points.
    	if (mm != null && mm.getBounds() != null){
    		Size sz = new Size();
    		sz.setWidth((float) mm.getBounds().getWidth());
    		sz.setHeight((float) mm.getBounds().getHeight());
    		sz.setUnit("pt"); //$NON-NLS-1$
    		return sz;
    	}else
    		return super.getSize();
    }
}
