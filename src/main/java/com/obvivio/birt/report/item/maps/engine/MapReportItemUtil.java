/*
 * Converts between a map report item's model and BIRT's chart model, saves and loads that model as
 * UTF-8 XML through an EMF resource, and fills the model's data from a row evaluator. The map
 * definition's entity and value queries become a category and value series in a pie chart, and
 * updateMapModel copies them back from an edited chart. getExpressions builds that chart to derive
 * the binding expressions, and generateData evaluates them row by row into entity values. Entity
 * definitions are kept in the model's entity list, and the Maps namespace is put in the global EMF
 * package registry.
 */
package com.obvivio.birt.report.item.maps.engine;

import com.obvivio.birt.chart.light.ColorDefinitionLight;
import com.obvivio.birt.chart.light.GradientLight;
import com.obvivio.birt.report.item.maps.EntityDefinition;
import com.obvivio.birt.report.item.maps.EntityValue;
import com.obvivio.birt.report.item.maps.MapDefinition;
import com.obvivio.birt.report.item.maps.MapModel;
import com.obvivio.birt.report.item.maps.MapsPackage;
import com.obvivio.birt.report.item.maps.impl.EntityDefinitionImpl;
import com.obvivio.birt.report.item.maps.impl.EntityValueImpl;
import com.obvivio.birt.report.item.maps.nls.Messages;
import com.obvivio.birt.report.item.maps.tool.MapTypeRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.chart.event.StructureSource;
import org.eclipse.birt.chart.event.StructureType;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.factory.IDataRowExpressionEvaluator;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithoutAxes;
import org.eclipse.birt.chart.model.attribute.ActionType;
import org.eclipse.birt.chart.model.attribute.ActionValue;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.Gradient;
import org.eclipse.birt.chart.model.attribute.ScriptValue;
import org.eclipse.birt.chart.model.attribute.TooltipValue;
import org.eclipse.birt.chart.model.attribute.TriggerCondition;
import org.eclipse.birt.chart.model.attribute.URLValue;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.model.attribute.impl.GradientImpl;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.Action;
import org.eclipse.birt.chart.model.data.Query;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.Trigger;
import org.eclipse.birt.chart.model.data.impl.ActionImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.data.impl.TriggerImpl;
import org.eclipse.birt.chart.model.impl.ChartWithoutAxesImpl;
import org.eclipse.birt.chart.model.type.impl.PieSeriesImpl;
import org.eclipse.birt.chart.model.util.ModelResourceFactoryImpl;
import org.eclipse.birt.chart.reportitem.BIRTActionEvaluator;
import org.eclipse.birt.chart.reportitem.api.ChartCubeUtil;
import org.eclipse.birt.chart.reportitem.api.ChartItemUtil;
import org.eclipse.birt.chart.util.ChartUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.SemanticError;
import org.eclipse.birt.report.model.api.extension.ExtendedElementException;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Utility class to do various operations on a Map report item.
 */
public class MapReportItemUtil
{

	/** ID of the Map Generator extension */

	static public final String ID = "com.obvivio.birt.report.item.maps"; //$NON-NLS-1$

	/** Property "Map instance built by Map Generator. Map definition instance */

	public static final String MAP_INSTANCE = "map.instance"; //$NON-NLS-1$

	/** Property "MAP XML representation" */

	static public final String PROPERTY_XML = "xmlRepresentation"; //$NON-NLS-1$

	/** Map generator extension name */

	static public final String EXTENSION_NAME = "Map"; //$NON-NLS-1$

	/**
	 * Chart resource library path.
	 */

	public static final String FLASH_OBJECTS_LIBRARY_PATH = "/resources/Flash Object Library/"; //$NON-NLS-1$

	/** Property "Map Inherits columns from the upstream element." */

	public final static String PROPERTY_INHERIT_COLUMNS = "inheritColumns"; //$NON-NLS-1$

	/**
	 * Registers the Maps namespace URI with EMF's global package registry when the class is
	 * initialised, so XML that names this namespace can be resolved to MapsPackage on load.
	 */
	static
	{
		EPackage.Registry.INSTANCE.put( "http://www.birt.obvivio.com/Maps", //$NON-NLS-1$
				MapsPackage.eINSTANCE );
	}

