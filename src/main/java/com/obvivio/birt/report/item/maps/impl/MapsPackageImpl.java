/*
 * Builds the map model's Ecore package in code and hands it out through MapsPackage.eINSTANCE.
 * init declares nine classes, gives each its features through add, installs a factory that maps
 * each class name to its impl class, then freezes and registers the package under eNS_URI. The
 * impl classes depend on this: MapObjectImpl looks up its class here and reads and writes features
 * by the same names, so a renamed or dropped feature must change in both places. Objects that
 * EcoreUtil.copy or EMF loading create also come from this factory.
 */
package com.obvivio.birt.report.item.maps.impl;

import com.obvivio.birt.report.item.maps.MapsPackage;

import org.eclipse.birt.chart.model.attribute.AttributePackage;
import org.eclipse.birt.chart.model.data.DataPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The map model's package, built in code. Its factory creates the impl classes of this package,
 * which keep their features reflectively.
 */
public class MapsPackageImpl extends EPackageImpl implements MapsPackage
{

	/**
	 * Ecore's data types for the plain attributes; as EDataTypes rather than EClasses, add turns
	 * them into attributes.
	 */
	private static final EClassifier STRING = EcorePackage.Literals.ESTRING;
	private static final EClassifier BOOLEAN = EcorePackage.Literals.EBOOLEAN;
	private static final EClassifier DOUBLE = EcorePackage.Literals.EDOUBLE;

