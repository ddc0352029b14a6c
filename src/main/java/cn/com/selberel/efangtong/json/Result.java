/*
 * Holds one boolean, result, which Gson fills from the JSON key of the same name.
 */
package cn.com.selberel.efangtong.json;

public class Result {
	private boolean result;

	public Result(boolean result) {
		this.result = result;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
