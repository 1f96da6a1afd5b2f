// Stand-in for AerServ's com.aerserv.sdk.AerServEventListener: each event of an ad, with its
// details.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {

    void onAerServEvent(AerServEvent event, List<Object> args);
}
