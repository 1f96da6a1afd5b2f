/*
 * Checks that BaseHttpResponseHandler.onResponse answers a 404 whose body is an HTML page with
 * Action.DEFAULT.
 */
package com.lanvilor.sdk.wrapper;

import static org.junit.Assert.assertEquals;

import com.lanvilor.sdk.client.callbacks.IHttpResponseHandler.Action;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A 404 is asked again only for a thumbnail that is not generated yet. */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpResponseHandlerTest {

    @Test
    public void notFoundWithAnHtmlPageTakesTheDefaultAction() throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 404, "Not Found");
        response.setEntity(new StringEntity("<html><body>Not Found</body></html>"));
        // The other two arguments are left as null and 0.
        assertEquals(Action.DEFAULT, new BaseHttpResponseHandler().onResponse(response, null, 0));
    }
}
