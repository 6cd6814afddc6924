// Stand-in for the 椰果 (cn.talrozo) SDK: one offer taken from a download link.
package cn.talrozo;

public class TalrozoAdvs {
	private String aid, appname, packageName, token, expcount;
	private int exp;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpcount() {
		return expcount;
	}

	public void setExpcount(String expcount) {
		this.expcount = expcount;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}
}
