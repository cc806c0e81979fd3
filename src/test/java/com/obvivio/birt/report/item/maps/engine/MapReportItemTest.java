/*
 * Checks the map report item in the example design. Its property must match the model embedded in
 * the design and survive serialization, and replacing the model must be one undoable command.
 * Further tests cover what validate reports, which handles count as maps, and default bounds. Each
 * test reopens the design, so edits from one test never reach another.
 */
package com.obvivio.birt.report.item.maps.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvivio.birt.report.item.maps.MapModel;
import com.obvivio.birt.report.item.maps.nls.Messages;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.data.impl.QueryImpl;
import org.eclipse.birt.report.model.api.CommandStack;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Before;
import org.junit.Test;

public class MapReportItemTest
{

	private ReportDesignHandle design;
	private ExtendedItemHandle item;
	private MapReportItem report;

	/**
	 * Opens the example with the platform started, then takes the extended item named WorldMap and
	 * its MapReportItem.
	 */
	@Before
	public void openExample( ) throws Exception
	{
		design = Example.open( Example.design( ) );
		item = (ExtendedItemHandle) design.findElement( "WorldMap" ); //$NON-NLS-1$
		report = (MapReportItem) item.getReportItem( );
	}

	@Test
	public void designCarriesTheMapModel( ) throws Exception
	{
		MapModel mm = (MapModel) report.getProperty( MapReportItemUtil.MAP_INSTANCE );
		assertTrue( EcoreUtil.equals( Example.model( ), mm ) );
		// Serializing the property as XML and reading it back must also give a model equal under
		// EcoreUtil's structural comparison.
		MapModel read = MapReportItemUtil.read( new ByteArrayInputStream( report.serialize( MapReportItemUtil.PROPERTY_XML )
				.toByteArray( ) ) );
		assertTrue( EcoreUtil.equals( Example.model( ), read ) );
	}

	@Test
	public void mapEditIsUndoable( ) throws Exception
	{
		MapModel before = (MapModel) report.getProperty( MapReportItemUtil.MAP_INSTANCE );
		MapModel after = Example.model( );
		// Setting the property stores the given instance itself and pushes a command labelled as a
		// map edit. Undo and redo swap those very same instances back.
		report.setProperty( MapReportItemUtil.MAP_INSTANCE, after );
		assertSame( after, report.getProperty( MapReportItemUtil.MAP_INSTANCE ) );

		CommandStack stack = design.getCommandStack( );
		assertEquals( Messages.getString( "MapReportItem.Label.EditMap" ), stack.getUndoLabel( ) ); //$NON-NLS-1$
		stack.undo( );
		assertSame( before, report.getProperty( MapReportItemUtil.MAP_INSTANCE ) );
		stack.redo( );
		assertSame( after, report.getProperty( MapReportItemUtil.MAP_INSTANCE ) );
	}

	@Test
	public void validateNamesWhatIsMissing( ) throws Exception
	{
		assertTrue( report.validate( ).isEmpty( ) );

		ExtendedItemHandle unbound = design.getElementFactory( )
				.newExtendedItem( "unbound", MapReportItemUtil.EXTENSION_NAME ); //$NON-NLS-1$
		// A new map item with no data set yields exactly one error, whose code names the missing
		// data set.
		List<SemanticException> errors = unbound.getReportItem( ).validate( );
		assertEquals( 1, errors.size( ) );
		assertEquals( "Error.SemanticError.MISSING_DATA_SET", errors.get( 0 ).getErrorCode( ) ); //$NON-NLS-1$

		MapModel mm = Example.model( );
		// Blank entity and value queries give one error each, entity first, with messages that
		// name the Continent and Value definitions.
		mm.getMapDefinition( ).setEntityQuery( QueryImpl.create( "" ) ); //$NON-NLS-1$
		mm.getMapDefinition( ).setValueQuery( QueryImpl.create( "" ) ); //$NON-NLS-1$
		report.setProperty( MapReportItemUtil.MAP_INSTANCE, mm );
		errors = report.validate( );
		assertEquals( 2, errors.size( ) );
		assertEquals( Messages.getString( "MapReportItem.Exception.DataDefnUndefined", "Continent" ), //$NON-NLS-1$ //$NON-NLS-2$
				errors.get( 0 ).getLocalizedMessage( ) );
		assertEquals( Messages.getString( "MapReportItem.Exception.DataDefnUndefined", "Value" ), //$NON-NLS-1$ //$NON-NLS-2$
				errors.get( 1 ).getLocalizedMessage( ) );
	}

	@Test
	public void mapHandleAndDefaultBounds( ) throws Exception
	{
		assertTrue( MapReportItemUtil.isMapHandle( item ) );
		assertFalse( MapReportItemUtil.isMapHandle( null ) );
		assertFalse( MapReportItemUtil.isMapHandle( design.findDataSet( "Sales" ) ) ); //$NON-NLS-1$

		// An item with no size, at 96 DPI, falls back to 400 by 300.
		Bounds bounds = MapReportItemUtil.computeMapBounds( design.getElementFactory( )
				.newExtendedItem( "sizeless", MapReportItemUtil.EXTENSION_NAME ), //$NON-NLS-1$
				96 );
		assertEquals( 400, bounds.getWidth( ), 0 );
		assertEquals( 300, bounds.getHeight( ), 0 );
	}
}
