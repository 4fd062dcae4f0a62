/* Stand-in for the ORMMA ad renderer's script, which is not served here: an ormma object with no features. */
window.ormma = window.ormma || {};
