/*
 * Stores app settings in the default SharedPreferences of one Context. These cover exhibitor group
 * states, navigation points, map orientation and 3D mode, chat profile values, update timestamps,
 * an updating flag and the last global search. getInstance keeps one shared object, and each
 * getter or setter fetches the preferences anew and touches a single key, with objects kept as
 * Gson JSON strings. Setters that use apply update memory at once and write to disk in the
 * background; those that use commit write before returning.
 */
package de.brirevik.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.prisaza.dm.android.mapsdk.HDMVec3;

import java.util.Date;

public class SharedPreferencesManager {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static SharedPreferencesManager instance;

    private Context context;

    private static final String EXHIBITOR_GROUP_STATE = "prefs_exhibitor_group_states";
    private static final String NAVIGATION_STARTING_POINT = "prefs_navigation_starting_point";
    private static final String NAVIGATION_END_POINT = "prefs_navigation_end_point";
    private static final String NAVIGATION_END_FEATURE_ID = "prefs_navigation_end_feature_id";
    private static final String ORIENTATION_STATE = "prefs_orientation_state";
    private static final String IS_ROTATING = "prefs_is_rotating";
    private static final String SENDBIRD_USER_ID = "sendbird_user_id";
    private static final String SENDBIRD_NICK_NAME = "sendbird_nickname";
    private static final String SENDBIRD_PROFILE_IMAGE_URL = "sendbird_profile_image_url";
    private static final String SENDBIRD_ACCESS_TOKEN = "sendbird_access_token";
    private static final String LAST_UPDATE_TIMESTAMP = "last_update_timestamp";
    private static final String DEEPMAP_UPDATE_TIMESTAMP = "deepmap_update_timestamp";
    private static final String DATAHUB_UPDATE_TIMESTAMP = "datahub_update_timestamp";
    private static final String CMS_UPDATE_TIMESTAMP = "cms_update_timestamp";
    private static final String MAIN_MAP_IS_3D = "main_map_is_3d";
    private static final String IS_UPDATING = "is_updating";

    /**
     * The context argument is used only when no instance exists or the existing one holds a null
     * context. Otherwise it is ignored and the earlier caller's context is kept.
     */
    public static SharedPreferencesManager getInstance(Context context) {

        if (SharedPreferencesManager.instance == null || SharedPreferencesManager.instance.hasNoContext()) {
            SharedPreferencesManager.instance = new SharedPreferencesManager(context);
        }

        return SharedPreferencesManager.instance;
    }

    private SharedPreferencesManager(Context context) {
        this.context = context;
    }

