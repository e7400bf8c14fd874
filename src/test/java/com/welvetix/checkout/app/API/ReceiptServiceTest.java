/*
 * Runs ReceiptService's calls against a MockWebServer and checks both the request sent (request
 * line or path, Authorization header) and the parsed JSON body. Enqueued responses are served in
 * order, one per request.
 */
package com.welvetix.checkout.app.API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Rule;
import org.junit.Test;
import retrofit2.Response;

public class ReceiptServiceTest {

    @Rule public MockWebServer server = new MockWebServer();

    @Test
    public void getsTheLogoSettingsOfAMarketplace() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"logo\":\"https://cdn/logo.png\"}"));
        Response<Object> response = ReceiptService.create(server.url("/").toString()).getImageLogoReceipt("m1", "Basic abc").execute();

        assertEquals("https://cdn/logo.png", ((Map<?, ?>) response.body()).get("logo"));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET /v1/marketplaces/m1/custom HTTP/1.1", request.getRequestLine());
        assertEquals("Basic abc", request.getHeader("Authorization"));
    }

    @Test
    public void getsAReceiptByItsUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"amount\":\"10.00\"}"));
        server.enqueue(new MockResponse().setResponseCode(404));
        // The base URL points away from the mock server, so a request reaching the mock server
        // shows that getReceipt follows the full url it is given rather than the base URL.
        ReceiptService service = ReceiptService.create("http://localhost:1/");
        String url = server.url("/receipts/r1").toString();

        assertEquals("10.00", ((Map<?, ?>) service.getReceipt("Basic abc", url).execute().body()).get("amount"));
        RecordedRequest request = server.takeRequest();
        assertEquals("/receipts/r1", request.getPath());
        assertEquals("Basic abc", request.getHeader("Authorization"));
        // The second call gets the enqueued 404, which Retrofit reports as an unsuccessful
        // Response instead of throwing.
        assertFalse(service.getReceipt("Basic abc", url).execute().isSuccessful());
    }
}
