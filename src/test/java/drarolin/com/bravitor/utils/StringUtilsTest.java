package drarolin.com.bravitor.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {

    @Test
    public void signIsTheFirstTwelveUpperHexOfTheMd5OfTheSortedParts() throws Exception {
        // sorted: "1700000000" < "nonce" < "secret"
        byte[] digest = MessageDigest.getInstance("MD5").digest("1700000000noncesecret".getBytes(StandardCharsets.UTF_8));
        String expected = String.format("%032X", new BigInteger(1, digest)).substring(0, 12);
        assertEquals(expected, StringUtils.sign("secret", 1700000000L, "nonce"));
    }
}
