/*
 * Serves a web view's requests for app data and device features: it maps numeric request codes to
 * app-cache access levels or data-service request types, starts background service intents, and
 * launches camera, gallery, file-picker and share activities. All state comes from the single web
 * view passed in, whose tab supplies the tapp ID that scopes cache entries and push notifications.
 * Before an activity is launched for a result, the code stores on the web view a callback under a
 * ChaynsWebViewCallback key, plus image options or an upload URL. The caller's callback is
 * answered only through that stored callback, or directly when a permission is denied. Permission
 * checks are chained asynchronously, storage first and then camera, and each denial ends the
 * chain.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.data.Photo;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.PackageUtils;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals.eDataTypes;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.FileUploadResponse;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.AppCacheManager.AppCacheType;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.service.SlitteDataService.DataIntentFactory;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ChaynsDataFactory implements DataFactory {
    /**
     * Assigned only in the constructor; every method reads its tab, activity or callback slots, so
     * it must be non-null for all methods except getLastPushNotifications, which checks it.
     */
    private IChaynsWebView webView;

    public static final int INTENT_IMAGE_CHOOSER = 8247;
    public static final int INTENT_FILE_CHOOSER = 8248;
    public static final int INTENT_FILE_CHOOSER_IMAGE = 8249;
    public static final int INTENT_IMAGE_CHOOSER_WITH_RESPONSE = 8250;
    /**
     * Targets are added only inside the UI-thread runnable in getShareImagePath and removed in
     * that target's success or failure callback, so the list holds exactly the loads still
     * pending.
     */
    private final ArrayList<Target> shareImageTargets = new ArrayList<>();

    public ChaynsDataFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * Access level 1 maps to PROTECTED, 2 to PRIVATE, and any other value, including 0 or a
     * negative number, to PUBLIC. The lookup is scoped to the current tab's tapp ID, and a missing
     * entry reaches the callback as null rather than as an error.
     */
    @Override
    public void getAppCache(String key, int accessLevel, Callback<Object> callback) {
        AppCacheType type = AppCacheType.PUBLIC;
        switch (accessLevel) {
            case 1:
                type = AppCacheType.PROTECTED;
                break;
            case 2:
                type = AppCacheType.PRIVATE;
                break;
            default:
                break;
        }
        AppCacheValue value = AppCacheManager.getINSTANCE().getValue(key, webView.getTab().getTappID(), type);
        callback.callback(value != null ? value.getObject() : null);
    }

    /**
     * A protected write whose allowed-tapp list is null or empty is dropped silently and the
     * callback-free caller gets no signal. Otherwise the level maps exactly as in getAppCache, and
     * the value is stored under the current tab's tapp ID together with the allowed IDs.
     */
    @Override
    public void setAppCache(String key, Object value, int accessLevel, ArrayList<Integer> allowedTappIDs) {
        if (accessLevel == AppCacheManager.AppCacheType.PROTECTED.ordinal() && (allowedTappIDs == null || allowedTappIDs.size() == 0))
            return;
        AppCacheType type = AppCacheType.PUBLIC;
        switch (accessLevel) {
            case 1:
                type = AppCacheType.PROTECTED;
                break;
            case 2:
                type = AppCacheType.PRIVATE;
                break;
            default:
                break;
        }
        AppCacheValue appCacheValue = new AppCacheValue(key, webView.getTab().getTappID(), type, allowedTappIDs, value);
        AppCacheManager.getINSTANCE().setValue(appCacheValue);
    }

    /**
     * Code 0 requests all data, 1 and 2 both request Ticker, 5 Album and 7 Tabs; any other code
     * leaves the intent null, so no service is started and nothing is reported back.
     */
    @Override
    public void updateServerData(int type) {
        Intent getDataIntent = null;
        switch (type) {
            case 0:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataTypes.All);
                break;
            case 1:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataTypes.Ticker);
                break;
            case 2:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataTypes.Ticker);
                break;
            case 5:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataTypes.Album);
                break;
            case 7:
                getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(eDataTypes.Tabs);
                break;
        }
        if (getDataIntent != null) {
            SlitteApp.getAppContext().startService(getDataIntent);
        }
    }

    /**
     * Starts a request for the given tapp ID, which need not be the tab this web view shows.
     */
    @Override
    public void updateTapp(int tappId) {
        SlitteApp.getAppContext().startService(
                SlitteDataService.DataIntentFactory.createTappRequest(tappId));
    }

    @Override
    public void updateAccountData() {
        AccountManager.getInstance().loadAccountData();
    }

    /**
     * Only one key is handled, matched case-insensitively, and its value must parse to exactly 0
     * or 1: "1" stores true, "0" stores false, while "2" or "yes" store nothing. Any other key is
     * ignored.
     */
    @Override
    public void setSetting(String key, String value) {
        if (key != null && key.equalsIgnoreCase("PREF_AUDIO_PLAY_IN_BACKGROUND") && value != null) {
            // The -1 sentinel survives a parse failure, so the range check below rejects
            // unparsable text; the exception is only logged.
            int intValue = -1;
            try {
                intValue = Integer.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (intValue == 0 || intValue == 1) {

                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", intValue == 1);
            }
        }
    }

    /**
     * Storage permission is checked first and camera second; a denial at either step answers the
     * caller with null and launches nothing.
     */
    @Override
    public void takePictureAndUpload(final UploadImageCall.Options options, final Callback<String> callback) {
        PermissionManager.checkPermission(this.webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean Value) {
                if (Value) {
                    PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
                        @Override
                        public void callback(Boolean Value) {
                            if (Value) {
                                // Registered before the launch so the stored callback is in place
                                // when the result arrives; it forwards the string unchanged to the
                                // caller.
                                webView.setCallback(ChaynsWebViewCallback.UPLOAD_IMAGE, new IValueCallback<String>() {
                                    @Override
                                    public void callback(String Value) {
                                        callback.callback(Value);
                                    }
                                });
                                // Stored on the web view so the later upload can use the caller's
                                // image options.
                                webView.setImageOptions(options);

                                Intent gallerypickintent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                gallerypickintent.setType("image/*");

                                Intent takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera is told to write to the fixed name cache.jpg in the
                                // camera-picture folder; all three camera flows in this class use
                                // this same path.
                                File newdir = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg"));

                                try {
                                    // An IOException here is only logged, and the chooser is still
                                    // launched.
                                    File.createTempFile("cache.jpg", null, new File(FileManager.getAppPath(SlitteApp.getAppContext()) + "/images/cameratemp"));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Uri ouputFile = Uri.fromFile(newdir);
                                takephoto.putExtra(MediaStore.EXTRA_OUTPUT, ouputFile);

                                String filechooser = SlitteApp.getAppContext().getResources().getString(R.string.chaynscall_file_chooser);

                                // The chooser lists gallery apps, and the extra initial intent
                                // adds the camera, so the user can either pick an existing image
                                // or take a new one.
                                Intent chooserIntent = Intent.createChooser(gallerypickintent, filechooser);

                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takephoto});

                                // Marks the web view as waiting for a picture choice before the
                                // activity starts.
                                webView.setIsChoosePicture(true);
                                webView.getActivity().startActivityForResult(chooserIntent, INTENT_IMAGE_CHOOSER);
                            } else
                                callback.callback(null);
                        }
                    });
                } else
                    callback.callback(null);
            }
        });
    }

    /**
     * Uses the same storage-then-camera chain, with null on denial, but launches the camera
     * directly with no gallery option and does not set the picture-choice flag.
     */
    @Override
    public void takePictureWithResponse(final UploadImageCall.Options options, final Callback<Object> callback) {
        PermissionManager.checkPermission(this.webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean Value) {
                if (Value) {
                    PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
                        @Override
                        public void callback(Boolean Value) {
                            if (Value) {
                                // The same wrapper is registered under both UPLOAD_IMAGE and
                                // TAKE_PHOTO, so the caller is answered from whichever slot
                                // delivers a value, and possibly once from each.
                                webView.setCallback(ChaynsWebViewCallback.UPLOAD_IMAGE, new IValueCallback<Object>() {
                                    @Override
                                    public void callback(Object Value) {
                                        if(Value instanceof Photo){
                                            Photo photo = (Photo)Value;
                                            // A Photo is rebuilt from its status, local URL and
                                            // server URL, so the caller receives a new object
                                            // rather than the one passed to the stored callback;
                                            // non-Photo values pass through as they are.
                                            Photo copyPhoto = new Photo(photo.getPhotoStatus(),photo.getLocalUrl(),photo.getServerUrl());
                                            callback.callback(copyPhoto);
                                        }else{
                                            callback.callback(Value);
                                        }
                                    }
                                });
                                webView.setCallback(ChaynsWebViewCallback.TAKE_PHOTO, new IValueCallback<Object>() {
                                    @Override
                                    public void callback(Object Value) {
                                        if(Value instanceof Photo){
                                            Photo photo = (Photo)Value;
                                            Photo copyPhoto = new Photo(photo.getPhotoStatus(),photo.getLocalUrl(),photo.getServerUrl());
                                            callback.callback(copyPhoto);
                                        }else{
                                            callback.callback(Value);
                                        }
                                    }
                                });
                                webView.setImageOptions(options);

                                Intent takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File newdir = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg"));

                                try {
                                    File.createTempFile("cache.jpg", null, new File(FileManager.getAppPath(SlitteApp.getAppContext()) + "/images/cameratemp"));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Uri ouputFile = Uri.fromFile(newdir);
                                takephoto.putExtra(MediaStore.EXTRA_OUTPUT, ouputFile);

                                webView.getActivity().startActivityForResult(takephoto, INTENT_IMAGE_CHOOSER_WITH_RESPONSE);
                            } else
                                callback.callback(null);
                        }
                    });
                } else
                    callback.callback(null);
            }
        });
    }

    /**
     * Requests the Suffixes data type with the given id as an extra argument.
     */
    @Override
    public void updateChaynsIdArea(int id) {
        SlitteApp.getAppContext().startService(
                SlitteDataService.DataIntentFactory.createDataRequestIntent(
                        eDataTypes.Suffixes, id
                ));
    }

    /**
     * The start and end integers go unchanged into the event's integer setters, and the event is
     * then handed to the calendar helper with the web view's activity.
     */
    @Override
    public void saveEvent(String title, String location, String description, int startTime, int endTime) {
        Event event = new Event();
        event.setName(title);
        event.setLocation(location);
        event.setDescription(description);
        event.setStartTimeInt(startTime);
        event.setEndTimeInt(endTime);
        StaticMethods.addEventToCalendar(event, webView.getActivity(), true);
    }

    @Override
    public void setBadge(int badge) {
        // Passes the count unchanged to the badge helper with the application context.
        BadgeUtils.setBadge(SlitteApp.getAppContext(), badge);
    }

    @Override
    public void clearBadge() {
        BadgeUtils.clearBadge(SlitteApp.getAppContext());
    }

    /**
     * Downloads the image with Picasso, saves the bitmap as shared.png in the share-image folder
     * and reports that path; a failed load reports null. Every success reports the same path.
     */
    @Override
    public void getShareImagePath(String imageUrl, final Callback<String> callback) {

        // Picasso keeps only a weak reference to its Target, so each target is held in a list to
        // stay alive until its loading ends.
        final Target shareImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Removed first so the target is released no matter what the save does.
                shareImageTargets.remove(this);
                FileManager.saveImage(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.ShareImage, "shared.png"), bitmap);
                callback.callback(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.ShareImage, "shared.png"));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                shareImageTargets.remove(this);
                callback.callback(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // The list change and the Picasso call both run on the UI thread, so the list is only
        // touched from that thread.
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareImageTargets.add(shareImageTarget);
                Picasso.with(webView.getActivity()).load(imageUrl).into(shareImageTarget);
            }
        });
    }

    @Override
    public void shareContent(Intent intent, boolean showDialog) {
        // With showDialog the intent is wrapped in a chooser titled with the title_share string;
        // otherwise it is started directly and the system resolves the handler.
        webView.getActivity().startActivity(showDialog ? Intent.createChooser(intent, SlitteApp.getAppContext().getString(R.string.title_share)) : intent);
    }

    @Override
    public ArrayList<String> getSharingApps() {
        // Builds a sample text/plain ACTION_SEND intent only to ask which installed apps can
        // handle it; the intent is never started, so its text is never sent.
        Intent shareTestIntent = new Intent();
        shareTestIntent.setAction(android.content.Intent.ACTION_SEND);
        shareTestIntent.putExtra(Intent.EXTRA_TEXT, "Hey i'am a chayns App");
        shareTestIntent.setType("text/plain");
        return PackageUtils.getShareAppsPackageName(webView.getActivity(), shareTestIntent);
    }

    @Override
    public void setIsChaynsTapp() {
        // Flags the web view as showing a website of its own kind.
        webView.setIsChaynsWebsite(true);
    }

    @Override
    public GlobalInformation getGlobalInformation() {
        // Uses the app's own model class, written out in full because the interface's
        // GlobalInformation type is imported under the same simple name.
        return new com.Renrivo.android.slitte.data.model.GlobalInformation(webView.getTab());
    }

    /**
     * Upload a file chosen with a file chooser
     * @param serverUrl => Url from Chaynserver. Needed to upload the file
     * @param mimeType => mime type of the selectable files, e.g. video/* to upload only videos
     * @param callback => receives the upload response
     */
    @Override
    public void uploadFile(String serverUrl, String mimeType, final Callback<FileUploadCall.Response> callback) {


        if (mimeType.equals("image/*")) {
            PermissionManager.checkPermission(this.webView.getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean Value) {
                    if (Value) {
                        // The server URL and callback are stored before the launch so the upload
                        // step can find them.
                        webView.setFileUploadServerUrl(serverUrl);
                        webView.setCallback(ChaynsWebViewCallback.FILE_CHOOSER, new IValueCallback<FileUploadResponse>() {
                            @Override
                            public void callback(FileUploadResponse value) {
                                // Each FileUploadResponse, including null, is wrapped in a
                                // FileUploadCall.Response before it reaches the caller.
                                callback.callback(new FileUploadCall.Response(value));
                            }
                        });

                        Intent gallerypickintent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        gallerypickintent.setType(mimeType);

                        Intent takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File newdir = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg"));

                        try {
                            File.createTempFile("cache.jpg", null, new File(FileManager.getAppPath(SlitteApp.getAppContext()) + "/images/cameratemp"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Uri ouputFile = Uri.fromFile(newdir);
                        takephoto.putExtra(MediaStore.EXTRA_OUTPUT, ouputFile);

                        String filechooser = SlitteApp.getAppContext().getResources().getString(R.string.chaynscall_file_chooser);

                        Intent chooserIntent = Intent.createChooser(gallerypickintent, filechooser);

                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takephoto});

                        webView.setIsChoosePicture(true);
                        // The same chooser as in takePictureAndUpload, launched with a different
                        // request code so its result is treated as a file upload.
                        webView.getActivity().startActivityForResult(chooserIntent, INTENT_FILE_CHOOSER_IMAGE);
                    } else
                        callback.callback(null);
                }
            });
        } else {
            PermissionManager.checkPermission(this.webView.getActivity(), PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean Value) {
                    if (Value) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType(mimeType);
                        // CATEGORY_OPENABLE limits the picker to content that can be opened as a
                        // stream.
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        try {
                            // Here the picker is started first, and the URL and callback are
                            // stored only if the start did not throw. With no handling app, the
                            // caller gets a Response wrapping null at once, and no callback is
                            // left registered.
                            webView.getActivity().startActivityForResult(Intent.createChooser(intent, "Platzhalter"), INTENT_FILE_CHOOSER);
                            webView.setFileUploadServerUrl(serverUrl);
                            webView.setCallback(ChaynsWebViewCallback.FILE_CHOOSER, new IValueCallback<FileUploadResponse>() {
                                @Override
                                public void callback(FileUploadResponse value) {
                                    callback.callback(new FileUploadCall.Response(value));
                                }
                            });
                        } catch (ActivityNotFoundException ex) {
                            callback.callback(new FileUploadCall.Response(null));
                        }
                    } else
                        callback.callback(new FileUploadCall.Response(null));
                }
            });
        }
    }

    @Override
    public ArrayList<JsonPushEventModel> getLastPushNotifications() {
        // Returns null when there is no web view, no tab or a tapp ID of 0 or less; otherwise it
        // queries grouped notifications keyed by the tapp ID's decimal string.
        if (webView != null && webView.getTab() != null && webView.getTab().getTappID() > 0) {
            return C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications(String.valueOf(webView.getTab().getTappID()));
        }
        return null;
    }

    @Override
    public void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE type, final Callback<String> callback) {

    }

    @Override
    public void refreshData(int type, Callback<RefreshDataCall.DATA_TYPE> callback) {
        // The type is a bit mask, so one call can trigger both refreshes, location first. Each
        // flag starts its service and then answers the callback at once, before any data arrives.
        // A mask with neither bit set does nothing and never calls back.
        if((RefreshDataCall.DATA_TYPE.LOCATION_DATA.getValue() & type) != 0) {
            Intent intent = DataIntentFactory.createDataRequestIntent(eDataTypes.LocationSettings);
            SlitteApp.getAppContext().startService(intent);
            callback.callback(RefreshDataCall.DATA_TYPE.LOCATION_DATA);
        }
        if((RefreshDataCall.DATA_TYPE.USER_DATA.getValue() & type) != 0) {
            Intent intent = DataIntentFactory.createDataRequestIntent(eDataTypes.UserSettings);
            SlitteApp.getAppContext().startService(intent);
            callback.callback(RefreshDataCall.DATA_TYPE.USER_DATA);
        }
    }
}
