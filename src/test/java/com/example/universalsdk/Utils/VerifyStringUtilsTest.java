/*
 * Pins the checks in VerifyStringUtils and the notice each one returns. null means the value
 * passes; any other string is the message for the user. Phone, account, password, real name and ID
 * card number are each tried with valid values and with values that break length, character or
 * check-digit rules.
 */
package com.example.universalsdk.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyStringUtilsTest {

    @Test
    public void formFieldsAreCheckedWithTheirNotices() throws Exception {
        SdkTestSupport.resetSingletons(CommonStatus.class);
        CommonStatus.getInstance().setUniversalContext(RuntimeEnvironment.getApplication());
        assertNull(VerifyStringUtils.verifyPhone("13100001234"));
        // The rejects are ten digits, twelve digits, a first digit other than 1, and a letter in
        // the last place.
        for (String wrong : new String[]{"1310000123", "131000012345", "23100001234", "1310000123a"}) {
            assertEquals(wrong, "请输入正确的手机号", VerifyStringUtils.verifyPhone(wrong));
        }

        assertNull(VerifyStringUtils.verifyAccount("lguser01"));
        // Sixteen characters in mixed case still pass, so both cases are allowed and 16 is the top
        // length.
        assertNull(VerifyStringUtils.verifyAccount("LG345678901234ab"));
        // Rejects are five characters, seventeen characters, and an underscore.
        for (String wrong : new String[]{"lg001", "lg34567890123456a", "lg_user01"}) {
            assertEquals(wrong, "账号须为6-16位字母或数字", VerifyStringUtils.verifyAccount(wrong));
        }
        // These two notices come only after length and characters pass: eleven digits fails as all
        // digits, and eight letters fails as all letters.
        assertEquals("账号不能全为数字", VerifyStringUtils.verifyAccount("13100001234"));
        assertEquals("账号不能全为字母", VerifyStringUtils.verifyAccount("lguserab"));
        // Exactly six letters passes, so unlike an account a password may be all letters.
        assertNull(VerifyStringUtils.verifyPass("secret"));
        // The rejects are five characters, seventeen characters, and an inner space.
        for (String wrong : new String[]{"abc12", "12345678901234567", "secret 01"}) {
            assertEquals(wrong, "密码须为6-16位字母或数字", VerifyStringUtils.verifyPass(wrong));
        }

        assertNull(VerifyStringUtils.verifyHans("张三"));
        assertEquals("请输入正确的真实姓名（汉字）", VerifyStringUtils.verifyHans("张3"));
        // A lowercase x is accepted as the last character.
        assertNull(VerifyStringUtils.verifyIdCard("11010519491231002x"));
        assertNull(VerifyStringUtils.verifyIdCard("440301199001011234"));
        // The first reject differs from the valid number above only in its last digit, so that
        // character is checked against the others. The next is seventeen characters, and the last
        // puts X before the end.
        for (String wrong : new String[]{"440301199001011235", "11010519491231002", "1101051949123100X2"}) {
            assertEquals(wrong, "请输入正确的身份证号码", VerifyStringUtils.verifyIdCard(wrong));
        }
    }
}
