// Stand-in for HoloEverywhere's org.holoeverywhere.app.Application (a Holo-theme backport library that
// no registry serves): on API 14 and up the platform's Application does the same work.
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}
