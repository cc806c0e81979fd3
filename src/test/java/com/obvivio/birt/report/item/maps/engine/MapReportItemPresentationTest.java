/*
 * Runs the example design through one shared BIRT report engine and checks the rendered text on
 * three paths. Plain HTML embeds the map as SVG images. Portal mode, switched on through the app
 * context, gets a script-driven map with region links instead. A standalone page is built directly
 * by MapJSGenerator. run renders to HTML, asserts that the task reported no errors, and appends
 * every file written to the test's image folder, so the tests search page and images as one
 * string.
 */
package com.obvivio.birt.report.item.maps.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvivio.birt.chart.reportitem.util.ActuateChartItemUtil;
import com.obvivio.birt.report.item.maps.MapModel;
import com.obvivio.birt.stubs.StubBundleFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.birt.chart.factory.RunTimeContext;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.model.api.BundleFactory;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapReportItemPresentationTest
{

	/**
	 * With this flag on, the output holds a script-built map and no SVG, as the portal test
	 * checks.
	 */
	private static final Map<String, Object> PORTAL = Collections.<String, Object> singletonMap( ActuateChartItemUtil.IPORTAL_ENABLED,
			Boolean.TRUE );

	private static IReportEngine engine;

	/**
	 * A fresh folder for each test, so run reads back only the images its own rendering wrote.
	 */
	@Rule
	public TemporaryFolder images = new TemporaryFolder( );

	/**
	 * Runs once for the class. The bundle factory is set before the platform starts so that bundle
	 * resources are looked up under target, and the one engine is then shared by every test.
	 */
	@BeforeClass
	public static void startEngine( ) throws Exception
	{
		BundleFactory.setBundleFactory( new StubBundleFactory( ) );
		Platform.startup( new EngineConfig( ) );
		engine = ( (IReportEngineFactory) Platform.createFactoryObject( IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY ) ).createReportEngine( new EngineConfig( ) );
	}

	/**
	 * Runs a design to HTML at 72 DPI; the map's SVG images, if any, follow the page.
	 */
	private String run( String design, Map<String, Object> appContext )
			throws Exception
	{
		IRunAndRenderTask task = engine.createRunAndRenderTask( engine.openReportDesign( Example.DESIGN,
				new ByteArrayInputStream( design.getBytes( StandardCharsets.UTF_8 ) ) ) );
		task.setAppContext( appContext );
		HTMLRenderOption option = new HTMLRenderOption( );
		option.setOutputFormat( "html" ); //$NON-NLS-1$
		ByteArrayOutputStream out = new ByteArrayOutputStream( );
		option.setOutputStream( out );
		option.setImageDirectory( images.getRoot( ).getPath( ) );
		// The sizes checked below, such as the SVG's 400.0 by 300.0, are the ones rendered at this
		// DPI.
		option.setOption( "RenderDpi", 72 ); //$NON-NLS-1$
		task.setRenderOption( option );
		task.run( );
		// Errors are checked before close, with their list as the failure message, so a failed
		// render fails the test instead of yielding a partial page.
		assertTrue( task.getErrors( ).toString( ), task.getErrors( ).isEmpty( ) );
		task.close( );
		StringBuilder output = new StringBuilder( out.toString( "UTF-8" ) ); //$NON-NLS-1$
		// Image files are appended after the HTML in whatever order listFiles gives, so the tests
		// only check for contained text, never for position.
		for ( File image : images.getRoot( ).listFiles( ) )
		{
			output.append( new String( Files.readAllBytes( image.toPath( ) ),
					StandardCharsets.UTF_8 ) );
		}
		return output.toString( );
	}

	@Test
	public void exampleRendersMatchedRegionsAsSVG( ) throws Exception
	{
		// Without portal mode each region is drawn into an SVG image. The checks find entity
		// mappings from internal id to region name, and data entries with their value and tool
		// text.
		String output = run( Example.design( ), Collections.<String, Object> emptyMap( ) );
		assertTrue( output.contains( "type=\"image/svg+xml\"" ) ); //$NON-NLS-1$
		assertTrue( output.contains( "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400.0\" height=\"300.0\"" ) ); //$NON-NLS-1$
		assertTrue( output.contains( "{\"internalId\":\"EU\",\"newId\":\"Europe\"}" ) ); //$NON-NLS-1$
		assertTrue( output.contains( "{\"internalId\":\"SA\",\"newId\":\"South America\"}" ) ); //$NON-NLS-1$
		assertTrue( output.contains( "{\"id\":\"Asia\",\"tooltext\":\"Asia: 610\",\"value\":610}" ) ); //$NON-NLS-1$
		// South America has no sales value: its tool text shows null while its value is 0.
		assertTrue( output.contains( "\"id\":\"South America\",\"tooltext\":\"South America: null\",\"value\":0}" ) ); //$NON-NLS-1$
		assertFalse( output.contains( "Atlantis" ) ); //$NON-NLS-1$
	}

	/**
	 * The map in a table's footer, with no data set of its own and inheriting the table's groups:
	 * its query is linked to the table's.
	 */
	@Test
	public void mapInATableGetsTheTableRows( ) throws Exception
	{
		String design = Example.design( );
		// The map's own bound columns run from the first boundDataColumns list to the close that
		// ends the extended item. 16 is the length of "</list-property>", so the close is kept.
		String columns = design.substring( design.indexOf( "<list-property name=\"boundDataColumns\">" ), //$NON-NLS-1$
				design.indexOf( "</list-property>\n        </extended-item>" ) + 16 ); //$NON-NLS-1$
		// The whole map element, its 16-character closing tag included, with those columns
		// stripped and its data set swapped for inheritColumns false, so it has no data of its
		// own.
		String map = design.substring( design.indexOf( "<extended-item" ), //$NON-NLS-1$
				design.indexOf( "</extended-item>" ) + 16 ) //$NON-NLS-1$
				.replace( columns, "" ) //$NON-NLS-1$
				.replace( "<property name=\"dataSet\">Sales</property>", "<property name=\"inheritColumns\">false</property>" ); //$NON-NLS-1$ //$NON-NLS-2$
		// Keeps the design up to and including "<body>" (6 characters) and replaces the body with
		// a table on Sales that owns the columns and holds the map in a footer cell.
		design = design.replace( map.substring( 0, 20 ), "" ) //$NON-NLS-1$
				.substring( 0, design.indexOf( "<body>" ) + 6 ) //$NON-NLS-1$
				+ "<table name=\"Table\" id=\"6\"><property name=\"dataSet\">Sales</property>" //$NON-NLS-1$
				+ columns
				+ "<footer><row id=\"7\"><cell id=\"8\">" //$NON-NLS-1$
				+ map
				+ "</cell></row></footer></table></body></report>"; //$NON-NLS-1$
		String output = run( design, Collections.<String, Object> emptyMap( ) );
		// Europe's 420 can only reach the map from the table's rows, since the map itself no
		// longer names a data set.
		assertTrue( output.contains( "{\"id\":\"Europe\",\"tooltext\":\"Europe: 420\",\"value\":420}" ) ); //$NON-NLS-1$
		assertTrue( output.contains( "{\"internalId\":\"AF\",\"newId\":\"Africa\"}" ) ); //$NON-NLS-1$
	}

	@Test
	public void portalGetsHTMLWithRegionLinks( ) throws Exception
	{
		String output = run( Example.design( ), PORTAL );
		assertFalse( output.contains( "<svg" ) ); //$NON-NLS-1$
		assertTrue( output.contains( "var map = new FusionCharts(\"world\"" ) ); //$NON-NLS-1$
		// Each region links to a URL, prefixed n-, that carries the continent and value. The
		// value's dot is encoded as %2e and South America's space as %20.
		assertTrue( output.contains( "\"link\":\"n-http://localhost/continent?continent=Europe&value=420%2e0\"" ) ); //$NON-NLS-1$
		assertTrue( output.contains( "\"link\":\"n-http://localhost/continent?continent=South%20America&value=0%2e0\"" ) ); //$NON-NLS-1$

		// With useInvokeScript set, links instead call a generated script function, written
		// j-<function>-<region>,<value>. The function's name is read from Europe's link.
		String design = Example.design( ).replace( "<mapDefinition ", "<mapDefinition useInvokeScript=\"true\" " ); //$NON-NLS-1$ //$NON-NLS-2$
		output = run( design, PORTAL );
		Matcher link = Pattern.compile( "\"link\":\"j-(ActuMapFunc_\\w+)-Europe,420.0\"" ).matcher( output ); //$NON-NLS-1$
		assertTrue( link.find( ) );
		String function = link.group( 1 );
		assertTrue( output.contains( "\"link\":\"j-" + function + "-Asia,610.0\"" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		// Splitting on the function's definition gives one more piece than there are definitions,
		// so this checks that all regions share exactly one.
		assertEquals( 1, output.split( "function " + function + "\\(value\\)" ).length - 1 ); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue( output.contains( "alert(categoryData + '=' + valueData);}" ) ); //$NON-NLS-1$
	}

	@Test
	public void standalonePageInlinesTheLibraries( ) throws Exception
	{
		// Builds the page without the engine: the example model at 400 by 300 with one entity
		// mapping, rendered by MapJSGenerator at 72 DPI with no design handle.
		MapModel mm = Example.model( );
		mm.setBounds( BoundsImpl.create( 0, 0, 400, 300 ) );
		MapReportItemUtil.addEntityDefinition( mm, "EU", "Europe" ); //$NON-NLS-1$ //$NON-NLS-2$
		MapJSGenerator generator = new MapJSGenerator( mm,
				72,
				true,
				(ExtendedItemHandle) null,
				new RunTimeContext( ) );
		String page = generator.generateScriptHead( true ) + generator.generateHTML( );
		// The libraries and the World map definition are inlined into the page, and no resource
		// path is referenced.
		assertTrue( page.contains( "jQuery JavaScript Library v3.7.1" ) ); //$NON-NLS-1$
		assertTrue( page.contains( "@license FusionCharts JavaScript Library" ) ); //$NON-NLS-1$
		assertTrue( page.contains( "{name:\"maps\",type:\"package\"" ) ); //$NON-NLS-1$
		assertTrue( page.contains( "geodefinitions=[{name:\"World\"" ) ); //$NON-NLS-1$
		// The container's generated id is captured so the render call can be checked to target
		// that same div.
		Matcher div = Pattern.compile( "<div id=\"(mapContainer\\w+)\" style=\"width: 400.0px; height: 300.0px; " ).matcher( page ); //$NON-NLS-1$
		assertTrue( div.find( ) );
		assertTrue( page.contains( "map.render(\"" + div.group( 1 ) + "\");" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse( page.contains( "actuate.resource" ) ); //$NON-NLS-1$
	}
}
