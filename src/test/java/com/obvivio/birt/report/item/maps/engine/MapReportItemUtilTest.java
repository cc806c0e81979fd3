/*
 * Tests MapReportItemUtil's helpers on the example model. They cover writing and reading the
 * model, the pie-chart bridge that carries queries and grouping to and from a chart, and adding,
 * finding and removing entity mappings. They also cover converting light fills to standard ones
 * and turning evaluated rows into map data. Rows feeds generateData a fixed list of name and value
 * pairs and answers only the expressions the example binds.
 */
package com.obvivio.birt.report.item.maps.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivio.birt.chart.light.ColorDefinitionLight;
import com.obvivio.birt.chart.light.GradientLight;
import com.obvivio.birt.report.item.maps.EntityDefinition;
import com.obvivio.birt.report.item.maps.EntityValue;
import com.obvivio.birt.report.item.maps.MapModel;
import com.obvivio.birt.report.item.maps.nls.Messages;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.factory.IDataRowExpressionEvaluator;
import org.eclipse.birt.chart.model.ChartWithoutAxes;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.Gradient;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.model.data.Query;
import org.eclipse.birt.chart.model.data.impl.QueryImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesGroupingImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

public class MapReportItemUtilTest
{

	@Test
	public void writtenModelReadsBackEqual( ) throws Exception
	{
		MapModel mm = Example.model( );
		MapReportItemUtil.addEntityDefinition( mm, "EU", "Europe" ); //$NON-NLS-1$ //$NON-NLS-2$
		// The copy fixes the model's state before write, and the model read back must equal it.
		MapModel copy = mm.copyInstance( );
		MapModel read = MapReportItemUtil.read( new ByteArrayInputStream( MapReportItemUtil.write( mm )
				.toByteArray( ) ) );
		assertTrue( EcoreUtil.equals( copy, read ) );
		// The example carries no entity mappings of its own, so the one just added is first.
		assertEquals( "Europe", read.getEntities( ).get( 0 ).getNewId( ) ); //$NON-NLS-1$
	}

	@Test
	public void chartBridgeCarriesQueriesAndGrouping( ) throws Exception
	{
		MapModel mm = Example.model( );
		// The entity query gets a grouping so the test can see it survive the trip through the
		// chart.
		mm.getMapDefinition( )
				.getEntityQuery( )
				.setGrouping( SeriesGroupingImpl.create( ) );
		ChartWithoutAxes chart = MapReportItemUtil.createChart( mm );
		assertEquals( "Pie Chart", chart.getType( ) ); //$NON-NLS-1$

		MapModel other = Example.model( );
		other.getMapDefinition( ).setEntityQuery( QueryImpl.create( "x" ) ); //$NON-NLS-1$
		other.getMapDefinition( ).setValueQuery( QueryImpl.create( "y" ) ); //$NON-NLS-1$
		// updateMapModel overwrites the other model's x and y queries with the chart's, which are
		// the example's row expressions, and the grouping comes along.
		MapReportItemUtil.updateMapModel( chart, other );
		Query entity = other.getMapDefinition( ).getEntityQuery( );
		assertEquals( "row[\"NAME\"]", entity.getDefinition( ) ); //$NON-NLS-1$
		assertNotNull( entity.getGrouping( ) );
		assertEquals( "row[\"SALES\"]", //$NON-NLS-1$
				other.getMapDefinition( ).getValueQuery( ).getDefinition( ) );
		// A null model gives no chart.
		assertNull( MapReportItemUtil.createChart( null ) );
	}

