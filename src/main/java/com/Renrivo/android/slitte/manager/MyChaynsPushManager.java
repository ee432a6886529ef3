/*
 * Keeps an in-memory list of per-location push settings and mirrors it to preferences as Gson
 * JSON, with a sync timestamp stored beside it. One lazily created instance loads the stored list
 * when constructed. Adding an entry zeroes the timestamp and starts SlitteDataService twice: first
 * to send, then to fetch. The fetched result comes back through saveMyChaynsPushResponse, which
 * replaces the list, persists it, posts OnPushLocationsSavedEvent and fires the one-shot callback
 * from the last addition. On a failed request, continueOnResponseError fires that callback instead
 * and reloads from preferences.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Intent;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas;
import com.Renrivo.android.slitte.events.OnPushLocationsSavedEvent;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MyChaynsPushManager {

    /**
     * Created by the first getINSTANCE call; clearChaynsPushDatas empties its state but keeps this
     * instance.
     */
    private static MyChaynsPushManager INSTANCE = null;
    /**
     * Null until something is loaded, added or saved; the lookup methods below treat null as "no
     * entries".
     */
    MyChaynsPushDatas myChaynsPushDatas;
    /**
     * One-shot listener set by addMyChaynsPushContents; the next successful response or error
     * invokes it and then nulls it.
     */
    private MyChaynsCallback myChaynsCallback;

    /**
     * Reads any stored JSON at once, so lookups work before the first server response.
     */
    private MyChaynsPushManager() {
        loadMyChaynsPushData();
    }

    public static MyChaynsPushManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new MyChaynsPushManager();
        }
        return INSTANCE;
    }

    /**
     * Wipes the list, any pending callback and the stored JSON, and zeroes the timestamp.
     */
    public void clearChaynsPushDatas() {
        this.myChaynsPushDatas = null;
        this.myChaynsCallback = null;
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_MYCHAYNS_PUSH", null);
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_MYCHAYNS_PUSH_TIMESTAMP", 0);
    }

    /**
     * A null response or null data list is ignored, which leaves the old list, the timestamp and
     * any pending callback untouched. Otherwise each response item is wrapped in a new
     * MyChaynsPushData, and the result replaces the list instead of merging into it.
     */
    public synchronized void saveMyChaynsPushResponse(MyChaynsPushResponse response) {
        if(response != null && response.getData() != null){

            ArrayList<MyChaynsPushData> data = new ArrayList<>();
            myChaynsPushDatas = new MyChaynsPushDatas();

            for (int i = 0; i < response.getData().size(); i++) {
                MyChaynsPushData myChaynsPushData = new MyChaynsPushData(response.getData().get(i));
                data.add(myChaynsPushData);
            }

            myChaynsPushDatas.setDatas(data);
            int timeStamp = response.getTimestamp();

            // The list is persisted and the event posted before the server timestamp is stored and
            // the callback runs.
            saveMyChaynsPush();
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_MYCHAYNS_PUSH_TIMESTAMP", timeStamp);
            if (myChaynsCallback != null) {
                myChaynsCallback.callbackCall();
                // Cleared so that each addition triggers its callback at most once.
                myChaynsCallback = null;
            }
        }
    }

    /**
     * The waiting caller still gets its callback, so its flow continues even though the request
     * failed. Memory then reverts to the stored JSON when one exists and the site id check passes.
     */
    public void continueOnResponseError() {
        if (myChaynsCallback != null) {
            myChaynsCallback.callbackCall();
            myChaynsCallback = null;
        }
        loadMyChaynsPushData();
    }

    /**
     * The given contents must actually be a MyChaynsPushData, or the cast throws
     * ClassCastException. The new callback replaces any one still pending.
     */
    public void addMyChaynsPushContents(MyChaynsPushContents myChaynsPushContents, MyChaynsCallback tempCallback) {
        this.myChaynsCallback = tempCallback;
        ArrayList<MyChaynsPushData> data;

        if (myChaynsPushDatas == null) {
            myChaynsPushDatas = new MyChaynsPushDatas();
            data = new ArrayList<>();
        } else {
            // The existing list is appended to in place, not copied.
            data = myChaynsPushDatas.getDatas();
        }
        data.add((MyChaynsPushData) myChaynsPushContents);
        myChaynsPushDatas.setDatas(data);

        // Zeroed here, as in clearChaynsPushDatas; only saveMyChaynsPushResponse writes a server
        // value.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_MYCHAYNS_PUSH_TIMESTAMP", 0);

        // The send request is started before the fetch request below. The new entry stays in
        // memory only until a response is saved.
        sendMyChaynsPush();

        Intent saveIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
        saveIntent.putExtra("GET_MYCHAYNS_PUSH", 1);
        SlitteApp.getAppContext().startService(saveIntent);
    }

    /**
     * Returns null, not an empty array, when there is no list or it is empty. The array holds the
     * same element objects as the list.
     */
    public MyChaynsPushContents[] getMyChaynsPushContents() {
        MyChaynsPushContents[] myChaynsPushContents = null;
        if (myChaynsPushDatas != null) {
            if (myChaynsPushDatas.getDatas().size() > 0) {
                myChaynsPushContents = new MyChaynsPushContents[myChaynsPushDatas.getDatas().size()];
                for (int i = 0; i < myChaynsPushDatas.getDatas().size(); i++) {
                    myChaynsPushContents[i] = myChaynsPushDatas.getDatas().get(i);
                }
            }
        }

        return myChaynsPushContents;
    }

    public void sendMyChaynsPush() {
        Intent saveIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
        saveIntent.putExtra("SLITTE_MYCHAYNS_PUSH", 1);
        SlitteApp.getAppContext().startService(saveIntent);
    }

    /**
     * Adopts the given object as it is and persists it. It touches neither the timestamp nor the
     * callback. Null is ignored.
     */
    public synchronized void saveMyChaynsPush(MyChaynsPushDatas response) {
        if (response != null) {
            this.myChaynsPushDatas = response;
            this.saveMyChaynsPush();
        }
    }

    /**
     * Reloads first, so entries that are only in memory are replaced by the stored list when one
     * is read. The returned wrapper has its own list but shares the element objects; it is null
     * when empty.
     */
    public MyChaynsPushDatas getMyChaynsPushDatas() {
        this.loadMyChaynsPushData();
        MyChaynsPushDatas retval = new MyChaynsPushDatas();
        if (myChaynsPushDatas != null && myChaynsPushDatas.getDatas() != null && myChaynsPushDatas.getDatas().size() != 0) {
            ArrayList<MyChaynsPushData> retvalData = new ArrayList<>();
            for (int i = 0; i < this.myChaynsPushDatas.getDatas().size(); i++) {
                retvalData.add(this.myChaynsPushDatas.getDatas().get(i));
            }
            retval.setDatas(retvalData);
        } else {
            retval = null;
        }
        return retval;
    }

    /**
     * Returns true on the first element whose site id equals siteId.
     */
    public boolean isMyChaynsPushExist(String siteId) {
        if(myChaynsPushDatas != null && myChaynsPushDatas.getDatas().size() != 0) {
            for (int i = 0; i < myChaynsPushDatas.getDatas().size(); i++) {
                if(myChaynsPushDatas.getDatas().get(i).getSiteId().equals(siteId)) {
                    return true;
                }
            }
        }else {
            return false;
        }
        return false;
    }

    /**
     * The loop does not break, so with duplicate site ids the last match is returned; null if none
     * match.
     */
    public MyChaynsPushData getMyChaynsPushData(String siteId) {
        MyChaynsPushData myChaynsPushData = null;
        if(myChaynsPushDatas != null && myChaynsPushDatas.getDatas().size() != 0) {
            for (int i = 0; i < myChaynsPushDatas.getDatas().size(); i++) {
                if(myChaynsPushDatas.getDatas().get(i).getSiteId().equals(siteId)) {
                    myChaynsPushData = myChaynsPushDatas.getDatas().get(i);
                }
            }
        }else {
            return null;
        }
        return myChaynsPushData;
    }

    /**
     * Matches on the item's own getLocationId(). As above, the last match wins.
     */
    public MyChaynsPushData getMyChaynsPushData(int locationId) {
        MyChaynsPushData myChaynsPushData = null;
        if(myChaynsPushDatas != null && myChaynsPushDatas.getDatas().size() != 0) {
            for (int i = 0; i < myChaynsPushDatas.getDatas().size(); i++) {
                if(myChaynsPushDatas.getDatas().get(i).getLocationId() == locationId) {
                    myChaynsPushData = myChaynsPushDatas.getDatas().get(i);
                }
            }
        }else {
            return null;
        }
        return myChaynsPushData;
    }

    /**
     * Writes nothing and posts no event while the list is null.
     */
    private void saveMyChaynsPush() {
        if(this.myChaynsPushDatas != null) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_MYCHAYNS_PUSH", new Gson().toJson(myChaynsPushDatas));
            EventBus.getInstance().post(new OnPushLocationsSavedEvent(true));
        }
    }

    /**
     * The id is built from two concatenated string resources. Only when it equals one fixed value
     * is the stored JSON read. Otherwise, or when nothing is stored, memory is left as it was.
     */
    public void loadMyChaynsPushData() {
        String SITE_ID = SlitteApp.getAppContext().getString(R.string.site_id1) + SlitteApp.getAppContext().getString(R.string.site_id2);
        if (SITE_ID.equalsIgnoreCase("6002108989")) {
            String strData = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_MYCHAYNS_PUSH", null);
            if (strData != null) {
                 myChaynsPushDatas = new Gson().fromJson(strData, MyChaynsPushDatas.class);
            }
        }
    }

    /**
     * Matches through the nested getData().getLocationId() and stops at the first match. The list
     * is rewritten to preferences even when nothing matched, and no event is posted.
     */
    public void updateMyChaynsPushData(int locationId, boolean enabled) {
        if (myChaynsPushDatas != null) {
            for (MyChaynsPushData myChaynsPushData : myChaynsPushDatas.getDatas()) {
                if (myChaynsPushData.getData().getLocationId() == locationId) {
                    myChaynsPushData.getData().setEnabled(enabled);
                    break;
                }

            }
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_MYCHAYNS_PUSH", new Gson().toJson(myChaynsPushDatas));
        }
    }

    public interface MyChaynsCallback {
        void callbackCall();
    }
}
