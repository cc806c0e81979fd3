/*
 * Builds the data query for the map item. setModelObject reads the model from the item's
 * map.instance property, derives a chart model from it and stores the handle last, so
 * createReportQueries returns null until that succeeds. createQuery then picks a shared,
 * independent or cube query through the chart query helpers, depending on what the item binds to
 * and on the parent query.
 */
package com.obvivio.birt.report.item.maps.engine;

import com.obvivio.birt.report.item.maps.MapModel;

import org.eclipse.birt.chart.log.ILogger;
import org.eclipse.birt.chart.log.Logger;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.impl.ChartModelHelper;
import org.eclipse.birt.chart.reportitem.ChartBaseQueryHelper;
import org.eclipse.birt.chart.reportitem.ChartCubeQueryHelper;
import org.eclipse.birt.chart.reportitem.ChartReportItemUtil;
import org.eclipse.birt.chart.reportitem.ChartSharingQueryHelper;
import org.eclipse.birt.chart.reportitem.api.ChartReportItemHelper;
import org.eclipse.birt.chart.util.ChartExpressionUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IBaseQueryDefinition;
import org.eclipse.birt.data.engine.api.IDataQueryDefinition;
import org.eclipse.birt.data.engine.api.IQueryDefinition;
import org.eclipse.birt.data.engine.olap.api.query.ICubeQueryDefinition;
import org.eclipse.birt.report.data.adapter.api.IModelAdapter;
import org.eclipse.birt.report.engine.extension.ReportItemQueryBase;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.extension.ExtendedElementException;
import org.eclipse.birt.report.model.api.extension.IReportItem;

/**
 * Creates the data queries of the map report item.
 * 
 */
public class MapReportItemQuery extends ReportItemQueryBase
{

	private MapModel mm = null;
	private Chart cm = null;
	private ExtendedItemHandle eih = null;
	private static ILogger logger = Logger.getLogger( "com.obvivio.birt.report.item.maps/trace" );

	public MapReportItemQuery( )
	{

	}

	/**
	 * The expression code.
	 */

	protected final ChartExpressionUtil.ExpressionCodec exprCodec = ChartModelHelper.instance( )
			.createExpressionCodec( );

	public void setModelObject( ExtendedItemHandle eih )
	{
		IReportItem item;
		try
		{
			item = eih.getReportItem( );
			if ( item == null )
			{
				try
				{
					// A missing report item is loaded from the design and read again; a load
					// failure is only logged, and the method returns if the item is still null.
					eih.loadExtendedElement( );
				}
				catch ( ExtendedElementException eeex )
				{
					MapReportItemQuery.logger.log( eeex );
				}
				item = eih.getReportItem( );
				if ( item == null )
				{
					// LoadExtendedElement failed to create the report item.
					return;
				}
			}
		}
		catch ( ExtendedElementException e )
		{
			// When the report item cannot be obtained, all three fields stay null and no query is
			// created.
			MapReportItemQuery.logger.log( e );
			return;
		}
		
		mm = (MapModel) item.getProperty( "map.instance" ); //$NON-NLS-1$
		// This chart model is passed to every query helper in createQuery.
		cm = MapReportItemUtil.createChart( mm);
		this.eih = eih;
		
	}
	
	/**
	 * Create the query definitions of the map.
	 */
	public IDataQueryDefinition[] createReportQueries( IDataQueryDefinition parent ) throws BirtException
	{
		if ( eih == null )
		{
			return null;
		}
		// Push-down hints apply only to a plain query definition, not to a cube query; a null from
		// createQuery still comes back as a one-element array.
		IDataQueryDefinition idqd = createQuery( eih,parent );
		if ( idqd instanceof IQueryDefinition )
		{
			((IQueryDefinition) idqd).getQueryExecutionHints( )
					.setEnablePushDown( eih.pushDown( ) );
		}

		return new IDataQueryDefinition[]{
				idqd
		};
	}
	
	
	/**
	 * Create the data query definiton.
	 * 
	 */
	IDataQueryDefinition createQuery(
			ExtendedItemHandle handle, IDataQueryDefinition parent
			) throws BirtException
	{
		IModelAdapter modelAdapter = context.getDataRequestSession( )
				.getModelAdaptor( );
		// bind to a dataset or a table
		if ( ChartReportItemHelper.instance( )
				.getBindingDataSetHandle( handle ) != null
				|| ( ( ChartReportItemHelper.instance( )
						.getBindingCubeHandle( handle ) == null ) && ( parent instanceof IBaseQueryDefinition ) ) )
		{
			// This branch covers an item bound to a data set, or one bound to no cube under a
			// base-query parent; otherwise a cube binding or a cube parent is required.
			ReportItemHandle itemHandle = null;
			if ( ChartReportItemUtil.isChartInheritGroups( handle ) )
			{
				DesignElementHandle container = handle.getContainer( );
				// With inherited groups the containers are walked upward, and the nearest table
				// makes the query share with this item itself; when no table is found, itemHandle
				// stays null and an independent query is built.
				while ( container != null )
				{
					if ( container instanceof TableHandle )
					{
						// Linked data set
						return new ChartSharingQueryHelper( handle,cm,modelAdapter ).createBaseQuery( parent );
					}
					container = container.getContainer( );
				}
			}
			else
			{
				// Using report item reference
				itemHandle = ChartReportItemUtil.getReportItemReference( handle );
			}
			// A referenced report item gives a query shared with that item; without a reference
			// the item builds its own query.
			if ( itemHandle != null )
			{
				// Shared query
				return new ChartSharingQueryHelper( itemHandle,
						cm,
						modelAdapter,
						true ).createBaseQuery( parent );
			}
			else
			{
				// Independent query
				return new ChartBaseQueryHelper( handle,
						cm,
						modelAdapter,
						true ).createBaseQuery( parent );
			}
		}
		else if ( ChartReportItemHelper.instance( )
				.getBindingCubeHandle( handle ) != null
				|| parent instanceof ICubeQueryDefinition )
		{
			return new ChartCubeQueryHelper( handle, cm, modelAdapter ).createCubeQuery( parent );
		}
		// Reached when there is no data set, no cube, and a parent that is neither a base query
		// nor a cube query.
		return null;
	}

}
