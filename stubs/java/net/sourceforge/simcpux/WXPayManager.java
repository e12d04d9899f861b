// Stand-in for the WeChat pay helper, of which the app only declares a field
package net.sourceforge.simcpux;

public class WXPayManager {
}
