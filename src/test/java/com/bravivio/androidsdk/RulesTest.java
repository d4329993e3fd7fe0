/*
 * Checks the request builders and ReflectUtil directly, without starting a game. GET parameters go
 * after the endpoint behind "/?" and are percent-encoded. POST bodies carry the JSON and an
 * Authorization header only when a token is added. ReflectUtil creates objects and calls private
 * methods, returning null when it cannot, but throwing AgencyException when a constructor throws.
 */
package com.bravivio.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bravivio.androidsdk.floatballwidget.serviceagency.exception.AgencyException;
import com.bravivio.androidsdk.floatballwidget.serviceagency.utils.ReflectUtil;
import com.bravivio.androidsdk.networking.GetRequestBuilder;
import com.bravivio.androidsdk.networking.PostRequestBuilder;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.util.EntityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request builders of the JGG tasks, and ReflectUtil. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void getRequestsJoinTheirParametersAfterTheEndpoint() {
        GetRequestBuilder builder = new GetRequestBuilder("https://api.example/getTransactionStatus");
        // With no parameters the url stays exactly the endpoint, with no slash or "?" added.
        assertEquals("https://api.example/getTransactionStatus", builder.build().getURI().toString());
        builder.addParam("a", "1");
        builder.addParam("b", "2");
        // Parameters join in insertion order with "&".
        assertEquals("https://api.example/getTransactionStatus/?a=1&b=2", builder.build().getURI().toString());
        builder.addParam("id", "x y&z=é");
        // A space becomes %20, not "+", "&" and "=" are escaped, and é becomes its two UTF-8
        // bytes, %C3%A9.
        assertEquals("https://api.example/getTransactionStatus/?a=1&b=2&id=x%20y%26z%3D%C3%A9", builder.build().getURI().toString());
    }

    @Test
    public void postRequestsCarryTheJsonAndATokenOnlyWhenGiven() throws Exception {
        HttpPost post = new PostRequestBuilder("https://api.example/transaction/create", "{\"gameId\":\"g\"}").build();
        // Without a token the request has no Authorization header.
        assertNull(post.getFirstHeader("Authorization"));
        assertEquals("{\"gameId\":\"g\"}", EntityUtils.toString(post.getEntity()));

        PostRequestBuilder builder = new PostRequestBuilder("https://api.example/x", "not json");
        builder.addAuthToken("token");
        post = builder.build();
        assertEquals("token", post.getFirstHeader("Authorization").getValue());
        // A body that is not JSON is sent as {}, and the token goes into Authorization as given,
        // with no scheme.
        assertEquals("{}", EntityUtils.toString(post.getEntity()));
    }

    @Test
    public void reflectUtilMakesAndCallsThroughPrivateMembers() {
        Hidden hidden = ReflectUtil.newInstance(Hidden.class);
        assertEquals("HI", ReflectUtil.invokeMethod(hidden, "shout", new Object[] {"hi"}, new Class[] {String.class}));
        // A private method declared on the superclass is still found from a subclass instance.
        assertEquals("HI", ReflectUtil.invokeMethod(new Child(), "shout", new Object[] {"hi"}, new Class[] {String.class}));
        // A wrong parameter type gives null rather than an exception, as does a null target.
        assertNull(ReflectUtil.invokeMethod(hidden, "shout", new Object[] {1}, new Class[] {Integer.class}));
        assertNull(ReflectUtil.invokeMethod(null, "shout", new Object[] {"hi"}, new Class[] {String.class}));
        // A class without a no-argument constructor gives null.
        assertNull(ReflectUtil.newInstance(NoDefault.class));
        try {
            // A constructor that throws surfaces as AgencyException.
            ReflectUtil.newInstance(Throwing.class);
            fail();
        } catch (AgencyException expected) {
        }
    }

    /**
     * Private constructor and method that ReflectUtil can reach only through reflection.
     */
    static class Hidden {
        private Hidden() {
        }

        private String shout(String s) {
            return s.toUpperCase();
        }
    }

    static class Child extends Hidden {
    }

    static class NoDefault {
        NoDefault(int x) {
        }
    }

    static class Throwing {
        Throwing() {
            throw new IllegalStateException();
        }
    }
}
