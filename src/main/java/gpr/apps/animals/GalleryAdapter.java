package gpr.apps.animals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Adapter over Data.animals for the gallery; each item shows the animal's small icon, so a
 * position is also the animal's id.
 */
public class GalleryAdapter extends BaseAdapter {

	private final Context mContext;

	public GalleryAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return Data.animals.length;
	}

	@Override
	public Animal getItem(int position) {
		return Data.getAnimal(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is an ImageView; any other kind of convertView is
		// ignored and a new ImageView is made.
		ImageView icon = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(mContext);
		icon.setImageResource(getItem(position).icon);
		return icon;
	}
}
