/*
 * Supplies the base Api with an account holder and a configuration, and adds uploads of
 * media-store items. Tokens are read from and written to the account kept in the account library's
 * preferences. The configuration reads the consumer key and secret from string resources, turns on
 * SSL and gzip, and returns null for the base domain. Uploads resolve URIs through mediaStore,
 * convert the parent id with IdConverter and call upload as a simple upload.
 */
package com.lanvilor.music.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvilor.lib.account.R;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.accounts.IAccountHolder;
import com.lanvilor.sdk.wrapper.utils.IConfigProvider;
import com.pribetro.client.IdConverter;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SdkApi  extends Api {

    /**
     * Must be set before any upload method is called, because URIs are resolved through it.
     */
    MediaStore mediaStore;

    @Override
    protected IAccountHolder createAccountHolder(final Context context) {
        return new IAccountHolder() {
            @Override
            public String blockingGetAuthToken(Context context) throws Exception {
                final com.pribetro.Preferences prefs = com.pribetro.Preferences.getPreferences(context);
                final com.pribetro.Account account = prefs.getAccount();
                // Throws rather than returning null, so callers see a missing account as an
                // exception.
                if (account == null) {
                    throw new IllegalStateException("Account is null");
                }
                return account.getAuthToken();
            }

            @Override
            public void setAuthToken(Context context, String authToken) {
                final com.pribetro.Account account = com.pribetro.Preferences.getPreferences(context).getAccount();
                // With no stored account, the new token is dropped without an error.
                if (account != null) {
                    account.setAuthToken(authToken);
                }

            }

            @Override
            public void logout(Context context) {
                // Logging out clears the whole preferences store, not only the token.
                com.pribetro.Preferences.getPreferences(context).clear();
            }
        };
    }

    @Override
    protected IConfigProvider createConfigProvider(final Context context) {
        return new IConfigProvider() {
            @Override
            public String getConsumerKey() {
                // Read from resources on each call, not cached.
                return context.getString(R.string.rest_consumer_key);
            }

            @Override
            public String getConsumerSecret() {
                return context.getString(R.string.rest_consumer_key_secret);
            }

            @Override
            public boolean isSslEnabled() {
                return true;
            }

            @Override
            public boolean isGzipEnabled() {
                return true;
            }

            @Override
            public String getBaseDomain() {
                return null;
            }
        };
    }


    public void uploadMediaStoreContentAsync(Uri contentUri, long parentId, Intent intent) {
        uploadMediaStoreContent(contentUri, parentId, intent);
    }

    public void uploadMediaStoreContent(Uri contentUri, long parentId, Intent intent) {
        List<Uri> uris = new LinkedList<Uri>();
        // A single URI is wrapped in a list so it takes the same path as a batch.
        uris.add(contentUri);
        uploadMediaStoreContent(uris, parentId, intent);
    }

    public void uploadMediaStoreContent(List<Uri> contentUris, long parentId, Intent intent) {
        // URIs with no media-store row are dropped, so upload can receive an empty collection.
        Collection<MediaInfo> mediaInfos = mediaStore.getMediaInfos(contentUris);
        String parentSourceId = IdConverter.toSourceId(parentId);
        upload(mediaInfos, parentSourceId, UploadType.SIMPLE_UPLOAD, intent);
    }
}
