/* Stand-in for the ad renderer's ready script, which is not served here: once a shown page (its own .html file) is ready, it announces the screen. */
window.addEventListener('load', function () { if (window.cylerenInterface && /\.html$/.test(location.pathname)) cylerenInterface.notifyOnce(); });