	@Test
	public void entityDefinitionsMatchByAnyKeyAndRemoveFirstOnly( )
			throws Exception
	{
		MapModel mm = Example.model( );
		// Europe is added with four values. Asia and Africa follow, Africa through the
		// two-argument form under the placeholder name X.
		MapReportItemUtil.addEntityDefinition( mm, "EU", "Europe", "EU", "Europa" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		MapReportItemUtil.addEntityDefinition( mm, "AS", "Asia", "AS", null ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		MapReportItemUtil.addEntityDefinition( mm, "AF", "X" ); //$NON-NLS-1$ //$NON-NLS-2$
		EntityDefinition europe = mm.getEntities( ).get( 0 );
		// Europe is found through its second value, its first, or its third alone. A key that no
		// mapping holds gives null.
		assertSame( europe, MapReportItemUtil.findEntityDefinition( mm, null, "Europe", null ) ); //$NON-NLS-1$
		assertSame( europe, MapReportItemUtil.findEntityDefinition( mm, "EU", null, null ) ); //$NON-NLS-1$
		assertSame( europe, MapReportItemUtil.findEntityDefinition( mm, null, null, "EU" ) ); //$NON-NLS-1$
		assertNull( MapReportItemUtil.findEntityDefinition( mm, null, null, "NA" ) ); //$NON-NLS-1$

		// The second form keeps the new id when none is given, and the first matches by id only.
		MapReportItemUtil.addEntityDefinition( mm, "EU", "Europe", "EU", null ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// AF matches the existing entry, so the count stays at three and Africa replaces X. The
		// long name, never given, stays null.
		MapReportItemUtil.addEntityDefinition( mm, "AF", "Africa" ); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals( 3, mm.getEntities( ).size( ) );
		assertEquals( "Europa", europe.getNewId( ) ); //$NON-NLS-1$
		assertEquals( "Africa", mm.getEntities( ).get( 2 ).getNewId( ) ); //$NON-NLS-1$
		assertNull( mm.getEntities( ).get( 2 ).getLongName( ) );

		// A name of Europe's and the id of Asia's: only Europe goes.
		assertTrue( MapReportItemUtil.removeEntityDefinition( mm, "EU", null, "AS" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		// Europe's removal moves Asia to the front and leaves two entries. A second removal finds
		// no Europe and returns false.
		assertEquals( "AS", mm.getEntities( ).get( 0 ).getInternalId( ) ); //$NON-NLS-1$
		assertEquals( 2, mm.getEntities( ).size( ) );
		assertFalse( MapReportItemUtil.removeEntityDefinition( mm, "EU", "Europe", "EU" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void lightFillsBecomeStandardFills( )
	{
		ColorDefinitionLight start = new ColorDefinitionLight( );
		// Four values set red, green, blue and alpha, matching ColorDefinitionImpl.create below.
		// The end color is set from three.
		start.set( 10, 20, 30, 40 );
		ColorDefinitionLight end = new ColorDefinitionLight( );
		end.set( 50, 60, 70 );
		GradientLight gradient = new GradientLight( );
		gradient.setStartColor( start );
		gradient.setEndColor( end );
		gradient.setDirection( 45 );
		gradient.setCyclic( true );

		// A light color becomes exactly ColorDefinitionImpl, not a subclass, with the same four
		// values.
		Fill color = MapReportItemUtil.convertToOSFill( start );
		assertEquals( ColorDefinitionImpl.class, color.getClass( ) );
		assertTrue( ColorDefinitionImpl.create( 10, 20, 30, 40 ).equals( color ) );

		// The gradient is converted deeply: its end color loses the light type too, while its
		// blue, the 45 degree direction and the cyclic flag carry over.
		Gradient converted = (Gradient) MapReportItemUtil.convertToOSFill( gradient );
		assertFalse( converted instanceof GradientLight );
		assertFalse( converted.getEndColor( ) instanceof ColorDefinitionLight );
		assertEquals( 70, converted.getEndColor( ).getBlue( ) );
		assertEquals( 45, converted.getDirection( ), 0 );
		assertTrue( converted.isCyclic( ) );

		ColorDefinition plain = ColorDefinitionImpl.RED( );
		// A fill that is already standard comes back as the same instance.
		assertSame( plain, MapReportItemUtil.convertToOSFill( plain ) );
	}

	@Test
	public void generateDataEvaluatesEachRow( ) throws Exception
	{
		MapModel mm = Example.model( );
		// Two rows give two entries in order, and Asia's null sales value becomes 0.
		MapReportItemUtil.generateData( mm, new Rows( new Object[][]{
				{ "Europe", 420 }, { "Asia", null } //$NON-NLS-1$ //$NON-NLS-2$
		} ), false, false );
		List<EntityValue> data = mm.getData( );
		assertEquals( 2, data.size( ) );
		assertEquals( "Europe", data.get( 0 ).getID( ) ); //$NON-NLS-1$
		assertEquals( 420, data.get( 0 ).getValue( ), 0 );
		// The tool text is whatever the tooltip expression evaluates to for the row.
		assertEquals( "Europe: 420", data.get( 0 ).getToolText( ) ); //$NON-NLS-1$
		assertEquals( 0, data.get( 1 ).getValue( ), 0 );

		try
		{
			// A text value where a number is needed aborts with a ChartException carrying the
			// numeric data type message.
			MapReportItemUtil.generateData( mm, new Rows( new Object[][]{
					{ "Asia", "many" } //$NON-NLS-1$ //$NON-NLS-2$
			} ), false, false );
			fail( );
		}
		catch ( ChartException e )
		{
			assertEquals( Messages.getString( "MapReportItemUtil.Exception.NumericDataType" ), //$NON-NLS-1$
					e.getMessage( ) );
		}
	}

	/**
	 * Rows of name and value, evaluated for the example's entity, value and tooltip expressions.
	 */
	private static class Rows implements IDataRowExpressionEvaluator
	{

		private final Iterator<Object[]> rows;
		/**
		 * The current row, keyed by the example's exact expression strings. Each next overwrites
		 * all three keys.
		 */
		private final Map<String, Object> row = new HashMap<String, Object>( );

		Rows( Object[][] rows )
		{
			this.rows = Arrays.asList( rows ).iterator( );
		}

		public Object evaluate( String expression )
		{
			// Any expression other than those three yields null.
			return row.get( expression );
		}

		public Object evaluateGlobal( String expression )
		{
			return null;
		}

		public boolean first( )
		{
			// The iterator cannot be rewound, so first only moves to the next row and one
			// evaluator serves a single pass.
			return next( );
		}

		public boolean next( )
		{
			if ( !rows.hasNext( ) )
			{
				return false;
			}
			Object[] values = rows.next( );
			row.put( "row[\"NAME\"]", values[0] ); //$NON-NLS-1$
			row.put( "row[\"SALES\"]", values[1] ); //$NON-NLS-1$
			// The tooltip is built with Java string concatenation, so a null value shows as null,
			// as in "Asia: null".
			row.put( "row[\"NAME\"] + \": \" + row[\"SALES\"]", values[0] + ": " + values[1] ); //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}

		public void close( )
		{
		}
	}
}
