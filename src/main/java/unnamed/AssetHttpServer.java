/*
 * Runs an embedded NanoHTTPD server that first offers each request to ApiInterpreter and otherwise
 * serves files: the default page from bundled assets for "/", a downloaded software update on
 * IAdea devices, or theme files read from the theme folder. The constructor starts a device-sync
 * broadcast listener thread, loads the skin theme id and only then starts listening. The static
 * flags themeBroken, defaultThemeBroken and useBackupTheme are shared by all requests and pick the
 * theme folder. serve raises the broken flags when an asset is missing and broadcasts
 * ACTION_APP_THEME_UPDATED. Any exception becomes a JSON error response whose status depends on
 * the exception type.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.webkit.MimeTypeMap;

import fi.iki.elonen.NanoHTTPD;

import java.util.Objects;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessControlException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import rs.brivirio.tiger.ApiInterpreter;
import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.ExceptionUtility;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.SecurityHelper;

public final class AssetHttpServer extends NanoHTTPD {
    public final AssetManager assets;
    public final ApiInterpreter interpreter;
    public final String basePath;
    /**
     * Static, so the theme id read by the most recent constructor call applies to every request;
     * it stays "1" until a constructor replaces it.
     */
    public static String themeId= "1";

    /**
     * serve only ever sets these two to true and nothing in this class clears them, so once both
     * are set every later non-root request goes to bundled assets.
     */
    public static boolean themeBroken;
    public static boolean defaultThemeBroken;
    /**
     * Read but never written in this class; when true it outranks both broken flags in choosing
     * the folder.
     */
    public static boolean useBackupTheme;

    /*
        useBackupTheme - use the backup copy of the themeId theme
        !themeBroken - use themeId theme
        themeBroken && !defaultThemeBroken - use default theme "1"
        themeBroken && defaultThemeBroken - use theme from assets
         */

    public AssetHttpServer(Context context, Integer listeningPort, Integer broadCastPort, String baseServicePath) throws IOException {
        super(listeningPort);
        DeviceSyncHelper syncHelper = new DeviceSyncHelper(broadCastPort, App.getDatabaseTool());
        // The listener runs on its own named, minimum-priority thread, apart from the HTTP worker
        // threads.
        Thread bt = new Thread(new BroadcastListenerTask(broadCastPort, new DeviceSyncBroadcastHandler(syncHelper), (byte)5));
        bt.setName("BROADCAST_LISTENER_THREAD");
        bt.setPriority(Thread.MIN_PRIORITY);
        bt.start();
        // Assets come from the application context, not the context argument, which is only handed
        // to ApiInterpreter.
        this.assets = App.getContext().getAssets();
        this.interpreter = new ApiInterpreter(context);
        this.basePath = baseServicePath;
        DeviceInfo info = new DeviceInfo();
        themeId = info.getSkinThemeId();
        // start() comes last so no request reaches serve before assets, interpreter and basePath
        // are assigned.
        start();
        AppLogger.infoDoublePersist("wz0", "Server address: http://%s:%d", DeviceIdHelper.getIpAddress(), listeningPort);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            // decode parameters, might contain some content
            Map<String, List<String>> parameters = NanoHTTPD.decodeParameters(session.getQueryParameterString());

            // interpret request - returns null if url is not transaction
            Response response = interpreter.interpret(session, parameters);
            // API responses return here, before the localhost check, so that check applies only to
            // file serving.
            if (response != null)
                return response;

            // throw exception if request is not from localhost
            if (!SecurityHelper.isLocalhost(session))
                throw new SecurityException("This operation is not allowed");

            String downloadSoftwareUpdatePath = "";
            boolean reloadSoftwareUpdate = false;

            // Update serving is considered only on IAdea devices and only when a non-blank
            // downloaded path appears inside the request URI.
            if(DeviceInfo.isIAdea()) {
                DeviceInfo deviceInfo = new DeviceInfo();
                downloadSoftwareUpdatePath = deviceInfo.getDownloadedSoftwareUpdatePath();
                if (downloadSoftwareUpdatePath != null && !downloadSoftwareUpdatePath.trim().isEmpty() && DeviceInfo.isIAdea() && session.getUri().contains(downloadSoftwareUpdatePath)) {
                    AppLogger.debug("wz0", "Upgrade : Build is Debug [%s] :: Session Url: [%s]", downloadSoftwareUpdatePath, session.getUri());
                    File file = new File(downloadSoftwareUpdatePath);
                    // If the recorded file is gone, a path that Utils derives from the URI is
                    // tried; reloadSoftwareUpdate is set only if one of the two files exists.
                    if (!file.exists()) {
                        downloadSoftwareUpdatePath = Utils.getAlternativeFilePath(session.getUri());
                        file = new File(downloadSoftwareUpdatePath);
                    }
                    if (file.exists()) {
                        reloadSoftwareUpdate = true;
                    }
                }
            }

            DeviceInfo deviceInfo = new DeviceInfo();
            AppLogger.debug("wz0", "Build is Debug [%b] :: Reload on : [%b] :: Session Url: [%s]", false, false, session.getUri());
            InputStream is = null;
            // The root URI always gets the default page from bundled assets, whatever the theme
            // flags say.
            if (Objects.equals(session.getUri(), "/")) {
                is = assets.open(basePath + "/" + App.getStringFromValues(ResourceIds.DEFAULT_PAGE));
            } else {
                // The update file is returned as application/octet-stream at once, skipping the
                // MIME lookup below.
                if (DeviceInfo.isIAdea() && reloadSoftwareUpdate) {
                    // serve the downloaded update file
                    AppLogger.debug("wz0", "Upgrade : Serve the DLfile [%s] :: Session Url: [%s]", downloadSoftwareUpdatePath, session.getUri());
                    File file = new File(downloadSoftwareUpdatePath);
                    InputStream inputStream = new FileInputStream(file);
                    return NanoHTTPD.newChunkedResponse(Response.Status.OK, "application/octet-stream", inputStream);
                }

                // Both themes broken: the URI minus one leading slash is opened under basePath,
                // e.g. "/assets/app.js" becomes basePath + "/assets/app.js".
                if (themeBroken && defaultThemeBroken) {
                    AppLogger.debug("wz0", "Skin : Theme is broken [%b] :: Default Theme is broken : [%b] :: Session Url: [%s]", themeBroken, defaultThemeBroken, session.getUri());
                    String sessionUri = session.getUri();
                    is = assets.open(basePath + "/" + (sessionUri.startsWith("/") ? sessionUri.substring(1) : sessionUri));
                }
                else {
                    AppLogger.debug("wz0", "Skin :Either or both are not broken :  Theme is broken [%b] :: Default Theme is broken : [%b] :: Session Url: [%s]", themeBroken, defaultThemeBroken, session.getUri());
                    //Check if theme path is located, then load it from there
                    String sessionUri = session.getUri();
                    // Drops the leading slash and every "assets/" substring, e.g.
                    // "/assets/css/a.css" becomes "css/a.css"; a URI without a leading slash is
                    // kept unchanged.
                    sessionUri = (sessionUri.startsWith("/") ? sessionUri.substring(1).replace("assets/", "") : sessionUri);
                    String filePath = App.getThemeFolderPath() + File.separator;
                    // This branch runs only when at least one theme is intact, so one of these
                    // three cases always appends a folder: the backup copy first, then the
                    // selected theme, then "1".
                    if (useBackupTheme) {
                        filePath += (themeId + "_backup" + File.separator);
                    } else if (!themeBroken) {
                        filePath += (themeId + File.separator);
                    } else if (!defaultThemeBroken) {
                        filePath += ("1" + File.separator);
                    }
                    // Captured before the URI is appended, so the containment check below compares
                    // against the theme folder itself.
                    File themeDir = new File(filePath);
                    filePath += sessionUri;
                    File file = new File(filePath);
                    // A URI that resolves outside the theme folder, such as one using "../",
                    // raises SecurityException, which the catch turns into 403.
                    if (!isWithinDirectory(themeDir, file))
                        throw new SecurityException("This operation is not allowed");
                    AppLogger.debug("wz0", "Skin : Checking File path : [%s] :: File Exists [%b] :: Session Url : [%s] ", filePath, file.exists(), session.getUri());
                    if (file.exists()) {
                        is = new FileInputStream(file);
                    } else if (session.getUri().contains("assets")) { //Avoid broadcasting the ACTION is user sending a request for something other than assets eg:- index.html
                        Intent intent = new Intent("ACTION_APP_THEME_UPDATED");
                        // Escalation: with themeId "5", the first miss sets only themeBroken and
                        // switches to folder "1"; a later miss there sets defaultThemeBroken. If
                        // themeId is "1", the first miss sets both.
                        if (themeBroken && (!defaultThemeBroken || themeId.equals("1")))
                            defaultThemeBroken = true;
                        themeBroken = true;
                        AppLogger.debug("wz0", "Skin : theme : [%s]  session : [%s] file path : [%s] and is broadcasting Selected Theme : [%b] :: Default Theme : [%b] ", themeId, session.getUri(), filePath, themeBroken, defaultThemeBroken);
                        // Restricts delivery to receivers in this app's package.
                        intent.setPackage(App.getContext().getPackageName());
                        App.getContext().sendBroadcast(intent);
                        // The fallback uses the original URI, which keeps the "assets/" segment
                        // that was stripped for the theme path.
                        sessionUri = session.getUri();
                        is = assets.open(basePath + "/" + (sessionUri.startsWith("/") ? sessionUri.substring(1) : sessionUri));
                    } else {
                        // A missing non-asset file falls back to bundled assets without touching
                        // the flags or broadcasting.
                        AppLogger.debug("wz0", "Skin : File path : [%s] :: File does not exist:: Session Url : [%s] ", filePath, session.getUri());
                        sessionUri = session.getUri();
                        is = assets.open(basePath + "/" + (sessionUri.startsWith("/") ? sessionUri.substring(1) : sessionUri));
                    }

                }
            }
            String mime;
            // The MIME type comes from the URI's extension; "js" is mapped by hand, and an
            // extension that MimeTypeMap does not know leaves mime null.
            String extention = MimeTypeMap.getFileExtensionFromUrl(session.getUri());
            if (extention != null) {
                if (extention.equals("js"))
                    mime = "application/javascript";
                else mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention);
            } else {
                mime = null;
            }
            return NanoHTTPD.newChunkedResponse(Response.Status.OK, mime, is);
        } catch (Exception e) {

            AppLogger.error("wz0", e);
            // Default is 500. Missing files, including assets that assets.open cannot find, give
            // 404; argument, parse and state errors give 400; security failures give 403.
            Response.Status status = Response.Status.INTERNAL_ERROR;
            if (e instanceof FileNotFoundException || e instanceof NoSuchElementException)
                status = Response.Status.NOT_FOUND;
            else if (e instanceof IllegalArgumentException || e instanceof UnsupportedOperationException || e instanceof ParseException || e instanceof IllegalStateException)
                status = Response.Status.BAD_REQUEST;
            else if (e instanceof AccessControlException || e instanceof SecurityException)
                status = Response.Status.FORBIDDEN;
            return NanoHTTPD.newFixedLengthResponse(status, "application/json", ExceptionUtility.parseErrorToJson(e));
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * to the directory so "/t/1" does not accept "/t/10/x"; the directory itself also passes.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return target.equals(dirPath) || target.startsWith(prefix);
    }
}
