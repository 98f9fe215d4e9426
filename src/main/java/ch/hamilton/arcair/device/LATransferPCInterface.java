package ch.hamilton.arcair.device;

/**
 * Callbacks reporting the start, progress and end of a file transfer with a PC, for one device
 * address and one transfer direction.
 */
public interface LATransferPCInterface {
    public void laTransferPCFileTransferStarted(String address, LATransferPC.TransferDirection direction);
    public void laTransferPCFileTransferProgressUpdate(String address, LATransferPC.TransferDirection direction, float progress);
    public void laTransferPCFileTransferFinished(String address, LATransferPC.TransferDirection direction, boolean successful);
}
