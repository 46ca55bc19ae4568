/*
 * Produces an id string for this machine: the hex of the first network interface that reports a
 * non-empty hardware address, else the host name, else "unknown". A failure of either lookup is
 * logged and falls through to the next source.
 */
package mp3tag.userAnalyzer;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Identifies this machine by a MAC address, else by its host name.
 */
public abstract class AbstractMacAnalyzer {
    private static final Logger logger = Logger.getLogger(AbstractMacAnalyzer.class);

    public static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte gives two uppercase hex digits with no separators. %02X on a
                        // byte maps negative values into 0..255, so {0x0A, -1} gives 0AFF.
                        hex.append(String.format("%02X", b));
                    }
                    return hex.toString();
                }
            }
        } catch (SocketException e) {
            logger.error("Cannot read network interfaces", e);
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            logger.error("Cannot read host name", e);
            return "unknown";
        }
    }
}
