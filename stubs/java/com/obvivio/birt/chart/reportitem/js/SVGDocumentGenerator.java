package com.obvivio.birt.chart.reportitem.js;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the maker's server-side JavaScript renderer, which runs the map library on the
 * server and turns what it draws into SVG. That renderer is not rebuilt here: this class makes an
 * SVG document of the asked size whose content carries the div name and the map's script
 * (escaped, so the map's options can be read back), applies the replace rules to that text, and
 * returns it as bytes in the asked encoding. The imported library sources are only counted.
 */
public class SVGDocumentGenerator
{

	private final List<String[]> replaceRules = new ArrayList<String[]>( );

	private int importedSources = 0;

	public void addReplaceRule( String regex, String replacement )
	{
		replaceRules.add( new String[]{
				regex, replacement
		} );
	}

	public void importJSContent( String js )
	{
		importedSources++;
	}

	public byte[] generate( String divName, String script, float width,
			float height, String encoding ) throws IOException
	{
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width //$NON-NLS-1$
				+ "\" height=\"" + height + "\" id=\"" + divName + "\">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "<desc>" + importedSources + " libraries</desc>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<script type=\"text/javascript\">" + escape( script ) + "</script></svg>"; //$NON-NLS-1$ //$NON-NLS-2$
		for ( String[] rule : replaceRules )
		{
			svg = svg.replaceAll( rule[0], rule[1] );
		}
		return svg.getBytes( encoding );
	}

	private static String escape( String text )
	{
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
