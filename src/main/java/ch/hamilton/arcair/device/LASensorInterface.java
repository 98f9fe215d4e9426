/*
 * Callbacks through which LASensor tells observers, by sensor address, that connecting started,
 * the link connected or the link dropped.
 */
package ch.hamilton.arcair.device;

public interface LASensorInterface {
    public void laSensorStartConnecting(String address);
    public void laSensorConnected(String address);
    public void laSensorDisconnected(String address);
}