	/**
	 * Checks whether it is a Map report item.
	 * 
	 * @param modelHandle
	 * @return <code>true</code> if it is a Map report item.
	 */

	public static boolean isMapHandle( Object modelHandle )
	{
		// instanceof is false for null, so a null handle yields false without calling
		// getExtensionName.
		return ( modelHandle instanceof ExtendedItemHandle )
				&& EXTENSION_NAME.equals( ( (ExtendedItemHandle) modelHandle ).getExtensionName( ) );
	}

	/**
	 * Computes actual size for a Map report item.
	 * 
	 * @param modelHandle
	 *            Map report item model handle.
	 * @param dpi
	 * @return bounds of the computed Map chart size in pixels
	 */

	public static Bounds computeMapBounds( ExtendedItemHandle modelHandle,
			int dpi )
	{
		// The 0, 0, 400, 300 bounds are passed to ChartItemUtil.computeBounds as its default
		// argument.
		return ChartItemUtil.computeBounds( modelHandle,
				dpi,
				BoundsImpl.createDefault( 0, 0, 400, 300 ) );
	}

	/**
	 * Create chart model for a given Map model.
	 * 
	 * @param mm
	 * @return chart model
	 */

	public static ChartWithoutAxes createChart( MapModel mm )
	{
		if ( mm == null )
		{
			return null;
		}

		MapDefinition md = mm.getMapDefinition( );

		// 1) Will support Pie chart only.
		ChartWithoutAxes chart = ChartWithoutAxesImpl.create( );
		chart.setType( "Pie Chart" ); //$NON-NLS-1$

		// 2) For Pie, category definition will be entity id and grouping key
		SeriesDefinition sdX = SeriesDefinitionImpl.create( );
		Series categorySeries = SeriesImpl.create( );
		// Copies are added so the map definition keeps its own query objects, because an EMF
		// object can sit in only one containment list at a time.
		categorySeries.getDataDefinition( )
				.add( md.getEntityQuery( ).copyInstance( ) );
		sdX.getSeries( ).add( categorySeries );
		if ( md.getEntityQuery( ).getGrouping( ) != null )
		{
			// The grouping is copied onto the category series definition only when the entity
			// query has one; otherwise the new definition keeps its default grouping.
			sdX.setGrouping( md.getEntityQuery( ).getGrouping( ).copyInstance( ) );
		}

		// 3) Value series
		SeriesDefinition sdY = SeriesDefinitionImpl.create( );
		Series vs = PieSeriesImpl.create( );
		vs.getDataDefinition( ).add( md.getValueQuery( ).copyInstance( ) );

		// 4) Data trigger for tooltip
		if ( md.getTooltip( ) != null && md.getTooltip( ).getText( ).length( ) != 0 )
		{
			// The tooltip appears on mouse-over, and only when it has non-empty text; its value is
			// copied for the same containment reason as the queries.
			Trigger tooltip = TriggerImpl.create( TriggerCondition.ONMOUSEOVER_LITERAL,
					ActionImpl.create( ActionType.SHOW_TOOLTIP_LITERAL,
							md.getTooltip( ).copyInstance( ) ) );
			vs.getTriggers( ).add( tooltip );
		}

		// Link the seriesDefinition
		sdY.getSeries( ).add( vs );
		// Builds the nesting chart, then category definition, then value definition.
		// updateMapModel and getExpressions rely on this and read both levels with get(0).
		sdX.getSeriesDefinitions( ).add( sdY );
		chart.getSeriesDefinitions( ).add( sdX );

		// 5) add the first adapter of the mapModel to the ChartWithoutAxes
		if ( mm.eAdapters( ).size( ) > 0 )
		{
			// Only the first adapter is attached, and the same instance is shared, so
			// notifications from the chart reach the adapter that already observes the map model.
			Adapter adapter = mm.eAdapters( ).get( 0 );
			chart.eAdapters( ).add( adapter );
		}

		return chart;
	}

	/**
	 * Update map model for given chart model.
	 * 
	 * @param cm
	 * @param mm
	 */

