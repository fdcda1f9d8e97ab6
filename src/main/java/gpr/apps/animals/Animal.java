/*
 * Holds one animal's display name together with resource ids for its text, large image, small icon
 * and sound.
 */
package gpr.apps.animals;

public class Animal {

	public static final String TAG = Animal.class.getSimpleName();

	public String name;
	public int string, image, icon, sound;

	public Animal(String mName, int mString, int mImage, int mIcon, int mSound) {
		name = mName;
		string = mString;
		image = mImage;
		icon  = mIcon;
		sound = mSound;
	}

}
