/* STAND-IN for the map library's USA map definition (FusionCharts.HC.USA.js) of the maker's resource bundle, which cannot be had here. */
