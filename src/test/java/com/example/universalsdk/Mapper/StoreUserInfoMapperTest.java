/*
 * Checks that sorting StoreUserInfoMapper by its natural order puts the latest login time first,
 * including the extremes Long.MAX_VALUE and 0. It also checks that equal times compare as 0
 * whatever the usernames.
 */
package com.example.universalsdk.Mapper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreUserInfoMapperTest {

    @Test
    public void newestLoginComesFirst() {
        List<StoreUserInfoMapper> accounts = new ArrayList<>();
        accounts.add(account("lgold001", 1000L));
        // A comparison that subtracts times would overflow at this value, so this entry tests that
        // the order still holds at the extreme.
        accounts.add(account("lgnew001", Long.MAX_VALUE));
        accounts.add(account("lgmid001", 5000L));
        accounts.add(account("lgzero01", 0L));
        Collections.sort(accounts);
        assertEquals("lgnew001", accounts.get(0).getUsername());
        assertEquals("lgmid001", accounts.get(1).getUsername());
        assertEquals("lgold001", accounts.get(2).getUsername());
        assertEquals("lgzero01", accounts.get(3).getUsername());
        // Only login time counts: two different names with time 7 compare equal.
        assertEquals(0, account("lga00001", 7L).compareTo(account("lgb00001", 7L)));
    }

    private static StoreUserInfoMapper account(String name, long time) {
        StoreUserInfoMapper mapper = new StoreUserInfoMapper();
        mapper.setUsername(name);
        mapper.setLogintime(time);
        return mapper;
    }
}
