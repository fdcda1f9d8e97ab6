package gpr.apps.animals;

/**
 * One language entry: a display name, the code stored as the "language" preference and the
 * resource id of its flag.
 */
public class Lang {

	public static final String TAG = Lang.class.getSimpleName();

	public String name, code;
	public int flag;

	/**
	 * The values are stored as given; none of them is checked.
	 */
	public Lang(String mName, String mCode, int mFlag) {
		name = mName;
		code = mCode;
		flag = mFlag;
	}

}
