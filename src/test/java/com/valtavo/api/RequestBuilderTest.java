/*
 * Checks RequestBuilder's plain URL and encrypted form, and how AesCrypto handles hex and keys.
 * The URL test compares sets of parameters, so the order in which the builder joins them does not
 * matter. The encrypted form is decrypted again with the app's key, which shows what it carries.
 */
package com.valtavo.api;

import com.valtavo.crypto.AesCrypto;

import de.blinkt.openvpn.core.VPNApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {
    private static final String APP_PARAMS = "packageName=com.net.vpn.southvpn";

    @Test
    public void theUrlCarriesTheAppsParams() {
        // The base URL already ends in ?, and the parameters after it are key=value pairs joined
        // by &.
        String url = new RequestBuilder("http://host/meta?").buildUrl();
        assertTrue(url.startsWith("http://host/meta?"));
        assertEquals(new HashSet<>(Arrays.asList(APP_PARAMS, "appversion=1",
                        "devicedetail=" + VPNApplication.getDeviceInfo())),
                new HashSet<>(Arrays.asList(url.substring("http://host/meta?".length()).split("&"))));
    }

    @Test
    public void encryptingLeavesTheEncryptedParamsAndThePackageName() throws Exception {
        // After encrypt, only data and packageName are left; the other parameters have been joined
        // and encrypted into data.
        Map<String, String> form = new RequestBuilder("http://host/detail?").addParam("country", "DE").encrypt().getParams();
        assertEquals(new HashSet<>(Arrays.asList("data", "packageName")), form.keySet());
        assertEquals("com.net.vpn.southvpn", form.get("packageName"));
        // Decrypting with the app's own key gives back the &-joined parameters, country=DE among
        // them.
        String params = AesCrypto.decrypt(VPNApplication.getInstance(), form.get("data"));
        assertTrue(Arrays.asList(params.split("&")).containsAll(Arrays.asList("country=DE", APP_PARAMS, "appversion=1")));
    }

    @Test
    public void aesCryptoRoundTripsInLowercaseHexWithTheKeyCutOrPaddedTo16() throws Exception {
        // toHex writes two lowercase digits per byte, so a negative byte such as (byte) 0xa0 comes
        // out as a0 and not as a signed value.
        assertEquals("0fa07f80", AesCrypto.toHex(new byte[]{0x0f, (byte) 0xa0, 0x7f, (byte) 0x80}));
        assertArrayEquals(new byte[]{0x0f, (byte) 0xa0, 0x7f, (byte) 0x80}, AesCrypto.fromHex("0fa07f80".toCharArray()));

        // Keys are cut to 16 characters: the 19-character key encrypts the same as its first 16,
        // and a longer key with the same first 16 decrypts the result.
        String encrypted = AesCrypto.encrypt("0123456789abcdefXYZ", "country=US");
        assertEquals(encrypted, AesCrypto.encrypt("0123456789abcdef", "country=US"));
        assertEquals("country=US", AesCrypto.decrypt("0123456789abcdef-other", encrypted));
        // A short key is padded with '0' to 16 characters, so "abc" acts as "abc0000000000000".
        // Equal outputs also show that the same key and text always encrypt the same, while a
        // one-letter change in the key changes the output.
        assertEquals(AesCrypto.encrypt("abc0000000000000", "x"), AesCrypto.encrypt("abc", "x"));
        assertNotEquals(AesCrypto.encrypt("abd", "x"), AesCrypto.encrypt("abc", "x"));
    }
}
