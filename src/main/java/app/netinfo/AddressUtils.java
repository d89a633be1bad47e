/*
 * Collects this device's network interface data and hands it over as flat Object arrays of byte
 * arrays or native-constant objects. It also converts between strings and null-terminated UTF-8 or
 * UTF-16LE byte buffers. Interface data comes from NetworkInterface, while gateway data comes from
 * the NetIdCache stored by initialize, so getNetIdInfos yields an empty array until initialize has
 * run. The address helpers (makeNetmask, networkAddress, countPrefixBits, formatIp) work on raw
 * big-endian address bytes, and NetIdCache reuses them to match link addresses to gateways.
 */
package app.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.Build;

import b2.JniNetHelper;
import com.nortetra.jnilib.Logging;
import com.nortetra.jnilib.nativeconst.AdNetInterface;
import com.nortetra.jnilib.nativeconst.NetIdInfo;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class AddressUtils
{
	private static final Logging log = new Logging("JniHelper");

	private static final Charset utf8 = Charset.forName("UTF-8");
	private static final Charset utf16le = Charset.forName("UTF-16LE");

	/**
	 * Set only by initialize. getNetIdInfos reads it once into a local, so the null check and the
	 * use see the same instance.
	 */
	private static NetIdCache netTools;

	public static void initialize(Context context)
	{
		netTools = new NetIdCache(context);
	}

	public static Object[] getInterfaceInfos()
	{
		ArrayList<byte[]> ethList = new ArrayList<>();
		try
		{
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while( nets.hasMoreElements() )
			{
				NetworkInterface net = nets.nextElement();
				if( net.isLoopback() )
					continue;
				String ethalias = net.getName();
				byte[] ethmac = net.getHardwareAddress();
				StringBuilder sb = new StringBuilder();
				for( InterfaceAddress ifaddr: net.getInterfaceAddresses() )
				{
					InetAddress addr = ifaddr.getAddress();
					if( addr == null )
						continue;
					byte[] rawip = addr.getAddress();
					if( rawip == null )
						continue;
					String ip = formatIp(rawip);
					if( ip == null )
						continue;
					if( sb.length() > 0 )
						sb.append(", ");
					sb.append(ip);
					sb.append("/");
					sb.append(ifaddr.getNetworkPrefixLength());
				}
				// Loopback interfaces are already gone; this also drops nameless interfaces and
				// those where no address could be formatted. That is only known once the address
				// loop has tried every address.
				if( ethalias == null || ethalias.isEmpty() || sb.length() <= 0 )
					continue;
				String ethhex = ethmac == null ? "" : JniNetHelper.formatHex(ethmac, ":", 1);

				ethList.add(toUtf8Bytes(ethalias));
				ethList.add(toUtf8Bytes(ethhex));
				ethList.add(toUtf8Bytes(sb.toString()));
			}
		}
		catch( SocketException e )
		{
			log.error("error getting network info: ", e);
		}
		return ethList.toArray();
	}

	public static Object[] getNetInterfaces()
	{
		ArrayList<AdNetInterface> result = new ArrayList<AdNetInterface>();

		try
		{
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while( nets.hasMoreElements() )
			{
				NetworkInterface net = nets.nextElement();
				if( net.isLoopback() )
					continue;

				int index = net.getIndex();

				String name = net.getName();
				byte[] addr = new byte[] {0, 0, 0, 0};
				byte[] mask = new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
				long hwaddr = 0;
				String comment = net.getDisplayName();

				byte[] hwaddrBytes = net.getHardwareAddress();
				if( hwaddrBytes != null )
				{
					// Packs the MAC bytes big-endian into a long, so aa:bb:cc:dd:ee:ff becomes
					// 0xaabbccddeeff. Masking with 0xff keeps negative bytes from sign-extending.
					for( byte curByte : hwaddrBytes )
						hwaddr = hwaddr * 256 + (((long) curByte) & 0xff);
				}

				for( InterfaceAddress ifaddr : net.getInterfaceAddresses() )
				{
					InetAddress curAddr = ifaddr.getAddress();
					byte[] rawip = curAddr.getAddress();
					if( rawip == null )
						continue;

					addr = rawip;
					// A 16-byte address counts as IPv6, so prefix 64 gives a 16-byte mask starting
					// with eight 0xff bytes; otherwise the mask has 4 bytes.
					InetAddress maskAddr = makeNetmask(ifaddr.getNetworkPrefixLength(), addr.length == 16);
					mask = maskAddr.getAddress();
					break;
				}
				AdNetInterface ethIf = new AdNetInterface(index, hwaddr, addr, mask, name, comment);
				result.add(ethIf);
			}
		}
		catch( SocketException e )
		{
			log.error("error getting network interfaces: ", e);
		}

		return result.toArray();
	}

	public static Object[] getNetIdInfos(Context context)
	{
		ArrayList<NetIdInfo> list = new ArrayList<>();

		NetIdCache tools = netTools;
		if( tools != null )
		{
			ArrayList<NetIdInfo> ids = tools.getNetIdInfos(context);
			if( ids != null )
				list = ids;
		}

		return list.toArray();
	}

	/**
	 * From API 23 the proxy comes from ConnectivityManager's default proxy, and earlier from the
	 * http.proxyHost and http.proxyPort system properties. The result is "host:port", just "host"
	 * when the old path has no port, or empty without a host, always null-terminated UTF-8.
	 */
	public static byte[] getProxyBytes(Context context)
	{
		String host = null;
		String port = "";
		if( Build.VERSION.SDK_INT >= 23 )
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if( connectivityManager != null )
			{
				ProxyInfo proxyInfo = connectivityManager.getDefaultProxy();
				if( proxyInfo != null )
				{
					host = proxyInfo.getHost();
					port = proxyInfo.getPort() + "";
				}
			}
		}
		else
		{
			host = System.getProperty("http.proxyHost");
			port = System.getProperty("http.proxyPort");
		}

		String result = "";
		if( host != null )
		{
			result = host;
			if( port != null )
				result += ":" + port;
		}

		return toUtf8Bytes(result);
	}

	/**
	 * Returns null instead of throwing, for example when the array is neither 4 nor 16 bytes long.
	 * networkAddress and makeNetmask pass that null on.
	 */
	public static InetAddress toInetAddress(byte[] rawip)
	{
		InetAddress addr;
		try
		{
			addr = InetAddress.getByAddress(rawip);
		}
		catch( Throwable ignored )
		{
			addr = null;
		}
		return addr;
	}

	public static String formatIp(byte[] rawip)
	{
		if( rawip.length == 4 )
			return joinUnsigned(rawip, ".");
		else if( rawip.length > 4 )
			return JniNetHelper.formatHex(rawip, ":", 2);
		return null;
	}

	public static String decodeUtf16(byte[] utf16Buf)
	{
		String res = new String(utf16Buf, utf16le);
		if( res.length() > 0 )
			res = res.substring(0, res.length() - 1);
		return res;
	}

	public static String decodeUtf8(byte[] utf8Buf)
	{
		String res = new String(utf8Buf, utf8);
		if( res.length() > 0 )
			res = res.substring(0, res.length() - 1);
		return res;
	}

	public static byte[] toUtf16Bytes(String v)
	{
		if( v == null )
			return null;
		return (v + '\0').getBytes(utf16le);
	}

	public static byte[] toUtf8Bytes(String v)
	{
		if( v == null )
			return null;
		return (v + '\0').getBytes(utf8);
	}

	/**
	 * Reverses encodeList: each comma-separated item is hex-decoded and its trailing terminator
	 * removed. Items travel as hex, so commas inside them cannot split the list.
	 */
	public static String[] decodeList(String raw)
	{
		if( raw == null || raw.isEmpty() )
			return new String[0];
		String[] result = raw.split(",");
		if( result == null )
			return new String[0];
		for( int i = 0; i < result.length; ++i )
			result[i] = decodeUtf8(JniNetHelper.decodeHex(result[i]));
		return result;
	}

	public static String encodeList(List<String> list)
	{
		StringBuilder sb = new StringBuilder();
		for( String item : list )
		{
			if( sb.length() > 0 )
				sb.append(",");
			sb.append(JniNetHelper.encodeHex(toUtf8Bytes(item)));
		}
		return sb.toString();
	}

	public static InetAddress networkAddress(InetAddress addr, InetAddress netmask)
	{
		byte[] ipaddr = addr.getAddress();
		byte[] mask = netmask.getAddress();
		if( ipaddr.length != mask.length )
			return null;

		int len = ipaddr.length;
		byte[] res = new byte[len];
		for( int i = 0; i != len; ++i )
			res[i] = (byte) (ipaddr[i] & mask[i]);
		return toInetAddress(res);
	}

	public static int countPrefixBits(InetAddress netmask)
	{
		int res = 0;
		byte[] data = netmask.getAddress();
		for( byte b : data )
		{
			int leadingOnes = Integer.numberOfLeadingZeros(~b & 0xff) - 24;
			res += leadingOnes;
		}
		return res;
	}

	/**
	 * Fills whole 0xff bytes, then the partial byte by shifting 0xff00 right. Prefix 20 sets bytes
	 * 0 and 1, and 0xff00 >> 4 = 0x0ff0, whose low byte 0xf0 yields 255.255.240.0. Prefix 32 or
	 * 128 fills every byte and skips the partial step.
	 */
	public static InetAddress makeNetmask(int prefixBits, boolean isIpv6)
	{
		byte[] netmask = new byte[isIpv6 ? 16 : 4];
		int onesBytes = prefixBits / 8;
		for( int i = 0; i != onesBytes; ++i )
			netmask[i] = (byte) 0xff;
		int onesBits = prefixBits % 8;
		if( onesBits != 0 )
			netmask[onesBytes] = (byte) (0xff00 >> onesBits);
		return toInetAddress(netmask);
	}

	public static String joinUnsigned(byte[] bytes, String sep)
	{
		String res = "";
		for( byte v : bytes )
		{
			// Masking with 0xff turns a signed byte such as -64 into 192 before it is printed.
			int c = v & 0xff;
			if( res.length() > 0 )
				res += sep;
			res += c;
		}
		return res;
	}
}
