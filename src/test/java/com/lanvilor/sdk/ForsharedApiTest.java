/*
 * Each test starts the API server, registers a new account under a random address, takes a token
 * for it and reads its root folder id. It then drives one area of the API: accounts, folders and
 * files, chunked uploads, downloads, settings and suggestions, ping, public search, sharing with
 * notifications, trash, previews and thumbnails, or push and profiles. The token is held for the
 * whole process, so a test acting as a second user signs in as that user, and must sign back in as
 * the first before acting as the owner again. Listing calls take an offset and a count.
 */
package com.lanvilor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import com.lanvilor.music.R;
import com.lanvilor.sdk.apis.FilesRequestBuilder.ThumbnailSize;
import com.lanvilor.sdk.apis.FoldersRequestBuilder.permissionType;
import com.lanvilor.sdk.apis.SearchRequestBuilder.CategorySearch;
import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.Options;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.SpringTemplateRestClient;
import com.lanvilor.sdk.exceptions.AuthenticationException;
import com.lanvilor.sdk.exceptions.ItemExistsException;
import com.lanvilor.sdk.exceptions.ResourceNotCreatedException;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.models.Sdk4Folder;
import com.lanvilor.sdk.models.Sdk4Member;
import com.lanvilor.sdk.models.Sdk4Share;
import com.lanvilor.sdk.models.Sdk4Trash;
import com.lanvilor.sdk.models.Sdk4Settings;
import com.lanvilor.sdk.models.Sdk4Suggestion;
import com.lanvilor.sdk.models.Sdk4User;
import com.pribetro.client.IdConverter;

