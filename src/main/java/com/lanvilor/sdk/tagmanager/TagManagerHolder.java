package com.lanvilor.sdk.tagmanager;

import android.content.Context;
import android.text.TextUtils;

import com.lanvilor.sdk.R;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TagManagerHolder {

  /**
   * Blocks the calling thread for up to 10 seconds while the container loads. A null or blank
   * "aux_hosts" value yields an empty list.
   */
  public static List<String> getAuxServers(Context context) {
    TagManager tagManager = TagManager.getInstance(context);

    // Modify the log level of the logger to print out not only
    // warning and error messages, but also verbose, debug, info messages.
    tagManager.setVerboseLoggingEnabled(true);

    PendingResult<ContainerHolder> pending =
        tagManager.loadContainerPreferNonDefault("GTM-5K4NGT",
                R.raw.gtm5k4ngt_v9);

    // Blocks until a container is loaded or the 10 second timeout expires.
    ContainerHolder containerHolder = pending.await(10, TimeUnit.SECONDS);

    Container container = containerHolder.getContainer();
    final String result = container.getString("aux_hosts");
    containerHolder.release();
    return parseAuxHosts(result);
  }

  /**
   * Splits a comma-separated list, trims each entry and drops empty ones. For example " a.com,
   * ,b.com" gives [a.com, b.com]. Null gives an empty list.
   */
  private static List<String> parseAuxHosts(String data) {
    List<String> result = new LinkedList<>();

    if (data != null) {
      String[] hosts = data.split(",");
      for (String host : hosts) {
        host = host.trim();
        if (!TextUtils.isEmpty(host)) {
          result.add(host);
        }
      }
    }

    return result;
  }
}
