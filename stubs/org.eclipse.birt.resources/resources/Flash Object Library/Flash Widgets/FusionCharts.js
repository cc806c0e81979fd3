/* STAND-IN for the map library's chart core (FusionCharts.js) of the maker's resource bundle, which cannot be had here. */
