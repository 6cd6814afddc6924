// Stand-in for the 椰果 (cn.talrozo) SDK: the score / error callback the app hands to Talrozo.
package cn.talrozo;

public interface TalrozoScoreOnListener {
	void talrozoErrorListener(String error);

	void talrozoScoreListener(int type, int all_score, int score, String ad_unit, String appid, String appname);
}
