/*
 * Shows the languages from Data.langs in a list styled as a dialog. Tapping a row saves that
 * language's code under "language" in the default preferences and closes the screen. Preferences
 * reads the same key in onResume to show the matching flag once this screen finishes. The inner
 * ListAdapter takes its count and items from ListBaseAdapter and reuses row views through
 * ViewHolder tags.
 */
package gpr.apps.animals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

@SuppressLint("InlinedApi")
public class LangSelector extends Activity {
	
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		// The Holo dialog theme is applied only above API 10, and it is set before setContentView
		// so the layout inflates with it.
		if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			setTheme(android.R.style.Theme_Holo_Dialog);
		}
		
		setContentView(R.layout.languages);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_action_globe);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		final ListView mListView = (ListView) findViewById(R.id.listview_lang);
		mListView.setAdapter(new ListAdapter());
	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> adapterView, View view, final int position, long id) {
				// position is a row index and matches the index in Data.langs because the
				// adapter's count and items come from that array; a position outside it would make
				// getLang return null and throw here.
				EasyTracker.getTracker().sendEvent("Preferencias", "Idioma", "Cambiar Idioma: " + Data.getLang(position).name, null);

				prefs.edit().putString("language", Data.getLang(position).code).commit();
				finish();
			}
		});
	}

	/**
	 * Fills each row with the language's name and flag drawable; count and item lookup are
	 * inherited from ListBaseAdapter.
	 */
	public class ListAdapter extends ListBaseAdapter {
		
		/**
		 * mItem and holder are reassigned on every getView call and only carry values within that
		 * call.
		 */
		Lang mItem;
		ViewHolder holder;
		LayoutInflater mInflater = LayoutInflater.from(LangSelector.this);
		
		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			//Si la vista tiene ya contenido interno, usa ese
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
		
			//De lo contrario lo infla desde XML y crea todos los elementos necesarios
			} else {
				
				convertView = mInflater.inflate(R.layout.lang_item, parent, false);
				holder = new ViewHolder();
				
				holder.image = (ImageView) 
						convertView.findViewById(R.id.flag);
				holder.title = (TextView) 
						convertView.findViewById(R.id.lang_title);
		
				// Tagging the row lets the next getView with this recycled view skip inflation and
				// findViewById.
				convertView.setTag(holder);
			}
			
			mItem = getItem(position);
			holder.title.setText(mItem.name);
			holder.image.setImageResource(mItem.flag);
			
			return convertView;
		}
	}
	
	/**
	 * Caches a row's title and flag views so a recycled row need not look them up again.
	 */
	class ViewHolder {
		TextView title;
		ImageView image;
	}
}
