/* STAND-IN for the map library's map module (FusionCharts.HC.Maps.js) of the maker's resource bundle, which cannot be had here. */
