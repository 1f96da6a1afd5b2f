package com.pribetro.client;

import static com.lanvilor.music.sdk.RunningSdkApi.inBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanvilor.music.sdk.RunningSdkApi;
import com.lanvilor.sdk.exceptions.AuthenticationException;
import com.pribetro.remote.models.AccountInfo;
import com.pribetro.remote.models.RemoteFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** Client through SdkApi_ against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    @Test
    public void accountSignsUpLogsInBrowsesCreatesAFolderAndChangesItsPassword() throws Exception {
        RunningSdkApi.start();
        Context context = RuntimeEnvironment.getApplication();
        final Client client = Client.getClient(context);
        final String email = UUID.randomUUID() + "@example.org";

        inBackground(() -> {
            client.signupWithName(email, "secret1", "Ann", "Lee");
            assertTrue(client.login(email, "secret1").startsWith("oauth_token="));
            AccountInfo info = client.getAccountInfo();
            assertFalse(info.isAccountPremium());
            assertEquals(0, client.getItems(info.getRootFolderId()).length);

            Long music = client.createNewFolder(info.getRootFolderId(), "Music");
            RemoteFile[] items = client.getItems(info.getRootFolderId());
            assertEquals(1, items.length);
            assertEquals(music.longValue(), items[0].getId());
            assertEquals("Music", items[0].getName());
            assertTrue(items[0].isDirectory());

            client.changePassword("secret2");
            assertThrows(AuthenticationException.class, () -> client.login(email, "secret1"));
            client.login(email, "secret2");
            return null;
        });
    }
}
