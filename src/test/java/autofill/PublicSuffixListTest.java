/*
 * Checks the public-suffix lookup: a registrable domain is the longest matching suffix rule plus
 * one more label, with wildcard and exception rules applied. A name that is only a suffix, or
 * empty, gives null. toAsciiHost converts only non-ASCII hosts to their punycode form.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PublicSuffixListTest {
    private final PublicSuffixList list = PublicSuffixList.INSTANCE;

    @Test
    public void registrableDomainTakesTheDeepestRuleOfTheWholeListAndOneLabel() {
        assertEquals("example.com", list.getRegistrableDomain("www.login.example.com"));
        assertEquals("example.com.au", list.getRegistrableDomain("shop.example.com.au"));
        assertEquals("example.com.cn", list.getRegistrableDomain("www.example.com.cn"));
        assertEquals("example.co.jp", list.getRegistrableDomain("a.example.co.jp"));
        // blogspot.com is itself a suffix in the list's private section, so me.blogspot.com is a
        // registrable domain.
        assertEquals("me.blogspot.com", list.getRegistrableDomain("me.blogspot.com"));
        // An unlisted top-level label such as zzz is treated as a one-label suffix.
        assertEquals("example.zzz", list.getRegistrableDomain("a.example.zzz"));
    }

    @Test
    public void wildcardAndExceptionRules() {
        // The wildcard rule under kawasaki.jp makes town.kawasaki.jp a suffix, so one more label
        // is needed.
        assertEquals("shop.town.kawasaki.jp", list.getRegistrableDomain("www.shop.town.kawasaki.jp"));
        assertNull(list.getRegistrableDomain("town.kawasaki.jp"));
        // An exception rule makes city.kawasaki.jp registrable even though the wildcard would
        // cover it.
        assertEquals("city.kawasaki.jp", list.getRegistrableDomain("www.city.kawasaki.jp"));
    }

    @Test
    public void publicSuffixAloneHasNoRegistrableDomain() {
        assertNull(list.getRegistrableDomain("com.au"));
        assertNull(list.getRegistrableDomain("com"));
        assertNull(list.getRegistrableDomain(""));
    }

    @Test
    public void toAsciiHostEncodesOnlyNonAsciiHosts() {
        // The "xn--" prefix marks a punycode label; the ASCII host below passes through unchanged.
        assertEquals("xn--bcher-kva.example", list.toAsciiHost("bücher.example"));
        assertEquals("plain.example", list.toAsciiHost("plain.example"));
    }
}
