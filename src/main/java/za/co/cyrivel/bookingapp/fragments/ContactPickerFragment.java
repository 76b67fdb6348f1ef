/*
 * Lets the user pick contacts that have a phone number from the device's address book. When the
 * fragment resumes, a background task reads those contacts, each with one email address and one
 * phone number. On the UI thread it then fills a multi-choice list. Tapping a row toggles it in a
 * shared selection list, which the adapter also reads to highlight rows. Long-pressing a row
 * offers to open the system contact editor for that contact. On attach, the fragment also places
 * its own action button in the tab bar.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.entities.ContactItem;
import za.co.cyrivel.bookingapp.views.ButtonTabbarAction;

public class ContactPickerFragment extends BaseFragment
{

	/**
	 * Contacts the user has tapped; membership is tested with contains, so it follows
	 * ContactItem's equality, and both the tap handler and the adapter read it.
	 */
	private ArrayList<ContactItem> _selectedContacts;
	private ListView lv;
	/**
	 * Kept in a field so onPause can cancel the fetch that the latest onResume started.
	 */
	private AsyncContactFetcher _contactFetcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		_v = inflater.inflate(R.layout.fragment_contactpicker, container,
				false);
		
		// Made anew each time the view is created, so a selection does not outlive its view.
		_selectedContacts = new ArrayList<ContactItem>();

		return _v;
	}
	
	

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Looked up before the task starts, so lv is set by the time onPostExecute uses it.
		lv = (ListView)_v.findViewById(R.id.container_contacts);
		
		// Get Contact list from Phone
		_contactFetcher = new AsyncContactFetcher();
		// Each resume starts a fresh fetch, and its result replaces the list's adapter.
		_contactFetcher.execute();
	}

	@Override
	public void onPause()
	{
		// The fetch reads the contacts through the activity, which a screen left while loading no
		// longer has; onResume fetches them again.
		_contactFetcher.cancel(true);
		super.onPause();
	}
	
	/**
	 * doInBackground runs the contact queries off the UI thread; onPostExecute runs on the UI
	 * thread and binds the result to lv.
	 */
	private class AsyncContactFetcher extends AsyncTask<Void, Integer, ArrayList<ContactItem>>
	{

		@Override
		protected ArrayList<ContactItem> doInBackground(Void... params)
		{
			ArrayList<ContactItem> itemList = new ArrayList<ContactItem>();
			
            ContentResolver cr = getActivity().getContentResolver();
            // Keeps only rows whose HAS_PHONE_NUMBER is 1, ordered by display name; a null
            // projection returns every column.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, ContactsContract.Contacts.HAS_PHONE_NUMBER + "=?", new String[]{"1"},
                    ContactsContract.Contacts.DISPLAY_NAME);
            // With no matching contacts the loop is skipped and an empty list is returned, so the
            // list shows no rows.
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));
                    
                    // Two more queries run for every contact, so N contacts cost 1 + 2N queries;
                    // for example, 50 contacts make 101.
                    String email = getEmailAddressFromContact(id);
                    String number = getPhoneNumberFromContact(id);
                    
                    Functions.writeLog("Email", id + ": " + email);
                    
                    // The _ID text is parsed to a long, which is later used for the edit URI and
                    // the contact photo.
                    ContactItem item = new ContactItem(Long.parseLong(id), name, email, number);
                    itemList.add(item);
                }
            }
            cur.close();
			
			return itemList;
		}
		
		@Override
		protected void onPostExecute(final ArrayList<ContactItem> result)
		{
			// The adapter holds this same result list, so the long-press handler can index it by
			// the row position.
			ContactAdapter adapter = new ContactAdapter(result);
			lv.setAdapter(adapter);
			lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id)
				{
					ContactItem ci = (ContactItem)parent.getAdapter().getItem(position);
					// Toggle: a selected contact is removed and its row's background cleared;
					// otherwise it is added and highlighted. getView reapplies the highlight from
					// the list for recycled rows.
					if(_selectedContacts.contains(ci))
					{
						view.setBackgroundDrawable(null);
						view.setSelected(false);
						_selectedContacts.remove(ci);
					} else
					{
						view.setBackgroundResource(R.drawable.bg_listview_item_selected);
						view.setSelected(true);
						_selectedContacts.add(ci);
					}
					
				}
				
			});
			
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
						long id)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.contact_select_action));
					String[] options = new String[]{
							getResources().getString(R.string.contact_edit_action)
					};
					
					builder.setItems(options, new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							
							// Appends the contact's ID to the contacts content URI; position is
							// final so the dialog callback can read it later.
							Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, result.get(position).ID);
							String action = Intent.ACTION_EDIT;
							Intent myIntent = new Intent(action);
							myIntent.setData(contactUri);
							// Started through the activity, so the result goes to the activity's
							// onActivityResult with request code 100, not to this fragment.
							getActivity().startActivityForResult(myIntent, 100);
							
						}
					});
					builder.create().show();
					
					// Returning true consumes the long press, so the row's ordinary click does not
					// also fire.
					return true;
				}
			});
			
		}
		
	}
	
	private class ContactAdapter extends BaseAdapter
	{
		private ArrayList<ContactItem> _items;
		/**
		 * Created once, when the adapter is constructed, from the fragment's current activity.
		 */
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		public ContactAdapter(ArrayList<ContactItem> itemList)
		{
			_items = itemList;
		}

		@Override
		public int getCount()
		{
			return _items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ContactItem ci = _items.get(position);
			ViewHolder holder;
			// A new row is inflated only when there is no view to recycle; its child lookups are
			// cached in a holder stored as the view's tag.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.view_contact, null);
				holder = new ViewHolder();
				holder.lblItemName = (TextView)convertView.findViewById(R.id.lbl_contact_item_name);
				holder.lblItemEmail = (TextView)convertView.findViewById(R.id.lbl_contact_item_email);
				holder.lblItemNumber = (TextView)convertView.findViewById(R.id.lbl_contact_item_number);
				holder.imgItemImage = (SmartImageView)convertView.findViewById(R.id.img_contact_item_image);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.lblItemName.setText(ci.Name);
			holder.lblItemEmail.setText(ci.Email);
			holder.lblItemNumber.setText(ci.PhoneNumber);
			// Set for every row, so a recycled row drops the previous contact's photo.
			holder.imgItemImage.setImageContact(ci.ID, R.drawable.ic_contact_picture);
			
			// Cleared first, so a recycled row that showed a selected contact does not keep its
			// highlight.
			convertView.setBackgroundDrawable(null);
			
			if(_selectedContacts.contains(ci))
			{
				convertView.setBackgroundResource(R.drawable.bg_listview_item_selected);
			}
			return convertView;
		}
		
		public class ViewHolder
		{
			private TextView lblItemName;
			private TextView lblItemEmail;
			private TextView lblItemNumber;
			private SmartImageView imgItemImage;
		}
		
	}
	
	/**
	 * Returns DATA1 of the first Email row for the contact, in the provider's order, or "" when it
	 * has none.
	 */
	private String getEmailAddressFromContact(String contactID)
	{
		String email = "";
		
		Cursor cur = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{ contactID }, null);
        if (cur.moveToFirst()) {
           email = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
        }
        cur.close();
        
        return email;
	}
	
	/**
	 * Same as the email lookup, but returns the first Phone row's DATA1, or "" when there is none.
	 */
	private String getPhoneNumberFromContact(String contactID)
	{
		String number = "";
		
		Cursor cur = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI , null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactID}, null);
		if(cur.moveToFirst())
		{
			number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
		}
		cur.close();
        
        return number;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		setTitle();
		// Replaces the tab bar's main button whenever the fragment attaches.
		ButtonTabbarAction btn = new ButtonTabbarAction(getActivity());
		btn.setText(getResources().getString(R.string.actionbutton_set));
		btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			}
		});
		
		_fragController.getTabBar().setMainButton(btn);
	}
	
}
