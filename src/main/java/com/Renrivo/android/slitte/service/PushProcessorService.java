/*
 * Handles taps, action buttons and direct replies on push notifications, one intent at a time on
 * the IntentService worker thread. It parses the push JSON from the intent, looks up category and
 * site data, and can download a site icon into a bundle. When the push names a tapp, it records an
 * event for the message manager. The action type then decides the outcome: open the app through
 * the splash screen, silently POST to the button's URL and dismiss the notification, or do both
 * depending on the button's active mode.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.api.models.PushCategory;
import com.Renrivo.android.chayns.api.models.PushCategoryButton;
import com.Renrivo.android.chayns.calls.data.push.JsonPushAModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.network.NetworkHelper;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PushProcessorService extends IntentService
{
    /**
     * Site data for the splash screen, filled in onHandleIntent and read by
     * startSplashScreenActivity. It is reset at the start of every intent because one service
     * instance can handle several intents.
     */
    Bundle args;

    public PushProcessorService()
    {
        super(PushProcessorService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        JsonPushKeyModel jsonPushKeyModel = null;
        JsonPushEventModel jsonPushEventModel = null;
        PushCategory pushCategory = null;
        JsonPushCategory jsonPushCategory = null;
        // -1 marks a missing button or action type. An action type of -1 falls through to the
        // final else branch, which simply opens the app.
        int buttonId = -1;
        int actionType = -1;
        String replyText = null;
        this.args = null;

        if (intent.hasExtra("jsonPush"))
        {
            jsonPushKeyModel = new Gson().fromJson(intent.getStringExtra("jsonPush"), JsonPushKeyModel.class);

            // Category data is needed only to resolve action buttons, so it is looked up only when
            // the push has actions and a non-empty category id.
            if (jsonPushKeyModel.getTp1() != null && jsonPushKeyModel.getTp1().getActions() != null && jsonPushKeyModel.getAps() != null
                    && !TextUtils.isEmpty(jsonPushKeyModel.getAps().getCategory()))
            {
                String categoryId = jsonPushKeyModel.getAps().getCategory();

                pushCategory = SettingsManager.getINSTANCE().getPushCategory(categoryId);
                jsonPushCategory = SettingsManager.getINSTANCE().getJsonPushCategory(categoryId);
            }

            if (jsonPushKeyModel.getTp1() != null && jsonPushKeyModel.getTp1().getLocationId() != null)
            {
                String locationId = jsonPushKeyModel.getTp1().getLocationId();
                String tappId = jsonPushKeyModel.getTp1().getTappId();
                String urlExtern = jsonPushKeyModel.getTp1().getUrl();

                MyChaynsPushData myChaynsPushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(Integer.parseInt(locationId));

                this.args = new Bundle();

                // If no site data is known for the location, args stays an empty bundle, and the
                // splash screen still receives it.
                if (myChaynsPushData != null && myChaynsPushData.getSiteId() != null)
                {
                    String icon = myChaynsPushData.getIconUrl();
                    String url = "https://chayns.net/" + myChaynsPushData.getSiteId();

                    // The tapp path is appended to the site base URL, and a push-supplied external
                    // URL overrides both, e.g. tapp "250" gives the base plus "/tapp/index/250"
                    // unless getUrl() is non-null.
                    if (tappId != null)
                        url += "/tapp/index/" + tappId;

                    if (urlExtern != null)
                        url = urlExtern;

                    String title = myChaynsPushData.getName();
                    String color = myChaynsPushData.getColor();
                    int colorMode = myChaynsPushData.getColorMode();

                    args.putString("INTENT_EXTRA_URL_EXTERN", url);
                    if (title != null)
                    {
                        args.putString("INTENT_EXTRA_TITLE", title);
                    }
                    if (color != null)
                    {
                        // A missing hash is added, e.g. "ff0000" becomes "#ff0000". A value that
                        // already contains one is kept as is.
                        if (!color.contains("#"))
                        {
                            color = "#" + color;
                        }
                        args.putString("INTENT_MAIN_COLOR", color);
                    }
                    if (colorMode > 0)
                    {
                        args.putString("INTENT_COLOR_MODE", String.valueOf(colorMode));
                    }
                    args.putString("INTENT_SITEID", myChaynsPushData.getSiteId());
                    args.putBoolean("INTENT_LOGIN", true);
                    // The icon is downloaded synchronously on the worker thread. If the download
                    // fails, the "icon" key is left out. A null icon URL instead stores an
                    // explicit null under that key.
                    if (icon != null)
                    {
                        try (InputStream iconIs = (InputStream) new URL(icon).getContent())
                        {
                            byte[] iconData = readBytes(iconIs);
                            args.putByteArray("icon", iconData);
                        } catch (Exception e)
                        {
                            System.out.println("Exc=" + e);
                        }
                    } else
                    {
                        args.putByteArray("icon", null);
                    }
                }
            }
        }

        // Direct-reply text is present only when the intent came from a notification reply action.
        Bundle bundleForRemoteInput = RemoteInput.getResultsFromIntent(intent);
        if (bundleForRemoteInput != null && !bundleForRemoteInput.isEmpty())
        {
            replyText = bundleForRemoteInput.getString("DIRECT_REPLY_KEY");
        }

        if (intent.hasExtra("buttonId"))
        {
            buttonId = intent.getIntExtra("buttonId", -1);
        }

        if (intent.hasExtra("actionType"))
        {
            actionType = intent.getIntExtra("actionType", -1);
        }

        // An event model exists only when the push names a non-empty tapp id. Otherwise
        // jsonPushEventModel stays null and is serialized as it is in the POST calls below.
        if (jsonPushKeyModel != null && jsonPushKeyModel.getTp1() != null && !TextUtils.isEmpty(jsonPushKeyModel.getTp1().getTappId()))
        {
            jsonPushEventModel = new JsonPushEventModel();

            jsonPushEventModel.setPush(jsonPushKeyModel);
            jsonPushEventModel.setCategory(jsonPushCategory);
            jsonPushEventModel.setActionId(buttonId);
            jsonPushEventModel.setValue(replyText);

            C2DMMessageManager.getInstance().addGroupedPushMessage(jsonPushEventModel, jsonPushKeyModel.getTp1().getTappId());
        }

        // The else branch belongs to this condition, so a missing push or a missing action type
        // opens the app. Action types above 3 fall through without doing anything.
        if (jsonPushKeyModel != null && jsonPushKeyModel.getTp1() != null && actionType > -1)
        {
            if (actionType == 1)//go to app
            {
                C2DMMessageManager.getInstance().clearNotificationCounter();
                startSplashScreenActivity(intent.getExtras());
            } else if (actionType == 2)//only call url (background)
            {
                String url = null;

                // The first action whose button id matches supplies the URL. With no match, url
                // stays null and no request is sent.
                for (JsonPushAModel jsonPushAModel : jsonPushKeyModel.getTp1().getActions())
                {
                    if (jsonPushAModel.getButtonId() == buttonId)
                    {
                        url = jsonPushAModel.getUrl();
                        break;
                    }
                }

                if (!TextUtils.isEmpty(url))
                {
                    String finalUrl = url;
                    JsonPushEventModel finalPushEventModel = jsonPushEventModel;

                    // The subscriber is never signalled. Subscribing on the io scheduler just runs
                    // the blocking POST off this thread, and its status code is discarded.
                    Observable.create(subscriber -> NetworkHelper.POST(finalUrl, new Gson().toJson(finalPushEventModel), getApplicationContext())).subscribeOn(
                            Schedulers.io()).subscribe();
                }

                NotificationManagerCompat notMgr = NotificationManagerCompat.from(getApplicationContext());

                notMgr.cancel(jsonPushKeyModel.getPushId());

                // The counter is read before it is adjusted, so the group summary is removed only
                // when this was the last counted notification.
                if (C2DMMessageManager.getInstance().getNotificationCounter() <= 1)
                {
                    notMgr.cancel(C2DMMessageManager.SUMMARY_ID);
                }

                C2DMMessageManager.getInstance().removeNotificationCounter();

                // Background actions end here, so the app is not opened.
                return;
            } else if (actionType == 3)//call url and if the button is in active mode -> start app
            {
                // The button executes unless its category entry says otherwise. A missing category
                // or an unmatched button id leaves it true.
                boolean buttonExecutes = true;

                if (pushCategory != null)
                {
                    for (PushCategoryButton button : pushCategory.getButtons())
                    {
                        if (button.getId() == buttonId)
                        {
                            buttonExecutes = button.isActiveMode();
                            break;
                        }
                    }
                }

                if (buttonExecutes)
                    C2DMMessageManager.getInstance().clearNotificationCounter();

                String url = null;

                for (JsonPushAModel jsonPushAModel : jsonPushKeyModel.getTp1().getActions())
                {
                    if (jsonPushAModel.getButtonId() == buttonId)
                    {
                        url = jsonPushAModel.getUrl();
                        break;
                    }
                }

                if (!TextUtils.isEmpty(url))
                {
                    // A reply dismisses the notification right away, in the same way as a
                    // background action.
                    if (!TextUtils.isEmpty(replyText))
                    {
                        NotificationManagerCompat notMgr = NotificationManagerCompat.from(getApplicationContext());

                        notMgr.cancel(jsonPushKeyModel.getPushId());

                        if (C2DMMessageManager.getInstance().getNotificationCounter() <= 1)
                        {
                            notMgr.cancel(C2DMMessageManager.SUMMARY_ID);
                        }

                        C2DMMessageManager.getInstance().removeNotificationCounter();
                    }

                    String finalUrl = url;
                    JsonPushEventModel finalPushEventModel = jsonPushEventModel;
                    Observable.create(subscriber -> NetworkHelper.POST(finalUrl, new Gson().toJson(finalPushEventModel), getApplicationContext())).subscribeOn(
                            Schedulers.io()).subscribe();
                }

                if (buttonExecutes)
                {
                    C2DMMessageManager.getInstance().clearNotificationCounter();

                    if (!TextUtils.isEmpty(replyText))
                    {
                        // The reply text is copied back into the extras so that the splash screen
                        // receives it together with the original push data.
                        intent.putExtra("DIRECT_REPLY_KEY", replyText);
                    }

                    startSplashScreenActivity(intent.getExtras());
                }
            }
        } else
        {
            C2DMMessageManager.getInstance().clearNotificationCounter();

            startSplashScreenActivity(intent.getExtras());
        }
    }

    /**
     * Reads the stream to its end in chunks of up to 1024 bytes, e.g. 2500 bytes arrive as 1024,
     * 1024 and 452. It does not close the stream, which is left to the caller's
     * try-with-resources.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = inputStream.read(buffer)) != -1)
        {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Forwards the original extras and nests the site bundle under "chaynsSite" only when one was
     * created. FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
     * context rather than an activity.
     */
    private void startSplashScreenActivity(Bundle extras)
    {
        Intent intent = new Intent(getApplicationContext(), SlitteSplashScreenActivity.class);
        intent.putExtras(extras);
        if (args != null)
        {
            intent.putExtra("chaynsSite", args);
        }
        intent.setAction("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }
}