    /**
     * True only if the instance was built with a null context, which makes getInstance replace it.
     */
    private boolean hasNoContext() {
        return context == null;
    }

    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this.context);
    }


    /**
     * Gson turns a null groupState into the text "null", which getExhibitorStates later reads back
     * as a new default state.
     */
    public void saveExhibitorStates(ExhibitorGroupState groupState) {
        this.getSharedPreferences().edit().putString(
                EXHIBITOR_GROUP_STATE,
                new Gson().toJson(groupState, ExhibitorGroupState.class)).apply();
    }

    public ExhibitorGroupState getExhibitorStates() {
        String json = this.getSharedPreferences().getString(EXHIBITOR_GROUP_STATE, null);

        ExhibitorGroupState groupStates;
        // A missing key and JSON that parses to null, such as "null", both yield an empty
        // ExhibitorGroupState, so this method never returns null.
        if (json == null) {
            groupStates = new ExhibitorGroupState();
        } else {
            groupStates = new Gson().fromJson(json, ExhibitorGroupState.class);

            if (groupStates == null) {
                groupStates = new ExhibitorGroupState();
            }
        }

        return groupStates;
    }

    /**
     * The point is kept as HDMVec3 JSON, which getNavStartingPoint parses back with the same
     * class.
     */
    public void saveNavStartingPoint(HDMVec3 startPoint) {
        this.getSharedPreferences().edit().putString(
                NAVIGATION_STARTING_POINT,
                new Gson().toJson(startPoint, HDMVec3.class)).apply();
    }

    /**
     * Unlike getExhibitorStates, this returns null when nothing is stored, so callers must check
     * the result.
     */
    public HDMVec3 getNavStartingPoint() {
        String json = this.getSharedPreferences().getString(NAVIGATION_STARTING_POINT, null);

        HDMVec3 result = null;
        if (json != null) {
            result = new Gson().fromJson(json, HDMVec3.class);
        }

        return result;
    }

    public void saveNavEndPoint(HDMVec3 endPoint) {
        this.getSharedPreferences().edit().putString(
                NAVIGATION_END_POINT,
                new Gson().toJson(endPoint, HDMVec3.class)).apply();
    }

    public HDMVec3 getNavEndPoint() {
        String json = this.getSharedPreferences().getString(NAVIGATION_END_POINT, null);

        HDMVec3 result = null;
        if (json != null) {
            result = new Gson().fromJson(json, HDMVec3.class);
        }

        return result;
    }

    public void saveNavEndFeatureId(long endId) {
        this.getSharedPreferences().edit().putLong(
                NAVIGATION_END_FEATURE_ID,
                endId).apply();
    }

    /**
     * Returns -1 when no id is stored, for example after deleteNavPoints.
     */
    public Long getNavEndFeatureId() {
        return this.getSharedPreferences().getLong(NAVIGATION_END_FEATURE_ID, -1);
    }

    /**
     * Each key is removed in its own editor, so three separate background writes are queued.
     */
    public void deleteNavPoints() {
        this.getSharedPreferences().edit().remove(NAVIGATION_STARTING_POINT).apply();
        this.getSharedPreferences().edit().remove(NAVIGATION_END_POINT).apply();
        this.getSharedPreferences().edit().remove(NAVIGATION_END_FEATURE_ID).apply();
    }

    public void saveOrientationState(int orientationState) {
        this.getSharedPreferences().edit().putInt(
                ORIENTATION_STATE,
                orientationState).apply();
    }

    public int getOrientationState() {
        // Returns Integer.MIN_VALUE when no state has been saved.
        return this.getSharedPreferences().getInt(ORIENTATION_STATE, Integer.MIN_VALUE);
    }

    public void saveIsRotation(boolean isRotation) {
        this.getSharedPreferences().edit().putBoolean(
                IS_ROTATING,
                isRotation).apply();
    }

    public boolean getIsRotation() {
        return this.getSharedPreferences().getBoolean(IS_ROTATING, false);
    }


    /**
     * commit writes to disk before returning; its success result is not passed on to the caller.
     */
    public void saveSendBirdUserId(String userId) {
        this.getSharedPreferences().edit().putString(SENDBIRD_USER_ID, userId).commit();
    }

    public String getSendBirdUserId() {
        return this.getSharedPreferences().getString(SENDBIRD_USER_ID, null);
    }

    /**
     * After this call, getSendBirdUserId returns null until a new id is saved.
     */
    public void removeSendBirdUserId() {
        this.getSharedPreferences().edit().remove(SENDBIRD_USER_ID).commit();
    }


    public void saveSendBirdNickName(String nickName) {
        this.getSharedPreferences().edit().putString(SENDBIRD_NICK_NAME, nickName).commit();
    }

    public String getSendBirdNickName() {
        return this.getSharedPreferences().getString(SENDBIRD_NICK_NAME, null);
    }

    public void removeSendBirdNickName() {
        this.getSharedPreferences().edit().remove(SENDBIRD_NICK_NAME).commit();
    }


    public void saveSendBirdProfileImageUrl(String profileImageUrl) {
        this.getSharedPreferences().edit().putString(SENDBIRD_PROFILE_IMAGE_URL, profileImageUrl).commit();
    }

    public String getSendBirdProfileImageUrl() {
        return this.getSharedPreferences().getString(SENDBIRD_PROFILE_IMAGE_URL, null);
    }

    public void removeSendBirdProfileImageUrl() {
        this.getSharedPreferences().edit().remove(SENDBIRD_PROFILE_IMAGE_URL).commit();
    }


    public void saveSendBirdAccessToken(String accessToken) {
        this.getSharedPreferences().edit().putString(SENDBIRD_ACCESS_TOKEN, accessToken).commit();
    }

    public String getSendBirdAccessToken() {
        return this.getSharedPreferences().getString(SENDBIRD_ACCESS_TOKEN, null);
    }

    public void removeSendBirdAccessToken() {
        this.getSharedPreferences().edit().remove(SENDBIRD_ACCESS_TOKEN).commit();
    }

    /**
     * putLong unboxes the Long, so a null timestamp throws a NullPointerException.
     */
    public void setLastUpdateTimestamp(Long timestamp) {
        this.getSharedPreferences().edit().putLong(LAST_UPDATE_TIMESTAMP, timestamp).commit();
    }

    public Long getLastUpdateTimestamp() {
        // Long.MIN_VALUE marks that no timestamp has been stored, as in the three source-specific
        // getters below.
        return this.getSharedPreferences().getLong(LAST_UPDATE_TIMESTAMP, Long.MIN_VALUE);
    }

    /**
     * Stores the current time in milliseconds since the epoch, taken from new Date().
     */
    public void updateCmsUpdateTimestamp() {
        this.getSharedPreferences().edit().putLong(CMS_UPDATE_TIMESTAMP, new Date().getTime()).apply();
    }

    public void updateDatahubUpdateTimestamp() {
        this.getSharedPreferences().edit().putLong(DATAHUB_UPDATE_TIMESTAMP, new Date().getTime()).apply();
    }

    public void updateDeepmapUpdateTimestamp() {
        this.getSharedPreferences().edit().putLong(DEEPMAP_UPDATE_TIMESTAMP, new Date().getTime()).apply();
    }

    public Long getCmsUpdateTimestamp() {
        return this.getSharedPreferences().getLong(CMS_UPDATE_TIMESTAMP, Long.MIN_VALUE);
    }

    public Long getDatahubUpdateTimestamp() {
        return this.getSharedPreferences().getLong(DATAHUB_UPDATE_TIMESTAMP, Long.MIN_VALUE);
    }

    public Long getDeepmapUpdateTimestamp() {
        return this.getSharedPreferences().getLong(DEEPMAP_UPDATE_TIMESTAMP, Long.MIN_VALUE);
    }

    /**
     * set flag main map view is 2D (false) or 3D (true)
     */
    public void setIsMainMap3D(boolean isMainMap3D) {
        this.getSharedPreferences().edit().putBoolean(MAIN_MAP_IS_3D, isMainMap3D).apply();
    }

    public boolean getIsMainMap3D() {
        return this.getSharedPreferences().getBoolean(MAIN_MAP_IS_3D, false);
    }

    /**
     * store update flag in shared preferences
     */
    public void setIsUpdating(boolean isUpdating) {
        // Written with commit, so the flag is on disk when the call returns, unlike the 3D flag
        // above.
        this.getSharedPreferences().edit().putBoolean(IS_UPDATING, isUpdating).commit();
    }

    public boolean getIsUpdating() {
        return this.getSharedPreferences().getBoolean(IS_UPDATING, false);
    }

    public void saveGlobalSearch(String searchText) {
        // Uses the literal key "search"; loadGlobalSearch returns an empty string until something
        // is saved.
        this.getSharedPreferences().edit().putString("search", searchText).commit();
    }

    public String loadGlobalSearch() {
        return this.getSharedPreferences().getString("search", "");
    }
}
