/*
 * Adds a save directory to the shared transfer model.
 */
package com.lorvelix.transfer.download;

import com.lorvelix.transfer.TransferModel;

public class DownloadModel extends TransferModel{
    public String savePath;
}
