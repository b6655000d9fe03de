/*
 * A single test that saves values through SharedPreferencesManager and reads them back, covering
 * navigation points, exhibitor group state, orientation, user chat details, update timestamps,
 * flags and the global search. It also checks the defaults for unset keys: null points, -1 for the
 * feature id, Integer.MIN_VALUE for orientation, Long.MIN_VALUE for timestamps, false for the 3D
 * map and an empty search.
 */
package de.brirevik.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prisaza.dm.android.mapsdk.HDMVec3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesManagerTest {

    @Test
    public void keepsTheAppsPreferences() {
        // The singleton is cleared so getInstance builds a new manager on this test's application
        // and not on one kept from an earlier test.
        ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "instance", null);
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());

        prefs.saveNavStartingPoint(new HDMVec3(1, 2, 0));
        prefs.saveNavEndPoint(new HDMVec3(3, 4, 1));
        prefs.saveNavEndFeatureId(1101);
        assertEquals(new HDMVec3(1, 2, 0), prefs.getNavStartingPoint());
        assertEquals(new HDMVec3(3, 4, 1), prefs.getNavEndPoint());
        assertEquals(1101L, (long) prefs.getNavEndFeatureId());
        // deleteNavPoints clears both points and resets the end feature id to -1.
        prefs.deleteNavPoints();
        assertNull(prefs.getNavStartingPoint());
        assertNull(prefs.getNavEndPoint());
        assertEquals(-1L, (long) prefs.getNavEndFeatureId());

        // The group state is changed on the object that was read, then saved back; the read after
        // that must return the stored expanded flag.
        ExhibitorGroupState states = prefs.getExhibitorStates();
        states.expanded.put("A", true);
        prefs.saveExhibitorStates(states);
        assertTrue(prefs.getExhibitorStates().expanded.get("A"));

        assertEquals(Integer.MIN_VALUE, prefs.getOrientationState());
        prefs.saveOrientationState(2);
        prefs.saveIsRotation(true);
        assertEquals(2, prefs.getOrientationState());
        assertTrue(prefs.getIsRotation());

        prefs.saveSendBirdUserId("u1");
        prefs.saveSendBirdNickName("Ann");
        prefs.saveSendBirdProfileImageUrl("http://img");
        prefs.saveSendBirdAccessToken("t");
        assertEquals("u1 Ann http://img t", prefs.getSendBirdUserId() + " " + prefs.getSendBirdNickName() + " "
                + prefs.getSendBirdProfileImageUrl() + " " + prefs.getSendBirdAccessToken());
        // Each of the four user values has its own remove method, and a removed value reads back
        // as null.
        prefs.removeSendBirdUserId();
        prefs.removeSendBirdNickName();
        prefs.removeSendBirdProfileImageUrl();
        prefs.removeSendBirdAccessToken();
        for (String removed : new String[]{prefs.getSendBirdUserId(), prefs.getSendBirdNickName(),
                prefs.getSendBirdProfileImageUrl(), prefs.getSendBirdAccessToken()}) assertNull(removed);

        assertEquals(Long.MIN_VALUE, (long) prefs.getLastUpdateTimestamp());
        assertEquals(Long.MIN_VALUE, (long) prefs.getCmsUpdateTimestamp());
        // Taken before the update calls, so each timestamp they set from the clock must be at
        // least this value.
        long before = System.currentTimeMillis();
        prefs.setLastUpdateTimestamp(before);
        prefs.updateCmsUpdateTimestamp();
        prefs.updateDatahubUpdateTimestamp();
        prefs.updateDeepmapUpdateTimestamp();
        assertEquals(before, (long) prefs.getLastUpdateTimestamp());
        assertTrue(prefs.getCmsUpdateTimestamp() >= before && prefs.getDatahubUpdateTimestamp() >= before
                && prefs.getDeepmapUpdateTimestamp() >= before);
        prefs.setIsUpdating(true);
        assertTrue(prefs.getIsUpdating());

        assertFalse(prefs.getIsMainMap3D());
        prefs.setIsMainMap3D(true);
        assertTrue(prefs.getIsMainMap3D());

        assertEquals("", prefs.loadGlobalSearch());
        prefs.saveGlobalSearch("saw");
        assertEquals("saw", prefs.loadGlobalSearch());
    }
}
