/*
 * Base activity that themes the action bar, status bar and recents entry from ColorManager, times
 * how long the current tapp stays selected and logs that span through LoggingManager once the app
 * leaves the foreground. Activity results pass first to a CallbackManager, and then image and file
 * chooser results are turned into a local path on a worker thread and uploaded through
 * SlitteDataConnector. Cancels and failures are reported on EventBus as OnChoosePictureEvent or
 * OnFileUploadResultEvent. Subclasses supply upload options and the upload server through
 * IActivityResult, may assign m_waitCursor for the progress helpers, and may set result data that
 * finish returns as JSON. The resumeFromBackground flag is shared between onResume on the main
 * thread and the background task queued in onStop.
 */
package com.Renrivo.android.slitte;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.LocaleHelper;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.service.LocationTrackingService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.facebook.CallbackManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class BaseFragmentActivity extends AppCompatActivity
{
    /**
     * Keys for Intent extras. Of these, this class itself reads only
     * INTENT_EXTRA_ANIMATION_BOTTOM, and only checks whether it is present, not its value.
     */
    public static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
    public static final String INTENT_EXTRA_URL_EXTERN = "INTENT_EXTRA_URL_EXTERN";
    public static final String INTENT_EXTRA_ANIMATION_BOTTOM = "INTENT_EXTRA_ANIMATION_BOTTOM";
    public static final String INTENT_NOPUSHNOTIFICATION = "INTENT_NOPUSHNOTIFICATION";
    public static final String INTENT_MAIN_COLOR = "INTENT_MAIN_COLOR";
    public static final String INTENT_LOGIN = "INTENT_LOGIN";
    public static final String INTENT_COLOR_MODE = "INTENT_COLOR_MODE";
    public static final String INTENT_EXCLUSIVE = "INTENT_EXCLUSIVE";
    public static final String INTENT_SITEID = "INTENT_SITEID";
    public static final String TAPP_ID_URL = "TAPP_ID_URL";
    public static final String TAPP_ADDITIONAL_PARAM = "TAPP_ADDITIONAL_PARAM";

    /**
     * Key under which finish stores the JSON form of m_chaynsCallResultData in the result Intent.
     */
    public static final String BUNDLE_RESULT_OBJECT = "BUNDLE_RESULT_OBJECT";
    public static String INTENT_ACTION_RECREATE_ACTIVITY = "INTENT_ACTION_RECREATE_ACTIVITY";
    /**
     * Results with this request code are skipped entirely by onActivityResult, apart from being
     * forwarded to the CallbackManager.
     */
    public static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 3453;

    /**
     * Volatile because the onStop background task writes it on a worker thread and onResume reads
     * it on the main thread. It starts true, so the first onResume records a selection time.
     */
    private volatile boolean resumeFromBackground = true;

    /**
     * Subclasses assign this view. While it is null, showProgressBar and hideProgressBar do
     * nothing.
     */
    protected ProgressBar m_waitCursor;


    /**
     * Set in onCreate when the activity was opened with the bottom animation extra, so that
     * onPause plays the matching reverse transition.
     */
    private boolean finishAnimation;

    /**
     * Result payload set through setChaynsCallResultData. When it is null, finish returns an empty
     * extras bundle.
     */
    private CloseInternalURLCall.CloseInternalURLCallData m_chaynsCallResultData;

    /**
     * Callback that a subclass registers so uploads can ask for image options and a server. The
     * methods are called from worker threads. When no callback is set, null options and a null
     * server are passed on. getSnackbarContainer is not called in this class.
     */
    public interface IActivityResult {
        UploadImageCall.Options getImageOptions();

        String getFileUploadServer();

        View getSnackbarContainer();
    }

    private IActivityResult m_activityResult;
    /**
     * Receives every activity result before the request-code dispatch in onActivityResult.
     */
    private CallbackManager m_callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.enter();
        super.onCreate(savedInstanceState);

        // The action bar can be absent, depending on the theme, so every call on it is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getINSTANCE().getToolbar()));
        }

        // Must exist before any result arrives, because onActivityResult calls it without a null
        // check.
        m_callbackManager = CallbackManager.Factory.create();

        // setStatusBarColor and TaskDescription exist only from API 21, so older devices keep the
        // default status bar and recents entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(ColorManager.getINSTANCE().getStatusBar());

            // Create the TaskDescription
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_286x286);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
                    getString(R.string.location_name),
                    bm,
                    ColorManager.getINSTANCE().getToolbar());
            // Set the TaskDescription
            setTaskDescription(taskDesc);
        }

        // Only the presence of the extra counts. The open transition slides in and scales the
        // previous screen, and finishAnimation makes onPause apply the reverse pair.
        if (getIntent() != null && getIntent().hasExtra(INTENT_EXTRA_ANIMATION_BOTTOM))
        {
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
            finishAnimation = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onPause runs on every pause, not only when finishing, so the reverse transition override
        // is applied each time the activity is paused.
        if (finishAnimation)
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }



    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume, or the first after onStop found the app in the background, the
        // current time is stamped as the tapp selection start. For example, a stamp at t=1000 ms
        // and a background stop at t=61000 ms log a duration of 60000 ms.
        if( resumeFromBackground ) {
            resumeFromBackground = false;
            TabManager.getINSTANCE().setCurrentTappSelected( System.currentTimeMillis() );
        }

        // The settings are stored as JSON under this key. Gson returns null for an empty string,
        // which the null check below covers. The tracking service is restarted with the stored
        // interval, distance, provider and post URL only when it is not already running.
        if (Preferences.exists(this.getApplicationContext(), "PREF_LOCATION_TRACKING_SETTINGS")) {

            ChaynsGeoLocationFactory.LocationTrackingSettings trackingSettings = new Gson().fromJson(Preferences.getPreference(this.getApplicationContext(), "PREF_LOCATION_TRACKING_SETTINGS", ""), ChaynsGeoLocationFactory.LocationTrackingSettings.class);
            if (trackingSettings != null) {
                if (!LocationTrackingService.isRunning()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_INTERVAL", trackingSettings.getInterval());
                    bundle.putFloat("EXTRA_DISTANCE", trackingSettings.getDistance());
                    bundle.putInt("EXTRA_PROVIDER", trackingSettings.getTrackingType());
                    bundle.putString("EXTRA_POST_URL", trackingSettings.getPostUrl());

                    // Started with the application context, so the service does not hold on to
                    // this activity.
                    Intent intent = new Intent(SlitteApp.getAppContext(), LocationTrackingService.class);
                    intent.putExtras(bundle);
                    SlitteApp.getAppContext().startService(intent);
                }
            }
        }
    }


    /**
     * The check below is queued before super.onStop and runs later on a worker thread. Stopping
     * one activity while another of the app's activities is in front only flushes the logs. A real
     * move to the background also logs the selection span and re-arms resumeFromBackground.
     */
    @Override
    protected void onStop() {

        TaskExecutor.executeAsyncTask(new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Logger.enter();

                int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                long currentTappSelected = TabManager.getINSTANCE().getCurrentTappSelected();

                ActivityManager activityManager = (ActivityManager) BaseFragmentActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                // A null process list is treated like being in the background: the span is logged
                // and the flag is set. The try/finally there makes sure forceSend still runs if
                // logging throws.
                if (appProcesses != null) {
                    final String packageName = BaseFragmentActivity.this.getPackageName();
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        // Only a process whose name equals the package name, meaning the main
                        // process, counts as the app being in the foreground.
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                            LoggingManager.getINSTANCE().forceSend();
                            return null;
                        }
                    }

                    // A tapp id of 0 means none is selected, so no duration entry is written. The
                    // duration is the time now minus the stamp set in onResume.
                    if (currentTappId != 0) {
                        LoggingManager.getINSTANCE().log(new BaseBuilder(String.class, LogLevel.INFORMATION, System.currentTimeMillis() - currentTappSelected, currentTappId));
                    }

                    // Makes the next onResume stamp a new selection start, because the app came
                    // back from the background.
                    resumeFromBackground = true;
                    LoggingManager.getINSTANCE().forceSend();
                }
                else {

                    try {
                        if (currentTappId != 0) {
                            LoggingManager.getINSTANCE().log(new BaseBuilder(String.class, LogLevel.INFORMATION, System.currentTimeMillis() - currentTappSelected, currentTappId));
                        }

                        resumeFromBackground = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        LoggingManager.getINSTANCE().forceSend();
                    }
                }

                return null;
            }
        }, new Void[0]);

        super.onStop();
    }

    /**
     * Should be called before a chooser result arrives, because the worker threads in
     * onActivityResult read m_activityResult at upload time.
     */
    protected void setActivityResultInterface(IActivityResult iActivityResult)
    {
        m_activityResult = iActivityResult;
    }

    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }

    /**
     * Every result is forwarded to the CallbackManager first. After that, only the image chooser
     * codes and the two file chooser codes are handled, each on a worker thread because of the
     * content queries, file copies and uploads.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        m_callbackManager.onActivityResult(requestCode, resultCode, data);

        // Request 8247 is an image pick or camera result that is uploaded as a taken picture with
        // the image options; 8248 and 8249 upload a plain file to the file upload server. Results
        // for REQUEST_CODE_RECOVER_PLAY_SERVICES are ignored here.
        // 8250 (TAKE_PHOTO) is a camera result, uploaded as 8247 is.
        if (requestCode == ChaynsDataFactory.INTENT_IMAGE_CHOOSER || requestCode == ChaynsDataFactory.INTENT_IMAGE_CHOOSER_WITH_RESPONSE) {
            // A result other than OK posts OnChoosePictureEvent with null, so listeners learn that
            // no picture was chosen.
            if (resultCode == Activity.RESULT_OK)
            {
                TaskExecutor.executeAsynchronous(new Runnable()  {
                    @Override
                    public void run()
                    {
                        // path can stay null if each lookup fails or throws. sendTakenPicture is
                        // still called with that null path.
                        String path = null;
                        try
                        {
                            // If this is null, the picture is saved in the path we opened it
                            if (data == null || data.getData() == null) {
                                path = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg");
                            } else {
                                Uri uri = data.getData();
                                // this is for handling files picked from gallery (for example google photos)
                                String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                                // The query uses the Uri as delivered, before the gallery3d prefix
                                // rewrite below.
                                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

                                // rewrite gallery3d url to the google provider
                                if (uri.toString().startsWith("content://com.android.gallery3d.provider") || uri.toString().startsWith("content://com.google.android.gallery3d")) {
                                    // Replacing the gallery3d prefix makes both provider spellings
                                    // match the single check below and in copyToFile.
                                    uri = Uri.parse(uri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
                                }

                                if (cursor != null) {
                                    try {
                                    // The cursor is moved to its first row before any column is
                                    // read.
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    if (uri.toString().startsWith("content://com.google.android.gallery3d") || uri.toString().startsWith("content://com.google.android.apps.photos.content")) {
                                        // A photos-provider Uri is copied to cache.png only when
                                        // the display name column exists. Otherwise path stays
                                        // null.
                                        if (cursor.getColumnIndex("_display_name") != -1) {
                                            // picture from google photos
                                            path = copyToFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.png"), uri);
                                        }
                                    } else {
                                        // default picture
                                        path = cursor.getString(columnIndex);
                                    }
                                    } finally {
                                        // Closed in finally, so the cursor is released even if
                                        // copyToFile or getString throws.
                                        cursor.close();
                                    }
                                } else if (uri != null && uri.toString().length() > 0) {
                                    // unknown picture
                                    path = copyToFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.png"), uri);
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions are only printed. The upload below still runs with
                            // whatever path was set, possibly null.
                            e.printStackTrace();
                        }

                        // Stays null when no IActivityResult is registered.
                        UploadImageCall.Options options = null;

                        if(m_activityResult != null)
                        {
                            options = m_activityResult.getImageOptions();
                        }

                        // upload image to chayns
                        new SlitteDataConnector().sendTakenPicture(path, options);
                    }
                });

            }
            else
            {
                EventBus.getInstance().post(new OnChoosePictureEvent(null));
            }
        }
        else if( requestCode != REQUEST_CODE_RECOVER_PLAY_SERVICES ) {

            // Plain file pick: the Uri is resolved to a path by FileManager.getPath and uploaded
            // to the server named by the callback, or to a null server when no callback is set.
            if (requestCode == ChaynsDataFactory.INTENT_FILE_CHOOSER) {
                if (resultCode == Activity.RESULT_OK) {

                    TaskExecutor.executeAsynchronous( new Runnable() {
                        @Override
                        public void run() {

                            // data is not null-checked here, unlike 8247 and 8249; a null data
                            // throws inside the try, so the catch posts an empty
                            // OnFileUploadResultEvent for that case.
                            try {
                                Uri uri = data.getData();
                                String path = FileManager.getPath(SlitteApp.getAppContext(), uri);

                                // upload file to chayns
                                new SlitteDataConnector().sendFile(path, m_activityResult != null ? m_activityResult.getFileUploadServer() : null);
                            } catch (Exception e) {
                                e.printStackTrace();

                                EventBus.getInstance().post(new OnFileUploadResultEvent());
                            }
                        }
                    } );
                } else {
                    // A cancelled or failed pick is reported as an OnFileUploadResultEvent with no
                    // content.
                    EventBus.getInstance().post(new OnFileUploadResultEvent());
                }
            } else if (requestCode == ChaynsDataFactory.INTENT_FILE_CHOOSER_IMAGE) {
                // Image pick uploaded as a plain file. It resolves the path the way the image
                // chooser branch does, but a path read straight from the cursor is sent only after
                // the storage permission check.
                if (resultCode == Activity.RESULT_OK) {

                    TaskExecutor.executeAsynchronous( new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String path = null;
                                // uri keeps the Uri as delivered, not the rewritten one, for the
                                // FileManager.getPath fallback used when no path was found.
                                Uri uri = null;
                                // If this is null, the picture is saved in the path we opened it
                                if (data == null || data.getData() == null) {
                                    path = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg");
                                } else {
                                    Uri selectedImage = data.getData();
                                    uri = selectedImage;
                                    // this is for handling files picked from gallery (for example google photos)
                                    String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                                    // rewrite gallery3d url to the google provider
                                    if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider") || selectedImage.toString().startsWith("content://com.google.android.gallery3d")) {
                                        // Same prefix rewrite as in the image chooser branch,
                                        // applied only to selectedImage and not to uri.
                                        selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
                                    }

                                    if (cursor != null) {
                                        try {
                                        cursor.moveToFirst();
                                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                        if (selectedImage.toString().startsWith("content://com.google.android.gallery3d") || selectedImage.toString().startsWith("content://com.google.android.apps.photos.content")) {
                                            // Without a display name column no copy is made, so
                                            // path stays null and the fallback below resolves uri
                                            // instead.
                                            if (cursor.getColumnIndex("_display_name") != -1) {
                                                // picture from google photos
                                                path = copyToFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.png"), selectedImage);
                                            }
                                        } else {
                                            // default picture
                                            path = cursor.getString(columnIndex);

                                            // Final copies, because the permission callback
                                            // captures them.
                                            final String pathFinal = path;
                                            final Uri uriFinal = uri;

                                            // upload image to chayns
                                            PermissionManager.checkPermission(BaseFragmentActivity.this, PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
                                                @Override
                                                public void callback(Boolean Value) {
                                                    if(Value) {

                                                        if (!TextUtils.isEmpty(pathFinal)) {
                                                            new SlitteDataConnector().sendFile(pathFinal, m_activityResult != null ? m_activityResult.getFileUploadServer() : null);
                                                        } else if (uriFinal != null) {
                                                            String path = FileManager.getPath(SlitteApp.getAppContext(), uriFinal);
                                                            new SlitteDataConnector().sendFile(path, m_activityResult != null ? m_activityResult.getFileUploadServer() : null);
                                                        } else {
                                                            EventBus.getInstance().post(new OnFileUploadResultEvent());
                                                        }
                                                    } else {
                                                        EventBus.getInstance().post(new OnFileUploadResultEvent());
                                                    }
                                                }
                                            });
                                            // Returning here skips the shared upload below, so the
                                            // file is not sent a second time. The finally block
                                            // still closes the cursor.
                                            return;
                                        }
                                        } finally {
                                            cursor.close();
                                        }
                                    } else if (selectedImage != null && selectedImage.toString().length() > 0) {
                                        // unknown picture
                                        path = copyToFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.png"), selectedImage);
                                    }
                                }

                                // upload image to chayns
                                if (!TextUtils.isEmpty(path)) {
                                    new SlitteDataConnector().sendFile(path, m_activityResult != null ? m_activityResult.getFileUploadServer() : null);
                                } else if (uri != null) {
                                    path = FileManager.getPath(SlitteApp.getAppContext(), uri);
                                    new SlitteDataConnector().sendFile(path, m_activityResult != null ? m_activityResult.getFileUploadServer() : null);
                                } else {
                                    EventBus.getInstance().post(new OnFileUploadResultEvent());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                // Any exception in this branch, including one from copyToFile or
                                // getPath, becomes an empty OnFileUploadResultEvent, so listeners
                                // are not left waiting.
                                EventBus.getInstance().post(new OnFileUploadResultEvent());
                            }
                        }
                    } );
                } else {
                    EventBus.getInstance().post(new OnFileUploadResultEvent());
                }
            }

        }
    }

    /**
     * The never-ask-again flag for fine location is updated before the result is passed on to
     * PermissionManager, so its handlers see the current flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Remembers whether the user chose "never ask again" for fine location, since the system
        // then stops showing rationale for it. This runs only for results that include fine
        // location.
        if (permissions != null && Arrays.asList(permissions).contains(Manifest.permission.ACCESS_FINE_LOCATION))
            PermissionManager.setGeoNeverShowAgain(!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION));

        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The result is always RESULT_OK, even when nothing was set. For example, with no call result
     * data the Intent carries an empty bundle. With data, it carries BUNDLE_RESULT_OBJECT holding
     * the Gson JSON of that object.
     */
    @Override
    public void finish()
    {
        Bundle data = new Bundle();

        if( m_chaynsCallResultData != null )
        {
            data.putString(BUNDLE_RESULT_OBJECT, new Gson().toJson(m_chaynsCallResultData));
        }

        Intent intent = new Intent();
        intent.putExtras(data);
        this.setResult(RESULT_OK,intent);
        super.finish();
    }

    /**
     * The context is wrapped with the custom language before super.attachBaseContext, so resources
     * for this activity load in that locale. An empty or null language keeps the system locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        String l = LocaleHelper.getCustomLanguage( newBase );

        if( !TextUtils.isEmpty( l ) )
        {
            newBase = LocaleHelper.wrap( newBase, l );
        }

        super.attachBaseContext(newBase);

    }

    /**
     * Copies the content at the given Uri into the file at the given path and returns that file's
     * absolute path, or null if opening, reading or writing fails. Google gallery and Google
     * Photos content Uris are read through the content resolver; any other Uri is opened as a
     * java.net.URL, so it must be a scheme URL can open (a content Uri there throws and yields
     * null).
     */
    private String copyToFile( String path, Uri url){

        // FileOutputStream replaces any existing content at this path. Callers pass the shared
        // cache.png path, so each copy overwrites the previous one.
        File f = new File( path );
        InputStream input = null;
        OutputStream output = null;
        try {
            // These prefixes are the rewritten forms that the callers produce, so only those
            // providers go through the content resolver.
            if( url.toString().startsWith("content://com.google.android.gallery3d")
                    || url.toString().startsWith("content://com.google.android.apps.photos.content")){
                input = getContentResolver().openInputStream(url);
            }else {
                URL urlcon = new URL(url.toString());
                input = urlcon.openStream();
            }
            output = new FileOutputStream( f );

            // Copies in chunks of up to 1024 bytes, writing exactly count bytes each time until
            // read returns -1.
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields null, and the finally block still closes both streams.
            return null;
        } finally {
            if( output != null ){
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if( input != null ){
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * The work is posted to the view's queue, so this can be called from worker threads. The bar
     * becomes visible with a fade-in.
     */
    public void showProgressBar()
    {
        if( m_waitCursor != null )
        {
            m_waitCursor.post(new Runnable() {
                @Override
                public void run() {
                    Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);

                    m_waitCursor.setVisibility(View.VISIBLE);
                    m_waitCursor.setAnimation(anim);
                }
            });
        }
    }

    /**
     * Posted like showProgressBar. The fade-out is set only when the bar is visible, and the bar
     * is then hidden with GONE in either case.
     */
    public void hideProgressBar()
    {
        if( m_waitCursor != null )
        {
            m_waitCursor.post(new Runnable() {
                @Override
                public void run() {
                    if( m_waitCursor.getVisibility() == View.VISIBLE )
                    {
                        Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);
                        m_waitCursor.setAnimation(anim);
                    }

                    m_waitCursor.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Stored until finish, which serializes it into the result Intent.
     */
    public void setChaynsCallResultData(CloseInternalURLCall.CloseInternalURLCallData _object) {
        m_chaynsCallResultData = _object;
    }

    /**
     * Looks up customViewContainer in the current layout. findViewById returns null when the
     * layout lacks that id.
     */
    public FrameLayout getHTML5VideoContainer()
    {
        return (FrameLayout) findViewById(R.id.customViewContainer);
    }

    /**
     * Returns the callback set by setActivityResultInterface, or null when none was set.
     */
    public IActivityResult getActivityResult() {
        return m_activityResult;
    }

}
