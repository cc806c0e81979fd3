/* STAND-IN for the map library's World map definition (FusionCharts.HC.World.js) of the maker's resource bundle, which cannot be had here. */