	public static void updateMapModel( Chart cm, MapModel mm )
	{
		// Undoes createChart. The cast throws ClassCastException for a chart with axes, and each
		// get(0) requires at least one series definition at that level.
		ChartWithoutAxes cwa = (ChartWithoutAxes) cm;
		MapDefinition md = mm.getMapDefinition( );
		
		SeriesDefinition bsd = cwa.getSeriesDefinitions( ).get( 0 );

		// The grouping lives on the series definition in the chart but on the entity query in the
		// map, so it is moved back onto a copy of the query.
		Query entityQuery = bsd.getDesignTimeSeries( )
				.getDataDefinition( )
				.get( 0 ).copyInstance( );
		if ( bsd.getGrouping( ) != null )
		{
			entityQuery.setGrouping( bsd.getGrouping( ).copyInstance( ) );
		}
		md.setEntityQuery( entityQuery );

		SeriesDefinition vsd = bsd.getSeriesDefinitions( )
				.get( 0 );
		// The value query comes from the first data definition of the first nested series
		// definition, as placed by createChart.
		md.setValueQuery( vsd.getDesignTimeSeries( )
				.getDataDefinition( )
				.get( 0 ).copyInstance( ) );
	}

	/**
	 * Write map model to output stream.
	 * 
	 * @param mm
	 * @return
	 * @throws IOException
	 */

	public static ByteArrayOutputStream write( MapModel mm )
			throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream( );

		ResourceSet rsChart = new ResourceSetImpl( );
		rsChart.getResourceFactoryRegistry( )
				.getExtensionToFactoryMap( )
				.put( "map", new ModelResourceFactoryImpl( ) ); //$NON-NLS-1$
		// The "test.map" URI only gives the resource a name whose "map" extension selects
		// ModelResourceFactoryImpl; save writes to the stream, not to that path.
		Resource rChart = rsChart.createResource( URI.createFileURI( "test.map" ) ); //$NON-NLS-1$
		rChart.getContents( ).add( mm );
		Map<String, Object> options = new HashMap<String, Object>( );
		// "ENCODING" is the XML resource option key, so the model is written as UTF-8, the same
		// encoding read passes on load.
		options.put( "ENCODING", "UTF-8" ); //$NON-NLS-1$ //$NON-NLS-2$
		rChart.save( baos, options );

