// Stand-in for the 米迪 (net.miidiwall) SDK: points-earned callback with the new total.
package net.miidiwall.SDK;

public interface IAdWallEarnPointsNotifier {
	void onEarnPoints(String appName, String appPackageName, Integer pointTotal);
}
