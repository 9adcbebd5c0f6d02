/*
 * Backs up the "user_data" database to the account's server, restores it from there, and exports
 * all groups and entries as a shareable text file. Each operation runs on a new background thread
 * and reports back on the UI thread through the current context cast to BackupActivity.
 * startBackup and startRestore return at once while busy is set, and showError or notifyFinished
 * clears it. Backup closes the database, zips its file into the cache directory, uploads it and
 * reopens the database. Restore downloads the account's zip, closes the database, extracts the zip
 * over the database directory and reopens it.
 */
package app.backup;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.BackupActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import database.DictionaryDatabase;

import model.DictionaryEntry;
import model.DictionaryGroup;
import model.SearchOptions;

import net.lingala.zip4j.ZipFile;

import app.util.UserAccount;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BackupManager {

    /**
     * Set when an operation starts and cleared by showError and notifyFinished, so isBusy reports
     * whether a worker thread is still running.
     */
    private boolean busy = false;
    private Context context;
    /**
     * Set to "backup" by startBackup and exportToText and to "restore" by startRestore, and read
     * back through getOperation.
     */
    private String operation;   // "backup" | "restore"
    private static BackupManager instance;

    private BackupManager(Context context){
        this.context = context;
    }

    /**
     * Returns the zip of the database file found by getDatabasePath, or null after any exception;
     * showError has already run in that case, so callers must not report the failure again.
     */
    private File compressDatabase(){

        String db_path = context.getDatabasePath("user_data").getAbsolutePath();

        File file = new File(db_path);

        try {

            return zipFile(file);

        } catch (Exception e) {
            showError();
        }

        return null;
    }

    /**
     * Creates the shared instance on first use and swaps in the given context on every call, so
     * callbacks and casts go to whichever caller came last.
     */
    public static BackupManager getInstance(Context context){
        if (instance == null){
            instance = new BackupManager(context);
        }
        instance.context = context;

        return instance;
    }


    /**
     * Blocks on the network call, so it must run off the main thread. A null file returns false
     * without a request. The result is true only for a 2xx response, and an IOException is logged
     * and gives false.
     */
    private boolean uploadBackup(File file){

        if (file == null){
            return false;
        }

        // The target is the account's server base followed by "/storage/setData.php".
        String URL = UserAccount.getInstance(context).getServer() + "/storage/" + "setData.php";

        OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mail", UserAccount.getInstance(context).getAccount())
                .addFormDataPart("lang", context.getApplicationContext().getPackageName())
                .addFormDataPart("backup_zip" , file.getName(), RequestBody.create(file, MediaType.parse("application/zip")))
                .build();

        Request request = new Request.Builder()
                .url(URL)
                .post(requestBody)
                .build();

        boolean stored = false;
        // try-with-resources closes the response whether the status check succeeds or not.
        try (Response response = client.newCall(request).execute()) {
            stored = response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // delete the temporary zip file
        file.delete();
        return stored;
    }


    /**
     * Passes true to onOperationFinished; notifyFinished passes false, which lets the activity
     * tell a failure from a completed backup or restore.
     */
    private void showError(){
        busy = false;
        ((BackupActivity)context).runOnUiThread(() -> ((BackupActivity)context).onOperationFinished(true));
    }


    /**
     * startBackup and startRestore both pass true, which leads to onOperationFinished(false); only
     * exportToText passes false, which leads to onExportFinished.
     */
    private void notifyFinished(boolean restore){
        busy = false;
        ((BackupActivity)context).runOnUiThread(() -> {

            if (restore){
                ((BackupActivity)context).onOperationFinished(false);
            }else{
                ((BackupActivity)context).onExportFinished();
            }
        });
    }


    /**
     * Writes one entry named after the source file into a cache zip named after the account, so
     * restore's extraction recreates a file with the database's name.
     */
    private File zipFile(File fileToZip) throws IOException {

        // Create a temporary zip file
        File tmpZip = new File(context.getCacheDir(), UserAccount.getInstance(context).getAccount() + ".zip");
        // Removes any zip left by an earlier backup before it is written again.
        tmpZip.delete();

        // Closing the ZipOutputStream at the end of this block finishes the archive before the
        // file is returned.
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tmpZip)))) {

            byte[] data = new byte[2048];

            FileInputStream fi = new FileInputStream(fileToZip);
            BufferedInputStream origin = new BufferedInputStream(fi, 2048);

            try{

                ZipEntry entry = new ZipEntry(fileToZip.getName());
                zos.putNextEntry(entry);

                int count;
                // Copies in 2048-byte chunks; a 5000-byte file is read as 2048, 2048 and 904
                // bytes, then read returns -1.
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    zos.write(data, 0, count);
                }

            }finally{
                origin.close();
            }
        }

        return tmpZip;
    }


    public void startBackup(){

        if (busy) return;

        operation = "backup";
        busy = true;
        ((BackupActivity)context).showProgress();

        new Thread(() -> {

            try {
                //// close database before zipping its file
                DictionaryDatabase.getInstance(context).close();

                File file = compressDatabase();

                // The database is reopened whatever the upload result, because the reopen call
                // follows the upload.
                boolean stored = uploadBackup(file);

                //// reopen database again
                DictionaryDatabase.getInstance(context).open();

                // compressDatabase has already shown the error when it gave no file
                if (stored) {
                    notifyFinished(true);
                } else if (file != null) {
                    showError();
                }

            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }

        }).start();
    }


    public String getOperation() {
        return operation;
    }


    public boolean isBusy() {
        return busy;
    }



    /**
     * Downloads from server + "/storage_backup/" + package name + "/" + account + ".zip".
     */
    public void startRestore(){

        if (busy) return;

        operation = "restore";
        busy = true;
        ((BackupActivity)context).showProgress();

        new Thread(() -> {

            try {

                OkHttpClient client = new OkHttpClient();
                String URL = UserAccount.getInstance(context).getServer() + "/storage_backup/" + context.getApplicationContext().getPackageName() + "/" + UserAccount.getInstance(context).getAccount() + ".zip";

                Request request = new Request.Builder()
                        .header("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.0; .NET CLR 1.1.4322; .NET CLR 2.0.50215;)")
                        .url(URL)
                        .build();

                // execute blocks this worker thread until the server answers.
                Response response = client.newCall(request).execute();

                // Any status other than 200, including other 2xx codes, closes the response and
                // reports an error.
                if (response.code() != 200){
                    response.close();
                    showError();
                    return;
                }

                ResponseBody body = response.body();

                if (body != null) {

                    InputStream is = body.byteStream();

                    BufferedInputStream input = new BufferedInputStream(is);

                    // The suffix has no dot, so the temp name ends in "zip" with no extension
                    // separator.
                    File outZip = File.createTempFile("backup", "zip", context.getCacheDir());

                    OutputStream fos = new BufferedOutputStream(new FileOutputStream(outZip));

                    for(int data = input.read(); data != -1; data=input.read()){
                        fos.write(data);
                    }
                    input.close();
                    fos.close();

                    //// close database
                    DictionaryDatabase.getInstance(context).close();

                    String db_path = context.getDatabasePath("user_data").getAbsolutePath();
                    File dbFile = new File(db_path);

                    boolean restored = false;
                    try {
                        // extract the new sqlite database from zip
                        ZipFile zipFile = new ZipFile(outZip);
                        if (dbFile.getParentFile() != null) {
                            // extractAll writes each entry by name into the database directory, so
                            // the entry made by zipFile replaces the database file.
                            zipFile.extractAll(dbFile.getParentFile().toString());
                            restored = true;
                        } else {
                            showError();
                        }

                    } catch (ZipException e) {
                        showError();
                    }

                    // The UI callback is posted before the database is reopened below on this
                    // thread.
                    if (restored) {
                        notifyFinished(true);
                    }

                    //// reopen database
                    DictionaryDatabase.getInstance(context).open();

                    // set the result code for the calling activity
                    if (restored) {
                        // Result code 102 is set on the activity only after a successful
                        // extraction.
                        Intent returnIntent = new Intent();
                        ((Activity)context).setResult(102, returnIntent);
                    }


                    // Closing the body releases the connection once the download and extraction
                    // are finished.
                    body.close();

                }else{
                    showError();
                }

            } catch (IOException e) {
                e.printStackTrace();
                showError();
            }

        }).start();
    }



    /**
     * Unlike the other operations it does not check busy first. Each group becomes a "***name***"
     * line followed by "word | translation" lines. A group A holding cat/kot, followed by group B,
     * gives "***A***\ncat | kot\n\n\n***B***\n".
     */
    public void exportToText(){

        busy = true;
        operation = "backup";
        ((BackupActivity)context).showProgress();

        new Thread(() -> {

            try {

                StringBuilder sb = new StringBuilder();

                List<DictionaryGroup> groups = DictionaryDatabase.getInstance(context).getGroups(null);

                // false only for the first group, so the blank-line separator goes before every
                // later group.
                boolean first = false;

                for (DictionaryGroup group : groups){

                    if (first){
                        sb.append("\n\n");
                    }
                    first = true;

                    sb.append("***").append(group.getName()).append("***").append("\n");

                    List<DictionaryEntry> entries = DictionaryDatabase.getInstance(context).getEntries(group, "",
                            new SearchOptions("", SearchOptions.MatchMode.NAME_UP, false, true),
                            new SearchOptions("", SearchOptions.MatchMode.ALL, false, false));

                    for (DictionaryEntry entry : entries){
                        sb.append(entry.getWord()).append(" | ").append(entry.getTranslation()).append("\n");
                    }
                }


                String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());

                // The name is the localized backup string, a space, the timestamp in the device's
                // default locale, and ".txt".
                String exportFileName = context.getString(R.string.backup) + " " + currentDateandTime + ".txt";


                File outputFile = null;
                try {

                    File dir = new File(context.getCacheDir(), "txts");
                    // mkdirs returns false when the directory already exists, and that result is
                    // not checked.
                    dir.mkdirs();

                    File file = new File(dir, exportFileName);

                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // Java's UTF-16 encoder writes a byte order mark and big-endian bytes.
                        out.write(sb.toString().getBytes(StandardCharsets.UTF_16));
                    }

                    // Rebuilds the same path as file for use when sharing.
                    File path = new File(context.getCacheDir(), "txts");
                    outputFile = new File(path, exportFileName);

                } catch (IOException ex) {
                    ex.printStackTrace();
                    showError();
                    return;
                }


                if (outputFile!= null){

                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // provider's configured paths; the outer catch turns that into showError.
                    Uri contentUri = FileProvider.getUriForFile(context, "dordelin.alldict.plsk.fileprovider", outputFile);

                    if (contentUri != null) {

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // Temp permission for receiving app to read this file
                        shareIntent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                        context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                showError();
                return;
            }

            // Also reached when contentUri is null, in which case no chooser is shown but the
            // export is still reported as finished.
            notifyFinished(false);

        }).start();
    }


}
