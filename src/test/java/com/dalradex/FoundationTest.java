/*
 * Checks under Robolectric that after LoggedIn.as runs with the test credentials, GlobalVar holds
 * one settle account with id sa001, ten POS pay methods and the login phone, and that
 * PlatformFunc.getPayName maps code 32 to its configured name.
 */
package com.dalradex;

import static org.junit.Assert.assertEquals;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void dataDownloadFillsCashAccountAndPayMethods() throws Exception {
        LoggedIn.as("13900000001", "pw1");
        assertEquals(1, GlobalVar._settleaccountslist.size());
        assertEquals("sa001", GlobalVar._settleaccountslist.get(0).id);
        assertEquals(10, GlobalVar._pospayItems.size());
        assertEquals("扩展付款方式3", PlatformFunc.getPayName(32));
        assertEquals("13900000001", GlobalVar.current_phone);
    }
}
