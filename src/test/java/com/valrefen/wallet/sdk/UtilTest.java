/*
 * Checks two lookups. Util.getLastTwoDigits zero-pads a year to two digits and answers "??" for a
 * negative value. ResourceMapper.mapCardTypeToResource ignores case and falls back to the generic
 * card icon for null or an unmapped type such as "Maestro".
 */
package com.valrefen.wallet.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void lastTwoDigitsArePaddedAndNegativeIsUnknown() {
        // 2031 keeps "31", and 7 is padded to "07".
        assertEquals("31", Util.getLastTwoDigits(2031));
        assertEquals("07", Util.getLastTwoDigits(7));
        assertEquals("??", Util.getLastTwoDigits(-1));
    }

    @Test
    public void cardTypesMapToTheirIconsIgnoringCase() {
        assertEquals(R.drawable.fpwallet_ic_diners_club, ResourceMapper.mapCardTypeToResource("dinersclub"));
        assertEquals(R.drawable.fpwallet_ic_china_unionpay, ResourceMapper.mapCardTypeToResource("CHINAUNIONPAY"));
        assertEquals(R.drawable.fpwallet_ic_generic_card, ResourceMapper.mapCardTypeToResource(null));
        assertEquals(R.drawable.fpwallet_ic_generic_card, ResourceMapper.mapCardTypeToResource("Maestro"));
    }
}
