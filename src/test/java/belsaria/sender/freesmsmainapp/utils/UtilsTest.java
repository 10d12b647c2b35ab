/*
 * Checks Utils' text helpers on small inputs whose expected results are worked out by hand.
 */
package belsaria.sender.freesmsmainapp.utils;

import static org.junit.Assert.assertEquals;

import java.util.TreeMap;

import org.junit.Test;

public class UtilsTest {
    private final Utils u = Utils.getInstance();

    @Test public void everyLineBreakBecomesCrLf() {
        assertEquals("a\r\nb\r\nc\r\nd", u.change_NSpecialSymbolsTo_R_N("a\nb\rc\r\nd"));
    }

    @Test public void translit() {
        // Щ becomes "Shch" and ё becomes "e"; ъ and Ъ vanish, and Latin letters and digits pass
        // through.
        assertEquals("Shchuka Zhyuri ngou obem SMS-5", u.translit("Щука Жюри ңөү объёмЪ SMS-5"));
    }

    @Test public void parsePairsTakesTagAttributesOnly() {
        // TreeMap sorts the keys for a stable comparison. x=1 and y=2 lie outside any tag and are
        // ignored.
        assertEquals("{a=q r, b=s, c=t, d=, e=f}", new TreeMap<String, String>(
                u.parsePairs("x=1 <input a=\"q r\" b='s' c=t d=\"\"> y=2 <br e=f>")).toString());
    }

    @Test public void parsePairsUrlPieces() {
        // The empty piece between && is skipped, "a=b=c" splits at its first '=', and "flag" maps
        // to "".
        assertEquals("{z=1, a=b=c, flag=, m=}", u.parsePairsUrl("z=1&&a=b=c&flag&m=", "&").toString());
    }

    @Test public void parsePairsUrlMultiCharDelimiter() {
        assertEquals("{k=v, w=x;y}", u.parsePairsUrl("k=v; w=x;y", "; ").toString());
    }
}
