/*
 * Reads and writes small text files in the app's private storage, plus one file in shared external
 * storage. There are two routes. writeFile and readFileInternalStorage go by name through
 * Context.openFileOutput and openFileInput. fileExist, deleteFile, readLocalArticles and
 * storeDataLocally instead build File objects under filesDir, the data directory's files folder.
 * storeDataLocally writes a value's toString() under a key, and readLocalArticles parses
 * articles.json back into Articles with Gson, so the two only round-trip when the stored text is a
 * JSON array. Most failures are caught, printed and turned into a default or a no-op.
 */
package com.quavetia.gondwana.backupUtils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.gondwana.models.Articles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <h1>AppFileManager</h1>
 * <p>
 *     This is a simple file manager for your application, it just
 *     handles reading and writing of file both internal and external files.
 *
 *     Android provides two major types of local storage - internal and external,
 *     using which you can store your files in app sand box or shared shared storage of device
 * </p>
 *
 */

public class AppFileManager {
    public final String logTag = AppFileManager.class.getSimpleName();
    public Context context;
    /**
     * Default name used by the View-taking helpers and by readFileInternalStorage;
     * Context.openFileOutput and openFileInput resolve it, not filesDir.
     */
    public String fileName = "filename";
    public File filesDir;

    public AppFileManager(Context context) {
        this.context = context;
        // Built from dataDir plus files rather than from Context.getFilesDir(), and not created
        // here; fileExist and storeDataLocally make it when it is missing.
        this.filesDir = new File(this.context.getApplicationInfo().dataDir,
                "files");
    }

    public static AppFileManager getInstance(Context context){
        return new AppFileManager(context);
    }

    /**
     * MODE_APPEND adds to the end of an existing file and MODE_PRIVATE replaces its contents; both
     * create the file if it is absent. Text is encoded with the platform default charset, and any
     * failure is only printed, so the caller never learns whether the write worked.
     */
    public final void writeFile(String fileName, String content, boolean append) {
        try {
            FileOutputStream fileOutputStream;

            if (append) {
                fileOutputStream = context.openFileOutput(fileName, Context.MODE_APPEND);
            } else {
                fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            }

            fileOutputStream.write(content.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeFileInternalStorage(View view) {
        String data = "Get upto 20% off mobile @ xyx shop \n Get upto 30% off on appliances @ yuu shop";
        writeFile(fileName, data, false);
    }

    /**
     * After writeFileInternalStorage, this leaves both texts in the file back to back with no
     * separator between them.
     */
    public void appendFileInternalStorage(View view) {
        String data = "Get upto 50% off fashion @ xyx shop \n Get upto 80% off on beauty @ yuu shop";
        writeFile(fileName, data, true);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void createTemporaryFile(View view) {
        try {
            // With a null suffix the name is the prefix plus random digits plus .tmp, and it sits
            // in the cache directory, which the system may clear when space runs low.
            File tempFile = File.createTempFile("couponstemp", null, context.getCacheDir());

            String fileContent = "Get upto 50% off shoes @ xyx shop \n Get upto 80% off on shirts @ yuu shop";
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            fileOutputStream.write(fileContent.getBytes());

            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a regular file by that name exists under filesDir and delete()
     * succeeds; a missing name, a directory or a failed delete gives false. The fileExist check
     * also creates filesDir if it is absent.
     */
    public boolean deleteFile(String fileRef) {
       try {
           File fileToDelete = new File(filesDir, fileRef);

           if (fileExist(fileRef)) {
               return fileToDelete.delete();
           }

       } catch (Exception e){
           e.printStackTrace();
       }

        return false;
    }

    public boolean fileExist(String fileRef) {
        boolean result = false;

        try {
            File file = new File(filesDir, fileRef);
            // filesDir is made as a side effect of checking; mkdir makes only this last level and
            // relies on the data directory already existing.
            if (!filesDir.exists()) {
                if (filesDir.mkdir()) {
                    Log.d(logTag, "Local directory doesn't exist, created!");
                }
            }

            if (file.exists()) {
                if(file.isFile()) {
                    result = true;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }


    public void readFileInternalStorage() {
        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line = bufferedReader.readLine();
            StringBuffer stringBuffer = new StringBuffer();

            // readLine drops line breaks, so a file holding a, a newline, then b is gathered as
            // ab.
            while (line != null) {
                stringBuffer.append(line);
                line = bufferedReader.readLine();
            }
            bufferedReader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void writeFileExternalStorage(View view) {
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return;
        }

        File externalFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "exFile");

        try {
            //noinspection ResultOfMethodCallIgnored
            externalFile.createNewFile();
            // createNewFile does nothing when the file is already there, and the stream opens in
            // append mode, so each call adds the text after what earlier calls wrote; if the
            // Documents directory is absent, the resulting IOException is caught.
            FileOutputStream fileOutputStream = new FileOutputStream(externalFile, true);
            String data = "Get 2% cashback on all purchases from xyz \n Get 10% cashback on travel from dhhs shop";
            fileOutputStream.write(data.getBytes());

            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //read saved articles from local file
    public List<Articles> readLocalArticles() {
        // Starting empty means a missing file, a read error, empty content or unparseable JSON all
        // return an empty list rather than null.
        List<Articles> list = new ArrayList<>();

        if (fileExist("articles.json")) {
            String content = null;
            try {

                File file = new File(filesDir, "articles.json");
                InputStream inputStream = new FileInputStream(file);

                StringBuilder stringBuilder = new StringBuilder();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String receiveString;

                // Lines are joined without their breaks; valid JSON stays valid, since breaks can
                // only sit between tokens and never unescaped inside strings.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                content = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (content != null && !content.isEmpty()) {
                try {
                    Log.d(logTag, content);
                    // The anonymous TypeToken subclass keeps the ArrayList<Articles> element type
                    // at runtime, which Gson needs to build Articles objects rather than generic
                    // maps.
                    list = new Gson().fromJson(content, new TypeToken<ArrayList<Articles>>() {
                    }.getType());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    //save data to a file in the app's files directory, replacing an old one
    public void storeDataLocally(String key, Object value) {

        try {
            // key is a file name under filesDir, and value is written through toString(). Any old
            // file is replaced.
            // filesDir is made first, as a fresh app has none yet.
            filesDir.mkdirs();
            File file = new File(filesDir, key);

            // Either branch ends with an empty or missing file that FileWriter then creates and
            // fills, so no old content survives.
            if (file.exists()) {
                Log.d(logTag, "deleting old file");
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            } else if (!file.exists()) {
                Log.d(logTag, "new file created as " + file.toString());
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }

            Log.d(logTag, "writing data to file at " + file.getCanonicalPath());
            FileWriter fileWriter = new FileWriter(file);
            // A null value throws NullPointerException here; the IOException catch does not handle
            // it, so it propagates out of the method.
            String data = value.toString();
            fileWriter.write(data);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
