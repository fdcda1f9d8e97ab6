package gpr.apps.animals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Adapter over Data.langs; subclasses supply getView.
 */
public class ListBaseAdapter extends BaseAdapter {

	/**
	 * Soft references let the VM drop flag bitmaps under memory pressure; cleared entries are
	 * reloaded.
	 */
	private final SparseArray<SoftReference<Bitmap>> bitmapCache = new SparseArray<SoftReference<Bitmap>>();

	@Override
	public int getCount() {
		return Data.langs.length;
	}

	@Override
	public Lang getItem(int position) {
		return Data.langs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public String[] getSections() {
		return null;
	}

	
	/**
	 * iconId is a list position into Data.langs, not a drawable id.
	 */
	public Bitmap loadBitmap(int iconId, Context context) {
		// load bitmap and insert into cache
		final Bitmap b = BitmapFactory.decodeResource(context.getResources(), getItem(iconId).flag);
		this.bitmapCache.put(iconId, new SoftReference<Bitmap>(b));
		return b;
	}

	/**
	 * Must be called on a thread with a Looper, usually the UI thread, because the Handler binds
	 * to the caller's looper.
	 */
	final void getIconOnThread(final int iconId, final ImageView imageview, final Context context) {
		// check the bitmap cache first for soft references

		final SoftReference<Bitmap> bitmapRef = bitmapCache.get(iconId);
		if (bitmapRef != null) {
			final Bitmap b = bitmapRef.get();
			if (b != null) {
				imageview.setImageBitmap(bitmapRef.get());
				return;
			} else {
				// bitmap was soft referenced and it has been cleared, so remove
				// this element
				this.bitmapCache.delete(iconId);
			}
		}

		// bitmap not loaded, so try loading on a thread and cache the bitmap
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				
				imageview.setImageBitmap((Bitmap) message.obj);
			}
		};

		final Thread thread = new Thread() { 
			@Override
			public void run() {		
				//call loadBitmap which loads the bitmap from resources and stores it in the bitmapCache
				final Bitmap bd = loadBitmap(iconId, context);
				
				final Message message = handler.obtainMessage(1, bd);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}
}
