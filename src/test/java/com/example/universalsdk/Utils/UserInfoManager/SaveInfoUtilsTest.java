/*
 * Exercises the saved-account store in SaveInfoUtils against Robolectric's application context. A
 * saved account accepts only its own password, and accounts list newest first by save time. Saving
 * a name that already exists moves it to the front without adding a row, and removing an account
 * also stops its password from checking. setUp resets the three singletons and then hands the
 * context to CommonStatus and UserInfoManager, in that order, before any save runs.
 */
package com.example.universalsdk.Utils.UserInfoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveInfoUtilsTest {

    @Before
    public void setUp() throws Exception {
        // A fresh instance of each singleton per test, so accounts saved by another test cannot
        // change the list sizes asserted below.
        SdkTestSupport.resetSingletons(CommonStatus.class, SaveInfoUtils.class, UserInfoManager.class);
        CommonStatus.getInstance().setUniversalContext(RuntimeEnvironment.getApplication());
        UserInfoManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedAccountChecksItsPassword() {
        SaveInfoUtils.getInstance().SaveAccountInfo("player01", "secret01");

        assertTrue(SaveInfoUtils.getInstance().passIsRight("player01", "secret01"));
        assertFalse(SaveInfoUtils.getInstance().passIsRight("player01", "wrong001"));
        // An unknown name fails even with a password that is right for another account.
        assertFalse(SaveInfoUtils.getInstance().passIsRight("nobody01", "secret01"));
    }

    @Test
    public void savedAccountsListNewestFirstAndDeleteRemoves() throws Exception {
        SaveInfoUtils.getInstance().SaveAccountInfo("first001", "secret01");
        // The list is expected newest first, and the short pause keeps the two saves from getting
        // the same time and leaving the order to a tie.
        Thread.sleep(5);
        SaveInfoUtils.getInstance().SaveAccountInfo("second01", "secret02");
        assertEquals("second01", SaveInfoUtils.getInstance().getUserInfo().get(0).getUsername());

        Thread.sleep(5);
        // Saving first001 again with a new password brings it to the front, and the size stays 2,
        // so a repeat save replaces the old entry rather than adding a second one.
        SaveInfoUtils.getInstance().SaveAccountInfo("first001", "secret03");
        assertEquals("first001", SaveInfoUtils.getInstance().getUserInfo().get(0).getUsername());
        assertEquals(2, SaveInfoUtils.getInstance().getUserInfo().size());

        SaveInfoUtils.getInstance().removeUserInfo("first001");
        assertEquals(1, SaveInfoUtils.getInstance().getUserInfo().size());
        // The password saved last no longer passes, so the removal drops the credentials as well
        // as the list row.
        assertFalse(SaveInfoUtils.getInstance().passIsRight("first001", "secret03"));
    }
}
