// Stand-in for Fabric API: what a connection event hands over to send packets with.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
