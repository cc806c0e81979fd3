/*
 * Turns a map report item model into map markup: a container div plus JavaScript that builds an
 * options object and renders the map into that div, or, through generateSVG, a static SVG produced
 * by running the same script server-side. generateScript is the core; it first resolves data ids
 * to entity definitions, rewrites each data value's link from either a hyperlink or an invoke
 * script, then serializes the model with formatMap and its format helpers. Callers must set the
 * size and the embedded or server-side flags before that script is built, so generateScriptHead
 * must precede generateHTML when the library sources are inlined. Loaded script sources are cached
 * in a static map that every instance shares.
 */
package com.obvivio.birt.report.item.maps.engine;

import com.obvivio.birt.chart.reportitem.js.JSONHelper;
import com.obvivio.birt.chart.reportitem.js.JavaScriptChartGenerator;
import com.obvivio.birt.chart.reportitem.js.SVGDocumentGenerator;
import com.obvivio.birt.report.item.maps.ColorRange;
import com.obvivio.birt.report.item.maps.ColorRangeElement;
import com.obvivio.birt.report.item.maps.EntityDefinition;
import com.obvivio.birt.report.item.maps.EntityValue;
import com.obvivio.birt.report.item.maps.MapArea;
import com.obvivio.birt.report.item.maps.MapDefinition;
import com.obvivio.birt.report.item.maps.MapLegend;
import com.obvivio.birt.report.item.maps.MapModel;
import com.obvivio.birt.report.item.maps.NumberFormat;
import com.obvivio.birt.report.item.maps.tool.MapTypeEntry;
import com.obvivio.birt.report.item.maps.tool.MapTypeRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.birt.chart.computation.DataPointHints;
import org.eclipse.birt.chart.event.StructureSource;
import org.eclipse.birt.chart.event.StructureType;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.factory.RunTimeContext;
import org.eclipse.birt.chart.log.ILogger;
import org.eclipse.birt.chart.log.Logger;
import org.eclipse.birt.chart.model.attribute.ActionType;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.FontDefinition;
import org.eclipse.birt.chart.model.attribute.Gradient;
import org.eclipse.birt.chart.model.attribute.Image;
import org.eclipse.birt.chart.model.attribute.LineAttributes;
import org.eclipse.birt.chart.model.attribute.Position;
import org.eclipse.birt.chart.model.attribute.ScriptValue;
import org.eclipse.birt.chart.model.attribute.URLValue;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.model.attribute.impl.URLValueImpl;
import org.eclipse.birt.chart.model.data.impl.ActionImpl;
import org.eclipse.birt.chart.render.IActionRenderer;
import org.eclipse.birt.chart.reportitem.ChartReportItemUtil;
import org.eclipse.birt.chart.util.ChartUtil;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.model.api.BundleFactory;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.core.runtime.FileLocator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapJSGenerator
{

	/**
	 * Names of optional handlers a user client script may define; each is paired by index with the
	 * options property in FUNCTION_SCRIPT_ARGUMENTS, so the two arrays must keep the same length
	 * and order.
	 */
	public static final String[] FUNCTION_DISPALY_NAME = { "handleMap",
			"handleData",
			"handleMarkers",
			"handleColorRange",
			"handleEntityDef",
	};

	/**
	 * Options property handed to the handler at the same index; index 1, for example, makes the
	 * generated code call script.handleData(options.data).
	 */
	public static final String[] FUNCTION_SCRIPT_ARGUMENTS = { "map",
			"data",
			"markers",
			"colorrange",
			"entitydef"
	};

	/**
	 * Relative path of the library detection script, made absolute against the application base
	 * URL by getAbsoluteURL.
	 */
	private static final String JSLIB_PATH = "iv/html5charts/detectJSLib.js";

	private IReportContext reportContext = null;

	/**
	 * Set through generateScriptHead; when false, the model's client script and its handler calls
	 * are left out even if present.
	 */
	private boolean bClientScriptEnabled = true;

	/**
	 * Pixel size of the map, stored by generateHTML or generateSVG and read by generateScript when
	 * it writes the constructor call, so one of those must run first.
	 */
	protected double width;
	protected double height;

	/**
	 * Random id with dashes turned into underscores, so it can be appended to the div id and the
	 * callback function name, which must be a valid JavaScript identifier; it keeps several maps
	 * on one page apart.
	 */
	private final String uuid;
	protected final MapModel mm;
	protected final int dpi;
	private final RunTimeContext rtc;

	protected final boolean hasInteractivity;

	/**
	 * Set by generateSVG; it suppresses the animation option, which has no meaning in a static
	 * render.
	 */
	protected boolean bServerSide = false;
	/**
	 * Set by generateScriptHead when the libraries are inlined; generateHTML then skips wrapping
	 * the map code in the host page's feature loader.
	 */
	private boolean bEmbedded = false;

	protected final ExtendedItemHandle handle;
	protected MapTypeEntry typeEntry;

	/**
	 * Accumulates the JavaScript functions created by processInvokeScripts; generateHTML appends
	 * it after the map code.
	 */
	protected String script = ""; //$NON-NLS-1$

	/**
	 * Script source per URL, shared across instances and threads; a file is read once per class
	 * loader and kept, with no eviction.
	 */
	private static final Map<URL, String> mapJSCache = new ConcurrentHashMap<URL, String>( );

	/**
	 * Names of invoke functions already appended to script, so a script shared by many entities is
	 * declared once.
	 */
	private Set<String> jsFunctionNameSet = new HashSet<String>( );
	/**
	 * New ids of entity definitions already written to the entitydef array; data values are
	 * emitted only when their id is in here. Being an instance field, it is kept between calls of
	 * formatMap.
	 */
	private Set<String> matchedData = new HashSet<String>( );

	private String strJSLibrary = null;

	/** The logger. */
	protected final static ILogger logger = Logger.getLogger( "com.obvivio.birt.report.item.maps.engine/trace" ); //$NON-NLS-1$

	public MapJSGenerator( MapModel mm, int dpi, boolean hasInteractivity,
			ExtendedItemHandle handle, RunTimeContext rtc )
	{
		this.mm = mm;
		this.dpi = dpi;
		this.hasInteractivity = hasInteractivity;
		this.handle = handle;
		this.rtc = rtc;
		uuid = UUID.randomUUID( ).toString( ).replace( "-", "_" ); //$NON-NLS-1$ //$NON-NLS-2$

		// The map type supplies the file id that picks the type-specific script file and the map
		// id written into the constructor call.
		typeEntry = MapTypeRegistry.instance( ).getMapType( mm );
	}

	/**
	 * Same setup as the other constructor; the report context is needed only to resolve absolute
	 * URLs for images and the detection script.
	 */
	public MapJSGenerator( MapModel mm, int dpi, boolean hasInteractivity,
			ExtendedItemHandle handle, RunTimeContext rtc,
			IReportContext reportContext )
	{
		this( mm, dpi, hasInteractivity, handle, rtc );
		this.reportContext = reportContext;
	}

	/**
	 * Returns a head with one inline script element per library file, in the order of
	 * getJSFilePathArray. It also marks the generator as embedded and sets whether the client
	 * script is honored, so call it before generateHTML. A file that fails to read is logged and
	 * leaves its script element empty, while the rest still load.
	 */
	public String generateScriptHead( boolean bClientScriptEnabled )
	{
		bEmbedded = true;
		this.bClientScriptEnabled = bClientScriptEnabled;

		StringBuffer html = new StringBuffer( );
		// Requests the IE9 document mode.
		html.append( "<head><meta http-equiv=\"X-UA-Compatible\" content=\"IE=9\"></head>" ); //$NON-NLS-1$

		for ( URL jsPath : getJSFilePathArray( ) )
		{
			html.append( "<script type=\"text/javascript\">\n" ); //$NON-NLS-1$
			try
			{
				html.append( loadJSSource( jsPath ) );
			}
			catch ( IOException e )
			{
				logger.log( e );
			}
			html.append( "</script>\n" ); //$NON-NLS-1$
		}

		return html.toString( );
	}

	/**
	 * Library files in load order: the general library first, then the core charting file, the
	 * shared maps file, and last the file for this map type, since each later file builds on the
	 * earlier ones.
	 */
	private URL[] getJSFilePathArray( )
	{
		return new URL[]{
				JavaScriptChartGenerator.class.getResource( "/js/jquery.js" ), //$NON-NLS-1$
				findFlashResourceURL( "Flash Widgets/FusionCharts.js" ), //$NON-NLS-1$
				findFlashResourceURL( "Flash Maps/FusionCharts.HC.Maps.js" ), //$NON-NLS-1$
				findFlashResourceURL( "Flash Maps/FusionCharts.HC." + typeEntry.getFileID( ) + ".js" ) //$NON-NLS-1$ //$NON-NLS-2$
		};
	}

	/**
	 * Looks up a file under the Flash Object Library folder of the BIRT resources bundle.
	 */
	private URL findFlashResourceURL( String fileName )
	{
		return BundleFactory.getBundleFactory( ).getBundleResource( "org.eclipse.birt.resources", //$NON-NLS-1$
				"/resources/Flash Object Library/" + fileName ); //$NON-NLS-1$
	}

	/**
	 * Returns the cached text when present. Otherwise it resolves the bundle URL to a local file
	 * through FileLocator, reads it as UTF-8 line by line and caches it. Since readLine strips
	 * line terminators and each line gets a plain newline back, CRLF files come out with LF
	 * endings and always end in a newline.
	 */
	private String loadJSSource( URL jsPath ) throws IOException
	{
		if ( mapJSCache.containsKey( jsPath ) )
			return mapJSCache.get( jsPath );

		// Loads the JavaScript source from the file behind the URL.
		StringBuilder sb = new StringBuilder( );
		InputStream stream = new FileInputStream( new File( FileLocator.toFileURL( jsPath )
				.getPath( ) ) );
		InputStreamReader streamReader = new InputStreamReader( stream,
				Charset.forName( "UTF-8" ) ); //$NON-NLS-1$
		BufferedReader reader = new BufferedReader( streamReader );
		String line = null;

		while ( true )
		{
			line = reader.readLine( );

			if ( line == null )
			{
				break;
			}

			sb.append( line );
			sb.append( "\n" ); //$NON-NLS-1$
		}

		reader.close( );

		String source = sb.toString( );
		mapJSCache.put( jsPath, source );
		return source;
	}

	/**
	 * Size comes from the model bounds in points scaled to the output dpi; at 96 dpi a 300-point
	 * wide bound becomes 400 pixels.
	 */
	public String generateHTML( )
	{
		 Bounds bounds = mm.getBounds( );
		return generateHTML( bounds.getWidth( ) * getDeviceScale( ),
				 bounds.getHeight( ) * getDeviceScale( )  );
	}
	
	/**
	 * Get dpi scale value refrence to standard
	 * 
	 * @return scale.
	 */
	final double getDeviceScale( )
	{
		// Points are 1/72 inch, so 72 dpi gives 1.0 and 144 dpi gives 2.0.
		return dpi / 72d;
	}

	/**
	 * Gets the HTML string.
	 * 
	 * @return an HTML string.
	 */
	public String generateHTML( final double width, final double height )
	{
		// Saves the size of Map.
		this.width = width;
		this.height = height;

		StringBuffer html = new StringBuffer( );

		// When a detection snippet is held, the map code is wrapped in a per-instance callback
		// function and the snippet is placed after it.
		if ( strJSLibrary != null )
		{
			// detect jslibs
			html.append( "<script type=\"text/javascript\" src=\"" + getAbsoluteURL( JSLIB_PATH ) + "\"></script>" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		html.append( "<div id=\"" + getDivName( ) + "\" style=\"width: " + width + "px; height: " + height + "px; " ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		html.append( "margin: 0 auto\"></div>" ); //$NON-NLS-1$
		html.append( "<script type=\"text/javascript\">" ); //$NON-NLS-1$
		if ( strJSLibrary != null )
		{
			html.append( "var " + getJSLibCallbackFunction( ) + "=function(){" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Outside embedded mode, the map code waits until the host page's loader has supplied the
		// module feature named after the upper-cased map type file id.
		if ( !bEmbedded )
			html.append( "actuate.resource.module.feature.require([{feature:'" + typeEntry.getFileID( ).toUpperCase( ) + "',module:'actuate.html5charts'}],function(){" ); //$NON-NLS-1$ //$NON-NLS-2$	
		html.append( generateScript( ) );
		if ( !bEmbedded )
			html.append( "});" ); //$NON-NLS-1$

		// Invoke functions are appended after generateScript, because that call is what fills
		// script; reordering these two steps would drop them.
		html.append( script );
		if ( strJSLibrary != null )
		{
			html.append( "};" ); //$NON-NLS-1$
			html.append( strJSLibrary );
		}

		html.append( "</script>" ); //$NON-NLS-1$

		return html.toString( );
	}

	/**
	 * Builds the options object with the keys map, entitydef, data, colorrange and, when a client
	 * script exists, markers. Entity definitions are written first because data values are kept
	 * only when their id was added to matchedData there. JSON errors are logged and the partly
	 * filled object is still returned.
	 */
	private JSONObject formatMap( boolean hasClientScript )
	{
		JSONObject json = new JSONObject( );
		try
		{
			JSONObject jsonMap = JSONHelper.createJSON( json, "map" ); //$NON-NLS-1$

			// 0 - Don't encode characters like <, >, &, ', " and ,
			// 1 - Encode only <, > and & to avoid XSS
			JSONHelper.putBoolean( jsonMap, "unescapelinks", false ); //$NON-NLS-1$

			formatMapArea( jsonMap, mm.getAreaDefinition( ) );
			formatMapDefinition( jsonMap, mm.getMapDefinition( ) );
			formatMapNumber( jsonMap, mm.getFormatDefinition( ) );

			if ( mm.getBaseFontDefinition( ) != null )
			{
				FontDefinition font = mm.getBaseFontDefinition( ).getFont( );
				jsonMap.put( "baseFont", font.getName( ) ); //$NON-NLS-1$
				if ( font.getSize( ) > 0 )
					jsonMap.put( "baseFontSize", font.getSize( ) ); //$NON-NLS-1$
				convertColor( jsonMap,
						mm.getBaseFontDefinition( ).getColor( ),
						"baseFontColor", //$NON-NLS-1$
						null );
			}

			JSONArray jsonArrayEntity = JSONHelper.createJSONArray( json,
					"entitydef" ); //$NON-NLS-1$
			for ( EntityDefinition def : mm.getEntities( ) )
			{
				// Skips new ids already emitted, either earlier in this list or by a prior call on
				// this instance.
				if ( matchedData.contains( def.getNewId( ) ) )
					continue;

				JSONObject jsonData = new JSONObject( );
				jsonData.put( "internalId", def.getInternalId( ) ); //$NON-NLS-1$
				jsonData.put( "newId", def.getNewId( ) ); //$NON-NLS-1$
				jsonArrayEntity.put( jsonData );

				matchedData.add( def.getNewId( ) );
			}

			JSONArray jsonArrayData = JSONHelper.createJSONArray( json, "data" ); //$NON-NLS-1$
			for ( EntityValue entityValue : mm.getData( ) )
			{
				// Values without a matching entity definition are dropped, for example an id
				// spelled differently from every definition name.
				if ( entityValue.getID( ) == null
						|| !matchedData.contains( entityValue.getID( ) ) )
					continue;

				JSONObject jsonData = new JSONObject( );
				jsonData.put( "id", entityValue.getID( ) ); //$NON-NLS-1$
				jsonData.put( "value", entityValue.getValue( ) ); //$NON-NLS-1$
				jsonData.put( "displayValue", entityValue.getDisplayText( ) ); //$NON-NLS-1$

				if ( !ChartUtil.isEmpty( entityValue.getToolText( ) ) )
				{
					jsonData.put( "tooltext", entityValue.getToolText( ) ); //$NON-NLS-1$
				}

				if ( !ChartUtil.isEmpty( entityValue.getLink( ) ) )
				{
					jsonData.put( "link", entityValue.getLink( ) ); //$NON-NLS-1$
				}

				jsonArrayData.put( jsonData );
			}

			ColorRange cr = mm.getColorRange( );
			JSONObject jsonRange = JSONHelper.createJSON( json, "colorrange" ); //$NON-NLS-1$

			JSONArray jsonArrayColor = JSONHelper.createJSONArray( jsonRange,
					"color" ); //$NON-NLS-1$

			for ( Iterator<ColorRangeElement> iterator = cr.getElements( )
					.iterator( ); iterator.hasNext( ); )
			{
				ColorRangeElement element = iterator.next( );

				// Only ranges with min strictly below max are written; a range of 10 to 10, or 20
				// to 10, is skipped.
				if ( !ChartUtil.mathLT( element.getMinValue( ),
						element.getMaxValue( ) ) )
				{
					continue;
				}

				JSONObject jsonColor = new JSONObject( );

				jsonColor.put( "minValue", element.getMinValue( ) ); //$NON-NLS-1$
				jsonColor.put( "maxValue", element.getMaxValue( ) ); //$NON-NLS-1$

				// For a gradient, the final element of the list gets no display value; the range's
				// start and end labels are written further down instead.
				if ( !cr.isGradient( ) || iterator.hasNext( ) )
				{
					jsonColor.put( "displayValue", element.getDisplayValue( ) ); //$NON-NLS-1$
				}

				ColorDefinition color = element.getColor( );

				// A missing color is sent as transparent rather than left out.
				if ( color == null )
					color = ColorDefinitionImpl.TRANSPARENT( );

				convertColor( jsonColor, color, "color", "alpha" ); //$NON-NLS-1$ //$NON-NLS-2$

				jsonArrayColor.put( jsonColor );
			}

			// The legend is configured only when at least one color range was written.
			if ( jsonArrayColor.length( ) > 0 )
			{
				formatMapLegend( jsonMap, mm.getLegendDefinition( ) );
				// minvalue needed.
				if ( cr.isGradient( ) )
				{
					// The gradient's lower bound is taken from the first element of the list.
					if ( cr.getElements( ) != null
							&& cr.getElements( ).get( 0 ) != null )
						jsonRange.put( "minValue", cr.getElements( ) //$NON-NLS-1$
								.get( 0 )
								.getMinValue( ) );
					jsonRange.put( "gradient", 1 ); //$NON-NLS-1$
					jsonRange.put( "startLabel", cr.getStartLabel( ) ); //$NON-NLS-1$
					jsonRange.put( "endLabel", cr.getEndLabel( ) ); //$NON-NLS-1$
					convertColor( jsonRange, cr.getColor( ), "code", "alpha" ); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// Empty marker arrays give the handleMarkers handler an object to fill. Without a
			// client script no handler reads them, so the object goes through cleanEmptyProperty
			// instead.
			if ( hasClientScript )
			{
				JSONObject jsonMarkers = JSONHelper.createJSON( json, "markers" ); //$NON-NLS-1$
				JSONHelper.createJSONArray( jsonMarkers, "application" ); //$NON-NLS-1$
				JSONHelper.createJSONArray( jsonMarkers, "definition" ); //$NON-NLS-1$
			}
			else
			{
				JSONHelper.cleanEmptyProperty( json );
			}
		}
		catch ( JSONException e )
		{
			logger.log( e );
		}
		return json;
	}

	/**
	 * validateData must run first so entity definitions exist, and data links must be set before
	 * formatMap, which copies each value's link into the options. The output is the constructor,
	 * the options, the optional client script handlers, then the data and the render call.
	 */
	protected String generateScript( )
	{
		validateData( );

		if ( mm.getMapDefinition( ).isUseInvokeScript( ) )
		{
			processInvokeScripts( mm.getMapDefinition( ).getInvokeScript( ) );
		}
		else
		{
			processHyperlinks( mm.getMapDefinition( ).getHyperlink( ) );
		}

		StringBuffer html = new StringBuffer( );

		html.append( "var map = new FusionCharts(\"" + typeEntry.getMapID( ) + "\", \"MapId\", " + width + "," + height + ", 0, 0);\n" ); //$NON-NLS-1$ //$NON-NLS-2$

		// Only a plain color whose transparency is 0 makes the whole map transparent; gradients
		// and images keep the background.
		if ( mm.getAreaDefinition( ).getBackground( ) instanceof ColorDefinition
				&& ( (ColorDefinition) mm.getAreaDefinition( )
						.getBackground( ) ).getTransparency( ) == 0 )
		{
			// Sets background to transparent.
			html.append( "map.setTransparent(true);\n" ); //$NON-NLS-1$
		}

		// The client script counts only when it is enabled and not blank after trimming.
		boolean hasClientScript = bClientScriptEnabled
				&& mm.getScript( ) != null
				&& mm.getScript( ).trim( ).length( ) > 0;

		JSONObject json = formatMap( hasClientScript );
		html.append( "var options = " + json.toString( ) + ";" ); //$NON-NLS-1$ //$NON-NLS-2$

		if ( hasClientScript )
		{
			// The user script becomes the body of an object literal, so it has to consist of
			// comma-separated name: function entries.
			html.append( "var script = {\n" + mm.getScript( ) + "\n};" ); //$NON-NLS-1$ //$NON-NLS-2$

			for ( int funIndex = 0; funIndex < FUNCTION_DISPALY_NAME.length; funIndex++ )
			{
				String function = "script." + FUNCTION_DISPALY_NAME[funIndex]; //$NON-NLS-1$
				String obj = "options." + FUNCTION_SCRIPT_ARGUMENTS[funIndex]; //$NON-NLS-1$

				// Index 0, for example, yields if(script.handleMap)
				// {script.handleMap(options.map);}, so an undefined handler is skipped. Handlers
				// run before setJSONData and can change options in place.
				html.append( "if(" + function + ") {" + function + "(" + obj + ");}" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}

		html.append( "map.setJSONData(options);" ); //$NON-NLS-1$
		html.append( "map.render(\"" + getDivName( ) + "\");" ); //$NON-NLS-1$ //$NON-NLS-2$

		return html.toString( );
	}

	/**
	 * Animation is left out for server-side SVG; the border maps to the canvas border keys,
	 * thickness included.
	 */
	private void formatMapArea( JSONObject jsonMap, MapArea ma )
			throws JSONException
	{
		if ( !bServerSide )
			JSONHelper.putBoolean( jsonMap, "animation", ma.isAnimation( ) );//$NON-NLS-1$
		JSONHelper.putBoolean( jsonMap, "showBevel", ma.isShowBevel( ) );//$NON-NLS-1$
		JSONHelper.putBoolean( jsonMap, "showShadow", ma.isShowShadow( ) );//$NON-NLS-1$
		jsonMap.put( "caption", ma.getCaption( ) );//$NON-NLS-1$

		convertColor( jsonMap, ma.getBackground( ), "bgColor", "bgAlpha" );//$NON-NLS-1$ //$NON-NLS-2$
		convertLine( jsonMap,
				ma.getBorder( ),
				"showCanvasBorder", //$NON-NLS-1$
				"canvasBorderColor", //$NON-NLS-1$
				"canvasBorderAlpha", //$NON-NLS-1$
				"canvasBorderThickness" ); //$NON-NLS-1$
	}

	/**
	 * The label detail flags are written only when labels are shown, and the tooltip short-name
	 * flag only when tooltips are shown.
	 */
	private void formatMapDefinition( JSONObject jsonMap, MapDefinition md )
			throws JSONException
	{
		JSONHelper.putBoolean( jsonMap, "showLabels", md.isShowLabels( ) );

		if ( md.isShowLabels( ) )
		{
			JSONHelper.putBoolean( jsonMap,
					"includeNameInLabels",
					md.isIncludeNameInLabels( ) ); //$NON-NLS-1$
			JSONHelper.putBoolean( jsonMap,
					"includevalueinlabels",
					md.isIncludeValueInLabels( ) ); //$NON-NLS-1$
			JSONHelper.putBoolean( jsonMap,
					"useSNameInLabels", //$NON-NLS-1$
					md.isUseSNameInLabels( ) );
		}

		JSONHelper.putBoolean( jsonMap, "showTooltip", md.isShowTooltip( ) ); //$NON-NLS-1$
		if ( md.isShowTooltip( ) )
		{
			JSONHelper.putBoolean( jsonMap,
					"useSNameInTooltip", //$NON-NLS-1$
					md.isUseSNameInToolTip( ) );
		}

		convertColor( jsonMap, md.getBackground( ), "fillColor", "fillAlpha" );//$NON-NLS-1$ //$NON-NLS-2$
		convertColor( jsonMap,
				md.getConnectorLine( ),
				"labelConnectorColor", //$NON-NLS-1$
				"labelConnectorAlpha" ); //$NON-NLS-1$
		// The map border has no thickness key, so convertLine receives null and skips it.
		convertLine( jsonMap,
				md.getBorder( ),
				"showBorder", //$NON-NLS-1$
				"borderColor", //$NON-NLS-1$
				"borderAlpha", //$NON-NLS-1$
				null );

		JSONHelper.putBoolean( jsonMap, "useHoverColor", md.isUseHoverColor( ) ); //$NON-NLS-1$
		convertColor( jsonMap, md.getHoverColor( ), "hoverColor", null ); //$NON-NLS-1$

		JSONHelper.putBoolean( jsonMap, "showTooltip", md.isShowTooltip( ) ); //$NON-NLS-1$
	}

	private void formatMapLegend( JSONObject jsonMap, MapLegend legend )
			throws JSONException
	{
		JSONHelper.putBoolean( jsonMap, "showLegend", legend.isShow( ) ); //$NON-NLS-1$
		if ( legend.isShow( ) )
		{
			jsonMap.put( "legendCaption", legend.getCaption( ) ); //$NON-NLS-1$
			convertColor( jsonMap,
					legend.getBackground( ),
					"legendBgColor", //$NON-NLS-1$
					"legendBgAlpha" ); //$NON-NLS-1$

			// Legend border and shadow are always turned off.
			jsonMap.put( "legendBorderThickness", 0 ); //$NON-NLS-1$
			jsonMap.put( "legendShadow", 0 ); //$NON-NLS-1$

			String strPosition;
			// BELOW maps to BOTTOM; RIGHT and every other position map to RIGHT.
			if ( legend.getPosition( ) == Position.BELOW_LITERAL )
			{
				strPosition = "BOTTOM"; //$NON-NLS-1$
			}
			else if ( legend.getPosition( ) == Position.RIGHT_LITERAL )
			{
				strPosition = "RIGHT"; //$NON-NLS-1$
			}
			else
			{
				strPosition = "RIGHT"; //$NON-NLS-1$
			}
			jsonMap.put( "legendPosition", strPosition ); //$NON-NLS-1$
		}
	}

	/**
	 * A null format writes nothing; prefix, suffix, scale and decimals are written only when
	 * formatting is on.
	 */
	private void formatMapNumber( JSONObject jsonMap, NumberFormat nf )
			throws JSONException
	{
		if ( nf != null )
		{
			JSONHelper.putBoolean( jsonMap, "formatNumber", nf.isFormatNumber( ) ); //$NON-NLS-1$
			if ( nf.isFormatNumber( ) )
			{
				jsonMap.put( "numberPrefix", nf.getPrefix( ) ); //$NON-NLS-1$
				jsonMap.put( "numberSuffix", nf.getSuffix( ) ); //$NON-NLS-1$
				JSONHelper.putBoolean( jsonMap,
						"formatNumberScale", nf.isFormatNumberScale( ) ); //$NON-NLS-1$
				jsonMap.put( "decimals", nf.getDecimalNumber( ) ); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Convert Fill definition to javascript function
	 * 
	 * @param fill
	 *            : definition of BIRT
	 * @param colorAtt
	 *            : javascript color property name
	 * @param alphaAtt
	 *            : javascript alpha property name
	 * @throws JSONException 
	 */
	protected final void convertColor( JSONObject json, Fill fill,
			String colorAtt, String alphaAtt ) throws JSONException
	{
		// A null fill matches no branch and writes nothing.
		if ( fill instanceof ColorDefinition )
		{
			ColorDefinition color = (ColorDefinition) fill;
			json.put( colorAtt, colorToHex( color ) );
			if ( color != null && color.getTransparency( ) < 255
					&& alphaAtt != null )
			{
				// Maps transparency 0..255 onto alpha 0..100 with integer division: 127 gives 50
				// and 200 gives 78. A fully opaque 255 writes no alpha key.
				json.put( alphaAtt, ( color.getTransparency( ) * 50 / 127 ) );
			}
		}
		else if ( fill instanceof Gradient )
		{
			Gradient gradient = (Gradient) fill;
			// A gradient becomes two hex colors joined by a comma, such as ff0000,0000ff, and its
			// angle always goes under bgAngle, whatever colorAtt is.
			json.put( colorAtt,
					colorToHex( gradient.getStartColor( ) )
							+ "," + colorToHex( gradient.getEndColor( ) ) ); //$NON-NLS-1$
			// Reverses the rotation direction and folds the result into 0..359: a direction of 90
			// gives 270, and both 0 and 360 give 0.
			json.put( "bgAngle", ( 360 - (int) gradient.getDirection( ) ) % 360 ); //$NON-NLS-1$
		}
		else if ( fill instanceof Image )
		{
			// Must use URL as image attribute.
			Image image = (Image) fill;
			// An image is passed as an absolute URL and stretched; if no URL can be made, nothing
			// is written.
			String url = ChartReportItemUtil.getImageAbsoluteURL( image, handle, reportContext );
			if ( url != null )
			{
				json.put( "bgImage", url ); //$NON-NLS-1$
				json.put( "bgImageDisplayMode", "stretch" ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * A null line writes nothing. Color and thickness are written only for a visible line, while
	 * the visibility flag is written either way when its key is given.
	 */
	protected final void convertLine( JSONObject json, LineAttributes la,
			String visibleAtt, String colorAtt, String alphaAtt,
			String thicknessAtt ) throws JSONException
	{
		if ( la != null )
		{
			if ( visibleAtt != null )
			{
				JSONHelper.putBoolean( json, visibleAtt, la.isVisible( ) );
			}

			if ( la.isVisible( ) )
			{
				convertColor( json, la.getColor( ), colorAtt, alphaAtt );
				if ( thicknessAtt != null )
				{
					json.put( thicknessAtt, la.getThickness( ) );
				}
			}
		}
	}

	/**
	 * Gives six hex digits with no leading hash: red 255, green 0, blue 16 gives ff0010.
	 */
	private String colorToHex( ColorDefinition color )
	{
		return toHexString( color.getRed( ) )
				+ toHexString( color.getGreen( ) )
				+ toHexString( color.getBlue( ) );
	}

	private String toHexString( int value )
	{
		String hex = Integer.toHexString( value );
		// Pads single digits so each channel takes two characters: 10 becomes 0a.
		if ( hex.length( ) == 1 )
		{
			hex = '0' + hex; //$NON-NLS-1$
		}
		return hex;
	}

	protected String getDivName( )
	{
		return "mapContainer" + uuid; //$NON-NLS-1$
	}

	private String getJSLibCallbackFunction( )
	{
		return "mapJsCallback" + uuid; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * With a non-blank app base URL such as viewer, the result is
	 * viewer/iv/html5charts/detectJSLib.js. Without a report context, a render option or a base
	 * URL, the path is returned as given.
	 */
	private String getAbsoluteURL( String url )
	{
		if ( reportContext != null && reportContext.getRenderOption( ) != null )
		{
			String baseURL = ChartUtil.stringBlankValue( reportContext.getRenderOption( )
					.getAppBaseURL( ) );

			if ( baseURL.length( ) > 0 )
			{
				baseURL = baseURL + "/"; //$NON-NLS-1$
			}

			return baseURL + url;
		}
		return url;
	}

	/**
	 * Indexes the map type's definitions by both long and short name, so a data id may use either.
	 * For each data id found, MapReportItemUtil.addEntityDefinition receives the definition's
	 * internal id and the id as written. A later definition with the same name replaces an earlier
	 * one in the index.
	 */
	private void validateData( )
	{
		Map<String, EntityDefinition> mapDef = new HashMap<String, EntityDefinition>( );
		for ( EntityDefinition def : typeEntry.getDefinitions( ) )
		{
			mapDef.put( def.getLongName( ), def );
			mapDef.put( def.getShortName( ), def );
		}

		for ( EntityValue value : mm.getData( ) )
		{
			String key = value.getID( );
			EntityDefinition def = mapDef.get( key );
			if ( def != null )
			{
				MapReportItemUtil.addEntityDefinition( mm, def.getInternalId( ), key );
			}
		}
	}

	/**
	 * Marks the render as server-side, sizes it from the bounds at this dpi, and hands the library
	 * sources and the map script to SVGDocumentGenerator, which renders into the div name and
	 * returns the document in UTF-8. The invoke functions kept in script are not passed along.
	 */
	public Object generateSVG( ) throws IOException
	{
		bServerSide = true;
		width = mm.getBounds( ).getWidth( ) * getDeviceScale( );
		height = mm.getBounds( ).getHeight( ) * getDeviceScale( );

		// Adds all the rules for replacement.
		SVGDocumentGenerator generator = new SVGDocumentGenerator( );
		// These regular-expression rules rewrite the produced SVG: url references are cut down to
		// local #id form, empty visibility attributes are dropped, shape-rendering default becomes
		// auto, and clip-path references are removed.
		generator.addReplaceRule( "url\\([^#]+#", "url('#" ); //$NON-NLS-1$ //$NON-NLS-2$
		generator.addReplaceRule( "visibility=\\\"\\\"", "" ); //$NON-NLS-1$ //$NON-NLS-2$
		generator.addReplaceRule( "shape-rendering=\"default\"", "shape-rendering=\"auto\"" ); //$NON-NLS-1$ //$NON-NLS-2$
		generator.addReplaceRule( "clip-path=\"url\\('.*'\\)\"", "" ); //$NON-NLS-1$ //$NON-NLS-2$

		// Adds all the javascript sources to the generator.
		for ( URL jsPath : getJSFilePathArray( ) )
		{
			generator.importJSContent( loadJSSource( jsPath ) );
		}

		return generator.generate( getDivName( ),
				generateScript( ),
				(float) width,
				(float) height,
				"UTF-8" ); //$NON-NLS-1$
	}

	/**
	 * Wraps a value as a data point, with its id as the base value, its numeric value as the
	 * orthogonal value and its index, so the action renderer can evaluate the hyperlink per
	 * entity.
	 */
	private DataPointHints convertDataPointHints( EntityValue ev, int index )
			throws ChartException
	{
		DataPointHints dph = new DataPointHints( ev.getID( ),
				ev.getValue( ),
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				index,
				null,
				0,
				rtc );
		ev.updateUserValues( dph );
		return dph;
	}

	/**
	 * Returns without touching links when there is no action renderer or no base URL. Each value
	 * gets its own copy of the URL, so the renderer's changes for one entity do not carry into the
	 * next; a value that fails is logged and keeps its old link.
	 */
	private void processHyperlinks( URLValue urlValue )
	{
		IActionRenderer iar = rtc.getActionRenderer( );
		if ( iar == null )
		{
			return;
		}

		// special logic for specified hyperlink, if the baseUrl is null, just like empty link, not handled here.
		if ( urlValue == null || urlValue.getBaseUrl( ) == null )
		{
			return;
		}

		for ( int index = 0; index < mm.getData( ).size( ); index++ )
		{
			EntityValue ev = mm.getData( ).get( index );

			URLValue uv = urlValue.copyInstance( );
			try
			{
				StructureSource source = new StructureSource( convertDataPointHints( ev, index ),
						StructureType.SERIES_DATA_POINT );
				iar.processAction( ActionImpl.create( ActionType.URL_REDIRECT_LITERAL,
						uv ),
						source,
						rtc );
			}
			catch ( ChartException e )
			{
				logger.log( e );
				continue;
			}

			String sBaseURL = uv.getBaseUrl( );
			if ( sBaseURL != null )
			{
				// Strips one pair of surrounding quotes, so a quoted "a.html" becomes a.html.
				if ( sBaseURL.startsWith( "\"" ) && sBaseURL.endsWith( "\"" ) ) //$NON-NLS-1$ //$NON-NLS-2$
				{
					sBaseURL = sBaseURL.substring( 1, sBaseURL.length( ) - 1 );
				}

				StringBuffer sb = new StringBuffer( );
				// A _blank target is flagged by an n- prefix on the link.
				if ( "_blank".equals( uv.getTarget( ) ) ) { //$NON-NLS-1$
					sb.append( "n-" ); //$NON-NLS-1$
				}
				sb.append( sBaseURL );

				// Parameters start with ? unless the base already has a query. Example: base
				// report.html?x=1, base parameter country, value parameter v, entity US with value
				// 5.0 and target _blank gives n-report.html?x=1&country=US&v=5.0.
				char separator = '?';
				if ( sBaseURL.indexOf( separator ) != -1 )
				{
					separator = '&';
				}

				String baseDisplayValue;
				if ( uv.getBaseParameterName( ) != null
						&& uv.getBaseParameterName( ).length( ) > 0 )
				{
					baseDisplayValue = ChartUtil.stringValue( ev.getID( ) );
					sb.append( separator );
					separator = '&';
					sb.append( URLValueImpl.encode( uv.getBaseParameterName( ) ) );
					sb.append( '=' );
					sb.append( URLValueImpl.encode( baseDisplayValue ) );
				}

				String valueDisplayValue;
				if ( uv.getValueParameterName( ) != null
						&& uv.getValueParameterName( ).length( ) > 0 )
				{
					valueDisplayValue = String.valueOf( ev.getValue( ) );
					sb.append( separator );
					separator = '&';
					sb.append( URLValueImpl.encode( uv.getValueParameterName( ) ) );
					sb.append( '=' );
					sb.append( URLValueImpl.encode( valueDisplayValue ) );
				}

				ev.setLink( sb.toString( ) );
			}

		}

		return;
	}

	/**
	 * Does nothing for an empty script. Otherwise each value's link becomes j-, the function name,
	 * a dash, the URL-encoded id, a comma and the value, for example j-ActuMapFunc_123-US,5.0.
	 */
	private void processInvokeScripts( ScriptValue scriptValue )
	{
		if ( ChartUtil.isEmpty( scriptValue.getScript( ) ) )
		{
			return;
		}

		for ( int index = 0; index < mm.getData( ).size( ); index++ )
		{
			EntityValue ev = mm.getData( ).get( index );

			String category = URLValueImpl.encode( ev.getID( ) );
			String value = String.valueOf( ev.getValue( ) );

			StringBuilder scriptContent = new StringBuilder( );
			// Prefixing the item handle id keeps the same script text on two map items from
			// sharing one function name.
			scriptContent.append( handle.getID( ) );
			scriptContent.append( scriptValue.getScript( ) );

			// use the hash code of script as the function name
			// for each entity that has same script, use the same function
			String funcName = getJSFunctionName( scriptContent.toString( ) );
			String JSFunctionName = "ActuMapFunc_" + funcName; //$NON-NLS-1$
			String link = "j-" + JSFunctionName + "-" + category + "," + value; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			ev.setLink( link );

			if ( !jsFunctionNameSet.contains( JSFunctionName ) )
			{
				jsFunctionNameSet.add( JSFunctionName );

				// The generated function splits its argument at the comma and decodes both halves
				// into categoryData and valueData, the names the user script can read.
				script += "function " + JSFunctionName + "(value){ var arr=value.split(','); var categoryData=decodeURIComponent(arr[0]); var valueData=decodeURIComponent(arr[1]);" + scriptValue.getScript( ) + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
	}

	/**
	 * Uses the string hash of the script text. A negative hash has its minus sign replaced by an
	 * underscore, so -12345 gives _12345 and the result stays valid inside an identifier.
	 */
	private String getJSFunctionName( String scriptContent )
	{
		int hashCode = scriptContent.hashCode( );
		String funcName = String.valueOf( hashCode );
		if ( hashCode < 0 )
		{
			funcName = "_" + funcName.substring( 1 );
		}
		return funcName;
	}
}