import apiserver.ApiServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The REST SDK as the app builds it (wrapper Api.createApi), against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForsharedApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ForsharedApi api;
    private String email;
    private String root;

    @Before
    public void signUpAndLogIn() throws Exception {
        // The server must be running before the first call below.
        ApiServer.start();
        api = new ForsharedApi(context, context.getString(R.string.rest_consumer_key),
                context.getString(R.string.rest_consumer_key_secret));
        // A random address keeps each test's account apart from accounts that other tests
        // registered.
        email = UUID.randomUUID() + "@example.org";
        api.users().register(email, "secret1", "Ann", "Lee");
        api.auth().token(email, "secret1");
        // Most tests create their items under this root folder id.
        root = api.user().get().getRootFolderId();
    }

    /**
     * Reserves a file of the full size, then sends all bytes as one chunk starting at offset 0.
     * The returned object is the one init gave, not a fresh read after the upload.
     */
    private Sdk4File upload(String folderId, String name, byte[] data) throws Exception {
        Sdk4File file = api.uploads().init(name, folderId, data.length);
        api.uploads().upload(file.getId(), new ByteArrayInputStream(data), 0, data.length, data.length);
        return file;
    }

    /** Another account, registered but not signed in (the token is the process's, so one user at a time). */
    private String otherUser() throws Exception {
        // Registered without a first or last name. The caller signs in as this account when
        // needed.
        String other = UUID.randomUUID() + "@example.org";
        api.users().register(other, "secret1", null, null);
        return other;
    }

    /**
     * Accepts only Sdk4File and Sdk4Folder items; anything else fails the cast to Sdk4Folder.
     */
    private static List<String> names(Object[] items) {
        List<String> names = new ArrayList<String>();
        for (Object item : items) {
            names.add(item instanceof Sdk4File ? ((Sdk4File) item).getName() : ((Sdk4Folder) item).getName());
        }
        return names;
    }

    @Test
    public void accountRegistersLogsInAndChangesItsPassword() throws Exception {
        Sdk4User user = api.user().get();
        assertEquals(email, user.getEmail());
        // A new account is on the FREE plan, and its root id survives a round trip through
        // IdConverter.
        assertEquals("FREE", user.getPlan());
        assertEquals(root, IdConverter.toSourceId(IdConverter.fromSourceId(root)));
        assertThrows(ItemExistsException.class, () -> api.users().register(email, "other", null, null));
        assertThrows(AuthenticationException.class, () -> api.auth().token(email, "wrong"));

        // Signs in again so that a valid token is in place for the password change.
        api.auth().token(email, "secret1");
        api.user().updatePassword("secret2");
        // After the change only the new password is accepted.
        assertThrows(AuthenticationException.class, () -> api.auth().token(email, "secret1"));
        api.auth().token(email, "secret2");
        assertEquals(email, api.user().get().getEmail());
    }

    @Test
    public void foldersAreListedByPagesAndRenamedCopiedMovedDeleted() throws Exception {
        Sdk4Folder a = api.folders().create(root, "A", null);
        Sdk4Folder b = api.folders().create(root, "B", null);
        Sdk4Folder c = api.folders().create(root, "C", null);
        assertThrows(ItemExistsException.class, () -> api.folders().create(root, "A", null));
        // Offset 0 with count 2 gives A and B, and offset 2 gives the rest, so children come in
        // creation order, which here is also name order.
        assertEquals(Arrays.asList("A", "B"), names(api.folders().getChildren(root, 0, 2, null)));
        assertEquals(Arrays.asList("C"), names(api.folders().getChildren(root, 2, 2, null)));

        // The update object carries only the id and the new name.
        Sdk4Folder rename = new Sdk4Folder();
        rename.setId(c.getId());
        rename.setName("D");
        api.folders().update(rename);
        assertEquals(a.getId(), api.folders().move(b.getId(), a.getId()).getParentId());
        // Copying a after b moved into it gives a new folder with its own id, whose contents
        // include B.
        Sdk4Folder copy = api.folders().copy(a.getId(), c.getId());
        assertNotEquals(a.getId(), copy.getId());
        assertEquals(Arrays.asList("B"), names(api.folders().getChildren(copy.getId(), 0, 100, null)));

        api.folders().delete(a.getId());
        assertThrows(ResourceNotFoundException.class, () -> api.folders().get(a.getId()));
        // Deleting a removes it and the B inside it, leaving the renamed D in root. D holds one
        // child, the copy.
        assertEquals(Arrays.asList("D"), names(api.folders().getChildren(root, 0, 100, null)));
        assertEquals(1, api.folders().get(c.getId()).getNumChildren());
    }

    @Test
    public void uploadGoesByChunksUntilTheFileIsWhole() throws Exception {
        byte[] data = "0123456789".getBytes(StandardCharsets.UTF_8);
        String id = api.uploads().init("track.mp3", root, data.length).getId();
        // No status exists until some bytes have arrived.
        assertNull(api.uploads().status(id));
        api.uploads().upload(id, new ByteArrayInputStream(data, 0, 6), 0, 6, data.length);
        // The received range is reported inclusively: six bytes give 0-5, and the file stays
        // incomplete.
        assertEquals("0-5", api.uploads().status(id).getValue());
        assertEquals("incomplete", api.files().get(id).getStatus());

        // one read of this stream gives only the first two of the four bytes
        api.uploads().upload(id, new SequenceInputStream(new ByteArrayInputStream(data, 6, 2),
                new ByteArrayInputStream(data, 8, 2)), 6, 4, data.length);
        Sdk4File file = api.files().get(id);
        assertEquals("normal", file.getStatus());
        // The server's MD5 of the whole file matches the ten bytes, so both chunks were joined in
        // order.
        assertEquals(DigestUtils.md5Hex(data), file.getMd5());
        assertEquals(root, file.getParentId());
    }

    @Test
    public void filesAreListedByPagesAndRenamedCopiedMovedDeleted() throws Exception {
        Sdk4File one = upload(root, "one.mp3", new byte[]{1});
        Sdk4File two = upload(root, "two.mp3", new byte[]{2});
        // Paging files one at a time returns them in upload order.
        assertEquals(Arrays.asList("one.mp3"), names(api.folders().getFiles(root, 0, 1, null)));
        assertEquals(Arrays.asList("two.mp3"), names(api.folders().getFiles(root, 1, 1, null)));

        Sdk4File rename = new Sdk4File();
        rename.setId(one.getId());
        rename.setName("two.mp3");
        // Renaming onto a name already used in the same folder is refused.
        assertThrows(ItemExistsException.class, () -> api.files().update(rename));
        rename.setName("first.mp3");
        assertEquals("first.mp3", api.files().update(rename).getName());
        String box = api.folders().create(root, "Box", null).getId();
        Sdk4File copy = api.files().copy(one.getId(), box);
        assertNotEquals(one.getId(), copy.getId());
        assertEquals(box, api.files().move(two.getId(), box).getParentId());
        api.files().delete(one.getId());

        assertThrows(ResourceNotFoundException.class, () -> api.files().get(one.getId()));
        // The copy keeps the renamed name first.mp3, and deleting the original leaves it in place.
        assertEquals(Arrays.asList("first.mp3", "two.mp3"), names(api.folders().getFiles(box, 0, 100, null)));
        assertEquals(0, api.folders().getFiles(root, 0, 100, null).length);
    }

    @Test
    public void downloadIsQueuedFromTheLocationThatServesTheBytes() throws Exception {
        byte[] data = "la la la".getBytes(StandardCharsets.UTF_8);
        Sdk4File file = upload(root, "song.mp3", data);
        String dir = Environment.getExternalStorageDirectory() + "/Music";
        // The call queues a DownloadManager request and returns its id. The test reads the
        // request's URI from Robolectric's shadow.
        long download = api.downloads().load(file.getId(), "song.mp3", dir, null, true);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String location = shadowOf(shadowOf(manager).getRequest(download)).getUri().toString();
        // Reading that URI must give back exactly the uploaded bytes.
        assertArrayEquals(data, new URL(location).openStream().readAllBytes());
    }

    @Test
    public void settingsFallBackToDefaultAndSuggestionsComeFromFileNames() throws Exception {
        Sdk4Settings settings = api.settings().get();
        // With nothing stored for the account, a single default entry comes back.
        assertEquals(1, settings.applicationSettingsResponseList.length);
        assertEquals("true", settings.applicationSettingsResponseList[0].properties.get("ads.banner.enabled"));

        upload(root, "Quokka Song.mp3", new byte[]{3});
        // The query is lower case, yet the suggestion keeps the file name's case and drops its
        // extension.
        Sdk4Suggestion[] suggestions = api.search().suggestions("quokka", 0, 10);
        assertEquals(1, suggestions.length);
        assertEquals("Quokka Song", suggestions[0].getSuggestion());
    }

    @Test
    public void pingerGetsPongAndKeepsTheDomain() throws Exception {
        // Built directly rather than through ForsharedApi, so the pinger of a fresh executor is
        // what gets tested.
        RequestExecutor executor = new RequestExecutor(context, new SpringTemplateRestClient(), new AuthenticationHolder(context));
        executor.getPinger().ping(context);
        // After a successful ping the executor keeps the base domain.
        assertEquals(Options.getBaseDomain(), executor.getOptions().getDomain());
    }

    @Test
    public void publicFolderFilesAreFoundByTheSearchAndCopiedByOthers() throws Exception {
        Sdk4Folder folder = api.folders().create(root, "Shared", null);
        // A random name means the search can only match this test's file.
        String name = UUID.randomUUID() + ".mp3";
        Sdk4File song = upload(folder.getId(), name, new byte[]{4});
        Sdk4File own = upload(root, "own.mp3", new byte[]{5});
        // While the folder is private, its file is not found by search.
        assertEquals(0, api.search().searchCategory(name, CategorySearch.MUSIC, 0, 10).length);

        folder.setAccess("public");
        assertEquals("public", api.folders().update(folder).getAccess());
        Sdk4File[] found = api.search().searchCategory(name, CategorySearch.MUSIC, 0, 10);
        assertEquals(Arrays.asList(song.getId()), Arrays.asList(found[0].getId()));
        // The found file's download page serves its bytes, and a search in the video category does
        // not return this mp3.
        assertArrayEquals(new byte[]{4}, new URL(found[0].getDownloadPage()).openStream().readAllBytes());
        assertEquals(0, api.search().searchCategory(name, CategorySearch.VIDEO, 0, 10).length);

        // Signs in as a second account, and the token belongs to it for the rest of the test.
        api.auth().token(otherUser(), "secret1");
        String otherRoot = api.user().get().getRootFolderId();
        assertEquals(otherRoot, api.files().copy(song.getId(), otherRoot).getParentId());
        // Copying a file from a private folder fails for another user with a not-found error.
        assertThrows(ResourceNotFoundException.class, () -> api.files().copy(own.getId(), otherRoot));
    }

    @Test
    public void aFolderMemberGetsAShareAndANotification() throws Exception {
        String folder = api.folders().create(root, "Band", null).getId();
        String friend = otherUser();
        api.folders().createMember(folder, friend, permissionType.read);
        // A second membership for the same user is refused, even with a different permission.
        assertThrows(ItemExistsException.class, () -> api.folders().createMember(folder, friend, permissionType.write));
        Sdk4Member member = api.folders().getMembers(folder, 0, 10, null)[0];
        assertEquals("read", api.folders().getMember(folder, member.getId()).getPermissions());

        // The friend must be signed in to see the notification that the membership created.
        api.auth().token(friend, "secret1");
        String note = api.notifications().list(10, 0)[0].getId();
        assertEquals(1, api.notifications().getStatus().getNewNotificationsCount());
        // Marking the note seen returns that one note and drops the new count to zero.
        assertEquals(1, api.notifications().markAsSeen(note).length);
        assertEquals(0, api.notifications().getStatus().getNewNotificationsCount());
        assertEquals(Arrays.asList("Band"), names(api.notifications().listFolders(note)));
        assertEquals(0, api.notifications().listFiles(note).length);
        assertEquals(note, api.notifications().acceptAction(note).getId());
        // Accepting the shared-folder note counts one read share in the status.
        assertEquals(1, api.notifications().getStatus().folderShared.read);

        Sdk4Share share = api.user().shares().list(10, 0)[0];
        // The share the friend sees has the same id as the membership the owner sees.
        assertEquals(member.getId(), api.user().shares().get(share.getId()).getId());
        api.user().shares().delete(share.getId());
        // Signing back in as the owner shows that deleting the share removed the membership.
        api.auth().token(email, "secret1");
        assertEquals(0, api.folders().getMembers(folder, 0, 10, null).length);
    }

    @Test
    public void trashedItemsLeaveTheirFolderUntilUntrashed() throws Exception {
        Sdk4File song = upload(root, "song.mp3", new byte[]{6});
        String box = api.folders().create(root, "Box", null).getId();
        // Trashing a file returns it with the status trashed.
        assertEquals("trashed", api.files().trash(song.getId()).getStatus());
        api.folders().trash(box);
        Sdk4Trash trash = api.user().trash().get(10, 0);
        assertEquals(Arrays.asList("Box"), names(trash.getFolders()));
        assertEquals(Arrays.asList("song.mp3"), names(trash.getFiles()));
        // Trashed folders drop out of their parent's children.
        assertEquals(0, api.folders().getChildren(root, 0, 10, null).length);

        upload(root, "song.mp3", new byte[]{7});
        // A new song.mp3 now holds the old name, so untrashing without a new name clashes. Passing
        // old.mp3 restores the file under that name.
        assertThrows(ItemExistsException.class, () -> api.files().untrash(song.getId(), null));
        assertEquals("old.mp3", api.files().untrash(song.getId(), "old.mp3").getName());
        api.folders().untrash(box, null);
        assertEquals(Arrays.asList("Box"), names(api.folders().getChildren(root, 0, 10, null)));
        // Both items are back, so the trash holds no files.
        assertEquals(0, api.user().trash().get(10, 0).getFiles().length);
    }

    @Test
    public void simpleUploadPreviewAndThumbnailServeTheFile() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300 by 150 black PNG is made in memory.
        ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", png);
        String image = api.uploads().simpleUpload("cover.png", root, new ByteArrayInputStream(png.toByteArray())).getId();
        // The preview URL serves the uploaded bytes unchanged.
        assertArrayEquals(png.toByteArray(), new URL(api.files().getPreview(image)).openStream().readAllBytes());

        String dir = context.getCacheDir() + "/thumbs";
        String thumbnail = api.files().getThumbnail(image, dir, ThumbnailSize.MEDIUM);
        // The medium thumbnail is written under the given folder and is 128 pixels wide for this
        // image.
        assertEquals(128, ImageIO.read(new File(thumbnail)).getWidth());
        String song = upload(root, "song.mp3", new byte[]{8}).getId();
        // A file that is not an image yields no thumbnail, and the call throws.
        assertThrows(ResourceNotCreatedException.class, () -> api.files().getThumbnail(song, dir, ThumbnailSize.SMALL));
    }

    @Test
    public void ownSearchPushSubscriptionAndProfiles() throws Exception {
        upload(root, "Road Song.mp3", new byte[]{9});
        // The account's own search keeps the extension in the name, unlike suggestions.
        assertEquals(Arrays.asList("Road Song.mp3"), names(api.user().search("road", 0, 10)));
        assertFalse(api.user().isSubscribedForPush("device1"));
        assertTrue(api.user().subscribeForPush("device1", true));
        assertTrue(api.user().isSubscribedForPush("device1"));
        // In these calls the result matches the requested state: true after subscribing, false
        // after unsubscribing.
        assertFalse(api.user().subscribeForPush("device1", false));

        api.user().verifyEmail();
        // The last name given at registration is kept on the profile.
        assertEquals("Lee", api.users().get(email).getLastName());
        api.users().resetPassword(email);
        // Resetting the password of an unknown address is reported as not found.
        assertThrows(ResourceNotFoundException.class, () -> api.users().resetPassword("nobody@example.org"));
    }
}
