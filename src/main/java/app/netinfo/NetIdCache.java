/*
 * Keeps an IP-to-MAC table built from the output of "ip neigh show" and from /proc/net/arp, plus a
 * list of networks kept current by a ConnectivityManager callback. The table is filled on
 * construction and again on each refresh. getNetIdInfos walks the tracked networks' routes, looks
 * up each gateway's MAC in the table, and matches a link address to the gateway's subnet using
 * AddressUtils helpers. The networks list has its own lock because the callbacks add and remove
 * entries while getNetIdInfos iterates it.
 */
package app.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.RouteInfo;

import b2.JniNetHelper;
import app.locale.VpnHelper;
import com.nortetra.jnilib.Logging;
import com.nortetra.jnilib.nativeconst.NetIdInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetIdCache
{
	private final Logging log = new Logging("NetTools");
	/**
	 * Keys are dotted IPv4 strings and values are colon-separated MACs, exactly as the sources
	 * print them, so an IPv6 gateway never finds an entry.
	 */
	HashMap<String, String> ipToMac = new HashMap<>();

	private final ArrayList<Network> networks = new ArrayList<>();

	public NetIdCache(Context context)
	{
		// Runs before the null check, so the MAC table is filled even without a Context; only
		// network tracking needs one.
		refresh();
		if( context == null )
			return;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest nr = new NetworkRequest.Builder().build();
		// onAvailable and onLost keep networks equal to the currently available networks that
		// match the default request. Registering also reports networks that are already up.
		final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback()
		{
			@Override
			public void onAvailable(Network network)
			{
				synchronized( networks )
				{
					networks.add(network);
				}
			}

			@Override
			public void onLost(Network network)
			{
				synchronized( networks )
				{
					networks.remove(network);
				}
			}
		};
		connectivityManager.registerNetworkCallback(nr, callback);
	}

	/** Updates MAC tables. */
	public void refresh()
	{
		// Clearing first drops stale entries. The neighbor table is read before /proc/net/arp
		// because readArpTable only adds IPs not yet present, so on a conflict the neighbor entry
		// wins.
		ipToMac.clear();
		readNeighTable();
		readArpTable();
	}

	/**
	 * Looks for a MAC address belonging to the passed IP address.
	 * @param ip IP address to look for
	 * @return Matching MAC address or null
	 */
	public String getMacForIp(final String ip)
	{
		if (ip == null)
			return null;
		return ipToMac.get(ip);
	}

	/**
	 * Produces one NetIdInfo per route whose gateway is set and not the wildcard address, on each
	 * tracked network. Gateway IP and MAC are always set. Network address, prefix length and DNS
	 * IP are filled only when a DNS server is usable and a link address shares the gateway's
	 * subnet.
	 */
	public ArrayList<NetIdInfo> getNetIdInfos(Context context)
	{
		ArrayList<NetIdInfo> result = new ArrayList<>();

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// the network callbacks modify the list concurrently
		synchronized( networks )
		{
			for( Network network : networks )
			{
				LinkProperties linkProperties = cm.getLinkProperties(network);
				if( linkProperties == null )
					continue;
				for( RouteInfo route : linkProperties.getRoutes() )
				{
					InetAddress gatewayAddr = route.getGateway();
					if( gatewayAddr == null )
						continue;
					final String gatewayAddrStr = gatewayAddr.getHostAddress();
					if (gatewayAddrStr == null)
						continue;

					byte[] gatewayIp = gatewayAddr.getAddress();
					if( gatewayIp == null || gatewayAddr.isAnyLocalAddress() )
						continue;

					String gatewayMacAddr = getMacForIp(gatewayAddrStr);
					String gatewayMac = gatewayMacAddr == null ? "" : gatewayMacAddr.replace(":", "");
					// The MAC is hex-decoded and packed big-endian into a long, so aabbccddeeff
					// becomes 0xaabbccddeeff.
					byte[] macBytes = JniNetHelper.decodeHex(gatewayMac);
					long macVal = 0;
					for( byte curByte : macBytes )
						macVal = macVal * 256 + (((long) curByte) & 0xff);

					NetIdInfo gw = new NetIdInfo();
					gw.mGatewayIp = gatewayIp;
					gw.mGatewayMac = macVal;

					result.add(gw);

					List<InetAddress> dnsServers = linkProperties.getDnsServers();
					if( dnsServers == null )
						continue;

					InetAddress usableDns = null;
					// Stops at the first server with raw bytes that is not the wildcard address.
					// When none qualifies, the last one is kept and then rejected by the check
					// below.
					for( InetAddress dns : dnsServers )
					{
						usableDns = dns;
						if( dns.getAddress() != null && !dns.isAnyLocalAddress() )
							break;
					}
					if( usableDns == null || usableDns.isAnyLocalAddress() )
						continue;

					for( LinkAddress link : linkProperties.getLinkAddresses() )
					{
						InetAddress linkAddress = link.getAddress();
						if( linkAddress == null || linkAddress.getAddress() == null )
							continue;

						int prefixLength = link.getPrefixLength();
						boolean isIpv6 = gatewayIp.length == 16;
						// The mask follows the gateway's address family, so a link address of the
						// other family makes networkAddress return null and is skipped.
						InetAddress netmaskAddress = AddressUtils.makeNetmask(prefixLength, isIpv6);

						InetAddress gatewayNet = AddressUtils.networkAddress(gatewayAddr, netmaskAddress);

						if( linkAddress.isAnyLocalAddress() )
							continue;

						InetAddress linkNet = AddressUtils.networkAddress(linkAddress, netmaskAddress);
						if( linkNet == null || !linkNet.equals(gatewayNet) )
							continue;

						gw.mNetAddr = linkNet.getAddress();
						gw.mPrefixLength = (byte) prefixLength;
						gw.mDnsIp = usableDns.getAddress();
						break;
					}
				}
			}
		}
		return result;
	}

	private void readNeighTable() {
		BufferedReader bR = null;
		try {
			// Waits for the command to finish before reading its output. Any failure is logged and
			// leaves whatever the table already holds.
			java.lang.Process p = Runtime.getRuntime().exec("ip neigh show");
			p.waitFor();
			p.exitValue();
			bR = new BufferedReader(new InputStreamReader(p.getInputStream()));
			//the neighbor table lists address and MAC of each entry
			String line;
			while ((line = bR.readLine()) != null) {
				//columns are separated by single space characters
				String[] tokens = line.split(" ");
				// Uses the first column as the IP and the fifth as the MAC. Lines with fewer
				// columns, non-IPv4 entries and all-zero MACs are skipped.
				if (tokens.length >= 5) {
					String ip = tokens[0];
					String mac = tokens[4];
					//make sure IP and MAC addresses have the correct format
					if ( ip.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}") &&
							mac.matches("..:..:..:..:..:..") &&
							!mac.equals("00:00:00:00:00:00") ) {
						ipToMac.put(ip, mac);
					}
				}
			}
		} catch (Throwable e) {
			log.info("failed to cache net id info (neigh): " + e.getMessage());
		} finally {
			VpnHelper.closeQuietly(bR);
		}
	}

	private void readArpTable()
	{
		BufferedReader bufferedReader = null;
		try
		{
			bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));

			String line;

			// proc/net/arp holds address and MAC of entries in the neighbor tables
			while( (line = bufferedReader.readLine()) != null )
			{
				// columns are separated by a variable number of space characters
				String[] tokens = line.split(" +");

				// The header line fails the IPv4 pattern and is skipped. The fourth column holds
				// the hardware address.
				if( tokens.length >= 4 )
				{
					String ip = tokens[0];
					String mac = tokens[3];

					// make sure IP and MAC addresses have the correct format
					if( ip.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}") &&
							mac.matches("..:..:..:..:..:..") &&
							!mac.equals("00:00:00:00:00:00") &&
							!ipToMac.containsKey(ip) )
					{
						ipToMac.put(ip, mac);
					}
				}
			}
		}
		catch( Throwable e )
		{
			log.info("failed to cache net id info (proc): " + e.getMessage());
		}
		finally
		{
			VpnHelper.closeQuietly(bufferedReader);
		}
	}
}
