// Stand-in for the 米迪 (net.miidiwall) SDK: answer to a points query.
package net.miidiwall.SDK;

public interface IAdWallGetPointsNotifier {
	void onReceivePoints(String currencyName, Integer pointTotal);

	void onFailReceivePoints();
}