	/**
	 * Meant to run once, through MapsPackage.eINSTANCE; a second call builds a separate package
	 * and replaces the registry entry, while existing objects keep the class from eINSTANCE.
	 */
	public static MapsPackage init( )
	{
		MapsPackageImpl p = new MapsPackageImpl( );
		p.setName( "maps" ); //$NON-NLS-1$
		p.setNsPrefix( "maps" ); //$NON-NLS-1$
		p.setNsURI( eNS_URI );

		// All classes are created before any feature, since features of one class are typed by
		// others, such as MapModel's mapDefinition by MapDefinition.
		EClass model = p.addClass( "MapModel" ); //$NON-NLS-1$
		EClass definition = p.addClass( "MapDefinition" ); //$NON-NLS-1$
		EClass area = p.addClass( "MapArea" ); //$NON-NLS-1$
		EClass legend = p.addClass( "MapLegend" ); //$NON-NLS-1$
		EClass format = p.addClass( "NumberFormat" ); //$NON-NLS-1$
		EClass range = p.addClass( "ColorRange" ); //$NON-NLS-1$
		EClass rangeElement = p.addClass( "ColorRangeElement" ); //$NON-NLS-1$
		EClass entityDefinition = p.addClass( "EntityDefinition" ); //$NON-NLS-1$
		EClass entityValue = p.addClass( "EntityValue" ); //$NON-NLS-1$

		// Chart model types from BIRT: Query, Fill, ColorDefinition and LineAttributes are
		// EClasses there, so features of these types become containment references.
		EClassifier query = DataPackage.Literals.QUERY;
		EClassifier fill = AttributePackage.Literals.FILL;
		EClassifier color = AttributePackage.Literals.COLOR_DEFINITION;
		EClassifier line = AttributePackage.Literals.LINE_ATTRIBUTES;

		// setDefaultValueLiteral makes an unset type read as World instead of null.
		add( model, "type", STRING, false ).setDefaultValueLiteral( "World" ); //$NON-NLS-1$ //$NON-NLS-2$
		add( model, "mapDefinition", definition, false ); //$NON-NLS-1$
		add( model, "areaDefinition", area, false ); //$NON-NLS-1$
		add( model, "legendDefinition", legend, false ); //$NON-NLS-1$
		add( model, "formatDefinition", format, false ); //$NON-NLS-1$
		add( model, "colorRange", range, false ); //$NON-NLS-1$
		add( model, "baseFontDefinition", AttributePackage.Literals.TEXT, false ); //$NON-NLS-1$
		add( model, "bounds", AttributePackage.Literals.BOUNDS, false ); //$NON-NLS-1$
		add( model, "script", STRING, false ); //$NON-NLS-1$
		// The two many-valued features: add gives them an upper bound of -1, so eGet returns an
		// EList, which getEntities and getData cast.
		add( model, "entities", entityDefinition, true ); //$NON-NLS-1$
		add( model, "data", entityValue, true ); //$NON-NLS-1$

		add( definition, "entityQuery", query, false ); //$NON-NLS-1$
		add( definition, "valueQuery", query, false ); //$NON-NLS-1$
		add( definition, "tooltip", AttributePackage.Literals.TOOLTIP_VALUE, false ); //$NON-NLS-1$
		add( definition, "hyperlink", AttributePackage.Literals.URL_VALUE, false ); //$NON-NLS-1$
		add( definition, "invokeScript", AttributePackage.Literals.SCRIPT_VALUE, false ); //$NON-NLS-1$
		// Eight boolean flags of the definition, each a single EBoolean attribute named as the
		// getter in MapDefinitionImpl expects.
		for ( String flag : new String[]{
				"useInvokeScript", //$NON-NLS-1$
				"showLabels", //$NON-NLS-1$
				"includeNameInLabels", //$NON-NLS-1$
				"includeValueInLabels", //$NON-NLS-1$
				"useSNameInLabels", //$NON-NLS-1$
				"showTooltip", //$NON-NLS-1$
				"useSNameInToolTip", //$NON-NLS-1$
				"useHoverColor" //$NON-NLS-1$
		} )
		{
			add( definition, flag, BOOLEAN, false );
		}
		add( definition, "background", fill, false ); //$NON-NLS-1$
		add( definition, "connectorLine", fill, false ); //$NON-NLS-1$
		add( definition, "border", line, false ); //$NON-NLS-1$
		add( definition, "hoverColor", color, false ); //$NON-NLS-1$

		add( area, "animation", BOOLEAN, false ); //$NON-NLS-1$
		add( area, "showBevel", BOOLEAN, false ); //$NON-NLS-1$
		add( area, "showShadow", BOOLEAN, false ); //$NON-NLS-1$
		add( area, "caption", STRING, false ); //$NON-NLS-1$
		add( area, "background", fill, false ); //$NON-NLS-1$
		add( area, "border", line, false ); //$NON-NLS-1$

		add( legend, "show", BOOLEAN, false ); //$NON-NLS-1$
		add( legend, "caption", STRING, false ); //$NON-NLS-1$
		add( legend, "background", fill, false ); //$NON-NLS-1$
		// Position is an enum, not an EClass, so add makes it an attribute.
		add( legend, "position", AttributePackage.Literals.POSITION, false ); //$NON-NLS-1$

		add( format, "formatNumber", BOOLEAN, false ); //$NON-NLS-1$
		add( format, "prefix", STRING, false ); //$NON-NLS-1$
		add( format, "suffix", STRING, false ); //$NON-NLS-1$
		add( format, "formatNumberScale", BOOLEAN, false ); //$NON-NLS-1$
		add( format, "decimalNumber", EcorePackage.Literals.EINT, false ); //$NON-NLS-1$

		add( range, "elements", rangeElement, true ); //$NON-NLS-1$
		add( range, "gradient", BOOLEAN, false ); //$NON-NLS-1$
		add( range, "startLabel", STRING, false ); //$NON-NLS-1$
		add( range, "endLabel", STRING, false ); //$NON-NLS-1$
		add( range, "color", color, false ); //$NON-NLS-1$

		add( rangeElement, "minValue", DOUBLE, false ); //$NON-NLS-1$
		add( rangeElement, "maxValue", DOUBLE, false ); //$NON-NLS-1$
		add( rangeElement, "displayValue", STRING, false ); //$NON-NLS-1$
		add( rangeElement, "color", color, false ); //$NON-NLS-1$

		add( entityDefinition, "internalId", STRING, false ); //$NON-NLS-1$
		add( entityDefinition, "shortName", STRING, false ); //$NON-NLS-1$
		add( entityDefinition, "longName", STRING, false ); //$NON-NLS-1$
		add( entityDefinition, "newId", STRING, false ); //$NON-NLS-1$

		add( entityValue, "id", STRING, false ); //$NON-NLS-1$
		add( entityValue, "value", DOUBLE, false ); //$NON-NLS-1$
		add( entityValue, "displayText", STRING, false ); //$NON-NLS-1$
		add( entityValue, "toolText", STRING, false ); //$NON-NLS-1$
		add( entityValue, "link", STRING, false ); //$NON-NLS-1$

		// Factory EMF uses whenever it creates an object of these classes, as when copying; each
		// case must match a name passed to addClass.
		p.setEFactoryInstance( new EFactoryImpl( ) {

			@Override
			public EObject create( EClass eClass )
			{
				switch ( eClass.getName( ) )
				{
					case "MapModel" : //$NON-NLS-1$
						return new MapModelImpl( );
					case "MapDefinition" : //$NON-NLS-1$
						return new MapDefinitionImpl( );
					case "MapArea" : //$NON-NLS-1$
						return new MapAreaImpl( );
					case "MapLegend" : //$NON-NLS-1$
						return new MapLegendImpl( );
					case "NumberFormat" : //$NON-NLS-1$
						return new NumberFormatImpl( );
					case "ColorRange" : //$NON-NLS-1$
						return new ColorRangeImpl( );
					case "ColorRangeElement" : //$NON-NLS-1$
						return new ColorRangeElementImpl( );
					case "EntityDefinition" : //$NON-NLS-1$
						return new EntityDefinitionImpl( );
					case "EntityValue" : //$NON-NLS-1$
						return new EntityValueImpl( );
					// Only reached for a class this switch does not name.
					default :
						return super.create( eClass );
				}
			}
		} );
		// Runs after every class, feature and the factory are in place.
		p.freeze( );
		// Registration lets EMF find this package by its namespace URI, as when resolving a model
		// that names it.
		EPackage.Registry.INSTANCE.put( eNS_URI, p );
		return p;
	}

	/**
	 * Adds an empty class to this package; its features are added later through add.
	 */
	private EClass addClass( String name )
	{
		EClass eClass = EcoreFactory.eINSTANCE.createEClass( );
		eClass.setName( name );
		getEClassifiers( ).add( eClass );
		return eClass;
	}

	/**
	 * Adds a feature: a containment reference for a class type, else an attribute.
	 */
	private static EStructuralFeature add( EClass owner, String name,
			EClassifier type, boolean many )
	{
		EStructuralFeature feature;
		// Worked cases: add(model, "entities", entityDefinition, true) gives a containment
		// reference with upper bound -1; add(area, "animation", BOOLEAN, false) gives an attribute
		// with upper bound 1. Containment means the owner holds the child, so copies take it
		// along.
		if ( type instanceof EClass )
		{
			feature = EcoreFactory.eINSTANCE.createEReference( );
			( (EReference) feature ).setContainment( true );
		}
		else
		{
			feature = EcoreFactory.eINSTANCE.createEAttribute( );
		}
		feature.setName( name );
		feature.setEType( type );
		// -1 is Ecore's unbounded multiplicity; 1 keeps the feature single-valued.
		feature.setUpperBound( many ? -1 : 1 );
		owner.getEStructuralFeatures( ).add( feature );
		return feature;
	}
}
