package okhttp3;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/** Stand-in for the network library's fork: a host name resolver. */
public interface Dns {
    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
