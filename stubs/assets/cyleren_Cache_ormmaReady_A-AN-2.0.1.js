/* Stand-in for the ad renderer's ready script for kept ads, which is not served here: once a kept page (loaded at the cache folder) is ready, it hands its addresses to the app. */
window.addEventListener('load', function () { if (window.cylerenInterface && !/\.html$/.test(location.pathname)) cylerenInterface.SaveUrlsOnce(); });
