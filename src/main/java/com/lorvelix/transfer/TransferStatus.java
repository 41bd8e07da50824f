package com.lorvelix.transfer;

/**
 * The states of a transfer, as stored in UploadSession.status.
 */
public class TransferStatus {
    public static final int PENDING = Integer.MAX_VALUE;
    public static final int FAILED = -1;
    public static final int SUCCESS = 0;
}
