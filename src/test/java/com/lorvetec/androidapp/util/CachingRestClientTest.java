package com.lorvetec.androidapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorvetec.aico.CatalogTest;
import com.lorvetec.androidapp.NetworkException;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on in CachingRestClient and CacheManager, against the catalogue stand-in. */
public class CachingRestClientTest extends CatalogTest {
	private static final String URL = "http://api.catalog.example/resources/ei146";

	private final CachingRestClient client = new CachingRestClient(RuntimeEnvironment.getApplication(), "api.catalog.example", 80, null);

	@Test
	public void cachedAnswersComeBackFreshOrNotModified() throws Exception {
		// The first call reaches the server and fills the cache for URL.
		String json = client.getString(URL, CachingRestClient.AGE_1_HOUR);
		assertTrue(json, json.startsWith("{\"id\":\"ei146\""));

		// the server answers 304 to the ETag the client holds: the cached data is served
		client.getManager().set(URL, client.getManager().getEtag(URL), new ByteArrayInputStream("cached".getBytes()));
		assertEquals("cached", client.getString(URL));
		// another ETag: the server's answer replaces it
		client.getManager().set(URL, "\"old\"", new ByteArrayInputStream("cached".getBytes()));
		assertEquals(json, client.getString(URL));

		// With the server down, an entry younger than an hour is still served from the cache, but
		// a call with no age asks the server and throws NetworkException.
		server.stop();
		assertEquals(json, client.getString(URL, CachingRestClient.AGE_1_HOUR));
		try {
			client.getString(URL);
			fail("a stale entry asks the server");
		} catch (NetworkException expected) {
		}
	}

	@Test
	public void gzipAnswerIsReadAndFailedGetIsNull() throws Exception {
		String plain = Streams.convertStreamToString(client.getStream(URL, false));
		// Evicting makes the next call fetch again; the gzipped answer must decode to the same
		// text as the plain one.
		client.getManager().evict(URL);
		assertEquals(plain, client.getString(URL)); // asked with Accept-Encoding: gzip
		// An unknown resource gets a 404, and getString returns null instead of throwing.
		assertNull(client.getString("http://api.catalog.example/resources/nothing"));
	}
}
