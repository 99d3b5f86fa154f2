/*
 * Contract for sending a packet and reading one; both return int status codes.
 */
package app.bluetooth.link;

public abstract interface Transport
{
  public abstract int write(byte[] packet, int packetLength);

  public abstract int read(byte[] packet, int[] packetLength);

}
