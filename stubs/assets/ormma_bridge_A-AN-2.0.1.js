/* Stand-in for the ORMMA renderer's bridge script, which is not served here: it bridges nothing. */
window.ormmaBridge = window.ormmaBridge || {};
