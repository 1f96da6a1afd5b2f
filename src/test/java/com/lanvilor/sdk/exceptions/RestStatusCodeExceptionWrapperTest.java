/*
 * Checks how RestStatusCodeExceptionWrapper.fromResponse turns an HTTP status and an error body
 * into a subclass. For 403, the body's "code" string selects a specific exception, with
 * ForbiddenException as the fallback. A body without a code still maps by its status, and a body
 * that is not JSON still yields an exception that keeps its status. Also checks the fixed messages
 * of the IO and JSON-syntax wrapper exceptions.
 */
package com.lanvilor.sdk.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvilor.sdk.client.GsonFactory;

import java.io.IOException;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicStatusLine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestStatusCodeExceptionWrapperTest {

    /**
     * Uses an empty reason phrase and parses with the Gson built by GsonFactory.
     */
    private static RestStatusCodeExceptionWrapper fromResponse(int status, String body) {
        Gson gson = GsonFactory.createGson();
        return RestStatusCodeExceptionWrapper.fromResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status, ""), body, gson);
    }

    @Test
    public void forbiddenErrorBodyPicksTheExceptionByItsAdditionalCode() {
        RestStatusCodeExceptionWrapper exists = fromResponse(403, "{\"code\":\"403.201\",\"message\":\"Folder exists\"}");
        assertSame(ItemExistsException.class, exists.getClass());
        assertEquals("Folder exists", exists.getMessage());
        assertEquals(403, exists.getStatusCode());
        assertSame(InsufficientStorageSpaceException.class, fromResponse(403, "{\"code\":\"403.100\"}").getClass());
        assertSame(ResourceInTrashException.class, fromResponse(403, "{\"code\":\"403.223\"}").getClass());
        // "403.5" has no class of its own, so it falls back to the plain forbidden exception.
        assertSame(ForbiddenException.class, fromResponse(403, "{\"code\":\"403.5\"}").getClass());
    }

    @Test
    public void errorBodyWithoutACodeOrWithARawPercentStillGivesItsException() {
        RestStatusCodeExceptionWrapper notFound = fromResponse(404, "{\"message\":\"No such file\"}");
        assertSame(ResourceNotFoundException.class, notFound.getClass());
        assertEquals("No such file", notFound.getMessage());
        // The body is not JSON and contains a bare '%'. It must not throw, and the exception must
        // keep the status 507.
        assertEquals(507, fromResponse(507, "message=Storage is 100% full").getStatusCode());
    }

    @Test
    public void wrappedFailuresTakeTheMessageOfTheirCodeGroup() {
        // The IO wrapper's message does not include the cause's text, while the JSON wrapper
        // appends it after "parse JSON error: ".
        assertEquals("input/output socket error", new RestIOExceptionWrapper(new IOException("reset")).getMessage());
        assertEquals("parse JSON error: bad", new RestJsonSyntaxExceptionWrapper(new JsonSyntaxException("bad")).getMessage());
    }
}
