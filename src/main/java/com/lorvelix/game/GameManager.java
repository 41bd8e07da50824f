/*
 * Manages downloaded game packages under the storage root, with one folder per game and version
 * named "<gameId>_<version>". For gameId "wolf" and version "3", that gives the folder "wolf_3"
 * and the temporary file "temp_wolf_3". downloadGame first deletes the folders of other versions
 * of the game and then downloads into the temporary path. When the download completes it copies
 * the file into the version folder and only then writes an empty marker file there. isDownloaded
 * checks nothing but that marker, so a folder without it counts as not downloaded.
 */
package com.lorvelix.game;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.callback.ProgressCallback;
import com.lorvelix.callback.RequestListener;
import com.lorvelix.network.http.data.BaseRequest;
import com.lorvelix.transfer.download.DownloadManager;
import com.lorvelix.util.FileUtil;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameManager {

    private static List<String> pendingKeys = Collections.synchronizedList(new ArrayList<String>());


    /**
     * The directory is only logged; the answer comes from the marker file alone.
     */
    public boolean isDownloaded(String gameId, String version){
        Logger.verbose("GameManager--->", getGameDirectory(gameId, version));
        return new File(getMarkerFile(gameId, version)).exists();
    }

    /**
     * No separator is added here, so the root value must end with one for the folder name to land
     * inside it.
     */
    public String getGameDirectory(String gameId, String version){
        return StorageUtils.getRootDir() + getGameFolderName(gameId, version);
    }

    // 标记文件，存在即表示该版本已下载完成
    private String getMarkerFile(String gameId, String version){
        return getGameDirectory(gameId, version) + "/e.e";
    }

    /**
     * removeOldVersions finds sibling versions through the "<gameId>_" prefix this name starts
     * with.
     */
    public String getGameFolderName(String gameId, String version){
        return gameId + "_" + version;
    }

    /**
     * Deletes every root entry that starts with "<gameId>_" except the folder of the given
     * version. Temporary files start with "temp_", so they are never matched.
     */
    public void removeOldVersions(String gameId, String version){
        File file = new File(StorageUtils.getRootDir());
        String[] fileNames = file.list();
        for(String item : fileNames){
            if(item.startsWith(gameId + "_") && !item.equals(getGameFolderName(gameId, version))){
                StorageUtils.deleteFile(new File(StorageUtils.getRootDir() + item));
            }
        }
    }

    /**
     * Creates the marker only when it is absent, so repeated calls do nothing more. An IOException
     * is printed and swallowed, and isDownloaded then stays false.
     */
    public void createMarkerFile(String gameId, String version){
        File markerFile = new File(getMarkerFile(gameId, version));
        if(!markerFile.exists()){
            try {
                markerFile.createNewFile();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * On success the callback receives the folder name, such as "wolf_3"; on failure it receives a
     * fixed message.
     */
    public void downloadGame(String url, final String gameId, final String version, final NetCallback<String, String> callback){
        final String tempPath = StorageUtils.getRootDir() + "temp_" + getGameFolderName(gameId, version);
        Logger.verbose("GameManager--->", "开始下载" + gameId + ">>>" + version + "\nurl>>>" + url);
        final File tempFile = new File(tempPath);
        // Registers the temporary file for deletion when the VM terminates normally.
        tempFile.deleteOnExit();
        // Other versions are removed before the transfer starts, so a failed download can leave
        // the game with no version on disk.
        removeOldVersions(gameId, version);
        DownloadManager.getInstance().downloadByUrl(tempPath, url, new RequestListener() {

            // Lets the copy, the marker and the success callback run at most once, even if
            // completion is reported more than once.
            boolean finished = false;

            @Override
            public void onRequestDone(BaseRequest request) {
                if(!finished) {
                    finished = true;
                    Logger.verbose("GameManager--->", "下载完成" + gameId + ">>>" + version);
                    // A missing temporary file after completion is reported as a failure, and no
                    // marker is written.
                    if (tempFile.exists()) {
                        // The marker is created only after copyFile returns, so isDownloaded turns
                        // true only once the copy step has run.
                        FileUtil.copyFile(tempPath, getGameDirectory(gameId, version), true);
                        createMarkerFile(gameId, version);
                        tempFile.deleteOnExit();
                        callback.onSuccess(getGameFolderName(gameId, version));
                    } else {
                        callback.onFailed("文件不存在");
                    }
                }
            }

            @Override
            public void onRequestError(BaseRequest request) {
                callback.onFailed("下载失败");
            }
        }, new ProgressCallback() {
            @Override
            public void onProgress(long total, int downloadOffset) {
                // The percentage uses long integer arithmetic: 512 of 2048 gives 25. A total of 0
                // or less logs 0 and avoids dividing by zero.
                Logger.verbose("GameManager--->","已下载>>>" + downloadOffset + "/" + total + ">>>" + (total > 0 ? downloadOffset * 100L / total : 0) + "%");
            }
        });
    }

}