		return baos;
	}

	/**
	 * Write map model to the given output stream.
	 * 
	 * @param mm
	 * @param os
	 * @throws IOException
	 */

	public static void write( MapModel mm, OutputStream os ) throws IOException
	{
		// Does the same as the single-argument write but saves into the caller's stream, which is
		// left open here.
		ResourceSet rsChart = new ResourceSetImpl( );
		rsChart.getResourceFactoryRegistry( )
				.getExtensionToFactoryMap( )
				.put( "map", new ModelResourceFactoryImpl( ) ); //$NON-NLS-1$
		Resource rChart = rsChart.createResource( URI.createFileURI( "test.map" ) ); //$NON-NLS-1$
		rChart.getContents( ).add( mm );
		Map<String, Object> options = new HashMap<String, Object>( );
		options.put( "ENCODING", "UTF-8" ); //$NON-NLS-1$ //$NON-NLS-2$
		rChart.save( os, options );
	}

	/**
	 * Read map model from given input stream.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */

	public static MapModel read( InputStream is ) throws IOException
	{
		// Puts the same namespace mapping as the static block again right before loading.
		register( );

		ResourceSet rsChart = new ResourceSetImpl( );
		rsChart.getResourceFactoryRegistry( )
				.getExtensionToFactoryMap( )
				.put( "map", new ModelResourceFactoryImpl( ) ); //$NON-NLS-1$
		Resource rChart = rsChart.createResource( URI.createFileURI( "test.map" ) ); //$NON-NLS-1$
		Map<String, Object> options = new HashMap<String, Object>( );
		options.put( "ENCODING", "UTF-8" ); //$NON-NLS-1$ //$NON-NLS-2$
		rChart.load( is, options );
		// Expects a MapModel as the first root. An empty resource throws
		// IndexOutOfBoundsException, and a root of another type throws ClassCastException.
		return (MapModel) rChart.getContents( ).get( 0 );
	}

	/**
	 * Collect expressions in map model for data binding.
	 * 
	 * @param mm
	 * @param needChangeValue
	 * @return
	 * @throws ChartException
	 */

	public static List<String> getExpressions( MapModel mm,
			boolean needChangeValue ) throws ChartException
	{
		MapDefinition md = mm.getMapDefinition( );
		Query queryEntity = md.getEntityQuery( );
		Query queryValue = md.getValueQuery( );
		// If either query is undefined, an immutable empty list is returned, which generateData
		// treats as nothing to evaluate.
		if ( queryEntity.isDefined( ) && queryValue.isDefined( ) )
		{
			// The chart is built only to supply the value series definition and its parent that
			// ChartUtil.createValueSeriesRowFullExpression needs.
			ChartWithoutAxes cm = createChart( mm );
			SeriesDefinition bsd = cm.getSeriesDefinitions( )
					.get( 0 );
			SeriesDefinition vsd = bsd.getSeriesDefinitions( )
					.get( 0 );
			List<String> expressions = new ArrayList<String>( );
			// List order is a contract: index 0 is the entity, 1 the value, and an optional 2 the
			// tooltip. generateData reads by index and detects the tooltip from the size.
			expressions.add( queryEntity.getDefinition( ) );
			expressions.add( needChangeValue ? ChartUtil.createValueSeriesRowFullExpression( queryValue,
					vsd,
					bsd ) : queryValue.getDefinition( ) );
			// Tooltip expression
			if ( md.getTooltip( ) != null
					&& !md.getTooltip( ).getText( ).isEmpty( ) )
			{
				// The tooltip text itself is the expression evaluated for each row.
				expressions.add( md.getTooltip( ).getText( ) );
			}
			return expressions;
		}
		return Collections.emptyList( );
	}

	/**
	 * Generate map data with given evaluator.
	 * 
	 * @param mm
	 * @param evaluator
	 * @param needTrigger
	 * @param needChangeValue
	 * @throws ChartException
	 */

	public static void generateData( MapModel mm,
			IDataRowExpressionEvaluator evaluator, boolean needTrigger,
			boolean needChangeValue ) throws ChartException
	{
		// A null evaluator returns before the data is cleared, so the existing entries stay.
		if ( evaluator == null )
		{
			return;
		}

		List<String> expressions = getExpressions( mm, needChangeValue );
		if ( expressions.isEmpty( ) )
		{
			return;
		}

		// Stays null unless needTrigger is set and the chosen action value maps to an action, in
		// which case no user values are stored.
		String[] triggerExprs = null;
		if ( needTrigger )
		{
			BIRTActionEvaluator actionEvaluator = new BIRTActionEvaluator( );
			StructureSource source = new StructureSource( null,
					StructureType.SERIES_DATA_POINT );
			ActionValue actionValue = null;

			// The definition's flag picks either the invoke script or the hyperlink, never both.
			if ( mm.getMapDefinition( ).isUseInvokeScript( ) )
			{
				actionValue = mm.getMapDefinition( ).getInvokeScript( );
			}
			else
			{
				actionValue = mm.getMapDefinition( ).getHyperlink( );
			}

			Action action = constructAction( actionValue );
			if ( action != null )
			{
				triggerExprs = actionEvaluator.getActionExpressions( action,
						source );
			}
		}

		// True only when getExpressions appended a tooltip expression as a third entry.
		boolean hasTooltip = expressions.size( ) > 2;
		// Old entries are cleared before reading any rows, so an evaluator with no rows leaves the
		// data empty. An exception part-way through leaves only the rows added so far.
		mm.getData( ).clear( );
		if ( evaluator.first( ) )
		{
			do
			{
				Object objEntity = evaluator.evaluate( expressions.get( 0 ) );
				Object objValue = evaluator.evaluate( expressions.get( 1 ) );
				// Normalize null value to 0
				if ( objValue == null )
				{
					// A null value becomes Integer 0 and is stored as 0.0.
					objValue = 0;
				}
				// The evaluator can return a BirtException as a value; it is rethrown as a data
				// binding error. A non-Number such as the String "12" is also rejected, not
				// parsed.
				if ( objValue instanceof BirtException )
				{
					throw new ChartException( ID,
							ChartException.DATA_BINDING,
							(BirtException) objValue );
				}
				else if ( !( objValue instanceof Number ) )
				{
					throw new ChartException( ID,
							ChartException.DATA_BINDING,
							Messages.getString( "MapReportItemUtil.Exception.NumericDataType" ) ); //$NON-NLS-1$
				}
				// The entity key is the string form of the evaluated entity; a value of Integer 5
				// is stored as 5.0.
				EntityValue value = EntityValueImpl.create( ChartUtil.stringValue( objEntity ),
						( (Number) objValue ).doubleValue( ) );
				if ( hasTooltip )
				{
					Object objTooltip = evaluator.evaluate( expressions.get( 2 ) );
					value.setToolText( ChartUtil.stringValue( objTooltip ) );
				}

				if ( triggerExprs != null )
				{
					for ( String triggerExpr : triggerExprs )
					{
						// Each action expression is evaluated for the current row and stored under
						// its own expression text as the key.
						value.setUserValue( triggerExpr,
								evaluator.evaluate( triggerExpr ) );
					}
				}
				// Adds one entry per row in evaluator order; do-while is used because first() has
				// already positioned the evaluator on a row.
				mm.getData( ).add( value );
			} while ( evaluator.next( ) );
		}
	}

	/**
	 * Construct Trigger action from given action value.
	 * 
	 * @param value
	 * @return
	 */

	private static Action constructAction( ActionValue value )
	{
		if ( value != null )
		{
			// The action receives a copy, so the map definition keeps its original value.
			value = value.copyInstance( );
			// Tooltip, URL and script values map to their action types; any other value type, or
			// null, yields null.
			if ( value instanceof TooltipValue )
			{
				return ActionImpl.create( ActionType.SHOW_TOOLTIP_LITERAL,
						value );

			}
			else if ( value instanceof URLValue )
			{
				return ActionImpl.create( ActionType.URL_REDIRECT_LITERAL,
						value );
			}
			else if ( value instanceof ScriptValue )
			{
				return ActionImpl.create( ActionType.INVOKE_SCRIPT_LITERAL,
						value );
			}
		}
		return null;
	}

	public static void addEntityDefinition( MapModel mm, String internalId,
			String newId )
	{
		// Matches on internal id only. It creates a definition with null short and long names when
		// none matches, and sets newId even if it is null.
		EntityDefinition defFound = null;
		for ( EntityDefinition def : mm.getEntities( ) )
		{
			if ( def.getInternalId( ).equals( internalId ) )
			{
				defFound = def;
				break;
			}
		}
		if ( defFound == null )
		{
			defFound = EntityDefinitionImpl.create( internalId, null, null );
			mm.getEntities( ).add( defFound );
		}
		defFound.setNewId( newId );
	}

	public static void addEntityDefinition( MapModel mm, String shortName,
			String longName, String internalId, String newId )
	{
		// Matches on long name, short name or internal id. newId is applied only when non-null, so
		// a null argument keeps an existing new id.
		EntityDefinition def = findEntityDefinition( mm,
				shortName,
				longName,
				internalId );
		if ( def == null )
		{
			def = EntityDefinitionImpl.create( internalId, shortName, longName );
			mm.getEntities( ).add( def );
		}
		if ( newId != null )
		{
			def.setNewId( newId );
		}
	}

	/**
	 * Finds the first entity definition matching the long name, short name
	 * or internal id.
	 */
	public static EntityDefinition findEntityDefinition( MapModel mm,
			String shortName, String longName, String internalId )
	{
		List<EntityDefinition> defs = mm.getEntities( );
		for ( EntityDefinition def : defs )
		{
			// A null long or short name skips that test, while the internal id is always compared.
			// Example: with short name "A" stored, a call with shortName "A" and other arguments
			// unmatched returns that definition.
			if ( ( def.getLongName( ) != null && def.getLongName( ).equals( longName ) )
					|| ( def.getShortName( ) != null && def.getShortName( ).equals( shortName ) )
					|| def.getInternalId( ).equals( internalId ) )
			{
				return def;
			}
		}
		return null;
	}

	public static boolean removeEntityDefinition( MapModel mm,
			String shortName, String longName, String internalId )
	{
		List<EntityDefinition> defs = mm.getEntities( );
		for ( EntityDefinition def : defs )
		{
			if ( ( def.getLongName( ) != null && def.getLongName( ).equals( longName ) )
					|| ( def.getShortName( ) != null && def.getShortName( ).equals( shortName ) )
					|| def.getInternalId( ).equals( internalId ) )
			{
				// Only the first match is removed. Returning at once avoids continuing the
				// for-each iteration over a list that has just been modified.
				return defs.remove( def );
			}
		}
		return false;
	}

	public static List<SemanticException> validate( ExtendedItemHandle handle,
			MapModel mm )
	{
		// Collects every problem found instead of stopping at the first.
		List<SemanticException> list = new ArrayList<SemanticException>( );
		// Check data set exists
		if ( ChartItemUtil.getBindingDataSet( handle ) == null
				&& ChartCubeUtil.getBindingCube( handle ) == null )
		{
			// A missing binding is reported only when the item has neither a data set nor a cube.
			list.add( new SemanticError( handle.getElement( ),
					"Error.SemanticError.MISSING_DATA_SET" ) ); //$NON-NLS-1$
		}

		if ( mm != null )
		{
			// Both checks use the same message key; the entity case fills it with the map type's
			// unit name, and the value case with the localized value entry.
			if ( !mm.getMapDefinition( ).getEntityQuery( ).isDefined( ) )
			{
				ExtendedElementException exception = new ExtendedElementException( handle.getElement( ),
						ID,
						"MapReportItem.Exception.DataDefnUndefined", Messages.getResourceBundle( ) ); //$NON-NLS-1$
				exception.setProperty( "localized_message", //$NON-NLS-1$
						Messages.getString( "MapReportItem.Exception.DataDefnUndefined", //$NON-NLS-1$
								MapTypeRegistry.instance( )
										.getMapType( mm )
										.getUnitName( ) ) );
				list.add( exception );
			}
			if ( !mm.getMapDefinition( ).getValueQuery( ).isDefined( ) )
			{
				ExtendedElementException exception = new ExtendedElementException( handle.getElement( ),
						ID,
						"MapReportItem.Exception.DataDefnUndefined", Messages.getResourceBundle( ) ); //$NON-NLS-1$
				exception.setProperty( "localized_message", //$NON-NLS-1$
						Messages.getString( "MapReportItem.Exception.DataDefnUndefined", //$NON-NLS-1$
								Messages.getString( "MapReportItemUtil.Entry.Value" ) ) ); //$NON-NLS-1$
				list.add( exception );
			}
		}

		return list;
	}

	private static void register( )
	{
		// Uses the same URI and package as the static initialiser.
		EPackage.Registry.INSTANCE.put( "http://www.birt.obvivio.com/Maps",
				MapsPackage.eINSTANCE );
	}

	public static Fill convertToOSFill( Fill fill )
	{
		// Only light colours and gradients are rebuilt as standard chart implementations; any
		// other fill, including null, is returned unchanged as the same object.
		if ( fill instanceof ColorDefinitionLight )
		{
			ColorDefinition cd = (ColorDefinition) fill;
			return ColorDefinitionImpl.create( cd.getRed( ),
					cd.getGreen( ),
					cd.getBlue( ),
					cd.getTransparency( ) );
		}
		
		if ( fill instanceof GradientLight )
		{
			Gradient g = (Gradient) fill;
			// The start and end colours are converted recursively, so light colours inside a light
			// gradient are rebuilt too.
			return GradientImpl.create( (ColorDefinition) convertToOSFill( g.getStartColor( ) ),
					(ColorDefinition) convertToOSFill( g.getEndColor( ) ),
					g.getDirection( ),
					g.isCyclic( ) );
		}
		
		return fill;
	}
}
