package com.lorvelix.transfer;

/**
 * What is transferred: fileName is the storage object id, fileType its storage type (avatar,
 * moment, message, ...), status a TransferStatus value.
 */
public class TransferModel {
    public String fileName;
    public String fileType;
    public int status;
}
