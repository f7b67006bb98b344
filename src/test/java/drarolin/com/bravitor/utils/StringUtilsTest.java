/*
 * Checks StringUtils.sign against a digest worked out by hand.
 */
package drarolin.com.bravitor.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {

    /**
     * The expected value is the first twelve hex digits, in upper case, of the MD5 of the three
     * parts joined in sorted order with no separator.
     */
    @Test
    public void signIsTheFirstTwelveUpperHexOfTheMd5OfTheSortedParts() {
        // sorted: "1700000000" < "nonce" < "secret"; `printf 1700000000noncesecret | md5sum` = 4843e6c98278...
        assertEquals("4843E6C98278", StringUtils.sign("secret", 1700000000L, "nonce"));
    }
}
