/*
 * Immutable pair of an integer code and a message, read back through getters.
 */
package unnamed;

public class ErrorDetail{
	public final int code;
	public final String message;

	public ErrorDetail(int code, String message) {
		this.code=code;
		this.message=message;
	}

	public String getMessage() {
		return this.message;
	}

	public int getCode(){
		return this.code;
	}
}
